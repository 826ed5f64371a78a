/*
 * Supplies the capital request popup with its attribute list and per-attribute display settings,
 * and builds the new project element item when a request is generated. addSpecificCharacteristics
 * adjusts the descriptor for three of the listed attribute ids: it attaches a sorted department
 * tree, limits one attribute to a single tree level, and defaults one to the current year.
 * creatElementItem takes a three-character prefix from the selected department and appends the
 * first free three-digit sequence number. It then grants security to the user and to matching
 * roles, and attaches fixed, project-manager and UDC-matrix relationships read from the cells
 * table. It returns null whenever a required selection, prefix or free number is missing.
 */
package com.zalvorio.AddIns.Ajax.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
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
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class AjaxCapitalProjectServer extends BaseCapitalProjectServer {

	/**
	 * Attribute IDs included in the capital request popup
	 */
	@Override
	public String[] getIncludedAttributeIds() throws Exception {
		// These ids are matched against attribute.getId() in addSpecificCharacteristics; "04" and
		// "14" get no extra settings there.
		return new String[] { "01", "02", "04", "03", "14"};
	}

	@Override
	public void addSpecificCharacteristics(Application application, DBConnection con, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception {

		CoreDatasource ds = application.getCoreDataSource();

		// The checks are independent, so an id that matches none of them leaves descr unchanged.
		if (attribute.getId().equals("01")) {
			//load department tree
			Tree tree = new Tree("Town of Ajax");
			// The tree built from a name only serves as a lookup key; getTree returns the loaded
			// tree, and getTreeNodes then fills its nodes for the descriptor's element.
			tree = ds.getTree(application, con, session.getUser(), tree, false);
			ds.getTreeNodes(application, con, session.getUser(), tree, false, descr.getElement() , false, false, true, 99);

			Collections.sort(tree.getNodes(), new TreeNode.NodeItemComparator());

			//set tree to descr object
			descr.setTree(tree);
		}

		if (attribute.getId().equals("02")) {
			descr.setShowSingleTreeLevel(true);
			descr.setTreeLevelNo(3);
			descr.setWidth(350);
		}
		
		if (attribute.getId().equals("03")) {
			// The current year string becomes the item id, so the popup preselects the item whose
			// id equals that year.
			String currentYear = application.getCoreDataSource().getCurrentYear(application, con, session.getUser()).getYear();
			ElementItem yearItem = new ElementItem(descr.getElement(), currentYear);
			descr.setDefaultSelectedItem(yearItem);
		}
			

	}

	@Override
	public ElementItem creatElementItem(Application application, DBConnection con, Session session, BaseGenParams params) throws Exception {
		User user = session.getUser();
		CoreDatasource ds = application.getCoreDataSource();

		Element element = params.getProjectElement();
		Element prefixElement = new Element("Capital Plan Dept ID");
		// This tree's nodes are loaded for the "Capital Plan Dept ID" element, and those element
		// children supply the prefix used below.
		Tree tree = ds.getTree(application, con, session.getUser(), new Tree("Town of Ajax"), false);
		ds.getTreeNodes(application, con, session.getUser(), tree, false, prefixElement, false, false, true, 99);

		//find department tree node
		TreeNodeContainer section;
		// No department chosen in this tree means no project can be numbered, so the method
		// returns null.
		section = params.getTreeNodes().get(tree);
		if (section == null) return null;

		//get department tree level
		for (TreeNodeContainer tnc :TreeUtilities.getChildNodeContainers(tree.getRoot())) {
			if (tnc.getTreeNode().equals(section.getTreeNode())) {
				section = tnc;
				break;
			}
		}

		if (section.getElementChildren().isEmpty()) return null;
		// The prefix is the id of the first element child, for example "510".
		ElementItem prefixItem = section.getElementChildren().get(0).getTreeNode().getElementItem();
		String prefix = prefixItem.getElementItem();

		// Only a prefix of exactly three characters is accepted, so every generated id has six
		// characters.
		if (prefix.length() != 3) return null;

		// Loads the project element's items; params.getProjectElement() is the same object as
		// element, so items below reflects this load.
		ds.getElementItems(application, con, element, user, false, true, 99);

		List<ElementItem> items = params.getProjectElement().getAllElementItems();

		//next available id
		int seqNo;
		// Linear search from 1; lpad turns 7 into "007", so prefix "510" with 510001 and 510002
		// already taken yields 510003. contains depends on ElementItem equality.
		for (seqNo=1; seqNo<=999; seqNo++) {
			String seqNoString = CommonUtilities.lpad(String.valueOf(seqNo), "0", 3);
			ElementItem test = new ElementItem(params.getProjectElement(), prefix + seqNoString);
			if (!items.contains(test)) break;
		}
		// All 999 numbers are taken for this prefix.
		if (seqNo>999) return null;

		ElementItem ei = new ElementItem(params.getProjectElement(), prefix + CommonUtilities.lpad(String.valueOf(seqNo), "0", 3));
		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);

		
		
		//add department role
		Vector<Role> roles = ds.getRoles(application, con);
		// Only the first role whose id starts, ignoring case, with the department node id is
		// granted access, at the item's context security levels.
		for (Role role : roles) {
			if (role.getRoleId().length() >= 3 && role.getRoleId().substring(0,3).equalsIgnoreCase(section.getTreeNode().getNodeId())) {
				ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
				ei.getRoleSecurity().addElement(os);
				break;
			}
		}


		//add business unit role
		ElementItem bu = params.getElementItems().get(new Element("Business Unit - Operating"));
		// Same rule as above, using the first four characters of the role id and the selected
		// business unit's id; if no business unit is selected, this step is skipped.
		for (Role role : roles) {
			if (role.getRoleId().length() >= 4 && bu != null && role.getRoleId().substring(0,4).equalsIgnoreCase(bu.getElementItem())) {
				ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
				ei.getRoleSecurity().addElement(os);
				break;
			}
		}


		//add relationships
		ElementItem approved = new ElementItem(new Element("REL-Approval Status"), "01");
		approved.setElementItemDescription("Approved");
		ei.getElementItemRelationships().add(approved);

		ElementItem postingEditCode = new ElementItem(new Element("RELX-Posting Edit Code"), "A");
		postingEditCode.setElementItemDescription("Active");
		ei.getElementItemRelationships().add(postingEditCode);

		//add project manager
		TreeNodeContainer pmn = params.getTreeNodes().get(new Tree("Project Manager"));
		if (pmn != null) {
			ElementItem projectManager = new ElementItem(new Element("REL-Project Manager"), pmn.getTreeNode().getNodeId());
			projectManager.setElementItemDescription(pmn.getTreeNode().getNodeDescription());

			// Stores the manager item first when it does not yet exist, so the relationship refers
			// to a stored item.
			if (!ds.isElementItemExisting(application, con, projectManager)) {
				ds.updateElementItem(application, con, projectManager, user, true);
			}

			ei.getElementItemRelationships().add(projectManager);
		}

		//find FIR and StatsCan values
		TreeMap<Integer, Element> udcElements = new TreeMap<Integer, Element>();
		udcElements.put(0, ds.getElement(application, con, user, new Element("UDC03-FIR Category")));
		udcElements.put(1, ds.getElement(application, con, user, new Element("UDC04-FIR SubCategory")));
		udcElements.put(2, ds.getElement(application, con, user, new Element("UDC13-StatsCan")));
		udcElements.put(3, ds.getElement(application, con, user, new Element("UDC14-StatsCan Functional Code")));
		udcElements.put(4, ds.getElement(application, con, user, new Element("UDC06-Responsibility Code")));

		for (Element relement : udcElements.values()) {
			// Loads each element's items so that matrix ids can be resolved to full items further
			// down.
			ds.getElementItems(application, con, relement, user, false, true, 99);
		}


		TreeNodeContainer dept = section.getParentTreeNodeContainer();
		ElementItem assetType = params.getElementItems().get(new Element("REL-Asset Type"));
		// This return comes after the project manager item may already have been stored at 160.
		if (dept == null || assetType == null) return null;
		// The matrix row key joins the department (the section's parent node) and the asset type
		// with "-", for example department "D1" and asset type "A" give "D1-A".
		String keyId = dept.getTreeNode().getNodeId() + "-" + assetType.getElementItem();

		
		//read the UDC matrix values for the department and asset type
		String query = "select column_no, cell_text from cells where version = 'UDC Matrix' and class = 'UDC Matrix' and year = '<-->' and level_no = 0 and nvl(cell_text,' ') <> ' ' and key_id = ?";
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 1, false, 1, 10, query, "");

		DBStatement stmt = con.createStatement(eo);
		stmt.addParameter(keyId);


		//execute
		DBResults results = stmt.execute();

		// Reads every row of the first result set.
		while (results != null && results.getNoResultSets() >= 0 && (results.getResultSet(0).hasMoreRows())) {
			DBRow row = results.getResultSet(0).getNextRow();

			// A column_no outside 1–5 finds no element and is skipped at 203.
			int columnNo = row.getField(0).getIData() - 1;
			String id = row.getField(1).getSData();

			Element relElement = udcElements.get(columnNo);
			if (relElement == null) continue;

			ElementItem relElementItem = new ElementItem(relElement, id);
			// Uses the loaded item when one exists; otherwise the relationship carries only the
			// id.
			int i = relElement.getElementItems().indexOf(relElementItem);
			if (i >= 0) {
				relElementItem = relElement.getElementItems().get(i);
			}

			ei.getElementItemRelationships().add(relElementItem);
		}


		return ei;
	}

}
