/*
 * Adds Redcliff-specific behaviour to the shared capital-project popup server. It sets which
 * attribute ids the popup includes and how a new project element item is built. creatElementItem
 * loads the project element's existing items and takes the next three-digit number above the
 * highest one in use. It gives the user unlimited security and gives access to a role matching the
 * home department. It then links a "Not Approved" status and, when one can be found, the asset
 * classification of the selected tree node's parent.
 */
package com.zalvorio.AddIns.Redcliff;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.List;
import java.util.Vector;

public class RedcliffCapitalProjectServer extends BaseCapitalProjectServer
{
	@Override
	public String[] getIncludedAttributeIds() throws Exception
	{
		// A new array is built on each call, so a caller can change it without affecting later
		// calls.
		return new String[]{"02", "01", "04", "05"};
	}
	
	@Override
	public void addSpecificCharacteristics(Application application, DBConnection dbConnection,
			Session session, Attribute attribute, CapitalPopupDescriptor descr)
			throws Exception
	{
	}

	@Override
	public ElementItem creatElementItem(Application application, DBConnection dbConnection, Session session, BaseGenParams params) throws Exception
	{
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();
		if (params == null || !(params instanceof BaseGenParams))
			return null;
		BaseGenParams genParams = params;
		// The return value is ignored because the next line reads the items from the project
		// element itself.
		ds.getElementItems(application, dbConnection, genParams.getProjectElement(), user, false, true, 99);
		List<ElementItem> items = genParams.getProjectElement().getAllElementItems();
		// Find the highest project number already in use
		int projectNo;
		// Counting down stops at the first number present. For example, with 001 and 007 in use it
		// stops at 7 and the new item becomes 008, so gaps below the highest are not reused. With
		// nothing in use the loop ends at 0 and the new item becomes 001.
		for (projectNo = 999; projectNo >= 1; projectNo--)
		{			
			String projectNoString = CommonUtilities.lpad(String.valueOf(projectNo), "0", 3);
			ElementItem test = new ElementItem(genParams.getProjectElement(), projectNoString);
			if (items.contains(test))
				break;
		}
		// When 999 itself exists there is no higher three-digit number, so no item is created.
		if (projectNo == 999)
			return null;
		ElementItem ei = new ElementItem(genParams.getProjectElement(), CommonUtilities.lpad(String.valueOf(projectNo + 1), "0", 3));
		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);
		Vector<Role> roles = ds.getRoles(application, dbConnection);
		// The department's description is compared with role ids without regard to case. Only the
		// first matching role gets an ObjectSecurity entry, built from the new item's context
		// security levels.
		ElementItem dept = params.getElementItems().get(new Element("RE-Home Department"));
		if (dept != null)
		{
			for (Role role : roles)
			{
				if (role.getRoleId().equalsIgnoreCase(dept.getDescription()))
				{
					ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
					ei.getRoleSecurity().addElement(os);
					break;
				}
			}
		}

		// Each new project starts linked to item 00 of RE-Project Status.
		ElementItem approved = new ElementItem(new Element("RE-Project Status"), "00");
		approved.setElementItemDescription("Not Approved");
		ei.getElementItemRelationships().add(approved);

		// The parent node's id is looked up among the RE-Asset Classification items, and the first
		// equal item is linked. Nothing is linked when no node was selected, the node has no
		// parent, or no item matches.
		TreeNodeContainer asc = params.getTreeNodes().get(new Tree("Asset Classifications"));
		if (asc != null && asc.getParentTreeNodeContainer() != null)
		{
			String ac = asc.getParentTreeNodeContainer().getTreeNode().getNodeId();		
			for (ElementItem item : ds.getElementItems(application, dbConnection, new Element("RE-Asset Classification"), user, false, true, 99).getAllElementItems())
			{
				if (item.getItem().equals(ac))
				{
					ei.getElementItemRelationships().add(item);
					break;
				}
			}
		}
		return ei;
	}

}
