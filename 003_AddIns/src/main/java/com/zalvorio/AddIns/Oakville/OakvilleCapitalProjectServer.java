/*
 * Builds the choice lists for an Oakville capital-project setup form, and creates a new project
 * element item from the values the user picks. getProjectSetupParameters loads an asset-category
 * tree, the growth, classification, year and department lists, and the capital-project business
 * units the user's roles allow. getProjectElementItem takes a filled
 * OakvilleCapitalProjectGenParams and derives a project code from the business unit, the
 * initiation year and the first free sequence number. It then attaches relationships and security,
 * saves the item, and saves a CapitalProject carrying the useful-life attribute. Both methods read
 * current data through CoreDatasource and CapitalPlanDatasource on the caller's DBConnection.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class OakvilleCapitalProjectServer implements AddInCapitalProjectServer {
	/**
	 * Static, so every instance and every caller in this JVM shares it; getProjectElementItem
	 * holds it from the free-number search through both saves, so two such calls cannot pick the
	 * same sequence number.
	 */
	public static final Object lock = new Object();

	public CapitalProjectUISetupParams getProjectSetupParameters(
			Application app, DBConnection db, Session session,
			CapitalProjectUISetupParams existingParameters) throws Exception {
		// Parameters already of the Oakville type are returned as they are, which skips every
		// lookup below.
		if ((existingParameters != null)
				&& (((existingParameters instanceof OakvilleCapitalProjectUISetupParams)))) {
			return existingParameters;
		}
		OakvilleCapitalProjectUISetupParams uiParams = new OakvilleCapitalProjectUISetupParams();
		CoreDatasource cds = app.getCoreDataSource();
		Tree tree = new Tree("Asset Category");
		tree = cds.getTree(app, db, session.getUser(), tree, false);
		// The return value is not used; tree is the object handed on to setTree.
		cds.getTreeNodes(app, db,
				session.getUser(), tree, true, new Element(""), false, false,
				true, 99);

		uiParams.setTree(tree);

		Element growthElement = new Element("REL-Growth");
		cds.getElementItems(app, db, growthElement, session.getUser(), false,
				false, 4);
		uiParams.setGrowth(growthElement);

		Element projectDriverElement = new Element(
				"REL-Capital Classification");
		cds.getElementItems(app, db, projectDriverElement, session.getUser(),
				false, false, 4);
		uiParams.setProjectDriver(projectDriverElement);

		Year year = cds.getCurrentYear(app, db, session.getUser());
		Element initYearElement = new Element("REL-Year of Initiation");
		cds.getElementItems(app, db, initYearElement, session.getUser(), false,
				false, 4);
		// Shared by both year loops below, which filter the same way.
		Iterator element;
		// With no current year the full initiation list is kept. Otherwise only items whose
		// description parses to an integer at least the current year's value are kept; for current
		// year Y, an item described Y-1 is dropped. An item whose description is not a number is
		// also dropped, because the catch skips the add.
		if (year != null) {
			Vector<ElementItem> initItems = new Vector();
			for (element = initYearElement.getElementItems().iterator(); element
					.hasNext();) {
				ElementItem item = (ElementItem) element.next();
				try {
					if (Integer.valueOf(item.getDescription()).intValue() >= year
							.getYearInt()) {
						initItems.add(item);
					}
				} catch (NumberFormatException e) {
				}
			}
			initYearElement.setElementItems(initItems);
		}
		uiParams.setInitYear(initYearElement);

		Element completeYearElement = new Element("REL-Year of Completion");
		cds.getElementItems(app, db, completeYearElement, session.getUser(),
				false, false, 4);
		// Same filter as the initiation years, applied to completion years.
		if (year != null) {
			Vector<ElementItem> initItems = new Vector();
			for (element = completeYearElement.getElementItems().iterator(); element
					.hasNext();) {
				ElementItem item = (ElementItem) element.next();
				try {
					if (Integer.valueOf(item.getDescription()).intValue() >= year
							.getYearInt()) {
						initItems.add(item);
					}
				} catch (NumberFormatException e) {
				}
			}
			completeYearElement.setElementItems(initItems);
		}
		uiParams.setCompleteYear(completeYearElement);

		Element departmentElement = new Element("REL-Department");
		cds.getElementItems(app, db, departmentElement, session.getUser(),
				false, false, 4);

		Vector<Role> roles = cds.getUserRoles(app, db, session.getUser());
		boolean unlimitedRole = false;
		Role role;
		// A role whose id equals "Unlimited", ignoring case, lifts the per-department check below.
		for (Iterator roleIterator = roles.iterator(); roleIterator.hasNext();) {
			role = (Role) roleIterator.next();
			if (role.getRoleId().equalsIgnoreCase("Unlimited")) {
				unlimitedRole = true;
				break;
			}
		}
		tree = new Tree("Capital Projects");
		tree = cds.getTree(app, db, session.getUser(), tree, false);
		cds.getTreeNodes(app, db,
				session.getUser(), tree, true, new Element(""), false, false,
				true, 99);
		List<TreeNodeContainer> businessUnits = new ArrayList();
		List<TreeNode> treeNodes = new ArrayList();
		TreeNodeContainer parent;

		// Business units are leaves whose grandparent node is a department
		// the user has a role for (or any department for unlimited users)
		for (TreeNodeContainer tnc : TreeUtilities
				.getChildNodeContainers(tree.getRoot())) {
			if (!tnc.isLeaf())
				continue;
			parent = tnc.getParentTreeNodeContainer();
			if (parent == null)
				continue;
			// Moves from the leaf to its grandparent; that node's id is what gets compared with
			// the department codes.
			parent = parent.getParentTreeNodeContainer();

			if ((parent == null) || (parent.getTreeNode() == null))
				continue;
			String nodeDepartment = parent.getTreeNode().getNodeId();
			// Only grandparents whose node id is a loaded department item count, even for
			// unlimited users.
			if (!departmentElement.getElementItems().contains(
					new ElementItem(departmentElement, nodeDepartment)))
				continue;
			if (unlimitedRole) {
				businessUnits.add(tnc);
				treeNodes.add(tnc.getTreeNode());
			} else {
				// Without the unlimited role, a unit is kept when the first three characters of
				// any role id match the department code, ignoring case; a role "ENG-Admin" would
				// admit units under department "ENG".
				for (Role role2 : roles) {
					if (role2.getRoleId().substring(0, 3)
							.equalsIgnoreCase(nodeDepartment)) {
						businessUnits.add(tnc);
						treeNodes.add(tnc.getTreeNode());
						break;
					}
				}
			}
		}

		// Only the bare nodes are sorted by node id; the loop below rebuilds the container list in
		// that order by matching each node by identity, which works because each container and its
		// node were added together.
		Collections.sort(treeNodes, new TreeNode.NodeIdComparator());
		List<TreeNodeContainer> sortedBusinessUnits = new ArrayList();
		for (TreeNode tn : treeNodes) {
			for (TreeNodeContainer tnc : businessUnits) {
				if (tnc.getTreeNode() != tn)
					continue;
				sortedBusinessUnits.add(tnc);
				break;
			}
		}

		uiParams.setBusinessUnits(sortedBusinessUnits);

		CapitalPlanDatasource cpds = app.getCapitalPlanDataSource();
		ModelDataSet modelDataSet = cpds.getModelDataSet(app, db, session,
				Locale.getDefault(), false, false);
		// The life attribute is found by equality with Attribute("16"); if the model has none,
		// setLifeAttribute is never called.
		int i = modelDataSet.getAttributes().getAttributes()
				.indexOf(new Attribute("16"));
		if (i >= 0) {
			Attribute attr = modelDataSet.getAttributes()
					.getAttributes().get(i);
			uiParams.setLifeAttribute(attr);
		}

		return uiParams;
	}

	public ElementItem getProjectElementItem(Application app, DBConnection db,
			Session session, CapitalProjectGenParams params) throws Exception {
		synchronized (lock) {
			ElementItem ei = null;
			CoreDatasource cds = app.getCoreDataSource();
			User user = session.getUser();
			if ((params != null)
					&& ((params instanceof OakvilleCapitalProjectGenParams))) {
				// Returns null at once when the business unit is not a leaf, when its node id is
				// not exactly four digits, or when the initiation-year item code is not exactly
				// two digits.
				OakvilleCapitalProjectGenParams genParamsWith = (OakvilleCapitalProjectGenParams) params;
				TreeNodeContainer businessUnit = genParamsWith
						.getBusinessUnit();
				if (!businessUnit.isLeaf()) {
					return null;
				}

				String id = businessUnit.getTreeNode().getNodeId();
				if ((id.length() != 4) || (!CommonUtilities.isAllNumerics(id))) {
					return null;
				}

				String initYear = genParamsWith.getInitYear().getElementItem();
				if ((initYear.length() != 2)
						|| (!CommonUtilities.isAllNumerics(initYear))) {
					return null;
				}

				// Example: node "4120" and year code "05" give the base "412005", and sequence 1
				// then tries "41200501".
				id = id + initYear;

				// Find the first unused two-digit sequence number for this id
				int seqNo = 1;
				// Loads the project element's existing items before the search so that codes
				// already in use are seen.
				cds.getElementItems(app, db,
						genParamsWith.getProjectElement(), user, false, true,
						99);
				List<ElementItem> items = genParamsWith.getProjectElement()
						.getAllElementItems();
				do {
					String seqNoString = "";
					// Numbers 1 to 9 get a leading zero, so the suffix is always two digits and
					// the full code eight characters.
					if (seqNo < 10) {
						seqNoString = "0";
					}
					seqNoString = seqNoString + String.valueOf(seqNo);
					ei = new ElementItem(genParamsWith.getProjectElement(), id
							+ seqNoString);
					// binarySearch assumes items is in NaturalSort order; a negative result means
					// the code is not present, so the loop stops on it. If all of 01 to 99 are
					// taken, ei ends as null and the method returns null.
					if (Collections.binarySearch(items, ei,
							new ElementItem.NaturalSort()) < 0) {
						break;
					}
					ei = null;
					seqNo++;
				} while (seqNo <= 99);

				if (ei == null)
					return null;
				ei.setElementItemDescription(genParamsWith.getProjectName());

				int[] sc = new int[10];
				// Fills indices 0 to 8: 6 at 0 and 2, 7 elsewhere. The same array is reused later
				// for the department role's security.
				for (int i = 0; i < 9; i++) {
					sc[i] = 7;
					if ((i == 0) || (i == 2)) {
						sc[i] = 6;
					}
				}
				// Grants the creating user this security on the new item and marks it changed, so
				// updateElementItem writes it with the item.
				ObjectSecurity os = new ObjectSecurity(user, ei, sc);
				ei.setSecurityAccess(os);
				ei.getUserSecurity().addElement(os);
				ei.setSecurityChanged(true);
				ei.setWhoLastUpdated(user);
				ei.setWhenLastUpdated(new Date());
				ei.setChanged(true);
				ei.setRelationshipInfoLoaded(true);

				// The asset-category and business-unit tree nodes are linked only when they are
				// not the placeholder node.
				if (!genParamsWith.getAssetCategory().getTreeNode()
						.equals(TreeNode.placeHolderTreeNode)) {
					ei.setTreeRelationshipsChanged(true);
					ei.getElementTreeRelationships().add(
							genParamsWith.getAssetCategory().getTreeNode());
				}
				if (!businessUnit.getTreeNode().equals(
						TreeNode.placeHolderTreeNode)) {
					ei.setTreeRelationshipsChanged(true);
					ei.getElementTreeRelationships().add(
							businessUnit.getTreeNode());
				}
				ei.setElementRelationshipsChanged(true);

				// approved element
				ElementItem approved = new ElementItem(new Element(
						"REL-Project Approved"), "02");
				approved.setElementItemDescription("Yes");
				ei.getElementItemRelationships().add(approved);

				// Each optional choice is linked only when it is set and not the placeholder item.
				if ((genParamsWith.getInitYear() != null)
						&& (!genParamsWith.getInitYear().equals(
								ElementItem.getPlaceHolder()))) {
					ei.getElementItemRelationships().add(
							genParamsWith.getInitYear());
				}

				if ((genParamsWith.getCompleteYear() != null)
						&& (!genParamsWith.getCompleteYear().equals(
								ElementItem.getPlaceHolder()))) {
					ei.getElementItemRelationships().add(
							genParamsWith.getCompleteYear());
				}

				if ((genParamsWith.getGrowth() != null)
						&& (!genParamsWith.getGrowth().equals(
								ElementItem.getPlaceHolder()))) {
					ei.getElementItemRelationships().add(
							genParamsWith.getGrowth());
				}

				if ((genParamsWith.getProjectDriver() != null)
						&& (!genParamsWith.getProjectDriver().equals(
								ElementItem.getPlaceHolder()))) {
					ei.getElementItemRelationships().add(
							genParamsWith.getProjectDriver());
				}

				Element department = new Element("REL-Department");
				cds.getElementItems(app, db, department, session.getUser(),
						false, false, 4);

				// The business unit's grandparent is its department, as in the setup filtering;
				// departmentItem stays null when that node is missing or not a department item.
				TreeNodeContainer parentNode = businessUnit
						.getParentTreeNodeContainer();
				parentNode = parentNode == null ? null : parentNode
						.getParentTreeNodeContainer();
				int i = -1;
				ElementItem departmentItem = null;
				if ((parentNode != null) && (parentNode.getTreeNode() != null)) {
					i = department.getElementItems().indexOf(
							new ElementItem(department, parentNode.getTreeNode()
									.getNodeId()));
				}
				if (i >= 0) {
					departmentItem = department.getElementItems()
							.get(i);
					ei.getElementItemRelationships().add(departmentItem);
				}

				Element commission = new Element("REL-Commission");
				cds.getElementItems(app, db, commission, session.getUser(),
						false, true, 4);
				i = -1;
				// One level further up, the great-grandparent of the business unit, is looked up
				// among the commission items.
				parentNode = parentNode == null ? null : parentNode
						.getParentTreeNodeContainer();
				if ((parentNode != null) && (parentNode.getTreeNode() != null)) {
					i = commission.getElementItems().indexOf(
							new ElementItem(commission, parentNode
									.getTreeNode().getNodeId()));
				}
				if (i >= 0) {
					ei.getElementItemRelationships().add(
							commission.getElementItems().get(i));
				}

				Element assetCategory = new Element("REL-Asset Category");
				cds.getElementItems(app, db, assetCategory,
						session.getUser(), false, true, 4);
				i = -1;
				// For the asset category the parent of the chosen node is matched against the
				// asset-category items.
				parentNode = genParamsWith.getAssetCategory()
						.getParentTreeNodeContainer();
				if ((parentNode != null) && (parentNode.getTreeNode() != null)) {
					i = assetCategory.getElementItems().indexOf(
							new ElementItem(assetCategory, parentNode
									.getTreeNode().getNodeId()));
				}
				if (i >= 0) {
					ei.getElementItemRelationships().add(
							assetCategory.getElementItems().get(i));
				}
				// Role security is added for only the first role whose first three characters
				// match the department code, using the same sc values as the user.
				if (departmentItem != null) {
					Vector<Role> roles = cds.getRoles(app, db);
					for (Role role : roles) {
						if (!role.getRoleId().substring(0, 3)
								.equalsIgnoreCase(departmentItem.getElementItem()))
							continue;
						os = new ObjectSecurity(role, ei, sc);
						ei.getRoleSecurity().addElement(os);
						break;
					}
				}

				// The change flags are cleared after the save so that the later model-data-set
				// save does not write these parts again.
				cds.updateElementItem(app, db, ei, user, true);
				ei.setSecurityChanged(false);
				ei.setElementRelationshipsChanged(false);
				ei.setTreeRelationshipsChanged(false);

				CapitalPlanDatasource cpds = app.getCapitalPlanDataSource();
				ModelDataSet modelDataSet = cpds.getModelDataSet(app, db,
						session, Locale.getDefault(), false, false);

				// Used as it stands if the model has no matching attribute; otherwise replaced by
				// the model's own instance.
				Attribute attribute = new Attribute("16");

				i = modelDataSet.getAttributes().getAttributes()
						.indexOf(attribute);
				if (i >= 0) {
					attribute = modelDataSet.getAttributes()
							.getAttributes().get(i);
				}

				CapitalProject cp = new CapitalProject(ei);
				ProjectAttribute pa = new ProjectAttribute(attribute);
				pa.setValue(genParamsWith.getUsefulLife());

				List<ProjectAttribute> attributes = new ArrayList();
				attributes.add(pa);
				cp.getCapitalProjectInfo().getProjectAttributes()
						.setProjectAttributes(attributes);
				cp.getCapitalProjectInfo().getProjectAttributes()
						.setChanged(true);
				// A fresh data set holds only the capital-project part, flagged changed, so
				// updateModelDataSet is given just the new project.
				modelDataSet = new ModelDataSet();
				modelDataSet.getCapitalProjects().setChanged(true);
				modelDataSet.getCapitalProjects().setElement(
						genParamsWith.getProjectElement());
				// The caller's project element is changed here: after return its item list holds
				// only this CapitalProject.
				genParamsWith.getProjectElement().getElementItems().clear();
				genParamsWith.getProjectElement().getElementItems().add(cp);
				cpds.updateModelDataSet(app, db, session, Locale.getDefault(),
						modelDataSet);
				ei.setChanged(false);
				return ei;
			}
			return null;
		}
	}
}
