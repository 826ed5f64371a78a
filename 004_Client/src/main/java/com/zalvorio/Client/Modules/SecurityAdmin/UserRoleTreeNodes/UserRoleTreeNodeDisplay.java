/*
 * Supplies the icon, font, colours and highlight state for one UserRoleTreeNode, asking the node
 * itself for its type and flags. The overloads that take JTree arguments ignore those arguments
 * and delegate to the no-argument versions, with two exceptions. Foreground colour becomes null
 * for a selected row, and background colour is null in every case. Icons and fonts come from the
 * Application, which is held from construction.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UserRoleTreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;

//*******************************************************
//Class used for displaying userObject in the tree
//*******************************************************
public class UserRoleTreeNodeDisplay implements TreeDisplay
{
	private UserRoleTreeNode treeNode;
	private Application application;

	public UserRoleTreeNodeDisplay(Application application, UserRoleTreeNode treeNode)
	{
		this.treeNode = treeNode;
		this.application = application;
	}
	
	
	//**************************************************
	//Icon
	//**************************************************
	public ImageIcon getIcon(boolean expanded)
	{
		// The root uses the top-node images, choosing the open or closed one by expansion state.
		if(treeNode.isRoot())
		{		
			if(expanded)
				return application.getImage(UIConstants.TREE_TOP_NODE_OPEN);
			else
				return application.getImage(UIConstants.TREE_TOP_NODE);
		}
		
		// A UserRole node under a user shows its role in toString, so it gets the roles icon like
		// a Role node. All other non-root nodes get the users icon, including User nodes and
		// UserRole nodes under a role.
		if(treeNode.isRoleNode() || (treeNode.isUserRoleNode() && treeNode.isParentUser()))
			return application.getImage(UIConstants.ROLES_SMALL);
		else
			return application.getImage(UIConstants.USERS_SMALL);	
	}
	
	
	//**************************************************
	//Color
	//**************************************************
	public Color getForegroundColor()
	{	
		return Color.BLACK;
	}
	
	
	//**************************************************
	//Font
	//**************************************************
	public Font getFont()
	{	
		// Only the root is drawn in bold.
		if(treeNode.isRoot())
			return application.getStandardFontBold();
		else
			return application.getStandardFont();
	}
	
	
	//**************************************************
	//Cell widths
	//**************************************************
	public int[] getCellWidths()
	{
		// No per-cell widths are given for this display.
		return null;
	}
	
	
	//**************************************************
	//Background Color
	//**************************************************
	public Color getBackgroundColor()
	{
		return null;
	}
	
	
	//**************************************************
	//isHighlighted
	//**************************************************
	public boolean isHighlighted()
	{
		return treeNode.isHighlighted();
	}


	public String getToolTipText(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		return null;
	}


	public ImageIcon getIcon(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		return getIcon(expanded);
	}


	public Color getForegroundColor(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// Only unselected rows get an explicit black. A selected row yields null instead.
		if(sel)
			return null;
		else
		return getForegroundColor();
	}


	public Font getFont(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		return getFont();
	}


	public int[] getCellWidths(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		return getCellWidths();
	}


	public Color getBackgroundColor(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// Ignores every argument, including selection, and returns null just like the no-argument
		// version.
		return null;
	}


	public boolean isHighlighted(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		return isHighlighted();
	}
	
	/**
	 * Uses the node's text, so the label follows the same role-or-user choice as
	 * UserRoleTreeNode.toString.
	 */
	public String toString()
	{
		return treeNode.toString();
	}
	
	public UserRoleTreeNode getTreeNode()
	{
		return treeNode;
	}
	
	
}
