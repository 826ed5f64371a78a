/*
 * Tree node that holds a User, a Role or a UserRole as its user object and carries two flags:
 * whether a user is the parent in this node's hierarchy, and whether the node is highlighted. The
 * type checks look only at the class of the user object, and the root always reports false for all
 * three, whatever it holds. toString uses the parent-user flag to choose which half of a UserRole
 * to show. Under a user the link reads as its role, and under a role it reads as its user.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UserRoleTreeNodes;

import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.tree.DefaultMutableTreeNode;

//*******************************************
//Custom tree node for holding users, roles and user role data
//*******************************************
public class UserRoleTreeNode extends DefaultMutableTreeNode
{
	/**
	 * Set from the constructor. When true, a UserRole node is labelled with its role. Otherwise it
	 * is labelled with its user.
	 */
	boolean isParentUser = false;
	private boolean isHighlighted = false;
	
	public UserRoleTreeNode(Object userRole, boolean isParentUser)
	{
		super(userRole);
		
		this.isParentUser = isParentUser;
	}
	
	/**
	 * The cast requires every parent to be a UserRoleTreeNode, or it throws ClassCastException. A
	 * root returns null, and the cast passes null through.
	 */
	public UserRoleTreeNode getParent()
	{
		return (UserRoleTreeNode)super.getParent();
	}

	//****************************************************
	//Is this user node? If root asume not user node
	//****************************************************
	public boolean isUserNode()
	{
		// The root check comes first, so a root holding a User still reports false.
		if(isRoot())
			return false;
		
		if(getUserObject() instanceof User)
			return true;
		else
			return false;
	}
	
	
	//****************************************************
	//Is this role node? If root asume not role node
	//****************************************************
	public boolean isRoleNode()
	{
		if(isRoot())
			return false;
		
		if(getUserObject() instanceof Role)
			return true;
		else
			return false;
	}
	
		
	//****************************************************
	//Is this user role node? If root asume not user role node
	//****************************************************
	public boolean isUserRoleNode()
	{
		if(isRoot())
			return false;
		
		if(getUserObject() instanceof UserRole)
			return true;
		else
			return false;
	}

	//****************************************************
	//Is the user the parent in this node's hierarchy
	//****************************************************
	public boolean isParentUser()
	{
		return isParentUser;
	}
	
	public boolean isHighlighted()
	{
		return isHighlighted;
	}
	
	public void setHighlighted(boolean isHighlighted)
	{
		this.isHighlighted = isHighlighted;
	}

	//****************************************************
	//To string
	//****************************************************
	public String toString()
	{
		// Example: a UserRole linking user "u1" to role "Admin" shows "Admin" when the node was
		// built with isParentUser true, and "u1" when it was false.
		if(isUserRoleNode() && isParentUser())
		{
			UserRole userRole = (UserRole)getUserObject();
			return userRole.getRole().toString();		
		}
		else if(isUserRoleNode() && !isParentUser())
		{
			UserRole userRole = (UserRole)getUserObject();
			return userRole.getUser().toString();		
		}
	
		else 
			return getUserObject().toString();
	}
	
	/**
	 * Searches direct children only, in index order, comparing with equals on each child's user
	 * object. It returns the first match, or null if none matches.
	 */
	public UserRoleTreeNode getChildNode(Object userObject)
	{
		for(int i=0;i<getChildCount();i++)
		{
			UserRoleTreeNode childNode = (UserRoleTreeNode)getChildAt(i);
			if(childNode.getUserObject().equals(userObject))
				return childNode;		
		}
		return null;
	}
	
	public boolean canAddUserRoleChildNode()
	{
		// UserRole children may go under a User or Role node, but not at the root or under another
		// UserRole.
		return (!isRoot() && !isUserRoleNode());
	}

}
