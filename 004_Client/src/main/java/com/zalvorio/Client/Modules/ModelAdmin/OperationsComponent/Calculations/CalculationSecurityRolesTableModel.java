/*
 * Table model for the per-role security of one calculation: each row is one role of the
 * calculation set, and the columns are role, source, create-new, definition and execute. A cell
 * read looks up the role's own ObjectSecurity on the current calculation, falls back to the set's
 * default, and the source column shows which of the two applied. The first edit of a role creates
 * its own entry, and each edit writes the chosen id into the context levels at index col - 2 and
 * marks the calculation dirty in the sub-component's calculations table model. Deleting a row
 * removes the role's own entry, so the default applies again.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * CalculationsSecurity Roles Table Model.
 *
 */
public class CalculationSecurityRolesTableModel extends BaseTableModel {
    private ModelAdminDataModel dm;
    private Module module;
    private CalculationsSubComponent calculationsSubComponent;
    private Calculation currentCalculation;
    private SecurityUtilities securityUtilities;

    /**
     * Constructor
     */
    public CalculationSecurityRolesTableModel(Application application, ModelAdminDataModel dm, Module module, CalculationsSubComponent calculationsSubComponent) {
        super(application);
        this.dm = dm;
        this.module = module;
        this.calculationsSubComponent = calculationsSubComponent;

        securityUtilities = new SecurityUtilities(application);
    }

    public void setCalculation(Calculation calculation) {
        // A null calculation disables the table, and the data-change event redraws every row for
        // the new calculation.
        getBaseTable().setEnabled(calculation != null);
        currentCalculation = calculation;
        fireTableDataChanged();
    }

    public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }

    public TableCellEditor getColumnEditor(int col) {
        // Columns 0 to 2 get no editor, column 4 gets a yes/no combo, and any other column, which
        // here means column 3, gets the standard security levels.
        switch (col) {
            case 0:
            case 1:
            case 2:
                return null;
            case 4:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getYesNoSecurityLevels()));
        }
        return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels()));
    }

    public TableCellRenderer getColumnRenderer(int col) {
        return super.getColumnRenderer(col);
    }

    public int getColumnCount() {
        return (5);
    }

    public int getPreferredColumnWidth(int col) {
        if (col == 0) return (115);
        if (col == 1) return (60);
        return (60);
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return (getApplication().getLocalName("Role"));
            case 1:
                return (getApplication().getLocalName("Source"));
            case 2:
                return (getApplication().getLocalName("Create\nNew"));
            case 3:
                return (getApplication().getLocalName("Definition"));
            case 4:
                return (getApplication().getLocalName("Execute"));
        }
        return (null);
    }

    public int getRowCount() {
        // The table always shows at least 10 rows; with 4 roles it shows 10, and rows 4 to 9 are
        // blank because getValueAt returns null for them.
        if (getPopulatedRowCount() < 10) return (10);
        return (getPopulatedRowCount());
    }

    public int getPopulatedRowCount() {
        return (dm.getCalculationSet().getAllRoles().size());
    }

    public ObjectSecurity getRoleDefaultSecurity(Role role) {
        if (role == null) return (null);
        // The default is resolved against a Calculation named "<Default>" and the set's default
        // role security list, not against the current calculation.
        return (securityUtilities.getRoleSecurity(new Calculation("<Default>"), role, dm.getCalculationSet().getDefaultRoleSecurityCalculations()));
    }

    public Object getValueAt(int row, int col) {
        if ((row < 0) || (row >= getPopulatedRowCount())) return (null);

        // Rows map to roles by position in getAllRoles.
        Role role = dm.getCalculationSet().getAllRoles().elementAt(row);
        LocalString source = new LocalString(getApplication(), "None");
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentCalculation, role);
        // The role's own security on the calculation wins, then the default; source ends as
        // "Role", "Default" or "None".
        if (sec == null) {
            sec = getRoleDefaultSecurity(role);
            if (sec != null) source = new LocalString(getApplication(), "Default");
        } else {
            source = new LocalString(getApplication(), "Role");
        }

        switch (col) {
            case 0:
                // The role name shows even when no calculation is set, while every other column is
                // blank then.
                return (role);
            case 1:
                if (currentCalculation == null) return (null);
                return (source);
            case 2:
                if (currentCalculation == null) return (null);
                return (new LocalString(getApplication(), "N/A"));
            default:
                if (currentCalculation == null) return (null);
                // With no security at all, Execute shows id 1 "No" and the other level columns
                // show id 0 "None".
                if (sec == null) {
                    if (col == 4)
                        return (new LocalId(getApplication(), 1, "No"));
                    return (new LocalId(getApplication(), 0, "None"));
                }
                // Column 3 reads level index 1 and column 4 reads index 2; index 0 belongs to the
                // Create New column, which always shows N/A.
                return (securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]));
        }
    }

    public boolean isCellEditable(int row, int col) {
        if (currentCalculation == null) return (false);
        if (!isEnabled()) return (false);
        if ((row < 0) || (row >= getPopulatedRowCount())) return (false);
        if (
                (col == 0) ||
                        (col == 1) ||
                        (col == 2)) return (false);

        // Editing also needs the sub-component to allow changes to the current calculation and a
        // user whose major role is 0 or 1.
        if (!calculationsSubComponent.isCurrentCalculationEditable()) return (false);
        if (getApplication().getSessionManager().getUser().getMajorRole() > 1) return (false);

        return (true);
    }

    public void setValueAt(Object value, int row, int col) {
        if ((row < 0) || (row >= getPopulatedRowCount())) return;

        // Columns 0 and 1 are ignored here; isCellEditable already blocks column 2 as well.
        if (col < 2) return;

        if ((value == null) || (!(value instanceof LocalId))) return;

        LocalId id = (LocalId) value;

        Role role = dm.getCalculationSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentCalculation, role);
        if (sec == null) {
            // A role's own entry starts with 10 levels, with indexes 0 and 2 set to 1 and the rest
            // 0; setting Definition to id 2 for such a role gives 1, 2, 1, 0 and so on.
            int[] cs = new int[10];
            cs[0] = 1;
            cs[2] = 1;
            sec = new ObjectSecurity(role, currentCalculation, cs);
            currentCalculation.getRoleSecurity().addElement(sec);
            sec.getContextSecLevels()[col - 2] = id.getId();
            // Only the new row is redrawn, because its source changes from Default or None to
            // Role.
            fireTableRowsUpdated(row, row);
        }
        sec.getContextSecLevels()[col - 2] = id.getId();

        // The calculation is marked dirty after every accepted edit, whether or not a new entry
        // was created.
        calculationsSubComponent.getCalculationsTableModel().setDirty(currentCalculation);
    }

    public boolean canInsertRowAbove(int row) {
        return (false);
    }

    public boolean canInsertRowBelow(int row) {
        return (false);
    }

    public boolean canDeleteRow(int row) {
        // Editability of column 3 serves as the delete permission, and only a role with its own
        // entry can be deleted.
        if (!isCellEditable(row, 3)) return (false);
        if (!super.canDeleteRow(row)) return (false);

        Role role = dm.getCalculationSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentCalculation, role);
        if (sec == null) return (false);
        return (true);
    }

    public boolean shouldAppend(int row, int col) {
        return (false);
    }

    public void checkRow(int row) {
        super.checkRow(row);
    }

    public void insertRowAbove(int row) {
    }

    public void insertRowBelow(int row) {
    }

    public void deleteRow(int row, boolean warning) {
        Role role = dm.getCalculationSet().getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentCalculation, role);
        if (sec == null) return;

        // Removing the entry makes the row fall back to the default security.
        currentCalculation.getRoleSecurity().removeElement(sec);
        fireTableDataChanged();

        calculationsSubComponent.getCalculationsTableModel().setDirty(currentCalculation);
    }

    public void appendRow(int row) {
    }

    public Object getRowObject(int rowIndex) {
        // Rows map to roles, not to row objects, so none is returned.
        return (null);
    }

    /**
     * Rows stay in role order.
     */
    public boolean isColumnSortable(int col) {
        return (false);
    }

    public void sortColumn(int col) {
    }
}
