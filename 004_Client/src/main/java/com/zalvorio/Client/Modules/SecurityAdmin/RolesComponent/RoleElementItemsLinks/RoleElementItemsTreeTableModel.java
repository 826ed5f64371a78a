package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Tree-table model over the role/element-item tree: column 0 is the tree, column 1 the item
 * description, and columns 2 to 4 show one security level each, read from the context level at
 * index column + 1.
 */
public class RoleElementItemsTreeTableModel extends AbstractTreeTableModel {
    private Application application;
    private RoleElementItemTree tree;
    private SecurityAdminDataModel dm;
    private Module module;
    private SecurityUtilities securityUtilities;
    private RoleElementItemsTreeTable table;

    public RoleElementItemsTreeTableModel(Application application, RoleElementItemTree tree, SecurityAdminDataModel dm, Module module) {
        super((TreeNode) tree.getModel().getRoot());

        this.application = application;
        this.tree = tree;
        this.dm = dm;
        this.module = module;

        securityUtilities = new SecurityUtilities(application);
    }

    /**
     * Only the security-level columns (2 and up) of element-item nodes are editable; role and root
     * rows stay read-only.
     */
    public boolean isCellEditable(Object node, int i) {
        if (i < 2) return false;

        if (!(node instanceof RoleElementItemTreeNode)) return false;
        RoleElementItemTreeNode treeNode = (RoleElementItemTreeNode) node;
        if (!treeNode.isElementItemNode()) return false;

        return true;
    }

    /**
     * Returns null for anything that is not an element-item node with both an item and a parent
     * role, so those rows show blank cells.
     */
    public Object getValueAt(Object node, int col) {
        if (col == 0) // standard formatting
            return node;

        if (!(node instanceof RoleElementItemTreeNode)) return null;
        RoleElementItemTreeNode treeNode = (RoleElementItemTreeNode) node;
        if (!treeNode.isElementItemNode()) return null;

        ElementItem currentItem = treeNode.getElementItem();
        Role role = treeNode.getParent().getRole();

        if ((currentItem == null) || (role == null)) return null;

        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentItem, role);
        if (sec == null) return null;

        switch (col) {
            case 1:    // description
                return currentItem.getDescription();
            default:
                // Column n maps to context level n + 1, e.g. column 2 reads level 3 and column 4
                // reads level 5, matching the levels copied in the drag-and-drop handler.
                return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col + 1]);
        }
    }

    /**
     * Only a LocalId value is stored; its id becomes the context level at index column + 1, and
     * the module is marked dirty only when the value differs from what is shown.
     */
    public void setValueAt(Object value, Object node, int col) {
        if (col < 2) return;
        if (!(node instanceof RoleElementItemTreeNode)) return;

        if ((value != null) && (value instanceof LocalId)) {
            // Returning early on an unchanged value keeps a plain click-through in the editor from
            // marking the module dirty.
            if (this.getValueAt(node, col).equals(value)) return;

            LocalId id = (LocalId) value;

            RoleElementItemTreeNode treeNode = (RoleElementItemTreeNode) node;
            ElementItem currentItem = treeNode.getElementItem();
            Role role = treeNode.getParent().getRole();

            if ((currentItem == null) || (role == null)) return;

            ObjectSecurity sec = securityUtilities.getRoleSecurity(currentItem, role);
            if (sec == null) return;

            sec.getContextSecLevels()[col + 1] = id.getId();
            sec.setChanged(true);
            setDirty();
        }
    }

    /**
     * This routine will add a permission for the appropriate
     * security level for the element item/role.
     * <p>
     * It will return an ObjectSecurity entry.  It will either
     * return the ObjectSecurity entry that already existed or it will return
     * a new one that it created.
     *
     * @param item The element item to add the security for
     * @param role The role to add the security for
     * @return ObjectSecurity entry added, or current entry
     */
    public ObjectSecurity addElementItemRoleSecurity(ElementItem item, Role role) {
        // An existing entry is reused as is, so calling this twice for the same item and role
        // never adds a duplicate.
        ObjectSecurity sec = securityUtilities.getRoleSecurity(item, role);

        if (sec == null) {
            // Defaults come from the element's own security for this role first, then the role's
            // defaults for "Element", and otherwise stay at the built-in defaults.
            int[] contextLevels = securityUtilities.createDefaultContextSecLevels("Element");

            // first do we have security for the element?
            if ((sec = securityUtilities.getRoleSecurity(item.getElement(), role)) != null) {
                System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
            } else if ((sec = role.getDefaultsForObjectType("Element")) != null) {     // second do we have a role default
                System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
            }

            // now create the new context levels
            sec = new ObjectSecurity(role, item, contextLevels);

            // The new entry is stored on the item itself, so it is what later lookups by item and
            // role will find.
            item.getRoleSecurity().addElement(sec);
        }

        // note that we want to treat this as a changed value, becuase not only was it
        // changed, but it was not there in the first place
        sec.setChanged(true);

        setDirty();
        return sec;
    }

    /**
     * This will mark the module as dirty, so that it will be saved out at the end.
     */
    public void setDirty() {
        // Both the tree and the module are flagged so the change is shown and later saved.
        tree.setDirty();
        module.setIsDirty(true);
    }

    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((TreeNode) parent).getIndex((TreeNode) child);
    }

    /** Shows the tree below the given new root. */
    public void reload(TreeNode node) {
        root = node;
        modelSupport.fireNewRoot();
    }

    /** Tells the table that the children below the node have changed. */
    public void nodeStructureChanged(TreeNode node) {
        modelSupport.fireTreeStructureChanged(new TreePath(((DefaultMutableTreeNode) node).getPath()));
    }

    public String getColumnName(int i) {
        switch (i) {
            case (0):
                return getApplication().getLocalName(" ");
            case (1):
                return getApplication().getLocalName("Description");
            default: // need to put newlines for easier readability
                // Security columns take their names from the "Element" contexts at index column +
                // 1, the same offset used for the values.
                Vector<LocalId> contexts = securityUtilities.getContextsForObjectType("Element");
                String columnName = contexts.get(i + 1).getStandardString();
                int index = columnName.indexOf(" ");
                // The first space becomes a line break so a two-word header shows on two lines.
                if (index > 0) columnName = columnName.replaceFirst(" ", "\n");
                return getApplication().getLocalName(columnName);
        }
    }

    public int getColumnCount() {
        // Must stay in step with the number of security columns that getValueAt and getColumnName
        // map onto contexts.
        return 5;
    }

    public Application getApplication() {
        return application;
    }

    public RoleElementItemTree getTree() {
        return tree;
    }

    public void setTree(RoleElementItemTree tree) {
        this.tree = tree;
    }

    public RoleElementItemsTreeTable getTable() {
        return table;
    }

    public void setTable(RoleElementItemsTreeTable table) {
        this.table = table;
    }

    public SecurityAdminDataModel getSecurityAdminDataModel() {
        return dm;
    }
}
