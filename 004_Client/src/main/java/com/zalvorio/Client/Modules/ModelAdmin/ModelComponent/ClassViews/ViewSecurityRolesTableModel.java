/*
 * Backs a table that shows, for every role in the data model's class set, which security level
 * governs viewing the selected view and where that level comes from. Rows index into the class
 * set's role list. getValueAt looks for a security entry on the view first, then on the view's
 * class outline, then among the class set's default role security classes, and labels the source
 * View-Role, Class-Role, Class-Default or None. Edits to column 2 create or update a view-level
 * ObjectSecurity, deleting a row removes it, and both mark the view dirty in the views table
 * model.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViews;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ViewSecurityRolesTableModel extends BaseTableModel
{

    private ModelAdminDataModel dm;

    private Module module;

    private ViewsSubComponent viewsSubComponent;

    /**
     * Set only by setView. While it is null, isCellEditable refuses every edit and getValueAt
     * returns null for columns 1 and 2.
     */
    private View currentView;

    private SecurityUtilities securityUtilities;

    public ViewSecurityRolesTableModel(Application application, ModelAdminDataModel dm, Module module, ViewsSubComponent viewsSubComponent)
    {
        super(application);
        this.dm = dm;
        this.module = module;
        this.viewsSubComponent = viewsSubComponent;

        this.securityUtilities = new SecurityUtilities(application);
    }

    /**
     * No row data is cached, because rows are read from the class set on each call. This method
     * only stores the view, enables or disables the table and requests a redraw.
     */
    public void setView(View view)
    {
        getBaseTable().setEnabled(view != null);
        currentView = view;

        fireTableDataChanged();
    }


    public Class getColumnClass(int col)
    {
        return super.getColumnClass(col);
    }

    /**
     * Only column 2 has an editor, a combo box of the yes/no security levels. A new combo box and
     * editor are built on each call.
     */
    public TableCellEditor getColumnEditor(int col)
    {
        switch(col)
        {
            case 0:
            case 1:
                return null;
            case 2:
            {
                return new DefaultCellEditor(
                        ComponentFactory.createFixedSizeComboBox(10, 10,
                            securityUtilities.getYesNoSecurityLevels()));
            }
            default:
                return null;
        }
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        return super.getColumnRenderer(col);
    }

    public int getColumnCount()
    {
        return 3;
    }

    /**
     * 150 for the role, 75 for the source, and 60 for column 2 and any other index.
     */
    public int getPreferredColumnWidth(int col)
    {
        if(col == 0)
            return 150;
        else if(col == 1)
            return 75;
        else
            return 60;
    }

    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                return getApplication().getLocalName("Role");
            case 1:
                return getApplication().getLocalName("Source");
            case 2:
                return getApplication().getLocalName("View\nAvailable");
            default:
                return null;
        }
    }

    /**
     * Pads the table to at least 10 rows so that short role lists still fill the table. Rows at or
     * past getPopulatedRowCount read as empty and cannot be edited. With 4 roles the table has 10
     * rows, 6 of them blank.
     */
    public int getRowCount()
    {
        if(getPopulatedRowCount() < 10)
            return 10;
        else
            return getPopulatedRowCount();
    }

    public int getPopulatedRowCount()
    {
        return dm.getClassSet().getAllRoles().size();
    }

    /**
     * Looks up the role's security for a placeholder class outline named <Default> among the class
     * set's default role security classes. A null role gives null.
     */
    public ObjectSecurity getRoleDefaultSecurity(Role role)
    {
        if(role == null)
            return null;

        ObjectSecurity sec = securityUtilities.getRoleSecurity(
                new ClassOutline("<Default>"),
                role,
                dm.getClassSet().getDefaultRoleSecurityClasses());

        return sec;
    }

    public Object getValueAt(int row, int col)
    {
        if(row < 0 || row >= getPopulatedRowCount())
            return null;

        Role role = dm.getClassSet().getAllRoles().elementAt(row);
        // Starts as None and stays None when none of the three lookups finds an entry.
        LocalString source = new LocalString(getApplication(), "None");
        // Example: a role with no entry on the view but one on its class outline gets that class
        // entry, with Class-Role as the source.
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentView, role);

        if(sec == null)
        {
            if(currentView != null)
                sec = securityUtilities.getRoleSecurity(
                        currentView.getClassOutline(), role);

            // The default lookup runs both when no view is set and when the class outline has no
            // entry for the role.
            if(sec == null)
            {
                sec = getRoleDefaultSecurity(role);
                if(sec != null)
                    source = new LocalString(getApplication(), "Class-Default");
            }
            else
                source = new LocalString(getApplication(), "Class-Role");
        }
        else
            source = new LocalString(getApplication(), "View-Role");

        switch(col)
        {
            case 0:
            {
                return role;
            }
            case 1:
            {
                if(currentView == null)
                    return null;
                else
                    return source;
            }
            case 2:
                if(currentView == null)
                    return null;
                if(sec == null)
                    return new LocalId(getApplication(), 1, "No");

                // Slot 2 of the context security levels holds the level shown here, and setValueAt
                // writes the same slot.
                return securityUtilities.getDescriptionForSecurityLevel(
                    sec.getContextSecLevels()[2]);
            default:
                return null;
        }
    }

    public boolean isCellEditable(int row, int col)
    {
        // Not editing anything without class view
        if(currentView == null)
            return false;

        if(!isEnabled())
            return false;

        // Row outside the populated roles?
        if(row < 0 || row >= getPopulatedRowCount())
            return false;

        // Role and source columns are read-only
        if(col == 0 || col == 1)
            return false;

        // Can the class view be edited?
        if(!dm.isClassEditable(currentView.getClassOutline()))
            return false;

        // Can we edit views in this class?
        if(!currentView.getClassOutline().canModifyViews())
            return false;

        // Users with a major role above 1 cannot change view security
        return (getApplication().getSessionManager()
                .getUser().getMajorRole() <= 1);
    }

    /**
     * Only a LocalId picked from the combo box changes anything. Its id becomes the role's slot-2
     * level on the current view.
     */
    public void setValueAt(Object value, int row, int col)
    {
        if(row < 0 || row >= getPopulatedRowCount())
            return;

        switch(col)
        {
            case 2:
                if(value != null &&
                   value instanceof LocalId)
                {
                    LocalId id = (LocalId)value;
                    Role role = dm.getClassSet().getAllRoles().elementAt(row);
                    ObjectSecurity sec = securityUtilities.getRoleSecurity(currentView, role);

                    // A view with no entry for this role gets a fresh ObjectSecurity. Its ten
                    // context levels start at zero, and it is added to the view's role security so
                    // later lookups find it.
                    if(sec == null)
                    {
                        // Create a new ObjectSecurity for this context
                        int[] cs = new int[10];
                        sec = new ObjectSecurity(role, currentView, cs);
                        currentView.getRoleSecurity().addElement(sec);

                        sec.getContextSecLevels()[2] = id.getId();
                        // Only the new-entry path fires a row update, so the row is read again
                        // once the view holds an entry for this role.
                        fireTableRowsUpdated(row, row);
                    }

                    sec.getContextSecLevels()[2] = id.getId();
                    // The view is marked dirty on both the new-entry path and the update path.
                    viewsSubComponent.getViewsTableModel().setDirty(currentView);
                }
            default:
                return;
        }
    }

    public boolean canInsertRowAbove(int row)
    {
        return false;
    }

    public boolean canInsertRowBelow(int row)
    {
        return false;
    }

    /**
     * Deleting a row means removing the role's view-level entry. It is allowed only where column 2
     * is editable, the base model allows it, and such an entry exists. Afterwards the row falls
     * back to the class-level or default security.
     */
    public boolean canDeleteRow(int row)
    {
        // Disable deleting if this row isn't editable
        if(!isCellEditable(row, 2))
            return false;

        // Disable deleting if the super BaseTableModel disables deleting
        if(!super.canDeleteRow(row))
            return false;

        // Can't delete if no security selected for this role
        Role role = dm.getClassSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentView, role);
        if(sec == null)
            return false;

        return true;
    }

    public boolean shouldAppend(int row, int col)
    {
        return false;
    }

    public void checkRow(int row)
    {
        super.checkRow(row);
    }

    public void insertRowAbove(int row)
    {

    }

    public void insertRowBelow(int row)
    {

    }

    public void deleteRow(int row, boolean b)
    {
        // Only the view-level entry goes away; the role row itself stays, since rows come from the
        // class set.
        Role role = dm.getClassSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentView, role);
        if(sec == null)
            return;

        // Remove the security from the View ObjectSecurity contexts
        currentView.getRoleSecurity().removeElement(sec);

        // The whole table is refreshed, then the view is marked dirty.
        fireTableDataChanged();
        viewsSubComponent.getViewsTableModel().setDirty(currentView);
    }

    public void appendRow(int row) {}

    public Object getRowObject(int rowIndex) {
        return null;
    }

    public boolean isColumnSortable(int col) {
        return false;
    }

    public void sortColumn(int col) {}
}
