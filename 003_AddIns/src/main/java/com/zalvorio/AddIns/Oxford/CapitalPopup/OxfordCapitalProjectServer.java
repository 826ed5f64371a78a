/*
 * Supplies the Oxford hooks for the shared capital project popup. It limits the popup to
 * attributes "01" and "02" and gives attribute "01" a default item for the year after the current
 * year. It also builds a new capital project item whose id is a four-character Cost Centre/System
 * node id followed by a two-digit sequence number. Each new item gets unlimited security for the
 * session user, role security for a role whose id starts with the same four characters, and a "Not
 * Approved" approval-status relationship.
 */
package com.zalvorio.AddIns.Oxford.CapitalPopup;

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

public class OxfordCapitalProjectServer extends BaseCapitalProjectServer
{
	@Override
	public String[] getIncludedAttributeIds() throws Exception
	{
		return new String[]{"01","02"};
	}

	@Override
	public void addSpecificCharacteristics(
		Application				application,
		DBConnection			connection,
		Session					session,
		Attribute				attribute,
		CapitalPopupDescriptor	descr)
		throws Exception
	{
		if (attribute.getId().equals("01"))
		{
			// getOffsetYear(1) moves one year past the current year, so with current year 2024 the
			// default item id would be "2025".
			String currentYear = application.getCoreDataSource().getCurrentYear(
				application, connection, session.getUser()).getOffsetYear(1).getYear();
			ElementItem yearItem = new ElementItem(descr.getElement(), currentYear);
			descr.setDefaultSelectedItem(yearItem);
		}
	}

	@Override
	public ElementItem	creatElementItem(
		Application	application,
		DBConnection connection,
		Session	session,
		BaseGenParams	params)
		throws Exception
	{
		CoreDatasource		ds = application.getCoreDataSource();
		User	user = session.getUser();
		TreeNodeContainer	cc = params.getTreeNodes().get(new Tree("Cost Centre/System"));
		// Only a selected cost centre node whose trimmed id is exactly four characters qualifies;
		// anything else yields null and no item is created.
		if (cc != null && cc.getTreeNode().getNodeId().trim().length() == 4)
		{
			String	prefix = cc.getTreeNode().getNodeId();
			// Loads the project element's items so the list read on the next line holds the
			// existing project ids that the sequence search must avoid.
			ds.getElementItems(application, connection, params.getProjectElement(), user, false, true, 99);
			List<ElementItem>	items = params.getProjectElement().getAllElementItems();
			int	seqNo = 1;
			// Tries ids prefix+"01", prefix+"02" and upward, stopping at the first one not in the
			// list; with prefix "AB12" and items AB1201 and AB1202 present, seqNo ends at 3 and
			// the id is "AB1203".
			for (; seqNo <= 99; ++seqNo)
			{
				final String	seqNoString = CommonUtilities.lpad(String.valueOf(seqNo), "0", 2);
				ElementItem	test = new ElementItem(params.getProjectElement(), prefix + seqNoString);
				if (items.contains(test) == false)
					break;
			}
			if (seqNo >= 99)
				return null;
			ElementItem	ei = new ElementItem(
				params.getProjectElement(), prefix + CommonUtilities.lpad(String.valueOf(seqNo), "0", 2));
			ei.setSecurityUnlimited(user);
			ei.setSecurityChanged(true);
			// Add matching security.
			Vector<Role>	roles = ds.getRoles(application, connection);
			for (Role role : roles)
			{
				// The role id's first four characters are compared ignoring case, and the loop
				// stops at the first matching role, so at most one role gets security.
				if (role.getRoleId().length() >= 4 && role.getRoleId().substring(0, 4).equalsIgnoreCase(prefix))
				{
					ObjectSecurity	os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
					ei.getRoleSecurity().addElement(os);
					break;
				}
			}
			// Set to not approved.
			ElementItem approved = new ElementItem(new Element("REL Approval Status"), "02");
			approved.setElementItemDescription("Not Approved");
			ei.getElementItemRelationships().add(approved);
			return ei;
		}
		return null;
	}
}
