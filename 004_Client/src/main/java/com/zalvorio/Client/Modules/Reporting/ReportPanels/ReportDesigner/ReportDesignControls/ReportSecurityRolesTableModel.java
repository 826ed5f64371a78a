/*
 * Table model that lists every role from the report set's design elements against one report. Each
 * row shows the role, where its security comes from, and one level per security context of the
 * Report object type. For each role, the model looks up security defined on this report and falls
 * back to the role's default report security; the Source column shows Role, Default or None
 * accordingly. Editing a context cell creates the report's own entry when it is missing, and
 * deleting a row removes that entry. Both mark the report dirty in the data model.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignControls;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ReportSecurityRolesTableModel extends BaseTableModel {

    private ReportingDataModel dm;
    private Report report;
    private SecurityUtilities securityUtilities;
    private ReportDesignerElements reportDesignElements;

    public ReportSecurityRolesTableModel(Application application, ReportingDataModel dm, Report report) {
        super(application);
        this.dm = dm;
        this.report = report;
        securityUtilities = new SecurityUtilities(application);
        // The design elements are captured once, but the role list is read again on every call, so
        // row positions always follow the current getAllRoles order.
        reportDesignElements = dm.getReportSet().getReportDesignElements();
    }

    public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }

    /**
     * Columns 0 and 1 have no editor. Columns 2 to 4 offer the security levels for context col − 2
     * of the Report type. Column 2 still never becomes editable, because isCellEditable rejects
     * col ≤ 2.
     */
    public TableCellEditor getColumnEditor(int col) {

        switch (col) {
            case 0:
                return null;
            case 1:
                return null;	   // Source column not editable
            case 2:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext("Report", 0)));
            case 3:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext("Report", 1)));
            case 4:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext("Report", 2)));
            default:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels()));
        }
    }

    public TableCellRenderer getColumnRenderer(int col) {
        return super.getColumnRenderer(col);
    }

    /**
     * Two fixed columns plus three context columns. getColumnName indexes the Report contexts list
     * by col − 2, so that list must hold at least three entries.
     */
    public int getColumnCount() {
        return (2 + 3);
    }

    public int getPreferredColumnWidth(int col) {
        if (col == 0) {
            return 115;
        }
        if (col == 1) {
            return 60;
        }

        return 60;
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Role");
            case 1:
                return getApplication().getLocalName("Source");
            default:
                // For example, column 3 takes context element 1 as its header, passed through
                // replaceSpaceWithNL.
                String columnName = securityUtilities.getContextsForObjectType("Report").elementAt(columnIndex - 2).toString();
                return CommonUtilitiesClient.replaceSpaceWithNL(columnName, 1);
        }
    }

    /**
     * The table always shows at least 25 rows. With 3 roles it shows 25 rows, and rows 3 to 24
     * return null values and are never editable.
     */
    public int getRowCount() {
        if (getPopulatedRowCount() < 25) {
            return 25;
        }
        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount() {
        return reportDesignElements.getAllRoles().size();
    }

    public ObjectSecurity getRoleDefaultSecurity(Role role) {
        if (role == null) {
            return null;
        }
        // The default security is looked up with a placeholder report named "<Default>" against
        // the default role security list held in the design elements.
        return securityUtilities.getRoleSecurity(new Report("<Default>"), role, reportDesignElements.getDefaultRoleSecurityReports());
    }

    /**
     * The source and security are resolved before the column switch. Security defined on this
     * report wins and gives "Role". Otherwise the role's default security gives "Default", and if
     * neither exists the source stays "None". When the default applies, the context columns show
     * the default's levels.
     */
    public Object getValueAt(int row, int col) {
        if ((row < 0) || (row >= getPopulatedRowCount())) {
            return null;
        }
        Role role = reportDesignElements.getAllRoles().elementAt(row);

        LocalString source = new LocalString(getApplication(), "None");
        ObjectSecurity sec = securityUtilities.getRoleSecurity(report, role);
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
                if (report == null) {
                    return null;
                }
                return source;
            case 2:
                if (report == null) {
                    return null;
                }
                return new LocalString(getApplication(), "N/A");
            default:
                if (report == null) {
                    return null;
                }
                // With no security at all, column 4 shows level 1 ("No") and column 3 shows level
                // 0 ("None").
                if (sec == null) {
                	if (col == 2 || col == 4){
                        return new LocalId(getApplication(), 1, "No");
                	} else return new LocalId(getApplication(), 0, "None");
                } else {
                    // A column maps to context index col − 2, so column 3 reads slot 1 and column
                    // 4 reads slot 2.
                    return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]);
                }
        }
    }

    /**
     * A cell is editable only for a non-null report, an enabled model, a populated row, column 3
     * or 4, a report the user may design, and a user whose major role is 0 or 1.
     */
    public boolean isCellEditable(int row, int col) {
        if (report == null) {
            return false;
        }
        if (!isEnabled()) {
            return false;
        }
        if ((row < 0) || (row >= getPopulatedRowCount())) {
            return false;
        }
        if (col <= 2) {
            return false;
        }
        if (!dm.canDesignReport(report)) {
            return false;
        }
        if (getApplication().getSessionManager().getUser().getMajorRole() > 1) {
            return false; // Users with a major role above 1 cannot change access levels
        }

        return true;
    }

    /**
     * Only LocalId values in a context column of a populated row are applied; anything else is
     * silently ignored.
     */
    public void setValueAt(Object value, int row, int col) {
        if ((row < 0) || (row >= getPopulatedRowCount())) {
            return;
        }
        if (col < 2) {
            return;
        }
        if (value == null) {
            return;
        }
        if (!(value instanceof LocalId)) {
            return;
        }
        LocalId id = (LocalId) value;

        Role role = reportDesignElements.getAllRoles().elementAt(row);

        ObjectSecurity sec = securityUtilities.getRoleSecurity(report, role);
        if (sec == null) {
            // A new entry has ten context slots, with contexts 0 and 2 at level 1 and the rest at
            // 0. It does not start from the role's default levels. For example, first setting
            // column 3 to id 2 gives slots [1, 2, 1, 0, …].
            int[] cs = new int[10];
            cs[0] = 1;
            cs[2] = 1; // Contexts 0 and 2 start at level 1
            sec = new ObjectSecurity(role, report, cs);
            report.getRoleSecurity().addElement(sec);
            sec.getContextSecLevels()[col - 2] = id.getId();
            // The row is refreshed so its Source column switches to "Role" once the
            // report-specific entry exists.
            fireTableRowsUpdated(row, row);
        } else {
            sec.getContextSecLevels()[col - 2] = id.getId();
        }
        dm.setDirty(report);
    }

    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    /**
     * A row can be deleted only when its column 3 is editable and the role has security defined on
     * this report. Deleting it makes the row fall back to Default or None.
     */
    public boolean canDeleteRow(int row) {
        if (!isCellEditable(row, 3)) {
            return false;
        }
        if (!super.canDeleteRow(row)) {
            return false;
        }

        Role role = reportDesignElements.getAllRoles().elementAt(row);
        ObjectSecurity sec = securityUtilities.getRoleSecurity(report, role);
        if (sec == null) {
            return false;
        }

        return true;
    }

    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public void checkRow(int row) {
        super.checkRow(row);
    }

    public void insertRowAbove(int row) {
    }

    public void insertRowBelow(int row) {
    }

    public void deleteRow(int row, boolean warning) {
        Role role = reportDesignElements.getAllRoles().elementAt(row);

        // Only the report's own entry is removed; a role without one is left unchanged and the
        // report is not marked dirty.
        ObjectSecurity sec = securityUtilities.getRoleSecurity(report, role);
        if (sec == null) {
            return;
        }
        report.getRoleSecurity().removeElement(sec);
        // The whole table is refreshed, because the removed entry changes the row's Source and
        // every context column.
        fireTableDataChanged();
        dm.setDirty(report);
    }

    public void appendRow(int row) {
    }

    public Object getRowObject(int rowIndex) {
        return null;
    }

    /**
     * Sorting is disabled, so a row index always equals the role's position in getAllRoles, which
     * getValueAt, setValueAt and deleteRow depend on.
     */
    public boolean isColumnSortable(int col) {
        return false;
    }

    public void sortColumn(int col) {
    }
}
