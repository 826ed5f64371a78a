/*
 * Re-keys the loaded cell data of a Budget view so that objects are summarised under salary
 * groups. Before the view loads, it reads the tree "Projections View - Salary Grouping" over the
 * Object.Subsidiary element to map each object to a grouping item. It then rewrites every cell key
 * of the main data and of each comparative data set: a fixed subledger item is set, the object is
 * replaced by its group, and a combined business unit and group item is added. Keys that end up
 * identical are consolidated. The after-load hook does nothing.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

/**
 *	Variance Summary
 */
public class VarianceSummarySalaryGroupingView implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer
{

	public void processOnLoadAfterView(com.zalvorio.Server.Application application,
		com.zalvorio.Server.Database.DBConnection connection,
		com.zalvorio.ClientServer.Data.Session.Session session,
		com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View view,
		com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version version,
		com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline co,
		com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year year,
		com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData data,
		boolean isAddingData,
		List<com.zalvorio.ClientServer.Data.Operating.Views.CellKey> existingKeysWhenAdding) {
	}

	public void processOnLoadBeforeView(com.zalvorio.Server.Application application,
		com.zalvorio.Server.Database.DBConnection connection,
		com.zalvorio.ClientServer.Data.Session.Session session,
		com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View view,
		com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version version,
		com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline co,
		com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year year,
		com.zalvorio.ClientServer.Data.Operating.Views.CellData cellData,
		java.util.TreeMap<com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn, com.zalvorio.ClientServer.Data.Operating.Views.CellData> comparativeData,
		java.util.TreeMap<com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn, com.zalvorio.ClientServer.Data.Operating.Views.RateTable> rateTables,
		boolean isAddingData,
		List<com.zalvorio.ClientServer.Data.Operating.Views.CellKey> existingKeysWhenAdding) {
		// Failures are logged and sent as dispatch messages rather than rethrown, so the view
		// still loads with whatever re-keying finished.
		try {
			// When adding data, or for any class other than Budget, the cells are left untouched.
			if (isAddingData)
				return;
			if (!co.getClassId().equals("Budget"))
				return;

			//	setup selection
			com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem sl = new com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem(new Element("Subledger"), "00000000");
			sl.setSecurityUnlimited(session.getUser());
			sl.getSecurityAccess().setContextSecLevel(5, 0);

			//	get object groups
			Map<ElementItem,	ElementItem> objectGroups = getGroupedObjects(application, connection, session);

			// The main cells and every comparative column's cells go through the same re-keying
			// with the same group map, so their keys stay aligned.
			summarize(co, cellData, sl, objectGroups, session.getUser());
			for (CellData data : comparativeData.values())
				summarize(co, data, sl, objectGroups, session.getUser());
		} catch (Exception ex) {
			application.log("Error in VarianceSummarySalaryGroupingView addin");
			application.log(ex);
			application.appendDispatchMessage("Error in VarianceSummarySalaryGroupingView addin");
			application.appendDispatchMessage(ex.toString());
		}
	}

	/**
	 * Builds a map from every Object.Subsidiary item to the item it should be summarised under.
	 * Objects with no grouping node in the tree map to themselves. A grouped object maps to the
	 * element's own item whose code matches the node id, relabelled with the node description, or
	 * to a new Expense item built from the node when the element has no such item.
	 */
	private Map<ElementItem, ElementItem> getGroupedObjects(Application application, DBConnection connection, Session session) throws Exception {
		CoreDatasource ds = application.getCoreDataSource();
		Map<ElementItem, ElementItem> map = new TreeMap<ElementItem, ElementItem>();
		Tree tree = new Tree(
			"Projections View - Salary Grouping"
		);
		Element element = new Element("Object.Subsidiary");
		tree = ds.getTreeNodes(application, connection, session.getUser(), tree, false, element, false, false, true, -99);
		Map<ElementItem, TreeNode> itemMap = new TreeMap<ElementItem, TreeNode>();
		ArrayList<TreeNode> nodesForPath = new ArrayList<TreeNode>(tree.getNodes());
		java.util.Collections.sort(nodesForPath, new TreeNode.NodeItemComparator());
		for (TreeNode tn : TreeUtilities.getTreeNodesInTreeOrder(tree.getRoot())) {
			if (!tn.isElementItem())
				continue;
			// The node's path is reversed before component 1 is read as its grouping node. A node
			// gets no entry, and so stays ungrouped, if its path has fewer than two components or
			// its grouping node has a unique id of 1 or less.
			TreePath path = TreeUtilities.getTreeNodePath(tn, nodesForPath);
			path = TreeUtilities.reversePath(path);
			if (path.getPathCount() < 2)
				continue;
			TreeNode parent = (TreeNode)path.getPathComponent(1);
			if (parent.getNodeUniqueId() <= 1)
				continue;
			itemMap.put(tn.getElementItem(), parent);
		}

		Element objects = ds.getElement(application, connection, session.getUser(), new Element("Object.Subsidiary"));
		objects = ds.getElementItems(application, connection, objects, session.getUser(), true, false, -99);

		// Every item of the element is mapped, not only those found in the tree, so summarize
		// finds an entry for any known object.
		for (ElementItem object : objects.getElementItems()) {
			TreeNode parent = itemMap.get(object);
			if (parent == null) {
				map.put(object, object);
				continue;
			}
			ElementItem parentItem = new ElementItem(element, parent.getNodeId());
			parentItem.setElementItemDescription(parent.getDescription());
			parentItem.setSecurityUnlimited(session.getUser());
			parentItem.setNatAccountType("Expense");
			// indexOf relies on ElementItem equality, so a match means the element already has an
			// item for this node id. For example, object 5100 under node SAL maps to the element's
			// SAL item if it exists, now carrying the node description, and otherwise to the new
			// item built just above.
			int i = objects.getElementItems().indexOf(parentItem);
			if (i < 0) {
				map.put(object, parentItem);
				continue;
			}
			ElementItem groupedItem = objects.getElementItems().get(i);
			groupedItem.setElementItemDescription(parentItem.getElementItemDescription());
			map.put(object, groupedItem);
		}

		return map;
	}

	/**
	 * Rewrites each key of one data set in place, then merges keys that collide.
	 */
	private void summarize(com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline co, com.zalvorio.ClientServer.Data.Operating.Views.CellData data, com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem sl, Map<ElementItem, ElementItem> objectGroups, User user) throws Exception {
		List<CellKey> transformed = new ArrayList<CellKey>();
		Element objects = new Element("Object.Subsidiary");
		Element bu = new Element("Business Unit");
		Element bos = new Element("BU-Obj-Subsid");
		// A copy is iterated because keys are removed inside the loop. Each key is removed while
		// it still has its old id, since its items and id change below.
		for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())) {
			data.removeCellKey(cellKey);
			cellKey.addKeySegmentItem(sl, co);

			ElementItem object = cellKey.getKeySegmentItem(objects);
			ElementItem group = objectGroups.get(object);
			// A null group means the key's object is absent from the map; such keys keep their
			// object and only gain the subledger item.
			if (group != null) {
				cellKey.addKeySegmentItem(group, co);

				ElementItem buItem = cellKey.getKeySegmentItem(bu);
				if (buItem != null) {
					// The combined code is the business unit code, a dot, then the group code:
					// unit 100 and group SAL give 100.SAL. Keys without a business unit segment
					// get no such item.
					ElementItem bosItem = new ElementItem(bos, buItem.getElementItem() + "." + group.getElementItem());
					bosItem.setSecurityUnlimited(user);
					bosItem.setElementItemDescription(group.getElementItemDescription());
					cellKey.addKeySegmentItem(bosItem, co);
				}
			}

			cellKey.updateKeyIdFromItems();
			transformed.add(cellKey);
		}
		// This second pass runs only after all ids are recomputed. A key matching one already
		// re-added is merged into it by consolidate, so two objects of one group in the same unit
		// become a single cell.
		for (CellKey tKey : transformed) {
			if (data.containsCellKey(tKey))
				data.getCellKey(tKey).consolidate(tKey);
			else
				data.addCellKey(tKey);
		}
		// This runs after all merging, so the item lists show the groups and combined items
		// instead of the replaced objects.
		data.updateElementItemsFromKeys();
	}

}
