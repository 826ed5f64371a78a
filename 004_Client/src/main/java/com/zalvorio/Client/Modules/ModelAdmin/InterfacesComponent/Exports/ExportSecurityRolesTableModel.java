/*
 * Backs a five-column Swing table that shows and edits, for each role in the export set, the
 * security levels the selected export grants that role. setExport picks the export and refreshes
 * the table. getValueAt first looks for an entry on the export itself, then for one on the export
 * set's default role security list, and names the result in the Source column. setValueAt writes
 * into the export's own role-security list, creating an entry when none exists, and deleteRow
 * removes that entry. Both mark the export dirty through the owning sub-component's exports table
 * model.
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
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ExportSecurityRolesTableModel
    extends BaseTableModel
{
    /**
     * Supplies the export set whose role list defines the rows and whose default role security is
     * the fallback.
     */
    private ModelAdminDataModel dm;
    private Module module;
    private ExportsSubComponent exportsSubComponent;
    /**
     * Export being shown; when null the table is disabled and every cell except the role column
     * reads null.
     */
    private Export currentExport;
    /**
     * Resolves security entries and supplies the level lists used by the combo-box editors.
     */
    private SecurityUtilities securityUtilities;

    public ExportSecurityRolesTableModel(Application application,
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
     * Enables the table only when an export is given; the data-changed event makes every row
     * re-read its entries against the new export.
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
     * Columns 0 to 2 get no custom editor. Execute (4) offers the yes/no levels and any other
     * column, here Definition (3), offers the standard levels; a new editor is built on each call.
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
            return 60;
        }

        return 60;
    }

    public String getColumnName(int columnIndex)
    {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Role");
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
     * Pads the table to at least ten rows: with three roles it reports 10, and rows 3 to 9 read as
     * null and cannot be edited.
     */
    public int getRowCount()
    {
        if (getPopulatedRowCount() < 10) {
            return 10;
        }

        return getPopulatedRowCount();

    }

    /**
     * Counts only real roles; the bounds checks elsewhere use this rather than getRowCount, so
     * padding rows are rejected.
     */
    public int getPopulatedRowCount()
    {
        return dm.getExportSet().getAllRoles().size();
    }

    /**
     * Looks the role up in the export set's default role security list, keyed by an Export named
     * "<Default>"; a null role gives null.
     */
    public ObjectSecurity getRoleDefaultSecurity(Role role)
    {
        if (role == null) {
            return null;
        }
        ObjectSecurity objectSecurity =
            securityUtilities.getRoleSecurity(new Export("<Default>"), role, dm.getExportSet().getDefaultRoleSecurityExports());

        return objectSecurity;
    }

    public Object getValueAt(int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount())) {
            return null;
        }

        Role role = dm.getExportSet().getAllRoles().elementAt(row);
        LocalString source;
        // Source stays None unless an entry is found below.
        source = new LocalString(getApplication(), "None");

        /* get this role from the role association list */
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentExport, role);
        // No entry on this export, so fall back to the defaults; Source stays None if that lookup
        // also returns null.
        if (sec == null) {
            sec = getRoleDefaultSecurity(role);
            if (sec != null) {
                source = new LocalString(getApplication(), "Default");
            }
        } else {
            source = new LocalString(getApplication(), "Role");
        }

        switch (col) {
            case 0:
                return role;
            case 1:
                // Without an export only the role name is shown.
                if (currentExport == null) {
                    return null;
                }
                return source;
            case 2:
                if (currentExport == null) {
                    return null;
                }
                // Create New always reads N/A for exports and is never edited.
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
                    // Column index minus two selects the level slot: Definition (3) reads slot 1
                    // and Execute (4) reads slot 2.
                    return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]);
                }
        }
    }

    /**
     * Only columns 3 and 4 of a real row can pass, and only while the export is in edit and the
     * session user's major role is at most 1.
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

        return true;

    }

    public void setValueAt(Object value, int row, int col)
    {
        if ((row < 0) || (row >= getPopulatedRowCount())) {
            return;
        }

        // Columns 0 and 1 are never written, and the slot index col minus two must not be
        // negative.
        if (col < 2) {
            return;
        }

        // The editors supply LocalId items carrying a level; any other value is ignored.
        if ((value == null) || (!(value instanceof LocalId))) {
            return;
        }

        LocalId id = (LocalId)value;

        Role role = dm.getExportSet().getAllRoles().elementAt(row);

        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentExport, role);

        // A first edit gives the role its own entry on this export, which then outranks the
        // default. The ten-slot array starts with slots 0 and 2 at 1, so setting Definition (col
        // 3, slot 1) leaves Execute at 1, the same value the "No" fallback showed.
        if (sec == null) {
            int cs[] = new int[10];
            cs[0] = 1;
            cs[2] = 1;

            /* not set, add one */
            sec = new ObjectSecurity(role, currentExport, cs);
            currentExport.getRoleSecurity().addElement(sec);
            sec.getContextSecLevels()[col - 2] = id.getId();
            // Repaints the row so Source switches to Role.
            fireTableRowsUpdated(row, row);

        }

        sec.getContextSecLevels()[col - 2] = id.getId();

        // Flags the export as changed in the exports table so the change can be saved.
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
     * Column 3 is used to test editability, so deleting needs the same export, edit-mode and
     * privilege checks as editing.
     */
    public boolean canDeleteRow(int row)
    {
        if (isCellEditable(row, 3) == false) {
            return false;
        }

        if (super.canDeleteRow(row) == false) {
            return false;
        }

        Role role = dm.getExportSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentExport, role);

        // Only an explicit entry on this export can be removed; rows showing Default or None have
        // nothing to delete.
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

        Role role = dm.getExportSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentExport, role);
        if (sec == null) {
            return;
        }

        // Once the entry is removed, the row falls back to the default role security or None on
        // its next read.
        currentExport.getRoleSecurity().removeElement(sec);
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
