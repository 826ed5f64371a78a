/*
 * Table model that lists every user in the report set together with that user's effective security
 * on one report. For each row, getValueAt takes a user-specific entry on the report first, then
 * the report's role security, then the role security of the default reports, and the Source column
 * shows which one applied. Columns 2 to 4 hold the report's security contexts. Edits write into
 * the user's own ObjectSecurity, creating it when absent, and mark the report dirty. Deleting a
 * row removes only that user-specific entry, so the row falls back to role or default security.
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
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ReportSecurityUsersTableModel extends BaseTableModel
{
    private ReportingDataModel dm;
    /**
     * May be null; then only the user column is filled and no cell is editable.
     */
    private Report report;
    private SecurityUtilities securityUtilities;
    /**
     * Read once in the constructor; it supplies the user list that defines the rows and the user
     * roles used for role lookups.
     */
    private ReportDesignerElements reportDesignElements;

    public ReportSecurityUsersTableModel(Application application, ReportingDataModel dm, Report report)
    {
        super(application);
        this.dm = dm;
        this.report = report;
        securityUtilities = new SecurityUtilities(application);
        this.reportDesignElements = dm.getReportSet().getReportDesignElements();
    }

    public Class getColumnClass(int col)
    {
        return super.getColumnClass(col);
    }

    /**
     * Columns 0 and 1 get no editor. Each call to this method builds a new combo box for the
     * context column.
     */
    public TableCellEditor getColumnEditor(int col)
    {
        // columns 2..4 map to the report security contexts 0..2
        switch (col)
        {
            case 0:
                return null;

            case 1:
                return null;

            case 2:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext("Report", 0)));

            case 3:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext("Report", 1)));

            case 4:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext("Report", 2)));

        }
        // Reached only for indices outside 0 to 4, which getColumnCount never produces.
        return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels()));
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
        if (col == 0)
            return 115;
        if (col == 1)
            return 50;
        return 60;
    }

    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return getApplication().getLocalName("User");
            case 1:
                return getApplication().getLocalName("Source");
            default:
                // Column index minus two picks the context, so column 3 shows the name of context
                // 1.
                String columnName = securityUtilities.getContextsForObjectType("Report").elementAt(columnIndex - 2).toString();
                return CommonUtilitiesClient.replaceSpaceWithNL(columnName, 1);
        }
    }

    /**
     * Pads the table to at least 25 rows. With 3 users, rows 3 to 24 are blank because getValueAt
     * returns null and isCellEditable returns false for them; with 40 users there are 40 rows.
     */
    public int getRowCount()
    {
        if (getPopulatedRowCount() < 25)
            return 25;
        return getPopulatedRowCount();
    }


    public int getPopulatedRowCount()
    {
        return reportDesignElements.getAllUsers().size();
    }

    /**
     * Looks up the user's role security among the default role security reports, passing a Report
     * named "<Default>". A null user gives null.
     */
    public ObjectSecurity getRoleDefaultSecurityForUser(User user)
    {
        if (user == null)
            return null;
        return securityUtilities.getRoleSecurityForUser(new Report("<Default>"), user, reportDesignElements.getDefaultRoleSecurityReports(), reportDesignElements.getUserRoles());
    }

    public Object getValueAt(int row, int col)
    {
        if (row < 0 || row >= getPopulatedRowCount())
        {
            return null;
        }
        User user = reportDesignElements.getAllUsers().elementAt(row);
        if (report == null)
            return col == 0 ? user : null;

        // Stays "None" only when no source yields an ObjectSecurity. A user with no entry of their
        // own but a matching role entry on the report gets "Role" and that role's levels.
        LocalString source = new LocalString(getApplication(), "None");
        ObjectSecurity sec = securityUtilities.getUserSecurity(report, user);
        if (sec == null)
        {
            sec = securityUtilities.getRoleSecurityForUser(report, user, report.getRoleSecurity(), reportDesignElements.getUserRoles());
            if (sec == null)
            {
                sec = getRoleDefaultSecurityForUser(user);
                if (sec != null)
                {
                    source = new LocalString(getApplication(), "Default");
                }
            }
            else
                source = new LocalString(getApplication(), "Role");

        }
        else
            source = new LocalString(getApplication(), "User");

        switch (col)
        {
            case 0:
                return user;

            case 1:
                if (report == null)
                    return null;
                return source;

            case 2:
                if (report == null)
                    return null;
                // Column 2 always shows this text, and isCellEditable keeps it read-only.
                return new LocalString(getApplication(), "N/A");

            default:
                if (report == null)
                    return null;
                if (sec == null)
                    return new LocalId(getApplication(), 0, "None");
                // Column 4 reads context slot 2, column 3 reads slot 1.
                return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]);
        }
    }

    /**
     * The checks run in a fixed order: a report must be present, the table enabled, the row a real
     * user, and the column 3 or 4. After that the session user must be able to design the report
     * and have a major role of at most 1.
     */
    public boolean isCellEditable(int row, int col)
    {
        if (report == null)
            return false;

        // is the table enabled?
        if (!isEnabled())
            return false;

        if (row < 0 || row >= getPopulatedRowCount())
        {
            return false;
        }
        if (col == 0 || col == 1 || col == 2)
            return false;

        // can this user design reports >= security level?
        if (!dm.canDesignReport(report))
            return false;

        // only users with a major role of 1 or lower may change security
        if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
            return false;

        User user = reportDesignElements.getAllUsers().elementAt(row);
        // The session user cannot edit their own row.
        if (user.equals(getApplication().getSessionManager().getUser()))
            return false;
        return true;
    }

    /**
     * Accepts only LocalId values, which come from the combo editors. Padding rows and columns 0
     * and 1 are ignored.
     */
    public void setValueAt(Object value, int row, int col)
    {
        if (row < 0 || row >= getPopulatedRowCount())
        {
            return;
        }
        if (col < 2)
            return;
        if (value == null || !(value instanceof LocalId))
            return;
        LocalId id = (LocalId)value;
        User user = reportDesignElements.getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(report, user);
        if (sec == null)
        {
            // A new user entry gets 10 context slots, with contexts 0 and 2 preset to 1 and the
            // rest 0. The edited slot is then overwritten.
            int cs[] = new int[10];
            cs[0] = 1;
            cs[2] = 1;
            sec = new ObjectSecurity(user, report, cs);
            // Once appended, getUserSecurity finds this entry, so the row's source becomes "User"
            // from now on.
            report.getUserSecurity().addElement(sec);
            sec.getContextSecLevels()[col - 2] = id.getId();
            // Refreshes the whole row so the Source column and the other contexts show the new
            // user entry.
            fireTableRowsUpdated(row, row);
        }
        sec.getContextSecLevels()[col - 2] = id.getId();
        dm.setDirty(report);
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
     * Column 3 serves as a proxy for the row-level permission checks in isCellEditable. A row is
     * deletable only when the user has an entry of their own, because role and default security
     * cannot be removed here.
     */
    public boolean canDeleteRow(int row)
    {
        if (!isCellEditable(row, 3))
            return false;
        if (!super.canDeleteRow(row))
            return false;
        User user = reportDesignElements.getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(report, user);
        if (sec == null)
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

    /**
     * The warning flag is not used. After removal the row shows role or default security again,
     * and the report is marked dirty.
     */
    public void deleteRow(int row, boolean warning)
    {
        User user = reportDesignElements.getAllUsers().elementAt(row);
        ObjectSecurity sec = securityUtilities.getUserSecurity(report, user);
        if (sec == null)
            return;
        report.getUserSecurity().removeElement(sec);
        fireTableDataChanged();
        dm.setDirty(report);
    }

    public void appendRow(int row)
    {

    }

    /**
     * Rows map to no row object; the user is reached through getValueAt column 0.
     */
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
