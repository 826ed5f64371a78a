/*
 * Customizes the capital-project popup on the server side. It picks the attributes shown, puts a
 * synthetic "XY" link checkbox first, and adjusts single descriptors: line breaks, current-year
 * defaults and a filtered parent list. On submit, creatElementItem either stores a new numbered
 * ATT-Links item through createLink or builds a project item. That item's id joins department,
 * division, a four-digit sequence, category and a suffix. The project item also gets a status, a
 * "No Link" relationship and role security read from the "Capital Project Security" tree.
 */
package com.zalvorio.AddIns.CTB.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseUISetupParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CTBCapitalPopupServer extends BaseCapitalProjectServer {

	@Override
	public String[] getIncludedAttributeIds() throws Exception {
		return new String[] { "01", "02", "03", "04", "05", "08", "10", "11", "07" };
	}

	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection,
			Session session, CapitalProjectUISetupParams parameters) throws Exception {

		// The incoming parameters are not passed on; super gets null, and its result is what is
		// extended and returned.
		CapitalProjectUISetupParams nparams = super.getProjectSetupParameters(application, connection, session, null);

		if (nparams instanceof BaseUISetupParams) {
			// "XY" is not among the included attribute ids; it exists only in the popup, goes at
			// index 0 so it shows first, and creatElementItem removes it before building anything.
			Attribute linkatt = new Attribute("XY");
			linkatt.setType(5);
			linkatt.setDescription(new Translator(application, application.getLocaleManager().getDefaultServerLocale())
					.getLocalName("Create new Link"));

			CapitalPopupDescriptor linkdesc = new CapitalPopupDescriptor(linkatt);
			linkdesc.setBreakAfter(true);

			((BaseUISetupParams) nparams).getDescriptors().add(0, linkdesc);
		}

		return nparams;
	}

	@Override
	public void addSpecificCharacteristics(Application application, DBConnection connection, Session session,
			Attribute attribute, CapitalPopupDescriptor descr) throws Exception {

		if (attribute.getId().equals("02")) {
			descr.setBreakAfter(true);
		}
		
		if (attribute.getId().equals("04") || attribute.getId().equals("05")) {
			String currentYear = application.getCoreDataSource().getCurrentYear(application, connection, session.getUser()).getYear();
			// The default is a new item of the descriptor's own element whose id is the session
			// user's current year.
			ElementItem yearItem = new ElementItem(descr.getElement(), currentYear);
			
			descr.setDefaultSelectedItem(yearItem);
			descr.setWidth(120);
		}		
			
		if (attribute.getId().equals("07")) {
			// Loops over a copy because items are removed from the live list. Only 13-character
			// ids with 'P' at index 12 remain, the shape creatElementItem gives parent projects.
			for (ElementItem project : new ArrayList<ElementItem>(descr.getElement().getElementItems()))
				if (project.getElementItem().length() != 13 || project.getElementItem().charAt(12) != 'P')
					descr.getElement().getElementItems().remove(project);
			
			// The empty-id entry is first and default; its id is not 13 characters, so
			// creatElementItem treats it as no parent and builds an independent project.
			ElementItem noparent = new ElementItem(descr.getElement(), "");
			noparent.setElementItemDescription("<No parent>");
			descr.getElement().getElementItems().insertElementAt(noparent, 0);
			descr.setDefaultSelectedItem(noparent);
			
			descr.setShowElementItemIds(true);
			descr.setWidth(400);
		}
	}

	@Override
	public ElementItem creatElementItem(Application application, DBConnection connection, Session session,
			BaseGenParams params) throws Exception {

		User user = session.getUser();
		CoreDatasource ds = application.getCoreDataSource();
		Element element = params.getProjectElement();

		if (params.getDescriptorByAttribute("XY").getSelectedBoolean()) {
			// "XY" is removed on both branches so only real attributes stay in params'
			// descriptors; when checked, the project name becomes the link description.
			params.getDescriptors().remove(params.getDescriptorByAttribute("XY"));

			String linkName = params.getProjectName();

			return createLink(application, connection, session, linkName);

		} else {
			params.getDescriptors().remove(params.getDescriptorByAttribute("XY"));

			String dept = params.getDescriptorByAttribute("01").getSelectedItem().getElementItem();
			if (dept.length() != 3)
				return null;
			String division = "";
			TreeNodeContainer tnc = params.getDescriptorByAttribute("02").getSelectedTreeNode();
			// Division is the node at index 4 of the selected "02" node's path; category, read
			// below, is the selected node itself. A wrong length for dept, division or cat returns
			// null.
			division = ((TreeNodeContainer) tnc.getPath()[4]).getTreeNode().getNodeId();
			if (division.length() != 3)
				return null;

			ds.getElementItems(application, connection, element, user, false, true, 99);
			List<ElementItem> items = params.getProjectElement().getAllElementItems();

			boolean createParent = params.getDescriptorByAttribute("11").getSelectedBoolean();

			ElementItem parent = null;

			if (!createParent)
				parent = params.getDescriptorByAttribute("07").getSelectedItem();

			// The id is dept(3)+division(3)+seq(4)+cat(2)+suffix, so a parent has 13 characters
			// ending in 'P', an independent 12, and a child 15 with a three-digit suffix.
			int PARENT = 0, CHILD = 1, INDEPENDENT = 2, type = INDEPENDENT;

			if (createParent)
				type = PARENT;
			else if (parent != null && parent.getElement() != null && parent.getElement().getElementId().trim().length() > 0
					&& parent.getElementItem().trim().length() == 13)
				type = CHILD;

			String seq = "0001";

			// Takes characters 6-9 of ids under the same dept and division, numeric and unique
			// only; the highest plus one is padded, so 0003 and 0007 give 0008. Past 9999 returns
			// null.
			if (type == PARENT || type == INDEPENDENT) {
				List<String> seqs = new ArrayList<String>();
				for (ElementItem project : items) {
					if (!project.getElementItem().startsWith(dept + division))
						continue;

					String s = project.getElementItem().substring(6, 10);

					if (!CommonUtilities.isAllNumerics(s) || seqs.contains(s))
						continue;

					seqs.add(s);
				}

				Collections.sort(seqs);
				if (!seqs.isEmpty()) {
					int ns = Integer.parseInt(seqs.get(seqs.size() - 1)) + 1;
					if (ns > 9999 || ns < 0)
						return null;

					seq = CommonUtilities.lpad(Integer.toString(ns), "0", 4);
				} else
					seq = "0001";
			} else {
				// A child reuses its parent's sequence, or 0001 if those characters are not all
				// digits.
				seq = parent.getElementItem().substring(6, 10);

				if (!CommonUtilities.isAllNumerics(seq))
					seq = "0001";
			}

			String cat = params.getDescriptorByAttribute("02").getSelectedTreeNode().getTreeNode().getNodeId();
			if (cat.length() != 2)
				return null;

			String suffix = "P";

			if (type == INDEPENDENT)
				suffix = "";

			// The next number after existing numeric suffixes under dept+division+seq+cat; the
			// parent's 'P' is skipped as non-numeric. 001 and 002 give 003; past 999 returns null.
			if (type == CHILD) {
				List<String> seqs = new ArrayList<String>();

				for (ElementItem project : items) {
					if (!project.getElementItem().startsWith(dept + division + seq + cat))
						continue;

					String s = project.getElementItem().substring(12);
					if (!CommonUtilities.isAllNumerics(s))
						continue;

					seqs.add(s);
				}

				Collections.sort(seqs);
				if (!seqs.isEmpty()) {
					int ns = Integer.parseInt(seqs.get(seqs.size() - 1)) + 1;
					if (ns > 999 || ns < 0)
						return null;

					suffix = CommonUtilities.lpad(Integer.toString(ns), "0", 3);
				} else
					suffix = "001";
			}

			String item = (dept + division + seq + cat + suffix).trim();

			ElementItem ei = new ElementItem(params.getProjectElement(), item);
			ei.setElementItemDescription(params.getProjectName());

			// Only parents and independents replace the project element's entry in params' item
			// map; a child item is just returned.
			if (type == PARENT || type == INDEPENDENT) {
				Element pe = ds.getElement(application, connection, user, params.getProjectElement());
				params.getElementItems().remove(pe);
				params.getElementItems().put(pe, ei);
			}

			Element approvalElement = new Element("ATT-Status");
			approvalElement = ds.getElement(application, connection, user, approvalElement);
			approvalElement = ds.getElementItems(application, connection, approvalElement, user, false, true, 99);					
			approvalElement.updateDefaultElementItem();						
			
			ElementItem fallbackElementItem = new ElementItem(approvalElement, "01");
			fallbackElementItem.setElementItemDescription("Recommended");

			// Falls back to a new "01" "Recommended" item only when the status element has items
			// but no default; an empty element adds no status.
			ElementItem defaultApproval = (approvalElement.getDefaultElementItem() != null ? approvalElement.getDefaultElementItem() :  
				(approvalElement.getElementItems().isEmpty() ? null : fallbackElementItem));
			
			if (defaultApproval != null)
				ei.getElementItemRelationships().add(defaultApproval);

			ei.setSecurityUnlimited(user);

			if (createParent) {
				ei.getSecurityAccess().setContextSecLevel(4, 2);
			}

			ei.setSecurityChanged(true);

			Tree roTree = new Tree("Capital Project Security");

			roTree = ds.getTreeNodes(application, connection, user, roTree, true, Element.placeHolderElement, false, false, true, 99);

			List<String> roleIds = new ArrayList<String>();

			// Roles come from the first level-1 node whose id prefixes the new item id; its
			// children's node ids, deduplicated, are the role ids.
			for (TreeNodeContainer pp : TreeUtilities.getChildNodeContainers(roTree.getRoot()))
				if (pp.getTreeNode().getLevelNo() == 1 && ei.getElementItem().startsWith(pp.getTreeNode().getNodeId())) {
					for (TreeNodeContainer c : pp.getChildren()) {
						String roleId = c.getTreeNode().getNodeId();
						if (roleIds.contains(roleId))
							continue;

						roleIds.add(roleId);
					}
					break;
				}

			Vector<Role> roles = ds.getRoles(application, connection);

			for (Role role : roles) {
				if (!roleIds.contains(role.getRoleId()))
					continue;

				// Each matching role starts from the item's context levels, then gets level 3 set
				// to 4, plus level 4 set to 2 for new parents.
				ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());

				os.setContextSecLevel(3, 4);

				if (createParent)
					os.setContextSecLevel(4, 2);

				ei.getRoleSecurity().addElement(os);
			}

			ElementItem link = new ElementItem(new Element("ATT-Links"), "NO");
			link.setElementItemDescription("No Link");

			ei.getElementItemRelationships().add(link);
			
			// Unlike createLink, this path does not call updateElementItem.
			return ei;
		}
	}

	/**
	 * Only all-digit ids count, so "NO" is skipped; the last after sorting plus one is padded to
	 * three digits, e.g. 007 becomes 008, or 001 when none exist. The item is saved here.
	 */
	private ElementItem createLink(Application application, DBConnection connection, Session session, String description) throws Exception {

		User user = session.getUser();
		CoreDatasource ds = application.getCoreDataSource();

		Element linksElement = new Element("ATT-Links");
		linksElement = ds.getElement(application, connection, user, linksElement);
		linksElement = ds.getElementItems(application, connection, linksElement, user, false, true, 99);

		List<String> ids = new ArrayList<String>();

		for (ElementItem link : linksElement.getAllElementItems()) {
			if (!CommonUtilities.isAllNumerics(link.getElementItem()))
				continue;

			ids.add(link.getElementItem());
		}

		Collections.sort(ids);

		String nlinkid = "001";

		if (!ids.isEmpty()) {
			String last = ids.get(ids.size() - 1);

			nlinkid = CommonUtilities.lpad(String.valueOf(Integer.parseInt(last) + 1), "0", 3);
		}

		ElementItem ei = new ElementItem(linksElement, nlinkid);
		ei.setElementItemDescription(description);
		ei.setSecurityUnlimited(user);

		ds.updateElementItem(application, connection, ei, user, true);

		return ei;
	}
}
