/*
 * Supplies the icon, font and colours used to render a role/element-item tree node, deciding by
 * the node's position. The root gets the top-node icon, open or closed by expansion, and a bold
 * font. Role nodes get the role icon, and all other nodes get the element icon in the standard
 * font. The renderer-style overloads ignore their extra arguments and call the simple getters,
 * except that the foreground is null for a selected cell and the background is always null.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;

public class TreeNodeDisplay implements TreeDisplay {
    private RoleElementItemTreeNode treeNode;
    private Application application;

    public TreeNodeDisplay(Application application, RoleElementItemTreeNode treeNode) {
        this.treeNode = treeNode;
        this.application = application;
    }

    /**
     * The root check comes first, so a root that is also a role node still shows the top-node
     * icon.
     */
    public ImageIcon getIcon(boolean expanded) {
        if (treeNode.isRoot()) {
            if (expanded)
                return application.getImage(UIConstants.TREE_TOP_NODE_OPEN);
            else
                return application.getImage(UIConstants.TREE_TOP_NODE);
        }

        if (treeNode.isRoleNode()) {
            return application.getImage(UIConstants.ROLES_SMALL);
        }

        return application.getImage(UIConstants.ELEMENT_SMALL);
    }

    public Color getForegroundColor() {
        return Color.BLACK;
    }

    public Font getFont() {
        if (treeNode.isRoot())
            return Application.getStandardFontBold();
        else
            return Application.getStandardFont();
    }

    public int[] getCellWidths() {
        return null;
    }

    public Color getBackgroundColor() {
        return null;
    }

    public boolean isHighlighted() {
        return treeNode.isHighlighted();
    }

    public String getToolTipText(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return null;
    }

    public ImageIcon getIcon(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return getIcon(expanded);
    }

    /**
     * Returns null for a selected cell instead of black, and returns the fixed black colour
     * otherwise.
     */
    public Color getForegroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (sel)
            return null;
        return getForegroundColor();
    }

    public Font getFont(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return getFont();
    }

    public int[] getCellWidths(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return getCellWidths();
    }

    public Color getBackgroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return null;
    }

    public boolean isHighlighted(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return isHighlighted();
    }

    @Override
    public String toString() {
        // Uses the wrapped node's text, so the display reads the same as the node it describes.
        return treeNode.toString();
    }

    public RoleElementItemTreeNode getTreeNode() {
        return treeNode;
    }
}
