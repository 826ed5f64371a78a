/*
 * Drag-and-drop tree that shows roles under a label root, each with the current element's items
 * that hold a security entry for that role. updateTree rebuilds everything from the data model's
 * role set and the subcomponent's current element. setDirty marks both the subcomponent and the
 * data model as changed.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.UIComponents.Tree.DNDTree;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;

/**
 * <p>Title: Role element item tree component</p>
 */

public class RoleElementItemTree extends DNDTree {

  private RoleElementItemTreeNode root;
  private SecurityAdminDataModel dm;
  private RoleElementItemsLinksSubComponent subComponent;
  private Application application;

  public RoleElementItemTree(Application application,SecurityAdminDataModel dm, RoleElementItemsLinksSubComponent subComponent) {
    this.application = application;
    this.subComponent = subComponent;
    this.dm = dm;

    // The root wraps a new Role named with the localized "Role" text, so it acts as a label and is
    // not one of the data model's roles.
    root = new RoleElementItemTreeNode(new Role(application.getLocalName("Role")));
    DefaultTreeModel xtreeModel = new DefaultTreeModel(root);
    setModel(xtreeModel);

    setToggleClickCount(2);
    setExpandsSelectedPaths(true);
    setBorder(new EmptyBorder(2, 2, 2, 2));
  }

  public void updateTree() {
    // Children are cleared first so each call rebuilds the tree from scratch.
    root.removeAllChildren();
    for (Role role : dm.getRoleElementItemSet().getRoles()) {
      RoleElementItemTreeNode treeNode = new RoleElementItemTreeNode(role);
      root.add(treeNode);
    }
    Element selectedElement = subComponent.getCurrentElement();
    if (selectedElement != null) {
      for (ElementItem elementItem : selectedElement.getElementItems()) {
        for (ObjectSecurity os : elementItem.getRoleSecurity()) {
          // Looks up the role child whose user object equals the entry's user-or-role id. Entries
          // with no matching role node are skipped. An item with entries for two roles gets a
          // separate node under each role.
          RoleElementItemTreeNode roleNode = root.getChildNode(os.getUserOrRoleId());
          if (roleNode == null) continue;
          RoleElementItemTreeNode roleItemNode = new RoleElementItemTreeNode(elementItem);
          roleNode.add(roleItemNode);
        }
      }
    }
  }

  public void setDirty() {
    subComponent.setIsDirty(true);
    dm.setRoleElementItemsUpdated(true);
  }


}
