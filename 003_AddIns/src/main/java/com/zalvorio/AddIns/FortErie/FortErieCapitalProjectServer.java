package com.zalvorio.AddIns.FortErie;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.Date;

/**
 * Server side of the capital project add-in; it builds the job item from the dialog values.
 */
public class FortErieCapitalProjectServer implements AddInCapitalProjectServer {

	/**
	 * This is called to retrieve the project add/setup dialog parameters.
	 * 
	 * @param application A reference to the Application object.
	 * @param connection A reference to the JDBC connection.
	 * @param session The session object.
	 * @param params null if there are no values stored in the cache.  If not null, then this object should be reused
	 * instead of creating a new one.
	 * @return The object containing any data that needs to be passed to the UI needed to create the setup dialog.
	 * @throws Exception 
	 */
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, CapitalProjectUISetupParams params) throws Exception 
	{
		// Parameters that are already cached and of this add-in's type are reused instead of being
		// reloaded.
		if ((params != null) && (params instanceof FortErieCapitalProjectUISetupParams))
			return params;
		
		FortErieCapitalProjectUISetupParams uiParams = new FortErieCapitalProjectUISetupParams();
		
		// 1. Load years
		CoreDatasource ds = application.getCoreDataSource();
		uiParams.setYears(ds.getAllYears(application, connection, session.getUser(), true, false));
		
		// 2. Load departments
		Element element = ds.getElement(application, connection, session.getUser(), new Element("Capital Summary Dept"));
		// The call fills the element in place, so the items are read from it afterwards.
		ds.getElementItems(application, connection, element, session.getUser(), false, true, 99);
		uiParams.setDepartments(element.getAllElementItems());
		
		// 3. Load capital trees
		Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Accpac Capital by Dept"), false);
		// Loads the nodes into the tree object itself; the UI then reads departments from the top
		// level and services from their children.
		ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
		uiParams.setCapitalTree(tree);
				
		return uiParams;
	}
	

	/**
	 * This is called to get the new element item created when the new project element item is created.  This 
	 * the opportunity to add user defined element item item relationships, tree nodes, etc.  If this function
	 * returns null, then the project was not created and any record of the creation should have been removed in
	 * this function (i.e. sever database code should also be removed).
	 * 
	 * @param application A reference to the Application object.
	 * @param connection A reference to the JDBC connection.
	 * @param session The session object.
	 * @param params A reference to the CapitalProjectGenParams object so the data values can be retrieved with a cast.
	 * @return The element item object corresponding to id generated, null if not created.
	 * @throws Exception 
	 */
	public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception 
	{
		CoreDatasource ds = application.getCoreDataSource();
		
		if ((params != null) && (params instanceof FortErieCapitalProjectGenParams))
		{
			FortErieCapitalProjectGenParams genParams = (FortErieCapitalProjectGenParams) params;
			Element element = new Element("Capital Job");
			
			Year year = genParams.getYear();
			// Underscores are the placeholder characters of the input mask, so they are turned
			// into spaces and trimmed before the length check.
			String id = genParams.getSuffix().toUpperCase().replace("_", " ").trim();			
			
			// Both the suffix and the year must be exactly four characters, or no project is
			// created.
			if ((id.length() != 4) || (year.getYear().length() != 4))
				return null;
			
			// 1. check generated ID is unique
			ElementItem ei = new ElementItem(element, id + year.getYear().substring(2));
			ei.setElementItemDescription(genParams.getProjectName());
			if (ds.isElementItemExisting(application, connection, ei))
			{
				return null;
			}

			// 2. Set user defined security for the project
			// 2.1 Get a new Instance of ObjectSecurity class with the 
			//     session user
			int[] sc = new int[10];
			// Only indexes 0 to 8 are set: 0 and 2 get 6, the others get 7, and index 9 stays 0.
			for (int i = 0; i < 9; i++) {
				sc[i] = 7;
				if (i == 0 || i == 2)
					sc[i] = 6;
			}
			
			ObjectSecurity os = new ObjectSecurity(session.getUser(), ei, sc);
			ei.setSecurityAccess(os);
			
			
			//2.2 Add this object security to the data object
			ei.getUserSecurity().addElement(os);
			ei.setSecurityChanged(true);
			// 2.3 Set data object variables
			ei.setWhoLastUpdated(session.getUser());
			ei.setWhenLastUpdated(new Date());
			ei.setChanged(true);

			//  3. Set service and department from project dialog

			// mark relationships as loaded
			ei.setRelationshipInfoLoaded(true);
			
			// add department
			if ((genParams.getDepartment() != null) && (!genParams.getDepartment().equals(ElementItem.getPlaceHolder()))) {
				ei.setElementRelationshipsChanged(true);
				ei.getElementItemRelationships().add(genParams.getDepartment());
			}
			
			// add service
			if ((genParams.getService() != null) && (!genParams.getService().equals(TreeNode.placeHolderTreeNode))) {
				ei.setTreeRelationshipsChanged(true);
				ei.getElementTreeRelationships().add(genParams.getService());
			}
			
			ds.updateElementItem(application, connection, ei, session.getUser(), false);
			
			return ei;
		}
		
		
		return null;
	}
	
}
