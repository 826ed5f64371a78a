/*
 * Server-side key-segment generator. For each key element of the class outline whose segment in
 * the cell key is null or the placeholder, it adds the element's default item, but only if that
 * item exists in the core data source, and then rebuilds the key id. Any exception is logged and
 * reported as a dispatch message instead of being thrown, so segments added before the failure
 * stay in the key.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorServer;
import com.zalvorio.Server.Managers.Translator;

public class GenMissingSegmentsFromDefaults implements AddInKeySegmentGeneratorServer
{
	public void genMissingKeySegments(Application application, DBConnection connection, User user, ClassOutline co, CellKey cellKey)
	{
		try
		{
			MessageTranslator t = new Translator(application, application.getLocaleManager().getDefaultServerLocale());

			for (Element element : co.getKeyElements())
			{
				ElementItem item = cellKey.getKeySegmentItem(element);
				// Segments that already hold a real item are kept as they are.
				if (item != null && !item.equals(ElementItem.getPlaceHolder()))
				{
					continue;
				}

				ElementItem defItem = element.getDefaultElementItem().cloneStripped();
				// A default that the data source does not hold is skipped, which leaves that
				// segment missing.
				if (!application.getCoreDataSource().isElementItemExisting(application, connection, defItem))
				{
					continue;
				}
				defItem.setSecurityUnlimited(user);
				// A blank or whitespace-only description becomes the server default locale's text
				// for "Default".
				if (defItem.getElementItemDescription().trim().length() == 0)
				{
					defItem.setElementItemDescription(t.getLocalName("Default"));
				}
				cellKey.addKeySegmentItem(defItem, co);
				// The key id is rebuilt after each addition so that it matches the items.
				cellKey.updateKeyIdFromItems();
			}
		}
		catch (Exception ex)
		{
			String message = "Addin GenMissingSegmentsFromDefaults failed";
			application.log(message);
			application.log(ex);
			application.appendDispatchMessage(message+" - see log");
		}
	}
}
