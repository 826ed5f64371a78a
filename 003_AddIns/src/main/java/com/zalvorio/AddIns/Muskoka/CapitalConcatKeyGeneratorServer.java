/*
 * Fills in a missing GL account key segment for cells of the "Capital Plan" class by joining the
 * project and object items. Cells of other classes are left untouched, and an account that is
 * already set is kept.
 */
package com.zalvorio.AddIns.Muskoka;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorServer;

public class CapitalConcatKeyGeneratorServer implements AddInKeySegmentGeneratorServer
{
    public void genMissingKeySegments(Application application, DBConnection connection, User user, ClassOutline co, CellKey cellKey)
    {
        try
        {
            if (!co.getClassId().equals("Capital Plan"))
            {
                return;
            }

            ElementItem project = cellKey.getSegmentItem(new Element("Project"));
            ElementItem object = cellKey.getSegmentItem(new Element("Object"));
            ElementItem account = cellKey.getSegmentItem(new Element("GL Accounts"));

            // Build a missing GL account as "02.<project>.<object>"
            if(account == null || account.getElementItem().trim().length() == 0)
            {
                // For project "A12" and object "600" the id is "02.A12.600". An account that is
                // blank or only whitespace also counts as missing.
                String accountId = "02." + project.getElementItem() + "." + object.getElementItem();

                Element element = co.getKeyElement(new Element("GL Accounts"));
                account = new ElementItem(element, accountId);
                // The new account takes its description and natural account type from the object
                // item.
                account.setElementItemDescription(object.getElementItemDescription());
                account.setNatAccountType(object.getNatAccountType());

                cellKey.addKeySegmentItem(account, co);
                // The key id is rebuilt after the segment is added, so it reflects the new
                // account.
                cellKey.updateKeyIdFromItems();
            }
        }
        catch (Exception ex)
        {
            // Any exception, including one raised while reading segments, is logged and appended
            // as a dispatch message instead of being thrown to the caller.
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
        }
    }
}
