/*
 * Server side of the NPC capital project popup. It names the attributes to include and works out
 * the next project code. Codes are counted up from the highest existing project code and
 * zero-padded to four digits.
 */
package com.zalvorio.AddIns.NPC;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.Collections;
import java.util.List;

public class NPCCapitalProjectServer extends BaseCapitalProjectServer {

	@Override
	public String[] getIncludedAttributeIds() throws Exception {
		// The order of this array is the order in which the IDs are handed to the base class.
		return new String[] {"02", "01", "03", "04","05","06"} ;
	}

	/**
	 * NPC adds nothing beyond the base characteristics.
	 */
	@Override
	public void addSpecificCharacteristics(Application app,
			DBConnection dbc, Session session, Attribute attribute,
			CapitalPopupDescriptor cpd) throws Exception {
	}

	@Override
	public ElementItem creatElementItem(Application app, DBConnection dbc,
			Session session, BaseGenParams params) throws Exception {
		
		final CoreDatasource ds = app.getCoreDataSource();
		final User user = session.getUser();
		
		
		if (params == null || !(params instanceof BaseGenParams)) return null;
		final BaseGenParams genParams = params;
		
		// get our projects
		ds.getElementItems(app,dbc,genParams.getProjectElement(),user,false,true,99);
		// Holds the project items just loaded into the project element by the call above.
		final List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
		int projectNo = 1;
		if (items.size() > 0) {
			// The items are sorted with the natural sort so that the last one holds the highest
			// code. Each code must parse as an integer, or parseInt throws NumberFormatException.
			Collections.sort(items, new ElementItem.NaturalSort());
			final ElementItem last = items.get(items.size()-1);
			projectNo = Integer.parseInt(last.getElementItem()) + 1;
		}
		
		// Left-padded with "0" to four characters. For example, a last code of "0041" gives 42 and
		// then "0042", and an empty list gives "0001".
		final ElementItem ei = new ElementItem(genParams.getProjectElement(),CommonUtilities.lpad(String.valueOf(projectNo), "0", 4));
		return ei;
	}
}
