/*
 * Works like the role table but with one row per user, so a level shown can come from three
 * places. getValueAt tries the user's own entry on the element first. It then tries the element's
 * role entries that apply to the user through the model's user roles, and finally the default role
 * security for the user, naming the source as User, Role or Default. Edits and deletions touch
 * only the user's own entry on the element, so removing it lets the row fall back to the role or
 * default levels. The signed-in user can neither edit nor delete their own row.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementSecurityUsersTableModel extends BaseTableModel {

    private ModelAdminDataModel dm;
    private Module module;
    private ElementsSubComponent elementSubComponent;

    /**
     * Null while no element is selected; setElement then disables the table, and every column but
     * the user name reads as null.
     */
    private Element currentElement;

    private SecurityUtilities securityUtilities;

    public ElementSecurityUsersTableModel(Application app, ModelAdminDataModel dm, Module module,
            ElementsSubComponent elementSubComponent) {
        super(app);
        this.dm = dm;
        this.module = module;
        this.elementSubComponent = elementSubComponent;
        securityUtilities = new SecurityUtilities(app);
    }

    public void setElement(Element el) {
        getBaseTable().setEnabled(el != null);
        currentElement = el;
        fireTableDataChanged();
    }

    // Format Controlling Methods
    @Override
    public Class getColumnClass(int col)
    {
        return super.getColumnClass(col);
    }

    @Override
    public TableCellEditor getColumnEditor(int col)
    {
        switch (col)
        {
        case 0:
        case 1:
            return null;
        case 2:
        case 4:
            // Columns 2 and 4 offer only the yes/no levels and the other level columns the
            // standard levels; the user and source columns get no editor.
            return (new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities
                    .getYesNoSecurityLevels())));
        default:
            return (new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities
                    .getStandardSecurityLevels())));
        }
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col)
    {
        return super.getColumnRenderer(col);
    }

    // Main Table Structure Methods
    public int getColumnCount()
    {
        return 8;
    }

    @Override
    public int getPreferredColumnWidth(int col)
    {
        if (col == 0)
            return 115;
        if (col == 1)
            return 50;
        // Every level column, like the source column, is 50 wide.
        return 50;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return getApplication().getLocalName("User");
        case 1:
            return getApplication().getLocalName("Source");
        case 2:
            return getApplication().getLocalName("Create\nNew");
        case 3:
            return getApplication().getLocalName("Definition");
        case 4:
            return getApplication().getLocalName("Create\nNew Item");
        case 5:
            return getApplication().getLocalName("Items\nDefinitions");
        case 6:
            return getApplication().getLocalName("Items\nData");
        case 7:
            return getApplication().getLocalName("Items\nNotes");
        default:
            return null;
        }
    }

    public int getRowCount()
    {
        // At least ten rows are reported; rows past the user count read as null and cannot be
        // edited.
        if (getPopulatedRowCount() < 10)
            return 10;
        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount()
    {
        return dm.getElementSet().getAllUsers().size();
    }

    public boolean canInsertRowAbove(int row)
    {
        return false;
    }

    public boolean canInsertRowBelow(int row)
    {
        return false;
    }

    public boolean canDeleteRow(int row)
    {
        // Because this reuses isCellEditable, it also stops the signed-in user from deleting their
        // own entry.
        if (!isCellEditable(row, 3))
            return false;
        if (!super.canDeleteRow(row))
            return false;
        User user = dm.getElementSet().getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentElement, user);
        if (sec == null)
            return false;
        return true;
    }

    public boolean shouldAppend(int row, int col)
    {
        return false;
    }

    public void insertRowAbove(int row)
    {
    }

    public void insertRowBelow(int row)
    {
    }

    public void deleteRow(int row, boolean warning)
    {
        // Assumes row indexes an existing user, as canDeleteRow ensures; only the user's own entry
        // is removed, and the role and default entries stay.
        User user = dm.getElementSet().getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentElement, user);
        if (sec == null)
            return;
        currentElement.getUserSecurity().removeElement(sec);
        // The row may now show a role-derived or default level, so the whole table is refreshed.
        fireTableDataChanged();
        elementSubComponent.getElementsTableModel().setDirty(currentElement);
    }

    public void appendRow(int row)
    {
    }

    public void checkRow(int row)
    {
        super.checkRow(row);
    }

    public ObjectSecurity getRoleDefaultSecurityForUser(User user)
    {
        if (user == null)
            return null;
        // Resolves the user's levels through their roles against a placeholder "<Default>" element
        // in the model's default role security list.
        return securityUtilities.getRoleSecurityForUser(new Element("<Default>"), user, dm.getElementSet()
                .getDefaultRoleSecurityElements(), dm.getElementSet().getUserRoles());
    }

    public Object getValueAt(int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount()))
            return null;
        User user = dm.getElementSet().getAllUsers().elementAt(row);

        LocalString source = new LocalString(getApplication(), "None");
        // Resolution order is the user entry, then the role entries on this element, then the role
        // defaults; the first one found sets sec and the Source label.
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentElement, user);
        if (sec == null)
        {
            // Passes null as the role list when no element is selected; every column but the user
            // name then reads as null anyway.
            sec = securityUtilities.getRoleSecurityForUser(currentElement, user,
                    currentElement == null ? null : currentElement.getRoleSecurity(), dm.getElementSet()
                            .getUserRoles());
            if (sec == null)
            {
                sec = getRoleDefaultSecurityForUser(user);
                if (sec != null)
                    source = new LocalString(getApplication(), "Default");
            }
            else
            {
                source = new LocalString(getApplication(), "Role");
            }
        }
        else
        {
            source = new LocalString(getApplication(), "User");
        }

        switch (col)
        {
        case 0:
            return user;
        case 1:
        {
            if (currentElement == null)
                return null;
            return source;
        }
        case 2:
        {
            if (currentElement == null)
                return null;
            // Create New reads N/A whenever an element is selected and is never editable.
            return new LocalString(getApplication(), "N/A");
        }
        default:
        {
            if (currentElement == null)
                return null;

            if (sec == null)
            {
                // With no entry from any source, Create New Item shows "No" (id 1) and the other
                // level columns show "None" (id 0).
                if ((col == 4) || (col == 2))
                    return new LocalId(getApplication(), 1, "No");
                return new LocalId(getApplication(), 0, "None");
            }

            // The security level array starts at the "Create New" column
            return (securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col
                    - 2]));
        }
        }
    }

    public void setValueAt(Object value, int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount()))
            return;

        // The User and Source columns are read-only, and only a LocalId carries a level id that
        // can be stored.
        if (col < 2)
            return;
        if ((value == null) || !(value instanceof LocalId))
            return;

        LocalId id = (LocalId) value;
        User user = dm.getElementSet().getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentElement, user);
        if (sec == null)
        {
            // A new user entry starts from a ten-slot array with slots 0 and 2 preset to 1,
            // without copying any role-derived levels; for example, editing Definition (col 3)
            // then sets index 1.
            int[] cs = new int[10];
            cs[0] = 1;
            cs[2] = 1;
            sec = new ObjectSecurity(user, currentElement, cs);
            // Adding the entry to the element's user list is what makes this row's Source read
            // User from now on.
            currentElement.getUserSecurity().addElement(sec);
            sec.getContextSecLevels()[col - 2] = id.getId();
            // Refreshes the row so the new source and the preset levels show.
            fireTableRowsUpdated(row, row);
        }

        // For an existing entry, only the slot for the edited column changes.
        sec.getContextSecLevels()[col - 2] = id.getId();
        elementSubComponent.getElementsTableModel().setDirty(currentElement);
    }

    public Object getRowObject(int rowIndex)
    {
        return null;
    }

    public boolean isColumnSortable(int col)
    {
        return false;
    }

    public void sortColumn(int col)
    {
    }

    public boolean isCellEditable(int row, int col)
    {
        if (currentElement == null)
            return false;
        if (!isEnabled())
            return false;
        if ((row < 0) || (row >= getPopulatedRowCount()))
            return false;
        // The User, Source and Create New columns are never editable.
        if ((col == 0) || (col == 1)
                || (col == 2))
            return false;

        if (!elementSubComponent.isCurrentElementEditable())
            return false;
        // A signed-in user whose major role number is above 1 can view user security for the
        // element but not change it.
        if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
            return false;

        // If we got here then make sure that the user is not trying to modify their own security
        User user = dm.getElementSet().getAllUsers().elementAt(row);
        // Compared by equality with the session's user, so an administrator cannot change their
        // own access to the element.
        if (user.equals(getApplication().getSessionManager().getUser()))
            return false;

        return true;
    }

}
