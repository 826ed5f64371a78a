/*
 * Tree cell renderer that applies default rendering first. For RoleElementItemTreeNode values it
 * then asks a TreeNodeDisplay for the icon, font, colours and tooltip. Each default is replaced
 * only when the display returns a non-null value. Any other value keeps the plain default
 * rendering.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class RoleElementItemTreeCellRenderer extends DefaultTreeCellRenderer {
  private Application application;

  public RoleElementItemTreeCellRenderer(Application application) {
    super();
    this.application = application;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,boolean hasFocus) {
    // The super call sets the text, default icon and selection colours, which the later steps may
    // override.
    super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
    if (value instanceof RoleElementItemTreeNode) {
      RoleElementItemTreeNode treeNode = (RoleElementItemTreeNode)value;
      // A new display object is built for every cell paint.
      TreeDisplay td = new TreeNodeDisplay(application,treeNode);
      Icon icon = td.getIcon(tree,value,sel,expanded,leaf,row,hasFocus);
      if (icon != null) {
        // The disabled icon is set as well, so the same icon still shows when the tree is
        // disabled.
        this.setDisabledIcon(icon);
        this.setIcon(icon);
      }

      Font font = td.getFont(tree, value, sel, expanded, leaf, row, hasFocus);
      if (font != null) this.setFont(font);

      Color fg = td.getForegroundColor(tree, value, sel, expanded, leaf, row, hasFocus);
      if (fg != null) this.setForeground(fg);

      Color bg = td.getBackgroundColor(tree, value, sel, expanded, leaf, row, hasFocus);
      if (bg != null) this.setBackground(bg);

      String tt = td.getToolTipText(tree, value, sel, expanded, leaf, row, hasFocus);
      // A null or whitespace-only tooltip is cleared, so the reused renderer does not keep an
      // earlier row's tooltip.
      if (tt != null && tt.trim().length()>0) this.setToolTipText(tt);
      else this.setToolTipText(null);

      this.doLayout();
    }
    return this;
  }
}
