package com.zalvorio.Client.UIComponents.NavigatorTree;

import com.zalvorio.Client.UIComponents.Tree.DNDEmbeddedTreeAbstractTransferHandler;
import com.zalvorio.Client.UIComponents.Tree.DNDTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNodeContainer;

import java.awt.Point;

import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Moves folders and objects of a navigator tree diagram into other folders by drag and drop,
 * while the diagram may be changed. A folder cannot go into itself or a folder below it.
 */
public class NavigatorTreeDNDTransferHandler extends DNDEmbeddedTreeAbstractTransferHandler
{
	private NavigatorTreeDiagram diagram;

	public NavigatorTreeDNDTransferHandler(NavigatorTreeDiagram diagram)
	{
		super(diagram,TransferHandler.COPY,NavigatorTreeNodeContainer.dataFlavor);
		this.diagram=diagram;
		diagram.setTransferHandler(this);
	}

	@Override
	public boolean canStartDrag(DNDTree tree, DefaultMutableTreeNode node, DefaultMutableTreeNode parentNode, int action)
	{
		return diagram.isEditable() && node instanceof NavigatorTreeNodeContainer
				&& parentNode instanceof NavigatorTreeNodeContainer && node!=diagram.getTree().getTopNode();
	}

	@Override
	public boolean canPerformAction(DNDTree tree, DefaultMutableTreeNode node, int action, Point pt)
	{
		if (!(node instanceof NavigatorTreeNodeContainer) || pt==null) return false;
		TreePath path=tree.getPathForLocation(pt.x,pt.y);
		if (path==null || !(path.getLastPathComponent() instanceof NavigatorTreeNodeContainer)) return false;
		NavigatorTreeNodeContainer target=(NavigatorTreeNodeContainer)path.getLastPathComponent();
		if (target.getTreeNode().isNavigatorObject()) return false;
		if (target==node.getParent() || target==node || node.isNodeDescendant(target)) return false;
		// nothing may be placed beside the top folder
		return target!=diagram.getTree().getRoot();
	}

	@Override
	public boolean executeDrop(DNDTree tree, DefaultMutableTreeNode node, DefaultMutableTreeNode newParentNode, int action)
	{
		return diagram.moveNode((NavigatorTreeNodeContainer)node,(NavigatorTreeNodeContainer)newParentNode);
	}

	@Override
	public void exitDragDrop(DNDTree tree, DefaultMutableTreeNode node, int action, boolean dropped, int exitType)
	{
		setDraggedNode(null);
		setDraggedNodeParent(null);
	}
}
