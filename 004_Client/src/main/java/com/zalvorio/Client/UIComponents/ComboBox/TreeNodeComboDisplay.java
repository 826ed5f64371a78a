package com.zalvorio.Client.UIComponents.ComboBox;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.Searchable;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * A class to display a TreeNode within a JComboBox.
 */
public class TreeNodeComboDisplay implements ComboDisplay, ConvertStringArray, Searchable, Comparable
{
	/**
	 * Wraps one TreeNode for a combo cell, choosing icon, widths and text by whether the node is
	 * an element item.
	 */
	private Application application;
	private int[] widthsElementItem;
	private int[] widthsTreeNode;
	private TreeNode treeNode;
	private ImageIcon imageTreeNode;
	private ImageIcon imageStandard;
	private ImageIcon imageProject;
	private ImageIcon imageRequest;
	private boolean hilite = false;

	public TreeNodeComboDisplay(Application application, TreeNode treeNode)
	{
		this.application = application;
		this.treeNode = treeNode;
		// Icons are loaded once per wrapper in the constructor, so a large list costs one lookup
		// set per node.
		imageStandard = application.getImage(UIConstants.ELEMENT_SMALL);
		imageProject = application.getImage(UIConstants.PROJECT_SMALL);
		imageRequest = application.getImage(UIConstants.REQUEST_SMALL);
		imageTreeNode = application.getImage(UIConstants.TREE_REGULAR_NODE);
		// Both layouts default to a 40 and 260 wide column pair; each wrapper gets its own arrays
		// unless wrapTreeNodes replaces them.
		setWidthsElementItem(new int[2]);
		getWidthsElementItem()[0] = 40;
		getWidthsElementItem()[1] = 260;
		setWidthsTreeNode(new int[2]);
		getWidthsTreeNode()[0] = 40;
		getWidthsTreeNode()[1] = 260;
	}

	/**
	 * Wraps a list of TreeNodes with TreeNodeComboDisplay objects.
	 */
	public static List<TreeNodeComboDisplay> wrapTreeNodes(Application application, List<TreeNode> nodes, int[] widthsTN, int[] widthsEI)
	{
		List<TreeNodeComboDisplay> list = new ArrayList<TreeNodeComboDisplay>();
		for(TreeNode node : nodes)
		{
			TreeNodeComboDisplay cd = new TreeNodeComboDisplay(application, node);
			if(widthsTN != null)
			{
				// The same array is given to every wrapper, so a later change to one element
				// alters all their widths.
				cd.setWidthsTreeNode(widthsTN);
			}
			if(widthsEI != null)
			{
				cd.setWidthsElementItem(widthsEI);
			}
			list.add(cd);
		}
		return list;
	}

	/**
	 * Wraps a list of TreeNodeContainers with TreeNodeComboDisplay objects.
	 */
	public static List<TreeNodeComboDisplay> wrapTreeNodeContainers(Application application, List<TreeNodeContainer> nodes, int[] widthsTN, int[] widthsEI)
	{
		List<TreeNode> list = new ArrayList<TreeNode>();
		for(TreeNodeContainer node : nodes)
		{
			// Only the contained TreeNode is kept; the container itself is not reachable from the
			// result.
			list.add(node.getTreeNode());
		}
		return wrapTreeNodes(application, list, widthsTN, widthsEI);
	}

	public boolean equals(Object o)
	{
		if(o instanceof TreeNodeComboDisplay == false)
		{
			return false;
		}
		TreeNodeComboDisplay in = (TreeNodeComboDisplay)o;
		// Equality is by TreeNode alone; hashCode is not overridden to match.
		return getTreeNode().equals(in.getTreeNode());
	}

	public int compareTo(Object o)
	{
		if(o instanceof TreeNodeComboDisplay == false)
		{
			// Any other type sorts ahead of every wrapper.
			return -1;
		}
		TreeNodeComboDisplay in = (TreeNodeComboDisplay)o;
		return getTreeNode().compareTo(in.getTreeNode());
	}

	/**
	 * Returns an optional tool tip for a cell.
	 */
	public String getToolTipText(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		return null;
	}

	/**
	 * Returns an optional icon displayed at the front of the cell.
	 */
	public ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		// Element items pick an icon by element type 1 or 2; other types fall through to the
		// standard icon, and plain tree nodes get the tree node icon.
		if(treeNode.isElementItem() == true)
		{
			switch(treeNode.getElementItem().getElement().getType())
			{
				case 1:
					return imageProject;
				case 2:
					return imageRequest;
			}
		}
		else
		{
			return imageTreeNode;
		}
		return imageStandard;
	}

	/**
	 * Determine the foreground color to use for a cell.
	 */
	public Color getForegroundColor(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		return null;
	}

	/**
	 * Determine the font to use for a cell.
	 */
	public Font getFont(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		return Application.getStandardFont();
	}

	/**
	 * Returns an optional array of column widths to dictate the width of each column.
	 */
	public int[] getCellWidths(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		// The returned array is the stored one, not a copy.
		if(treeNode.isElementItem() == true)
		{
			return getWidthsElementItem();
		}
		return getWidthsTreeNode();
	}

	/**
	 * Determine the background color to use for a cell.
	 */
	public Color getBackgroundColor(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		return null;
	}

	/**
	 * Converts an Object into an array of strings to display
	 * as a one row table in the cell.
	 */
	public String[] toStringArray()
	{
		if(treeNode.isElementItem() == true)
		{
			return treeNode.getElementItem().toStringArray();
		}
		return treeNode.toStringArray();
	}

	/**
	 * Converts an Object into an string to display
	 * as simple text in the cell.
	 */
	public String toString()
	{
		if(treeNode.isElementItem() == true)
		{
			return treeNode.getElementItem().toString();
		}
		return treeNode.toString();
	}

	public TreeNode getTreeNode()
	{
		return treeNode;
	}

	public int[] getWidthsElementItem()
	{
		return widthsElementItem;
	}

	public void setWidthsElementItem(int[] widthsElementItem)
	{
		this.widthsElementItem = widthsElementItem;
	}

	public int[] getWidthsTreeNode()
	{
		return widthsTreeNode;
	}

	public void setWidthsTreeNode(int[] widthsTreeNode)
	{
		this.widthsTreeNode = widthsTreeNode;
	}

	public boolean isMatch(String searchString, boolean isCaseSensitive, boolean isStartsWith)
	{
		// A null TreeNode never matches instead of throwing.
		if(getTreeNode() == null)
		{
			return false;
		}
		return getTreeNode().isMatch(searchString, isCaseSensitive, isStartsWith);
	}

	public boolean isHighlighted()
	{
		return hilite;
	}

	public void setHighlighted(boolean hilite)
	{
		this.hilite = hilite;
	}
}
