package com.zalvorio.Client.UIComponents.NavigatorTree;

import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;

/**
 * Told of what happens in a navigator tree diagram: the folders changed, a node selected, a node
 * clicked.
 */
public interface NavigatorTreeListener
{
	public void navigatorTreeChanged(NavigatorTreeNode node);

	public void navigatorTreeNodeSelected(NavigatorTreeNode node);

	/**
	 * @param button the mouse button, as MouseEvent numbers them
	 */
	public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button);
}
