/*
 * Loads and saves the nodes of a model tree through named database statements on a connection the
 * caller supplies. getTreeNodes reads the node rows, can pair element-item rows with the element's
 * items, adds two fixed root-level nodes (unique id 0 for the tree itself and 1 for Unallocated),
 * attaches notes, builds the structure, and files leftover items under Unallocated. Row writes and
 * deletes identify a node by tree id, node unique id and element-item flag, plus element id and
 * item id for item nodes, or two single spaces otherwise. Delete, update and note-update calls
 * write a snapshot first when the tree tracks item changes. getElementItemsForNode collects the
 * items under a node by recursing through its child nodes.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class ModelTreeNodesMethods {
	/**
	 * Fills the given tree in place and returns that same object, replacing its node list. Element
	 * items are merged in only when nodesOnly is false and an element is given; otherwise only
	 * node rows are read.
	 */
	public static Tree getTreeNodes(Application bh, DBConnection conn, User user, Tree tree, boolean nodesOnly, Element element, boolean addNotes, boolean elementIncludeNotes, boolean elementDisregardSecurity,
			int elementSecurityContext) throws Exception {
		// A null element falls back to the nodes-only query, even when nodesOnly is false.
		boolean inclElements = !nodesOnly;
		if (element == null) {
			inclElements = false;
		}

		Element dElement = element;
		// This comparator both sorts the two item vectors and binary-searches them, so the sort
		// and the searches always agree on order.
		Comparator itemsNaturalSort = new ElementItem.NaturalSort();
		if (inclElements) {
			// The element is reloaded and its items fetched with the caller's notes and security
			// options. Both vectors are sorted because every lookup below is a binary search.
			dElement = bh.getCoreDataSource().getElement(bh, conn, user, dElement);
			dElement = bh.getCoreDataSource().getElementItems(bh, conn, dElement, user, elementIncludeNotes, elementDisregardSecurity, elementSecurityContext);
			Collections.sort(dElement.getElementItems(), itemsNaturalSort);
			Collections.sort(dElement.getNonViewableElementItems(), itemsNaturalSort);
		}

		DBStatement stmt;
		// The full query takes the element id as a second parameter.
		if (!inclElements)
			stmt = conn.createStatement(0, "TREE_NODES_GET_NODES_ONLY");
		else
			stmt = conn.createStatement(0, "TREE_NODES_GET");

		stmt.addParameter(tree.getTreeId());
		if (inclElements) {
			stmt.addParameter(element.getElementId());
		}

		DBResults results = stmt.execute();

		ArrayList<TreeNode> nodes = new ArrayList<TreeNode>(1000);

		// Result columns: 1 node unique id, 2 element-item flag, 4 item id, then 5 to 9 node id,
		// description, level, sequence within parent and parent unique id.
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			TreeNode node = new TreeNode(tree, row.getField(1).getIData());
			// The high-water mark keeps the largest unique id seen. For example, rows with ids 5,
			// 12 and 7 leave it at 12 if it started lower.
			if (node.getNodeUniqueId() > tree.getNodeUniqueIdHighWater())
				tree.setNodeUniqueIdHighWater(node.getNodeUniqueId());

			// Only non-item nodes add to the node count, in the else branch below; item rows never
			// change it.
			node.setIsElementItem(row.getField(2).getBoolData());
			if (node.isElementItem()) {
				ElementItem sei = new ElementItem(dElement, row.getField(4).getSData());
				// An item row whose item is not among the loaded items produces no node at all.
				int i = Collections.binarySearch(dElement.getElementItems(), sei, itemsNaturalSort);
				// Skip nodes whose element item is not found
				if (i < 0) {
					continue;
				}
				sei = dElement.getElementItems().elementAt(i);
				// A matched item is taken out of the vector, which stays sorted. What is left
				// after the loop is the set of items with no node in this tree, and those are
				// added under Unallocated further down. A second row for the same item finds
				// nothing and is skipped.
				dElement.getElementItems().removeElementAt(i);
				node.setElementItem(sei);
				// Clear fields the tree does not need
				sei.setWhenLastUpdated(null);
				sei.setWhoLastUpdated(null);
				sei.setNotes(null);
				sei.setElementTreeRelationships(null);
				sei.setDependencies(null);
				sei.setRoleSecurity(null);
				sei.setUserSecurity(null);
			} else
				tree.setNodeCount(tree.getNodeCount() + 1);

			node.setNodeId(row.getField(5).getSData());
			node.setNodeDescription(row.getField(6).getSData());
			node.setLevelNo(row.getField(7).getIData());
			node.setSeqWithinParent(row.getField(8).getIData());
			node.setParentUniqueId(row.getField(9).getIData());
			nodes.add(node);
		}

		// Add 'top level node' for this tree
		TreeNode tn = new TreeNode(tree, 0);
		// Unique id 0 with parent -1 sits at level 0 as the tree's own root entry. Its description
		// is the tree id.
		tn.setLevelNo(0);
		tn.setNodeDescription(tree.getTreeId());
		tn.setChanged(true);
		tn.setParentUniqueId(-1);
		tn.setSeqWithinParent(0);

		// indexOf uses TreeNode's equals to tell whether the query already returned this node.
		int t = nodes.indexOf(tn);
		if (t < 0) {
			nodes.add(tn);
			// Count the added top level node
			tree.setNodeCount(tree.getNodeCount() + 1);
		} else
			// Already loaded: just refresh its description
			nodes.get(t).setNodeDescription(tree.getTreeId());

		// Add 'unallocated entries' node for this tree
		tn = new TreeNode(tree, 1);
		// The Unallocated node uses unique id 1 and sequence 1, so it sits beside the top node at
		// level 0.
		tn.setLevelNo(0);
		tn.setNodeDescription("Unallocated");
		tn.setChanged(true);
		tn.setParentUniqueId(-1);
		tn.setSeqWithinParent(1);

		if (nodes.indexOf(tn) < 0) {
			nodes.add(tn);
			tree.setNodeCount(tree.getNodeCount() + 1);
		}

		// Unique ids 0 and 1 belong to the two fixed nodes, so even an empty tree ends with a
		// high-water mark of at least 1.
		if (tree.getNodeUniqueIdHighWater() < 1)
			tree.setNodeUniqueIdHighWater(1);

		if (inclElements) {
			// Add unrelated element items to the tree
			for (ElementItem ei : dElement.getElementItems()) {
				// Each remaining item gets unique id 0 with parent 1 and level 1. This places it
				// under Unallocated without a stored node row of its own.
				TreeNode utn = new TreeNode(tree, 0);
				utn.setElementItem(ei);
				utn.setIsElementItem(true);
				utn.setLevelNo(1);
				utn.setParentUniqueId(1);
				nodes.add(utn);
			}
		}

		if (addNotes) {
			// All notes for the tree are fetched at once and matched to the
			// nodes by binary search, which needs the nodes sorted.
			TreeNode.NodeOnlyComparator cmp = new TreeNode.NodeOnlyComparator();
			// The nodes are sorted here with the same comparator the search below uses. As a
			// result, the final node list is in this order only when notes are requested.
			Collections.sort(nodes, cmp);
			tree.setVersionsForNotes(getVersionsForNotes(bh, conn, user, tree));
			tree.setYearsForNotes(getYearsForNotes(bh, conn, user, tree));
			ArrayList<TreeNode> treeNodeNotes = getTreeNodeNotes(bh, conn, tree);
			for (TreeNode ntn : treeNodeNotes) {
				int i = Collections.binarySearch(nodes, ntn, cmp);
				if (i >= 0) {
					TreeNode mtn = nodes.get(i);
					// The matched node's notes are replaced, not appended to, and then its notes
					// flag is set.
					mtn.getTreeNotes().removeAllElements();
					mtn.getTreeNotes().addAll(ntn.getTreeNotes());
					mtn.setNotesFlag();
				}
			}
		}

		// Build the tree structure
		TreeUtilities.buildTree(tree.getRoot(), nodes);

		// Copy the nodes into the tree
		tree.getNodes().clear();
		// The tree's node list is cleared and refilled with everything gathered, including the
		// fixed nodes and any Unallocated items.
		tree.getNodes().addAll(nodes);
		tree.setNodesBuilt(true);

		if (inclElements) {
			// Now we look to see what element items have been left out, and put
			// them into the unallocated element items bucket.
			for (TreeNode node : nodes) {
				// buildTree has run by this point. Item nodes it left unattached are moved into
				// the Unallocated container, unless their item is one the user cannot view; those
				// stay detached.
				if (!node.isAttached() && node.isElementItem()) {
					// The non-viewable vector was sorted earlier with the same comparator, which
					// this binary search needs.
					int i = Collections.binarySearch(dElement.getNonViewableElementItems(), node.getElementItem(), itemsNaturalSort);
					if (i < 0) {
						node.setLevelNo(1);
						node.setParentUniqueId(1);
						TreeNodeContainer tnc = new TreeNodeContainer(node);
						TreeNodeContainer unallocated = tree.getUnallocatedNode();
						// With no Unallocated container, the node's level and parent are still
						// changed, but it is not added anywhere.
						if (unallocated != null) {
							unallocated.add(tnc);
						}
					}
				}
			}
		}

		return tree;
	}

	/**
	 * Returns a single general version when notes are not version specific. Otherwise it returns
	 * the core data source's version list.
	 */
	private static Vector<Version> getVersionsForNotes(Application bh, DBConnection conn, User user, Tree tree) throws Exception {
		if (!tree.isNodeNoteVersionSpecific()) {
			Vector<Version> versions = new Vector<>();
			Version version = Version.createGeneralVersion(user);
			versions.addElement(version);
			return versions;
		}

		Vector<Version> versions = bh.getCoreDataSource().getVersionList(bh, conn, user, true, 3);
		return versions;
	}

	/**
	 * Works the same way as the versions method: a single general year, or all years when notes
	 * are year specific.
	 */
	private static Vector<Year> getYearsForNotes(Application bh, DBConnection conn, User user, Tree tree) throws Exception {
		if (!tree.isNodeNoteYearSpecific()) {
			Vector<Year> years = new Vector<>();
			Year year = Year.createGeneralYear();
			years.addElement(year);
			return years;
		}
		return bh.getCoreDataSource().getAllYears(bh, conn, user, true, false);
	}

	/**
	 * Fetches every note in the tree and skips blank ones. It then groups the notes into one
	 * TreeNode per node by checking equality with the previous note's node. The grouping works
	 * only because the sort puts each node's notes next to each other. For example, notes for
	 * nodes 4, 4 and 9 give two TreeNodes, the first holding two notes.
	 */
	private static ArrayList<TreeNode> getTreeNodeNotes(Application bh, DBConnection conn, Tree tree) throws Exception {
		ArrayList<TreeNodeNote> allNotes = new ArrayList<TreeNodeNote>(1000);
		DBStatement stmt = conn.createStatement(0, "TREE_NODE_NOTES_GETALL");
		stmt.getExObject().setCacheSize(0);
		stmt.addParameter(tree.getTreeId());

		DBResults results = stmt.execute();
		while (results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			
			TreeNode tn = new TreeNode(tree, row.getField(1).getIData());
			Version version = new Version(row.getField(2).getSData());
			Year year = new Year(row.getField(3).getSData());
			String note = row.getField(4).getSData();

			if (note == null || note.trim().length() == 0)
				continue;

			TreeNodeNote tnn = new TreeNodeNote(tn, version, year, note);
			allNotes.add(tnn);
		}

		Collections.sort(allNotes);

		// Group the sorted notes by tree node
		ArrayList<TreeNode> treeNodeNotes = new ArrayList<>(1000);
		TreeNode currentNode = null;
		for (TreeNodeNote tnn : allNotes) {
			// A fresh TreeNode was made for every row, so a group starts only when the node
			// differs by equals from the current one.
			if (currentNode == null || !currentNode.equals(tnn.getTreeNode())) {
				currentNode = tnn.getTreeNode();
				treeNodeNotes.add(currentNode);
			}
			currentNode.getTreeNotes().add(tnn);
		}

		if (currentNode != null)
			currentNode.setNotesFlag();

		// The caller searches this list's entries in its own sorted node list, so the order here
		// does not affect matching.
		Collections.sort(treeNodeNotes);
		return treeNodeNotes;
	}

	/**
	 * Reads the notes of a single node, skips blank ones, and returns them sorted in their natural
	 * order. Each note is attached to the node passed in.
	 */
	public static ArrayList<TreeNodeNote> getTreeNodeNotes(Application bh, DBConnection conn, TreeNode treeNode) throws Exception {
		ArrayList<TreeNodeNote> allNotes = new ArrayList<>();
		DBStatement stmt = conn.createStatement(0, "TREE_NODE_GET_NOTES");
		stmt.getExObject().setCacheSize(0);
		stmt.addParameter(treeNode.getTree().getTreeId());
		stmt.addParameter(treeNode.getNodeUniqueId());

		DBResults results = stmt.execute();
		while (results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();

			Version version = new Version(row.getField(2).getSData());
			Year year = new Year(row.getField(3).getSData());
			String note = row.getField(4).getSData();

			if (note == null || note.trim().length() == 0)
				continue;

			TreeNodeNote tnn = new TreeNodeNote(treeNode, version, year, note);
			allNotes.add(tnn);
		}

		Collections.sort(allNotes);
		return allNotes;
	}

	/**
	 * Looks a node up by its full key and reports whether a row came back. With fillInDetails set,
	 * it copies columns 5 to 9 into the node. It returns false when there is no result set or no
	 * row.
	 */
	public static boolean isTreeNodeExisting(Application bh, DBConnection conn, TreeNode treeNode, boolean fillInDetails) throws Exception {
		DBStatement stmt = conn.createStatement(0, "TREE_NODE_EXISTS");
		stmt.addParameter(treeNode.getTree().getTreeId());
		stmt.addParameter(treeNode.getNodeUniqueId());
		stmt.addParameter(treeNode.isElementItem());
		if (treeNode.isElementItem()) {
			stmt.addParameter(treeNode.getElementItem().getElement().getElementId());
			stmt.addParameter(treeNode.getElementItem().getElementItem());
		} else {
			// Non-item nodes use single spaces for the element id and item id in the key, here and
			// in every other write.
			stmt.addParameter(" ");
			stmt.addParameter(" ");
		}

		DBResults results = stmt.execute();
		if (results != null && results.getNoResultSets() > 0) {
			if (results.getResultSet(0).hasMoreRows()) {
				DBRow row = results.getResultSet(0).getNextRow();
				if (fillInDetails) {
					treeNode.setNodeId(row.getField(5).getSData());
					treeNode.setNodeDescription(row.getField(6).getSData());
					treeNode.setLevelNo(row.getField(7).getIData());
					treeNode.setSeqWithinParent(row.getField(8).getIData());
					treeNode.setParentUniqueId(row.getField(9).getIData());
				}
				return true;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Does nothing unless the tree tracks item changes. The type label and the user name go into
	 * the snapshot row.
	 */
	private static void snapshotTreeNode(Application bh, DBConnection conn, TreeNode treeNode, User user, String type) throws Exception {
		if (treeNode.getTree().isTrackItemChanges()) {
			DBStatement stmt = conn.createStatement(0, "TREE_NODE_SNAPSHOT");
			stmt.addParameter(treeNode.getTree().getTreeId());
			stmt.addParameter(treeNode.getNodeUniqueId());
			stmt.addParameter(treeNode.isElementItem());
			if (treeNode.isElementItem()) {
				stmt.addParameter(treeNode.getElementItem().getElement().getElementId());
				stmt.addParameter(treeNode.getElementItem().getElementItem());
			} else {
				stmt.addParameter(" ");
				stmt.addParameter(" ");
			}
			stmt.addParameter(user.getUserName());
			stmt.addParameter(type);
			stmt.execute();
		}
	}

	public static void deleteTreeNode(Application bh, DBConnection conn, TreeNode treeNode, User user) throws Exception {
		// The snapshot runs before the delete, so it is issued while the node row still exists.
		snapshotTreeNode(bh, conn, treeNode, user, "DELETE");

		DBStatement stmt = conn.createStatement(0, "TREE_NODE_DELETE");
		stmt.addParameter(treeNode.getTree().getTreeId());
		stmt.addParameter(treeNode.getNodeUniqueId());
		stmt.addParameter(treeNode.isElementItem());
		if (treeNode.isElementItem()) {
			stmt.addParameter(treeNode.getElementItem().getElement().getElementId());
			stmt.addParameter(treeNode.getElementItem().getElementItem());
		} else {
			stmt.addParameter(" ");
			stmt.addParameter(" ");
		}

		stmt.execute();
	}

	/**
	 * Updates the node row if it exists and inserts it if not. Then, when the notes have changed,
	 * it deletes all of the node's stored notes and inserts the non-blank ones again.
	 */
	public static void updateTreeNode(Application bh, DBConnection conn, TreeNode treeNode, User user) throws Exception {
		snapshotTreeNode(bh, conn, treeNode, user, "UPDATE");

		DBStatement stmt;
		// fillInDetails is false so that this check cannot overwrite the caller's new values with
		// the stored ones.
		boolean exists = isTreeNodeExisting(bh, conn, treeNode, false);

		if (exists) {
			// The UPDATE parameters list the new values first and the key last. The INSERT below
			// lists the key first.
			stmt = conn.createStatement(0, "TREE_NODE_UPDATE");
			stmt.addParameter(treeNode.getNodeId());
			stmt.addParameter(treeNode.getNodeDescription());
			stmt.addParameter(treeNode.getLevelNo());
			stmt.addParameter(treeNode.getSeqWithinParent());
			stmt.addParameter(treeNode.getParentUniqueId());
			stmt.addParameter(treeNode.getTree().getTreeId());
			stmt.addParameter(treeNode.getNodeUniqueId());
			stmt.addParameter(treeNode.isElementItem());
			if (treeNode.isElementItem()) {
				stmt.addParameter(treeNode.getElementItem().getElement().getElementId());
				stmt.addParameter(treeNode.getElementItem().getElementItem());
			} else {
				stmt.addParameter(" ");
				stmt.addParameter(" ");
			}
			stmt.execute();
		} else {
			stmt = conn.createStatement(0, "TREE_NODE_INSERT");
			stmt.addParameter(treeNode.getTree().getTreeId());
			stmt.addParameter(treeNode.getNodeUniqueId());
			stmt.addParameter(treeNode.isElementItem());
			if (treeNode.isElementItem()) {
				stmt.addParameter(treeNode.getElementItem().getElement().getElementId());
				stmt.addParameter(treeNode.getElementItem().getElementItem());
			} else {
				stmt.addParameter(" ");
				stmt.addParameter(" ");
			}

			stmt.addParameter(treeNode.getNodeId());
			stmt.addParameter(treeNode.getNodeDescription());
			stmt.addParameter(treeNode.getLevelNo());
			stmt.addParameter(treeNode.getSeqWithinParent());
			stmt.addParameter(treeNode.getParentUniqueId());
			stmt.execute();
		}

		if (treeNode.isNotesChanged()) {
			// Delete any existing notes
			stmt = conn.createStatement(0, "TREE_NODE_NOTES_DELETE");
			stmt.addParameter(treeNode.getTree().getTreeId());
			stmt.addParameter(treeNode.getNodeUniqueId());
			stmt.execute();

			// Add any new notes
			for (TreeNodeNote note : treeNode.getTreeNotes()) {
				if (note.getNote() == null || note.getNote().trim().length() == 0)
					continue;

				stmt = conn.createStatement(0, "TREE_NODE_NOTE_INSERT");
				stmt.addParameter(treeNode.getTree().getTreeId());
				stmt.addParameter(treeNode.getNodeUniqueId());
				stmt.addParameter(note.getVersion().getVersionId());
				stmt.addParameter(note.getYear().getYear());
				stmt.addParameter(note.getNote(), -1);
				stmt.addParameter(user.getUserName());
				// Each inserted note is stamped with the user name and the server's current time.
				stmt.addParameter(new Date());
				stmt.execute();
			}
		}
	}

	/**
	 * Returns every element item at or below the given node, sorted. Item rows among its children
	 * are collected directly, and each non-item child is walked recursively.
	 */
	public static Vector<ElementItem> getElementItemsForNode(Application bh, DBConnection conn, User user, TreeNode parent, Element element) throws Exception {
		Vector<ElementItem> elementItems = new Vector<>();
		Vector<TreeNode> children = new Vector<>();
		DBStatement stmt;
		Tree tree = parent.getTree();

		stmt = conn.createStatement(0, "TREE_NODE_GET_CHILDREN");
		stmt.addParameter(tree.getTreeId());
		stmt.addParameter(parent.getNodeUniqueId());
		stmt.addParameter(element.getElementId());

		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			TreeNode node = new TreeNode(tree, row.getField(1).getIData());
			node.setIsElementItem(row.getField(2).getBoolData());
			if (node.isElementItem()) {
				ElementItem sei = new ElementItem(element, row.getField(4).getSData());
				node.setElementItem(sei);
				elementItems.addElement(sei);
			} else
				children.add(node);
			node.setNodeId(row.getField(5).getSData());
			node.setNodeDescription(row.getField(6).getSData());
			node.setLevelNo(row.getField(7).getIData());
			node.setSeqWithinParent(row.getField(8).getIData());
			node.setParentUniqueId(row.getField(9).getIData());
		}

		// For the Unallocated node (unique id 1, not an item), the items that the unallocated
		// query returns for this element and tree are added as well.
		if (parent.getNodeUniqueId() == 1 && !parent.isElementItem()) {
			stmt = conn.createStatement(0, "TREE_GET_UNALLOCATED_ITEMS");
			stmt.addParameter(element.getElementId());
			stmt.addParameter(tree.getTreeId());

			results = stmt.execute();

			while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
				DBRow row = results.getResultSet(0).getNextRow();
				ElementItem sei = new ElementItem(element, row.getField(1).getSData());
				elementItems.addElement(sei);
			}
		}

		for (TreeNode child : children) {
			elementItems.addAll(getElementItemsForNode(bh, conn, user, child, element));
		}

		// Each recursive call returns sorted results, and this sort orders the combined list
		// again.
		Collections.sort(elementItems);
		return elementItems;
	}

	/**
	 * Deletes one note by tree, node, version and year. No snapshot is taken here.
	 */
	public static void deleteTreeNodeNote(Application bh, DBConnection conn, TreeNodeNote note) throws Exception {
		TreeNode treeNode = note.getTreeNode();

		DBStatement stmt = conn.createStatement(0, "TREE_NODE_NOTE_DELETE");
		stmt.addParameter(treeNode.getTree().getTreeId());
		stmt.addParameter(treeNode.getNodeUniqueId());
		stmt.addParameter(note.getVersion().getVersionId());
		stmt.addParameter(note.getYear().getYear());
		stmt.execute();
	}

	public static void updateTreeNodeNote(Application bh, DBConnection conn, TreeNodeNote note, User user) throws Exception {
		TreeNode treeNode = note.getTreeNode();

		// Saving a blank note therefore works as a delete: the existing row is removed and nothing
		// is inserted.
		snapshotTreeNode(bh, conn, treeNode, user, "UPDATE NOTE");

		// We always delete any existing note
		deleteTreeNodeNote(bh, conn, note);

		// If there's some text, we add it back in.
		if (note.getNote() == null || note.getNote().trim().length() == 0)
			return;
		DBStatement stmt = conn.createStatement(0, "TREE_NODE_NOTE_INSERT");
		stmt.addParameter(treeNode.getTree().getTreeId());
		stmt.addParameter(treeNode.getNodeUniqueId());
		stmt.addParameter(note.getVersion().getVersionId());
		stmt.addParameter(note.getYear().getYear());
		stmt.addParameter(note.getNote(), -1);
		stmt.addParameter(user.getUserName());
		stmt.addParameter(new Date());
		stmt.execute();
	}
}
