/*
 * Backs a five-column Swing table that shows and edits, for each user in the export set, the
 * security levels the selected export grants that user. getValueAt resolves each row in three
 * steps: an entry for the user on this export, then this export's role security reached through
 * the export set's user-to-role mapping, then the default role security. It names the step that
 * matched in the Source column. Edits and deletions touch only the export's own user-security list
 * and mark the export dirty through the owning sub-component's exports table model. Role and
 * default entries are read here but never changed.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ExportSecurityUsersTableModel
    extends BaseTableModel
{
    /**
     * Supplies the export set whose user list defines the rows, plus the user-to-role mapping and
     * the default role security used as fallbacks.
     */
    private ModelAdminDataModel dm;
    private Module module;
    private ExportsSubComponent exportsSubComponent;
    /**
     * Export being shown; when null the table is disabled and only the user column has values.
     */
    private Export currentExport;
    private SecurityUtilities securityUtilities;

    public ExportSecurityUsersTableModel(Application application,
                                         ModelAdminDataModel dm,
                                         Module module,
                                         ExportsSubComponent exportsSubComponent)
    {
        super(application);
        this.dm = dm;
        this.module = module;
        this.exportsSubComponent = exportsSubComponent;
        securityUtilities = new SecurityUtilities(application);
    }

    /**
     * Enables the table only for a real export and fires a full refresh so every row resolves
     * against it.
     */
    public void setExport(Export exp)
    {
        getBaseTable().setEnabled(exp != null);
        currentExport = exp;
        fireTableDataChanged();
    }

    public Class getColumnClass(int col)
    {
        return super.getColumnClass(col);
    }

    /**
     * Columns 0 to 2 are read-only and have no editor. Execute (4) offers the yes/no levels and
     * Definition (3) the standard ones, with a fresh combo box on each call.
     */
    public TableCellEditor getColumnEditor(int col)
    {
        switch (col) {
            case 0:
                return null;
            case 1:
                return null;
            case 2:
                return null;
            case 4:
                DefaultCellEditor dce = new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10,
                                                                                                       securityUtilities.getYesNoSecurityLevels()));
                return dce;

            default:
                dce = new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10,
                                                                                     securityUtilities.getStandardSecurityLevels()));
                return dce;
        }
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        return super.getColumnRenderer(col);
    }

    public int getColumnCount()
    {
        return 5;
    }

    public int getPreferredColumnWidth(int col)
    {
        if (col == 0) {
            return 115;
        }
        if (col == 1) {
            return 50;
        }

        return 60;
    }

    public String getColumnName(int columnIndex)
    {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("User");
            case 1:
                return getApplication().getLocalName("Source");
            case 2:
                return getApplication().getLocalName("Create\nNew");
            case 3:
                return getApplication().getLocalName("Definition");
            case 4:
                return getApplication().getLocalName("Execute");

            default:
                return null;
        }
    }

    /**
     * At least ten rows are reported: with four users, rows 4 to 9 are blank padding that
     * getValueAt and isCellEditable reject.
     */
    public int getRowCount()
    {
        if (getPopulatedRowCount() < 10) {
            return 10;
        }

        return getPopulatedRowCount();
    }

    /**
     * Real user count; the bounds checks rely on this rather than the padded count.
     */
    public int getPopulatedRowCount()
    {
        return dm.getExportSet().getAllUsers().size();
    }

    /**
     * Finds the security the user's roles get from the export set's default role list, keyed by an
     * Export named "<Default>" and the user-to-role mapping; a null user gives null.
     */
    public ObjectSecurity getRoleDefaultSecurityForUser(User user)
    {
        if (user == null) {
            return null;
        }

        ObjectSecurity objectSecurity = securityUtilities.getRoleSecurityForUser(new Export("<Default>"), user,
                                                                                 dm.getExportSet().getDefaultRoleSecurityExports(),
                                                                                 dm.getExportSet().getUserRoles());

        return objectSecurity;
    }

    public Object getValueAt(int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount())) {
            return null;
        }

        User user = dm.getExportSet().getAllUsers().elementAt(row);
        // Source stays None unless one of the three lookups below finds an entry.
        LocalString source = new LocalString(getApplication(), "None");

        /* user security first, then role security, then the role defaults */
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentExport, user);
        if (sec == null) {
            // Role security is read from this export's role list through the user's roles; with no
            // export, a null list is passed.
            sec = securityUtilities.getRoleSecurityForUser(currentExport, user,
                                                           currentExport == null ? null : currentExport.getRoleSecurity(),
                                                           dm.getExportSet().getUserRoles());
            if (sec == null) {
                // The defaults are tried last; Source stays None when this lookup also returns
                // null.
                sec = getRoleDefaultSecurityForUser(user);
                if (sec != null) {
                    source = new LocalString(getApplication(), "Default");
                }
            } else {
                source = new LocalString(getApplication(), "Role");
            }
        } else {
            source = new LocalString(getApplication(), "User");
        }

        switch (col) {
            case 0:
                return user;
            case 1:
                if (currentExport == null) {
                    return null;
                }
                // Shows User, Role, Default or None depending on which lookup matched.
                return source;

            case 2:
                if (currentExport == null) {
                    return null;
                }
                // Create New always reads N/A and has no editor.
                return new LocalString(getApplication(), "N/A");
            default:
                if (currentExport == null) {
                    return null;
                }

                // With no entry at all, Execute shows level 1 "No" and Definition shows level 0
                // "None".
                if (sec == null) {
                    if (col == 4) {
                        return new LocalId(getApplication(), 1, "No");
                    }
                    return new LocalId(getApplication(), 0, "None");
                } else {
                    // The slot is col minus two: Definition reads slot 1 and Execute reads slot 2.
                    // A row sourced from Role or Default shows those levels, but editing writes a
                    // user entry instead.
                    return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]);
                }
        }
    }

    /**
     * Only columns 3 and 4 of a real row can be edited, only while the export is in edit, and only
     * by a session user whose major role is at most 1.
     */
    public boolean isCellEditable(int row, int col)
    {
        if (currentExport == null) {
            return false;
        }

        if (!isEnabled()) {
            return false;
        }


        if ((row < 0) || (row >= getPopulatedRowCount())) {
            return false;
        }

        if (col == 0) {
            return false;
        }

        if (col == 1) {
            return false;
        }

        if (col == 2) {
            return false;
        }

        /* ok, its not one of the readonly columns ... is it currently in edit ?*/
        if (!exportsSubComponent.isCurrentExportEditable()) {
            return false;
        }

        /* does the user have enough privileges ? */
        if (getApplication().getSessionManager().getUser().getMajorRole() > 1) {
            return false;
        }

        /* users cannot change their own security */
        User user = dm.getExportSet().getAllUsers().elementAt(row);
        if (user.equals(getApplication().getSessionManager().getUser())) {
            return false;
        }
        return true;

    }


    public void setValueAt(Object value, int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount())) {
            return;
        }

        // Columns 0 and 1 never take values, and col minus two must not be negative.
        if (col < 2) {
            return;
        }

        // Only LocalId items from the combo editors carry a level; other values are dropped.
        if ((value == null) || (!(value instanceof LocalId))) {
            return;
        }

        LocalId id = (LocalId)value;

        User user = dm.getExportSet().getAllUsers().elementAt(row);

        ObjectSecurity sec = securityUtilities.getUserSecurity(currentExport, user);

        // The first edit creates a user entry on this export, which from then on outranks role and
        // default security for that row. Slots 0 and 2 start at 1, so changing Definition leaves
        // Execute at 1, matching the "No" the row showed before.
        if (sec == null) {
            int cs[] = new int[10];
            cs[0] = 1;
            cs[2] = 1;


            /* not set, add one */
            sec = new ObjectSecurity(user, currentExport, cs);
            currentExport.getUserSecurity().addElement(sec);
            sec.getContextSecLevels()[col - 2] = id.getId();
            // Repaints the row so Source changes to User.
            fireTableRowsUpdated(row, row);
        }

        sec.getContextSecLevels()[col - 2] = id.getId();

        // Marks the export as changed in the exports table so the change can be saved.
        exportsSubComponent.getExportsTableModel().setDirty(currentExport);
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
     * Probing column 3 applies all the edit checks to deletion, including the block on users
     * changing their own security.
     */
    public boolean canDeleteRow(int row)
    {
        if (isCellEditable(row, 3) == false) {
            return false;
        }

        if (super.canDeleteRow(row) == false) {
            return false;
        }

        User user = dm.getExportSet().getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentExport, user);

        // Only a user entry on this export can be removed; rows inherited from roles or defaults
        // have none.
        if (sec == null) {
            return false;
        }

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

    public void deleteRow(int row, boolean warning)
    {

        User user = dm.getExportSet().getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(currentExport, user);
        if (sec == null) {
            return;
        }

        // After removal the row falls back to role security, then the defaults, then None.
        currentExport.getUserSecurity().removeElement(sec);
        fireTableDataChanged();

        exportsSubComponent.getExportsTableModel().setDirty(currentExport);
    }

    public void appendRow(int row)
    {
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
}
