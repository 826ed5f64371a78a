/*
 * Supplies the capital-project add-in hooks: building the selection lists used when a project is
 * set up, and creating the new project element item from the user's choices.
 * getProjectSetupParameters loads the department, year and TCA items. getProjectElementItem turns
 * the chosen items into the first free project code and grants access to the user and a matching
 * department role. It then attaches relationships and a tree node, and saves the item.
 */
package com.zalvorio.AddIns.Whitehorse;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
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

public class WhitehorseCapitalProjectServer implements AddInCapitalProjectServer
{
	/**
	 * Static and public, so all instances share it, and code generation plus saving run one at a
	 * time in this server.
	 */
	public static final Object lock = new Object();
	
	public WhitehorseCapitalProjectServer()
	{}
	
	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection conn, Session session, CapitalProjectUISetupParams params)
		throws Exception
	{
		// Parameters that are already the Whitehorse type are returned as they are, so the lists
		// are not reloaded.
		if (params != null && params instanceof WhitehorseCapitalProjectUISetupParams)
		{
			return params;
		}
		WhitehorseCapitalProjectUISetupParams uiParams = new WhitehorseCapitalProjectUISetupParams();
		CoreDatasource ds = application.getCoreDataSource();
		
		Element department = new Element("REL-Capital Department");
		// Department is resolved with getElement before its items are loaded; year and TCA load
		// items straight into new Element objects.
		department = ds.getElement(application, conn, session.getUser(), department);
		ds.getElementItems(application, conn, department, session.getUser(), false, false, 4);
		uiParams.setDepartment(department);
		
		Element year = new Element("REL-Year");
		ds.getElementItems(application, conn, year, session.getUser(), false, true, 4);
		uiParams.setYear(year);
		
		Element tca = new Element("REL-TCA");
		ds.getElementItems(application, conn, tca, session.getUser(), false, false, 4);
		uiParams.setTca(tca);
		
		return uiParams;
	}

	@Override
	public ElementItem getProjectElementItem(Application application, DBConnection conn, Session session, CapitalProjectGenParams params)
		throws Exception
	{
		// Holding the lock from the code search through updateElementItem keeps two requests from
		// choosing the same free code.
		synchronized (lock)
		{
			CoreDatasource ds = application.getCoreDataSource();
			User user = session.getUser();
			
			if (params == null || !(params instanceof WhitehorseCapitalProjectGenParams)) return null;
			WhitehorseCapitalProjectGenParams genParams = (WhitehorseCapitalProjectGenParams) params;
			
			ElementItem department = genParams.getDepartment();
			ElementItem year = genParams.getYear();
			ElementItem tca = genParams.getTca();
			ds.getElementItems(application, conn, genParams.getProjectElement(), user, false, true, 99);
			List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
			ElementItem ei = null;
			
			for (int seqNo = 1; seqNo <= 999; seqNo++)
			{
				// Pads the number to three digits: 7 becomes 007 and 42 becomes 042.
				String seqNoString = seqNo < 10 ? "00" : (seqNo < 100 ? "0" : "");
				seqNoString = seqNoString + String.valueOf(seqNo);
				// The code is the department item, then c, then the padded number, then the year
				// item from its third character on. For example, department ENG, number 7 and year
				// item YR19 give ENGc00719.
				ElementItem test = new ElementItem(genParams.getProjectElement(), department.getElementItem() + "c" + seqNoString +
						year.getElementItem().substring(2));
				
				// The first code not already among the project element's items is taken; if all
				// 999 are used, the method returns null.
				if (!items.contains(test))
				{
					ei = test;
					break;
				}
			}
			if (ei == null) return null;
			
			ei.setElementItemDescription(genParams.getProjectName());

			// Ten access values: positions 0 and 2 get 6, positions 1 and 3 to 8 get 7, and
			// position 9 stays 0.
			int sc[] = new int[10];
			for (int i = 0; i < 9; i++)
			{
				sc[i] = 7;
				if (i == 0 || i == 2)
				{
					sc[i] = 6;
				}
			}
			ObjectSecurity os = new ObjectSecurity(user, ei, sc);
			ei.setSecurityAccess(os);
			ei.getUserSecurity().addElement(os);
			ei.setSecurityChanged(true);

			Vector<Role> roles = ds.getRoles(application, conn);
			for (Role role : roles)
			{
				// Only the first role whose id begins with the department item, ignoring case,
				// gets role security.
				if (role.getRoleId().length() >= 3 && role.getRoleId().substring(0, 3).equalsIgnoreCase(department.getElementItem()))
				{
					os = new ObjectSecurity(role, ei, sc);
					ei.getRoleSecurity().addElement(os);
					break;
				}
			}
			ei.setWhoLastUpdated(user);
			ei.setWhenLastUpdated(new Date());
			ei.setChanged(true);
			ei.setRelationshipInfoLoaded(true);
			ei.setElementRelationshipsChanged(true);

			// Every new project starts linked to approval item 02, described as Not Approved.
			ElementItem approved = new ElementItem(new Element("REL-Project Approval"), "02");
			approved.setElementItemDescription("Not Approved");
			ei.getElementItemRelationships().add(approved);

			Element deptElement = new Element("REL-Capital Department");
			ds.getElementItems(application, conn, deptElement, user, false, true, 99);
			// If the chosen department is found in the freshly loaded list, a stripped clone of
			// the stored item replaces it; otherwise the item from the parameters is added
			// unchanged. Year and TCA below follow the same pattern.
			int i = deptElement.getAllElementItems().indexOf(department);
			if (i >= 0)
			{
				department = deptElement.getAllElementItems().get(i).cloneStripped();
			}
			ei.getElementItemRelationships().add(department);

			Element yearElement = new Element("REL-Year");
			ds.getElementItems(application, conn, yearElement, user, false, true, 99);
			i = yearElement.getAllElementItems().indexOf(year);
			if (i >= 0)
			{
				year = yearElement.getAllElementItems().get(i).cloneStripped();
			}
			ei.getElementItemRelationships().add(year);

			Element tcaElement = new Element("REL-TCA");
			ds.getElementItems(application, conn, tcaElement, user, false, true, 99);
			i = tcaElement.getAllElementItems().indexOf(tca);
			if (i >= 0)
			{
				tca = tcaElement.getAllElementItems().get(i).cloneStripped();
			}
			ei.getElementItemRelationships().add(tca);

			Tree allJobs = ds.getTree(application, conn, session.getUser(), new Tree("All Jobs"), false);
			ds.getTreeNodes(application, conn, session.getUser(), allJobs, true, new Element(""), false, false, true, 99);
			for (TreeNode node : allJobs.getNodes())
			{
				// Only the first All Jobs node whose id equals the department item is attached.
				if (node.getNodeId().equals(department.getElementItem()))
				{
					ei.setTreeRelationshipsChanged(true);
					ei.getElementTreeRelationships().add(node.cloneStripped());
					break;
				}
			}
			ds.updateElementItem(application, conn, ei, user, true);
			// The change flags set above for the save are cleared afterwards, so the returned item
			// no longer reports pending changes.
			ei.setChanged(false);
			ei.setSecurityChanged(false);
			ei.setTreeRelationshipsChanged(false);
			ei.setElementRelationshipsChanged(false);
			return ei;
		}
	}
}
