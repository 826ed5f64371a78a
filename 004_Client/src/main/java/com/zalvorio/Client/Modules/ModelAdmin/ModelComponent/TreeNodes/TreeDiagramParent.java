/*
 * Callbacks that a host of a TreeDiagram provides. The host receives changed node containers and
 * dirty tree nodes, and answers permission checks for modifying, adding and deleting nodes and for
 * viewing and modifying their notes. It also exposes its diagram, table and module.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public interface TreeDiagramParent {

public void rowObjectChanged(TreeNodeContainer treeNodeContainer) ;
public boolean canModifyTreeNodes();
public boolean canAddTreeNodes();
public boolean canDeleteTreeNodes();
public boolean canViewTreeNodeNotes();
public boolean canModifyTreeNodeNotes();
public void setDirty(TreeNode treeNode);
public TreeDiagram getTreeDiagram();
public BaseTable getTreeDiagramTable();
public Module getModule();

}
