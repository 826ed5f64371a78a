package com.zalvorio.Client.UIComponents.NavigatorTree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;

/**
 * How a node of a navigator tree is drawn: folders as open or closed folders in bold, objects
 * with the image of their type and their comment as tooltip.
 */
public class NavigatorTreeNodeDisplay implements TreeDisplay
{
	private Application application;
	private NavigatorTreeNode treeNode;

	public NavigatorTreeNodeDisplay(Application application, NavigatorTreeNode treeNode)
	{
		this.application=application;
		this.treeNode=treeNode;
	}

	public Application getApplication()
	{
		return application;
	}

	public NavigatorTreeNode getTreeNode()
	{
		return treeNode;
	}

	public ImageIcon getIcon(boolean expanded)
	{
		if (treeNode.isNavigatorObject() && treeNode.getNavigatorObject()!=null)
			return application.getImageManager().getImageForObject(treeNode.getNavigatorObject().getObjectType(),0);
		return application.getImage(expanded ? UIConstants.FOLDER_OPEN : UIConstants.FOLDER_CLOSED);
	}

	public Font getFont()
	{
		return treeNode.isNavigatorObject() ? Application.getStandardFont() : Application.getStandardFontBold();
	}

	public String getToolTipText()
	{
		if (!treeNode.isNavigatorObject() || treeNode.getNavigatorObject()==null) return null;
		return treeNode.getNavigatorObject().getComment();
	}

	@Override
	public String toString()
	{
		return treeNode.toString();
	}

	public ImageIcon getIcon(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int rowIndex, boolean focused)
	{
		return getIcon(expanded);
	}

	public Font getFont(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int rowIndex, boolean focused)
	{
		return getFont();
	}

	public Color getForegroundColor(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int rowIndex, boolean focused)
	{
		return null;
	}

	public Color getBackgroundColor(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int rowIndex, boolean focused)
	{
		return null;
	}

	public String getToolTipText(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int rowIndex, boolean focused)
	{
		return getToolTipText();
	}

	public int[] getCellWidths(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int rowIndex, boolean hasFocus)
	{
		return null;
	}

	public boolean isHighlighted(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int rowIndex, boolean hasFocus)
	{
		return treeNode.isHighlighted();
	}
}
