/*
 * Customizes the capital project popup on the server side, and builds new project items.
 * `addSpecificCharacteristics` adjusts the descriptor of each attribute. `creatElementItem` takes
 * the service area selected for attribute "01" and gives the new project an id of that service
 * area plus a four-digit sequence. It links the new item to a project status, a node of the
 * "Capital Project Types" tree and role security, loading each of these through the core
 * datasource. `getIncludedAttributeIds` gives the attribute ids the popup works with, in their
 * order.
 */
package com.zalvorio.AddIns.Nanaimo;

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
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class RDNCapitalProjectServer extends BaseCapitalProjectServer {

	@Override
	public void addSpecificCharacteristics(Application application, DBConnection conn, Session session, Attribute currentAttributeObj, CapitalPopupDescriptor descr) throws Exception {
		// Attributes "04" and "05" default to the current year's item and get a width of 120.
		if (currentAttributeObj.getId().equals("04") || currentAttributeObj.getId().equals("05")) {
			String currentYear = application.getCoreDataSource().getCurrentYear(application, conn, session.getUser()).getYear();
			ElementItem ei = new ElementItem(descr.getElement(), currentYear);
			descr.setDefaultSelectedItem(ei);
			descr.setWidth(120);
		}
		// Attribute "04" matches both checks, so it gets the year default and this tree level;
		// "02" gets only the tree level.
		if (currentAttributeObj.getId().equals("04") || currentAttributeObj.getId().equals("02")) {
			descr.setTreeLevelNo(101);
		}
	}

	@Override
	public ElementItem creatElementItem(Application application, DBConnection conn, Session session, BaseGenParams params) throws Exception {
		User user = session.getUser();
		CoreDatasource ds = application.getCoreDataSource();
		
		Element element = params.getProjectElement();
		
		// here we will create the new project
		String serviceArea = params.getDescriptorByAttribute("01").getSelectedItem().getElementItem();
		// Only a two-character service area can build a project id; any other value falls through
		// to the final null return.
		if (serviceArea != null && serviceArea.length() == 2) {
			// First obtain the latest project from the service area
			ds.getElementItems(application, conn, element, user, false, true, 99);
			List<ElementItem> items = params.getProjectElement().getAllElementItems();
			List<String> projects = new ArrayList<String>();
			for (ElementItem elementItem : items) {
				// Only six-character ids that start with the service area take part in numbering.
				if (elementItem.getElementItem().length() == 6 && elementItem.getElementItem().substring(0, 2).equals(serviceArea)) {
					projects.add(elementItem.getElementItem());
				}
			}
			String suffix = "0001";
			if (!projects.isEmpty()) {
				// All candidates share the same prefix and length, so a plain string sort puts the
				// highest four-digit suffix last. Example: "WS0009" and "WS0010" give last
				// "WS0010", so the suffix becomes "0011". With no candidates the suffix stays
				// "0001".
				Collections.sort(projects);
				String lastItem = projects.get(projects.size()-1);
				// If the highest id does not end in digits, no project is created and the caller
				// gets null.
				if (!CommonUtilities.isAllNumerics(lastItem.substring(2))) {
					return null;  // last project id has no numeric suffix
				}
				suffix = CommonUtilities.lpad(Integer.toString(Integer.parseInt(lastItem.substring(2))+1), "0", 4);
			}
			String projectId = serviceArea + suffix;
			ElementItem ei = new ElementItem(params.getProjectElement(), projectId);
			ei.setElementItemDescription(params.getProjectName());

			Element approvalElement = new Element("Project Status");
			approvalElement = ds.getElement(application, conn, user, approvalElement);
			approvalElement = ds.getElementItems(application, conn, approvalElement, user, false, true, 99);  //Load all items

			approvalElement.updateDefaultElementItem();
			ElementItem fallbackElementItem = new ElementItem(approvalElement, "App");
			fallbackElementItem.setElementItemDescription("Approved Project transfer to financial plan");
			// The status item is chosen in this order: the element's default item, then the "App"
			// fallback when the element has no items, else its first item.
			ElementItem defaultApproval = approvalElement.getDefaultElementItem() != null ? approvalElement.getDefaultElementItem() : approvalElement.getElementItems().isEmpty() ? fallbackElementItem : approvalElement.getElementItems().firstElement();
			if (defaultApproval != null) {
				ei.getElementItemRelationships().add(defaultApproval);
			}
			
			Tree typesTree = new  Tree("Capital Project Types");
			typesTree = ds.getTreeNodes(application, conn, user, typesTree, true, Element.placeHolderElement, false, false, true, 99);
			// Only direct children of the root are searched, and only the first node with id "9"
			// is linked.
			for (TreeNodeContainer pp : TreeUtilities.getChildNodeContainers(typesTree.getRoot())) {
				if (pp.getTreeNode().getNodeId().equals("9")) {
					ei.getElementTreeRelationships().add(pp.getTreeNode());
					break;
				}
			}
			

			// create the security
			Tree roTree = new Tree("Capital Security");
			roTree = ds.getTreeNodes(application, conn, user, roTree, true, Element.placeHolderElement, false, false, true, 99);
			
			List<String> roleIds = new ArrayList<String>();
			
			// Level-1 nodes of the security tree give role ids, and their child node ids are
			// compared with the service area. Example: role node "Engineering" with children "WS"
			// and "SW" adds "Engineering" once for service area "WS". The contains check keeps
			// each role id listed once.
			for (TreeNodeContainer pp : TreeUtilities.getChildNodeContainers(roTree.getRoot())) {
				if (pp.getTreeNode().getLevelNo() != 1) continue;
				
				String roleId = pp.getTreeNode().getNodeId();
				for (TreeNodeContainer child : pp.getChildren()) {
					String sa = child.getTreeNode().getNodeId();
					if (!sa.equals(serviceArea)) continue;
					if (roleIds.contains(roleId)) continue;
					roleIds.add(roleId);
				}
			}
			
			// The creating user gets unlimited security, and then one role entry is added for each
			// matching role.
			ei.setSecurityUnlimited(user);
			ei.setSecurityChanged(true);
			
			Vector<Role> roles = ds.getRoles(application, conn);
			for (Role role : roles) {
				// The "Budget Input" role always gets an entry, in addition to the roles found in
				// the security tree.
				if (roleIds.contains(role.getRoleId()) || role.getRoleId().equals("Budget Input")) {
					ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
					ei.getRoleSecurity().addElement(os);
				}
			}
			ei.setSecurityChanged(true);
			
			return ei;	
		}
		
		return null;
	}


	@Override
	public String[] getIncludedAttributeIds() throws Exception {
		// The ids are listed in this order, which puts "08" before "06" and "11" before "10".
		return new String[] {"01","02","03","04","05","08","06","11","10"};
	}

}
