package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;

import java.awt.event.ActionEvent;

/**
 * Told by a ViewSelector about the selections made in it; may veto a change of selection.
 */
public interface ViewSelectorListener
{
	/**
	 * There is no valid selection (any more)
	 */
	public void initializeView();

	public void elementItemSelected(View view, ElementItem elementItem);

	public void treeNodeSelected(View view, TreeNode treeNode);

	/**
	 * @return false to keep the current selection
	 */
	public boolean canChangeSelection(ActionEvent event);
}
