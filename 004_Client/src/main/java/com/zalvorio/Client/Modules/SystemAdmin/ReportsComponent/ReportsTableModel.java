/*
 * Table model for the reports list kept in dm.getReports(). Row i shows the FreeFormReport at list
 * index i, followed by 20 empty padding rows. It also serves as the WiredDataModel for the two
 * detail fields, reading and writing the selected row's report by object ids 100 and 200. It
 * drives the up/down toolbar buttons, which swap a report with its neighbour. Edits mark the
 * report changed and the component dirty. Deletes made with a warning are queued in
 * dm.getReportDeletes(), and reordering sets seqNo and the sequence-changed flag. Inserting,
 * deleting, appending and moving are allowed only while isLockedForUpdate is true.
 */
package com.zalvorio.Client.Modules.SystemAdmin.ReportsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Reports table model, handles the reports table in the screen and the wiring of the report detail fields.
 */

public class ReportsTableModel extends BaseTableModel implements WiredDataModel, ActionListener {
    private SystemAdminDataModel dm;
    private ReportsComponent reportsComponent;
    /**
     * Loaded once in the constructor. Used both as the items of the type combo box and to map a
     * stored type id back to one of these entries.
     */
    private Vector<LocalId> repportTypes;
    private JButton moveUp;
    private JButton moveDown;

    public ReportsTableModel(Application application, SystemAdminDataModel dm, ReportsComponent reportsComponent) {
        super(application);
        this.dm = dm;
        this.reportsComponent = reportsComponent;
        repportTypes = CommonListsClient.getAdhocReportTypes(application);
    }

    @Override
    public TableCellEditor getColumnEditor(int col) {
        // Only the type column gets a custom editor, a combo box over the report types. Other
        // columns return null.
        switch (col) {
            case 2:
                return (new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, repportTypes)));

            default:
                return (null);
        }
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        return (super.getColumnRenderer(col));
    }

    @Override
    public int getColumnCount() {
        return (3);
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return (200);
            case 1:
                return (340);
            case 2:
                return (100);
            default:
                // Unknown columns return -1.
                return (-1);
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return (getApplication().getLocalName("Ad-hoc Report ID"));
            case 1:
                return (getApplication().getLocalName("Description"));
            case 2:
                return (getApplication().getLocalName("Type"));

            default:
                return (null);
        }
    }

    @Override
    public int getRowCount() {
        // Adds 20 padding rows. For example, 5 reports give 25 rows, and rows 5 to 24 map to no
        // report, so they show empty cells and ignore edits.
        return (getPopulatedRowCount() + 20);
    }

    @Override
    public int getPopulatedRowCount() {
        return (dm.getReports().size());
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        FreeFormReport report = getReport(rowIndex);
        if (report == null) {
            return (null);
        }
        switch (columnIndex) {
            case 0:
                return (report.getId());
            case 1:
                return (report.getDescription());
            case 2: {
                // Builds a probe LocalId with the report's type and an empty name. indexOf then
                // finds the matching list entry, and that list instance is returned so that the
                // value is one of the combo's own items. If there is no match, control falls
                // through to the break and null is returned.
                LocalId rs = new LocalId(getApplication(), report.getType(), "");
                int i = repportTypes.indexOf(rs);
                if (i >= 0) {
                    return (repportTypes.get(i));
                }
            }
            break;
            default:
                break;
        }
        return (null);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        return (super.isCellEditable(rowIndex, colIndex));
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        FreeFormReport report = getReport(rowIndex);
        if (report == null) {
            return;
        }

        switch (columnIndex) {
            case 0:
                // The id is trimmed. A blank id does not refresh the details or renumber the
                // sequence.
                report.setId(value.toString().trim());
                if (report.getId().length() > 0) {
                    reportsComponent.rowObjectChanged(report);
                    // Renumbers from this row to the end of the list.
                    updateSequence(rowIndex);
                }
                break;

            case 1:
                report.setDescription(value.toString().trim());
                break;
            case 2: {
                // The cast relies on the column-2 combo editor supplying a LocalId.
                LocalId r = (LocalId) value;
                report.setType(r.getId());
                break;
            }

            default:
                break;
        }
        // Reached for any populated row and any column, so even an unhandled column marks the
        // report changed and the component dirty.
        report.setChanged(true);
        reportsComponent.setIsDirty(true);
    }

    public void insertRowAbove(int row) {
        // Inserts an empty report at the list index. Callers are gated by canInsertRowAbove, which
        // requires the lock.
        dm.getReports().add(row, createReport());
        reportsComponent.setIsDirty(true);
        fireTableDataChanged();
    }

    public void insertRowBelow(int row) {
        // For example, inserting below row 3 inserts at index 4.
        insertRowAbove(row + 1);
    }

    @Override
    public void deleteRow(int row, boolean warning) {
        FreeFormReport report = getReport(row);
        if (report == null) {
            return;
        }
        // A confirmation dialog is shown only when warning is true and the id is non-blank. Blank
        // reports are removed without asking.
        if (report.getId().trim().length() > 0 && warning) {
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + report.getId() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // With warning set, the report is queued in the delete list, the following rows are
        // renumbered and the component is marked dirty. Without warning, the report is only
        // removed from the list.
        if (warning) {
            dm.getReportDeletes().add(report);
            dm.getReports().remove(row);
            updateSequence(row);
            reportsComponent.setIsDirty(true);

        } else {
            dm.getReports().remove(row);
        }
        fireTableDataChanged();
    }

    public void appendRow(int row) {
        // The row argument is not used, and the new report always goes to the end of the list.
        dm.getReports().add(createReport());
        fireTableDataChanged();
    }

    /**
     * @return creates new report object
     */

    private FreeFormReport createReport() {
        // A new report starts with an empty id, so deleting it needs no confirmation and leaves
        // the details untouched until an id is typed.
        FreeFormReport report = new FreeFormReport("");
        return (report);
    }

    /**
     * Updates sequence of reports
     * @param fromRow row from which order changed
     */

    private void updateSequence(int fromRow) {
        // Sets seqNo to the list index. For example, fromRow 2 with 5 reports sets seqNo 2, 3 and
        // 4 and flags each of them.
        for (int i = fromRow;
             i < dm.getReports().size(); i++) {
            FreeFormReport report = dm.getReports().get(i);
            report.setSeqNo(i);
            report.setSequenceChanged(true);
        }
    }

    /**
     * @param rowIndex row requested
     * @return return report at rowIndex
     */

    private FreeFormReport getReport(int rowIndex) {
        // Returns null for negative indexes and for padding rows past the end of the list.
        if (rowIndex < dm.getReports().size() && rowIndex >= 0) {
            return dm.getReports().get(rowIndex);
        }
        return (null);
    }

    @Override
    public Object getRowObject(int rowIndex) {
        return (getReport(rowIndex));
    }

    @Override
    public void rowSelectionChanged(Object ro, int row) {
        setUpDownButtons(row);
        // A padding row yields a null row object, which resets the details to the empty state. The
        // base handler is called only for real reports.
        if (ro != null && ro instanceof FreeFormReport) {
            reportsComponent.rowObjectChanged((FreeFormReport) ro);
            super.rowSelectionChanged(ro, row);
        } else {
            reportsComponent.rowObjectChanged(null);
        }

    }

    @Override
    public boolean canInsertRowAbove(int row) {
        // All structural edits are refused unless this model has been told the lock is held.
        // Otherwise the base rules decide.
        if (!isLockedForUpdate()) {
            return (false);
        }
        return (super.canInsertRowAbove(row));
    }

    @Override
    public boolean canInsertRowBelow(int row) {
        if (!isLockedForUpdate()) {
            return (false);
        }
        return (super.canInsertRowBelow(row));
    }

    @Override
    public boolean canDeleteRow(int row) {
        if (!isLockedForUpdate()) {
            return (false);
        }
        return (super.canDeleteRow(row));
    }

    @Override
    public boolean shouldAppend(int row, int col) {
        if (!isLockedForUpdate()) {
            return (false);
        }
        return (super.shouldAppend(row, col));
    }

    /**
     * Creates up down butons
     */
    public void createUpDownButtons() {
        moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Report Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Report Down");
        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        // Passing -1 disables both buttons until a row is selected.
        setUpDownButtons(-1);
    }

    /**
     * Sets up/down buttons
     * @param rowIndex row selected
     */

    public void setUpDownButtons(int rowIndex) {
        if (getMoveUp() == null || getMoveDown() == null) {
            return;
        }
        boolean up = false;
        boolean down = false;
        // Both buttons are disabled when there is no selection, no lock, no table, or the table is
        // disabled.
        if (rowIndex < 0 || !isLockedForUpdate() || getBaseTable() == null || !getBaseTable().isEnabled()) {
            getMoveUp().setEnabled(up);
            getMoveDown().setEnabled(down);
            return;
        }
        // With 4 reports, row 0 can move down only, row 3 up only, and rows 1 and 2 both ways.
        // Padding rows (4 and above) can do neither, since down needs a row below 3 and up needs a
        // row below 4.
        if (rowIndex < (getPopulatedRowCount() - 1)) {
            down = true;
        }
        if (rowIndex > 0 && rowIndex < getPopulatedRowCount()) {
            up = true;
        }

        getMoveUp().setEnabled(up);
        getMoveDown().setEnabled(down);
    }

    /**
     * @return move up button for ToolBarButton
     */
    public JButton getMoveUp() {
        return (moveUp);
    }

    /**
     * @return move down button for ToolBarButton
     */
    public JButton getMoveDown() {
        return (moveDown);
    }

    public void actionPerformed(ActionEvent e) {
        int rowIndex = getSelectedRow();
        if (rowIndex < 0) {
            return;
        }
        FreeFormReport report = getReport(rowIndex);
        if (report == null) {
            return;
        }
        int newRow = rowIndex;
        // Any event source other than the up button is treated as a move down.
        if (e.getSource().equals(getMoveUp())) {
            newRow = rowIndex - 1;
        } else {
            newRow = rowIndex + 1;
        }
        // Keeps the move inside the populated rows, so row 0 cannot move up and the last report
        // cannot move down.
        if (newRow < 0 || newRow >= getPopulatedRowCount()) {
            return;
        }
        FreeFormReport swapReport = getReport(newRow);
        if (swapReport == null) {
            return;
        }
        // The two reports swap seqNo values. Removing the report and re-adding it at newRow moves
        // its neighbour into rowIndex. For example, moving row 2 up removes index 2 and inserts at
        // 1, so the old row 1 shifts to 2.
        report.setSeqNo(newRow);
        report.setSequenceChanged(true);
        swapReport.setSeqNo(rowIndex);
        swapReport.setSequenceChanged(true);
        dm.getReports().remove(rowIndex);
        dm.getReports().add(newRow, report);
        reportsComponent.setIsDirty(true);
        fireTableRowsUpdated(newRow, rowIndex);
        // Selection follows the moved report, which also re-evaluates which buttons are enabled.
        getBaseTable().setSelectedRow(newRow, 0);
        getBaseTable().requestFocusInWindow();

    }

    @Override
    public Object getObject(int objectId) {
        // Both ids resolve against the selected row. No selection or a padding row yields an empty
        // string.
        FreeFormReport report = getReport(getSelectedRow());
        if (report == null) {
            return ("");
        }
        if (objectId == 100) {
            return (report.getDataSourceFactory());
        }
        if (objectId == 200) {
            return (report.getUIManager());
        }
        return ("");
    }

    @Override
    public void registerChange(boolean state) {

    }

    @Override
    public void updateObject(int objectId, Object newObject) {
        FreeFormReport report = getReport(getSelectedRow());
        if (report == null) {
            return;
        }
        if (objectId == 100) {
            // The new value is stored via toString, and the checks below run whatever the id, so
            // an unknown id still marks the report changed.
            report.setDataSourceFactory(newObject.toString());
        }
        if (objectId == 200) {
            report.setUIManager(newObject.toString());
        }
        report.setChanged(true);
        reportsComponent.setIsDirty(true);
    }
}
