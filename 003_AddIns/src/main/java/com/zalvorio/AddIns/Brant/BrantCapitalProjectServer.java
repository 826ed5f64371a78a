package com.zalvorio.AddIns.Brant;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class BrantCapitalProjectServer implements AddInCapitalProjectServer
{

	public static Object lock = new Object();
	public BrantCapitalProjectServer() 
	{
	}

	/** When user initiates the create project UI this method gets initiated by the Client 
	 *  The UI needs some information in order to populate the controls on the UI
	 *  
	 *  The method below does the following:
	 *  - Retrieves the Tree object containing the Organizational Model that is to be used to 
	 *    get the Department and sets the location on the UI
	 *  - Retrieves the Elements associated with the department, project manager & fundingsource
	 *  - It then brings them back as part of the parameterObject that will be sent back to the Client
	 *    side UI 
	 *  
	 */

	public CapitalProjectUISetupParams getProjectSetupParameters(
			Application application, 
			DBConnection dbConn, 
			Session session,
			CapitalProjectUISetupParams parameterObject) throws Exception 
	{

		// A setup object that is already of the add-in type is handed back unchanged, so the tree
		// and elements are not loaded from the datasource again.
		if (parameterObject != null && parameterObject instanceof BrantCapitalProjectUISetupParams) 
			return parameterObject; 

		
		BrantCapitalProjectUISetupParams bcpusp = new BrantCapitalProjectUISetupParams(); 
		CoreDatasource ds = application.getCoreDataSource();

		//Initialize the tree (Organizational model) and assign it to the UISetupParams
		Tree t = ds.getTree(application, dbConn, session.getUser(), new Tree("Organization"),false);
		// Loads the organization tree nodes into t itself; the 99 passed here is the same value
		// used when loading all project items below.
		ds.getTreeNodes(application, dbConn, session.getUser(), t, true, new Element(""), false, false, true, 99);
		bcpusp.setTree(t);
		
		Element eDepartment = new Element("REL-Capital Department");
		// Fills the element's item list in place, so the UI reads the department codes from
		// eDepartment.getElementItems().
		ds.getElementItems(application, dbConn, eDepartment, session.getUser(), false, false, 4);
		bcpusp.setDepartment(eDepartment);
		
		Element eManager = new Element("REL-Project Manager");
		ds.getElementItems(application, dbConn, eManager, session.getUser(), false, false, 4);
		bcpusp.setProjectManager(eManager);
		
		Element eFunding = new Element("REL-Proposed Funding Source");
		ds.getElementItems(application, dbConn, eFunding, session.getUser(), false, false, 4);
		bcpusp.setFundingSource(eFunding);
		
		return bcpusp;
	}

	/** When user selects OK on the Generate Project Dialog and passes in the information set
	 *  using the UI, this method gets called with the parameterobject. 
	 *  The method below does the following:
	 *  - It creates the project elementItem
	 *  - It only accepts a division node on level 3 and determines the number of the project
	 *    as the first free number (001 to 999) after the department code
	 *  - It then builds the element item & sets the following:
	 *    - Description 
	 *    - Security Access 
	 *    - Tree relationships created based on what node they chose
	 *    - Element Relationships that link the project to whatever element items (manager, funding etc.)
	 *      user may have selected
	 *    - And finally sets up the Default relationship for the status.
	 */

	public ElementItem getProjectElementItem(Application application, 
			DBConnection dbConn, 
			Session session, 
			CapitalProjectGenParams parameterObject) throws Exception 
	{
		//Need to ensure the generation of elementItem is synchronized
		//since it picks the next free number based on the current items
		synchronized (lock) 
		{
			//prepare to update the CoreDataSource
			CoreDatasource ds = application.getCoreDataSource();
			User u = session.getUser();

			// Anything other than this add-in's parameter type produces no project rather than an
			// exception.
			if (parameterObject == null || !(parameterObject instanceof BrantCapitalProjectGenParams))
				return null;

			//Cast the parameterObject to the correct type

			BrantCapitalProjectGenParams fcpgp = (BrantCapitalProjectGenParams) parameterObject;

			//Identify the location they want the project into
			TreeNodeContainer tn = fcpgp.getDivision();
			// Only level 3 nodes are accepted as divisions; any other level, including the
			// placeholder node, returns null and nothing is saved.
			if (tn.getTreeNode().getLevelNo() != 3)
				return null;

			//The department code is the prefix of the project code
			String id = fcpgp.getDepartment().getElementItem();

			//Load the existing element items of the project element
			ds.getElementItems(application, dbConn, fcpgp.getProjectElement(), u, false, true, 99);
			// The list is read while holding the lock, so two concurrent requests cannot both see
			// the same number as free.
			List<ElementItem> items = fcpgp.getProjectElement().getAllElementItems();

			// Loop through the element items until no match found on element item list for this department
			ElementItem ei = null;
			// Finds the lowest unused suffix for this department code, e.g. with "ABC001" and
			// "ABC002" taken the new code is "ABC003". Gaps are reused, and if all 999 are taken
			// no item is created.
			for (int i = 1; i <= 999; i++) 
			{
				String number = "";
				// Zero pads to three digits: 7 becomes "007", 42 becomes "042", and 100 and up
				// stay as they are.
				if (i < 10) number = "00"; else if (i < 100) number = "0";
				number += String.valueOf(i);

				ElementItem test = new ElementItem(fcpgp.getProjectElement(), id + number);
				if (!items.contains(test)) { ei = test; break; }
			}

			//Get out if nothing is set
			if (ei == null) return null;

			//Item hasn't been generated, so lets create it now & set the attributes

			//Description from the UI		
			ei.setElementItemDescription(fcpgp.getProjectName());

			//Setup the user security so the user can change and see the element

			int[] sc = new int[10];
			// Only indexes 0 to 8 are set; index 9 keeps the default 0. Indexes 0 and 2 get 6 and
			// the others get 7.
			for (int i = 0; i < 9; i++) 
			{
				sc[i] = 7;
				if (i == 0 || i == 2) sc[i] = 6;
			}
			//ok, need a security on who created it and one for the department it's created for

			ObjectSecurity os = new ObjectSecurity(u, ei, sc);
			// The same ObjectSecurity is both the item's access setting and its first user
			// security entry.
			ei.setSecurityAccess(os);
			ei.getUserSecurity().addElement(os);
			ei.setSecurityChanged(true);

			//Setup the Roles security as well
			Vector<Role> roles = ds.getRoles(application, dbConn);
			for (Role role : roles)
			{
				// A role is matched to the department by comparing the role id with the
				// department's item, ignoring case; only the first match gets access, and if none
				// matches only the user entry is added.
				if (role.getRoleId().equalsIgnoreCase(fcpgp.getDepartment().getItem()))
				{
					os = new ObjectSecurity(role, ei, sc);
					ei.getRoleSecurity().addElement(os);
					break;
				}
			}	
		
			//Set some dates and flags
			ei.setWhoLastUpdated(u);
			// The last-updated fields are set before saving, so the stored row records this user
			// and time.
			ei.setWhenLastUpdated(new Date());
			ei.setChanged(true);
			ei.setRelationshipInfoLoaded(true);

			//Add the tree relationship for the division the user selected
			if (!tn.getTreeNode().equals(TreeNode.placeHolderTreeNode)) 
			{
				// The tree link is added only for a real node; the flag tells the update to write
				// tree relationships.
				ei.setTreeRelationshipsChanged(true);
				ei.getElementTreeRelationships().add(tn.getTreeNode());
			}
			//Create the element Item relationship to Element relationship for the Status
			ei.setElementRelationshipsChanged(true);
			// Every new project starts linked to status "02", "Not Approved", in REL-Project
			// Status.
			ElementItem rel = new ElementItem(new Element("REL-Project Status"), "02");
			rel.setElementItemDescription("Not Approved");
			ei.getElementItemRelationships().add(rel);

			//Add the element Items of the other element so we can link to them
			if (fcpgp.getDepartment() != null && !fcpgp.getDepartment().equals(ElementItem.getPlaceHolder()))
				ei.getElementItemRelationships().add(fcpgp.getDepartment());		
			
			if (fcpgp.getProjectManager() != null && !fcpgp.getProjectManager().equals(ElementItem.getPlaceHolder()))
				ei.getElementItemRelationships().add(fcpgp.getProjectManager());
			
			if (fcpgp.getFundingSource() != null && !fcpgp.getFundingSource().equals(ElementItem.getPlaceHolder()))
				ei.getElementItemRelationships().add(fcpgp.getFundingSource());

			//Now update the datasource with the updated project information
			ds.updateElementItem(application, dbConn, ei, u, true);

			// The flags are cleared after a successful save so the returned item is not seen as
			// changed again; if the update throws they remain set.
			ei.setChanged(false);
			ei.setSecurityChanged(false);

			return ei;
		}
	}
}
