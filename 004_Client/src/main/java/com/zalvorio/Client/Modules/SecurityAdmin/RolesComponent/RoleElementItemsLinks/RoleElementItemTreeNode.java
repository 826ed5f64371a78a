/*
 * Tree node whose user object is either a Role or an ElementItem. It offers type tests and typed
 * getters, a lookup of children by user object, and a highlight flag.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.tree.DefaultMutableTreeNode;

public class RoleElementItemTreeNode extends DefaultMutableTreeNode {

  private boolean isHighlighted = false;

  public RoleElementItemTreeNode(Object roleElementItem) {
    super(roleElementItem);
  }

  public RoleElementItemTreeNode getParent() {
    // The cast assumes every parent is a RoleElementItemTreeNode; any other parent type throws
    // ClassCastException.
    return (RoleElementItemTreeNode)super.getParent();
  }

  public boolean isRoleNode() {
    // The root is excluded even though it also holds a Role.
    if(isRoot()) return false; 
    if(getUserObject() instanceof Role) return true;
    
    return false;
  }

  public boolean isElementItemNode() {
	if(isRoot()) return false; 
    if(getUserObject() instanceof ElementItem) return true;
    return false;
  }

  public boolean isHighlighted() {
    return isHighlighted;
  }

  public void setHighlighted(boolean isHighlighted) {
    this.isHighlighted = isHighlighted;
  }

  public String toString() {
    // Shows the user object's own text; a null user object would throw NullPointerException.
    return getUserObject().toString();
  }

  public RoleElementItemTreeNode getChildNode(Object userObject){
 		for (int i=0; i< getChildCount(); i++){
 			RoleElementItemTreeNode childNode = (RoleElementItemTreeNode)getChildAt(i);
 			// Linear search that returns the first child whose user object equals the argument, or
 			// null if none does.
 			if (childNode.getUserObject().equals(userObject)) return childNode;
 		}
 		return null;
 	}

	public boolean canAddElementItemNode() {
		// Only role nodes may take element item children.
		return isRoleNode();
	}
	
	public Role getRole() {
		if (!isRoleNode()) return null;
		
		return (Role)getUserObject();
	}
	
	public ElementItem getElementItem() {
		// There is no root check here; the root holds a Role, so it returns null anyway.
		if(!(getUserObject() instanceof ElementItem)) return null;
		return (ElementItem)getUserObject();
	}
}
