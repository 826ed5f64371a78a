/*
 * Loads and saves a per-type folder tree for the navigator, and moves a single navigator object
 * into a folder. Loading reads a control row holding the id high water, then the folder rows, and
 * adds one node for each supplied navigator object. It then links all nodes under the tree's top
 * node by matching each node's parent id to a folder's id. Saving deletes the type's folder rows,
 * writes back folder nodes only and records the high water. An object's own folder is stored
 * separately through updateNavigatorObjectFolder.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNodeContainer;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class NavigatorTreeMethods
{
	public static NavigatorTree getNavigatorTree(Application application, final DBConnection connection, final User user, final String type, final Vector<NavigatorObject>navigatorObjects) throws Exception
	{
		DBRow row;
		DBStatement stmt;
		DBResults results;
		NavigatorTree tree = new NavigatorTree("");

		stmt = connection.createStatement(0, "FOLDERS_GET_CONTROL_BY_TYPE");
		stmt.addParameter(type);
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
		{
			row = results.getResultSet(0).getNextRow();
			// If several control rows come back, the last one's field 1 sets the starting high
			// water.
			tree.setNodeUniqueIdHighWater(row.getField(1).getIData());
		}
		
		stmt = connection.createStatement(0, "FOLDERS_GET_BY_TYPE");
		stmt.addParameter(type);
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
		{
			row = results.getResultSet(0).getNextRow();
			NavigatorTreeNode treeNode = new NavigatorTreeNode(tree, row.getField(1).getIData());
			tree.getNodes().add(treeNode);
			treeNode.setNodeDescription(row.getField(2).getSData());
			treeNode.setParentUniqueId(row.getField(3).getIData());
			treeNode.setSeqWithinParent(row.getField(4).getIData());
			// Keeps the high water at or above every loaded folder id. For example, a control
			// value of 10 and a folder id of 12 leave the high water at 12.
			if (treeNode.getNodeUniqueId() > tree.getNodeUniqueIdHighWater())
				tree.setNodeUniqueIdHighWater(treeNode.getNodeUniqueId());
		}
		
		// add in the navigator objects.
		for (NavigatorObject o : navigatorObjects)
		{
			// Objects join the same flat node list as folders, keyed by their own parent folder
			// id, so buildNavigatorTree places them alongside folders.
			NavigatorTreeNode treeNode = new NavigatorTreeNode(tree, o);
			treeNode.setParentUniqueId(o.getParentFolderId());
			tree.getNodes().add(treeNode);
		}
		
		buildNavigatorTree(tree.getTopNode(), tree.getNodes());
		
		return tree;
	}
	
	public static void updateNavigatorTree(Application application, final DBConnection connection, final User user, final String type, final NavigatorTree tree) throws Exception
	{
		DBStatement stmt = connection.createStatement(0, "FOLDERS_DELETE_BY_TYPE");
		stmt.addParameter(type);
		stmt.execute();
		
		for (NavigatorTreeNode treeNode : tree.getNodes())
		{
			// Nodes with an id of zero or below, and all navigator objects, are not written as
			// folder rows.
			if (treeNode.getNodeUniqueId() <= 0 || treeNode.isNavigatorObject())
				continue;
			stmt = connection.createStatement(0, "FOLDERS_INSERT");
			stmt.addParameter(type);
			stmt.addParameter(treeNode.getNodeUniqueId());
			stmt.addParameter(treeNode.getNodeDescription());
			stmt.addParameter(treeNode.getParentUniqueId());
			stmt.addParameter(treeNode.getSeqWithinParent());
			stmt.execute();
			if (treeNode.getNodeUniqueId() > tree.getNodeUniqueIdHighWater())
				tree.setNodeUniqueIdHighWater(treeNode.getNodeUniqueId());
		}
		
		stmt = connection.createStatement(0, "FOLDERS_INSERT_CONTROL");
		stmt.addParameter(type);
		stmt.addParameter(tree.getNodeUniqueIdHighWater());
		stmt.execute();
	}

	/**
	 * Sorting before grouping keeps each parent's child list in the nodes' natural order, and the
	 * TreeMap maps a parent id to its children. A node is reached only if its chain of parent ids
	 * leads to the top node. Unreached folders stay out of the hierarchy. Unreached navigator
	 * objects are added at the top level afterwards.
	 */
	private static void buildNavigatorTree(NavigatorTreeNodeContainer topNode, ArrayList<NavigatorTreeNode> nodes)
	{
		topNode.removeAllChildren();
		Collections.sort(nodes);
		TreeMap<Integer, List<NavigatorTreeNode>> nodeMap = new TreeMap<Integer, List<NavigatorTreeNode>> ();
		for (NavigatorTreeNode node : nodes)
		{
			int parentUniqueId = node.getParentUniqueId();
			List<NavigatorTreeNode> children = new ArrayList<NavigatorTreeNode>();
			if (nodeMap.containsKey(parentUniqueId))
				children = nodeMap.get(parentUniqueId);
			else
				nodeMap.put(parentUniqueId, children);
			children.add(node);
		}
		buildChildren(topNode, nodeMap);
		
		// Navigator objects that were not attached to any folder are moved to the top level.
		for (NavigatorTreeNode node : nodes)
		{
			// Only objects that buildChildren did not mark as attached are moved. Their parent id
			// is reset to 0 on the object in memory and is not written back by this method.
			if (!node.isNavigatorObject() || node.getNavigatorObject().isAttached())
				continue;
			node.getNavigatorObject().setParentFolderId(0);	// reset to the top level.
			topNode.add(new NavigatorTreeNodeContainer(node, false));
		}
	}

	private static void buildChildren(NavigatorTreeNodeContainer parent, TreeMap<Integer, List<NavigatorTreeNode>> nodeMap)
	{
		NavigatorTreeNode ptn = parent.getTreeNode();
		if (ptn == null)
			return;
		// Children are found by this node's own id, so the recursion follows folder ids downward
		// from the top node.
		List<NavigatorTreeNode> children = nodeMap.get(ptn.getNodeUniqueId());
		if (children == null)
			return;
		for (NavigatorTreeNode child : children)
		{
			NavigatorTreeNodeContainer mtn = new NavigatorTreeNodeContainer(child);
			parent.add(mtn);
			// Folders recurse to collect their own children. Navigator objects are marked attached
			// and made leaves, so they take no children.
			if (!child.isNavigatorObject())
				buildChildren(mtn, nodeMap);
			else
			{
				child.getNavigatorObject().setAttached(true);
				mtn.setAllowsChildren(false);
			}
		}
		parent.sortChildren();
	}

	public static void updateNavigatorObjectFolder(Application application, final DBConnection connection, final NavigatorObject navigatorObject, User user) throws Exception
	{
		if (navigatorObject == null)
			return;
		// The statement key comes from the object's type; for example, type "report" gives
		// REPORT_UPDATE_FOLDER_ID. The parameters are the new parent folder id, then the object
		// id.
		String sqlKey = navigatorObject.getObjectType().toUpperCase() + "_UPDATE_FOLDER_ID";
		DBStatement stmt = connection.createStatement(0, sqlKey);
		stmt.addParameter(navigatorObject.getParentFolderId());
		stmt.addParameter(navigatorObject.getObjectId());
		stmt.execute();
	}
}
