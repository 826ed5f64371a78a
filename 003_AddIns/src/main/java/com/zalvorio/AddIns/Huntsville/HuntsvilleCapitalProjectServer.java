/*
 * Adds capital project rules on top of the base server: attribute "01" gets tree level 2, and
 * creatElementItem builds a new project item with a code, relationships and role security. The
 * code is the three-character Organization node id followed by the next two-digit sequence among
 * existing items with that prefix. Null is returned when no code can be made or the code already
 * exists. Each element whose id holds "Reviewed" gets a "07" "Not Approved" relationship. Roles
 * are granted access through the matching node of the "Capital Security" tree.
 */
package com.zalvorio.AddIns.Huntsville;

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

public class HuntsvilleCapitalProjectServer extends BaseCapitalProjectServer {
	public String[] getIncludedAttributeIds() throws Exception {
		return new String[] {"01", "02"};
	}
	
	public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception {
		// Only attribute "01" changes the descriptor; other attributes leave it as the base class
		// set it.
		if (attribute.getId().equals("01")) {
			descr.setTreeLevelNo(2);
		}
	}

	public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception {
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();
		TreeNodeContainer department = params.getTreeNodes().get(new Tree("Organization"));
		// The trimmed node id must be exactly three characters because it becomes the first three
		// of the five-character item code; otherwise no item is made.
		if (department == null || department.getTreeNode().getNodeId().trim().length() != 3) {
			return null;
		}
		String prefix = department.getTreeNode().getNodeId().trim();
		// Loads the items into the project element in place, which is why getAllElementItems below
		// can see them.
		ds.getElementItems(application, connection, params.getProjectElement(), user, false, true, 99);
		List<ElementItem> items= new ArrayList<ElementItem>();
		for (ElementItem rec : params.getProjectElement().getAllElementItems()) {
			// Keeps only five-character all-numeric codes with this prefix; with prefix "123",
			// "12307" is kept but "1230A" and "123070" are skipped.
			if (!rec.getElementItem().startsWith(prefix) || rec.getElementItem().length() != 5 || !CommonUtilities.isAllNumerics(rec.getElementItem())) {
				continue;
			}
			items.add(rec);
		}
		// After sorting, the last entry is taken as the highest code in use.
		Collections.sort(items, new ElementItem.NaturalSort())	;
			
		String itemSeq = "01";
		if (!items.isEmpty()) {
			ElementItem rec = items.get(items.size()-1);
			// The last two characters are the sequence, and "99" means the prefix has no codes
			// left. Otherwise "12307" gives "07", 7+1=8, padded to "08", so the new code is
			// "12308". With no matching items the sequence starts at "01".
			itemSeq = rec.getElementItem().substring(3);
			if (itemSeq.equals("99")) {
				return null;
			}
			itemSeq = CommonUtilities.lpad(Integer.toString(Integer.parseInt(itemSeq)+1), "0" ,2);
		}
		ElementItem ei = new ElementItem(params.getProjectElement(), prefix + itemSeq);
		
		// An existing item is never overwritten; null is returned instead.
		if (ds.isElementItemExisting(application, connection, ei)) {
			return null;
		}
		List<Element> elements = ds.getElementList(application, connection, user, 99, null);
		for (Element element : elements) {
			// Matches ids starting with "Reviewed" or having "Reviewed" from index 5 on; the
			// length check keeps substring(5) in range.
			if (element.getElementId().length() >= 7 && (element.getElementId().substring(5).startsWith("Reviewed") || element.getElementId().startsWith("Reviewed"))) {
				ElementItem approved = new ElementItem(element, "07");
				approved.setElementItemDescription("Not Approved");
				ei.getElementItemRelationships().add(approved);
			}
		}
		
		List<String> roleIds = new ArrayList<String>();
		Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Capital Security"), false);
		// Fills the tree's nodes in place so getRoot below has children to walk.
		ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
		List<TreeNodeContainer> roots = TreeUtilities.getChildNodeContainers(tree.getRoot());
		for (TreeNodeContainer tnc : roots) {
			// Only childless nodes with a parent whose id equals the department prefix count, and
			// the parent's node id is taken as a role id.
			if (tnc.getChildren().size() > 0 || tnc.getParentTreeNodeContainer() == null || !tnc.getTreeNode().getNodeId().equals(prefix)) {
				continue;
			}
			String roleId = tnc.getParentTreeNodeContainer().getTreeNode().getNodeId();
			// Blank and repeated role ids are dropped.
			if (roleId.trim().length() >0 && !roleIds.contains(roleId)) {
				roleIds.add(roleId);
			}
		}
		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);
		for (Role role : ds.getRoles(application, connection)) {
			// Roles match on the first three characters of their id, so node "ABC" grants role
			// "ABCEDIT"; the length check guards substring.
			if (role.getRoleId().length() >= 3 && roleIds.contains(role.getRoleId().substring(0, 3))) {
				// Each role gets its own clone of the item's context security levels.
				ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels().clone());
				ei.getRoleSecurity().addElement(os);
			}
		}
		return ei;
	}
}
