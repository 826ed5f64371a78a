/*
 * Presents the process records held by ProcessMonitorDataModel as a ten-column table with Cancel
 * and Report buttons in columns 0 and 1. Cell values are built from each ProcessRecord, padding
 * the view to at least 30 rows. Clicks on the button cells come back through setValueAt, which
 * either asks the data model to cancel a process or opens a report dialog. Row deletion works on
 * the table's selected row range, not on a single row. Header sorts are copied into the data
 * model, so the poller's later reloads keep the same order.
 */
package com.zalvorio.Client.Modules.ProcessMonitor;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A table model class for Process Monitor records.
 */
public class ProcessMonitorTableModel extends BaseTableModel {
    private ProcessMonitorDataModel dm;
    /**
     * One shared Report editor, so the report dialog built in setValueAt can be bound to the same
     * button the table uses.
     */
    private ButtonEditor rbe = new ButtonEditor(false);

    public ProcessMonitorTableModel(Application application, ProcessMonitorDataModel dm) {
        super(application);
        this.dm = dm;
        // Matches the data model's defaults, start date descending, so the header indicator and
        // the data agree before any click.
        setSortedCol(6);
        setSortColOrder(1);
    }

    public void setBaseTable(BaseTable baseTable)
    {
        super.setBaseTable(baseTable);
        // Double clicks anywhere in the table are routed to showProcessReport.
        baseTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                ProcessMonitorTableModel.this.showProcessReport(e);
            }
        });
    }

    public TableCellRenderer getColumnRenderer(int col) {
        if (col == 0)  // 0=Cancel
        {
            ButtonRenderer br = new ButtonRenderer(getApplication());
            br.setAltRowColor(true);
            ImageIcon image = getApplication().getImage(UIConstants.CANCEL_SMALL); // Cancel
            // Icons are scaled to 80 so they fit the narrow 20-pixel button columns.
            image = getApplication().getImageManager().getScaledIcon(image, 80.0F);
            br.setIcon(image);
            return (br);
        }
        else if (col == 1)  // 1=Report
        {
            ButtonRenderer rbr = new ButtonRenderer(getApplication());
            rbr.setAltRowColor(true);
            ImageIcon image = getApplication().getImage(UIConstants.DRILL_DOWN); // Report
            image = getApplication().getImageManager().getScaledIcon(image, 80.0F);
            rbr.setIcon(image);
            return (rbr);
        }
        return (super.getColumnRenderer(col));
    }

    public TableCellEditor getColumnEditor(int col) {
        if (col == 0)  // 0=Cancel
        {
            ButtonEditor be = new ButtonEditor();
            ImageIcon image = getApplication().getImage(UIConstants.CANCEL_SMALL); // Cancel
            image = getApplication().getImageManager().getScaledIcon(image, 80.0F);
            be.setIcon(image);
            return (be);
        }
        else if (col == 1)  // 1=Report
        {
            ImageIcon image = getApplication().getImage(UIConstants.DRILL_DOWN); // Report
            image = getApplication().getImageManager().getScaledIcon(image, 80.0F);
            rbe.setIcon(image);
            return (rbe);
        }
        return (super.getColumnEditor(col));
    }

    public Object getRowObject(int row) {
        return (null);
    }

    public boolean canInsertRowBelow(int row) {
        return (false);
    }

    public boolean canInsertRowAbove(int row) {
        return (false);
    }

    /**
     * Allowed when some selected row holds a record; the selection end is clamped to the last
     * record, so rows 3 to 29 with 10 records become 3 to 9.
     */
    public boolean canDeleteRow(int row) {
        if (getPopulatedRowCount() <= 0)
        {
            return (false);
        }
        // Handle ranges of rows
        ListSelectionModel rowModel = getBaseTable().getSelectionModel();
        int selFirstRow = rowModel.getMinSelectionIndex();
        int selLastRow = rowModel.getMaxSelectionIndex();
        if (selLastRow >= getPopulatedRowCount())
        {
            selLastRow = getPopulatedRowCount() - 1;
        }

        if (selFirstRow < 0 || selLastRow < selFirstRow)
        {
            return false;
        }

        return (true);
    }

    public boolean isCellEditable(int row, int col) {
        // Only the two button columns can be edited; data columns are read-only.
        if (col > 1) {
            return (false);
        }
        // Disable empty rows
        if (row >= getPopulatedRowCount()) {
            return false;
        }
        // Disable cancel on non-active rows
        if (col == 0) {
            // A row whose record can no longer be canceled shows no active Cancel button;
            // setValueAt clears this flag after a cancel.
            ProcessRecord processRecord = dm.getProcessRecords().elementAt(row);
            if (processRecord.isCanCancel() == false) {
                return (false);
            }
        }
        // Disable report on rows without a report
        if (col == 1) {
            ProcessRecord processRecord = dm.getProcessRecords().elementAt(row);
            // A report is openable only if it exists and has at least one column.
            if (processRecord.isReport() == false ||
                    processRecord.getReport().getNoColumns() <= 0) {
                return (false);
            }
        }
        return (true);
    }

    public int getRowCount() {
        // Always pad the table with at least 30 rows
        if (dm.getProcessRecords().size() < 30) {
            return (30);
        }
        // Fill up all records
        return (dm.getProcessRecords().size());
    }

    public int getPopulatedRowCount() {
        return (dm.getProcessRecords().size());
    }

    public int getColumnCount() {
        return (10);
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return (" ");
            case 1:
                return (" ");
            case 2:
                return (getApplication().getLocalName("User"));
            case 3:
                return (getApplication().getLocalName("Process"));
            case 4:
                return (getApplication().getLocalName("Object"));
            case 5:
                return (getApplication().getLocalName("Status"));
            case 6:
                return (getApplication().getLocalName("Start Date"));
            case 7:
                return (getApplication().getLocalName("End Date"));
            case 8:
                return (getApplication().getLocalName("Duration"));
            case 9:
                return (getApplication().getLocalName("Message"));
        }
        return (" ");
    }

    public Class getColumnClass(int col) {
        return (super.getColumnClass(col));
    }

    public Object getValueAt(int row, int col) {
        // Padding rows past the last record have no ProcessRecord and render empty.
        if (row >= dm.getProcessRecords().size()) {
            return (null);
        }

        ProcessRecord processRecord = dm.getProcessRecords().elementAt(row);
        Locale locale = getApplication().getLocaleManager().getLocale();

        switch (col) {
            case 0:
                if (row >= getPopulatedRowCount()) {
                    return (null);
                }
                return ("Cancel");
            case 1:
                if (row >= getPopulatedRowCount()) {
                    return (null);
                }
                return ("Report");
            case 2:
                return (processRecord.getSession().getUser().toString());
            case 3:
                return (getApplication().getLocalName(processRecord.getMonitoredObject().getObjectType()));
            case 4:
                return (processRecord.getMonitoredObject().getObjectId());
            case 5:
                int status = processRecord.getStatus();
                // Status codes 1 to 6 map to localized labels; any other code shows a blank.
                switch (status) {
                    case 1:
                        return (getApplication().getLocalName("Started"));
                    case 2:
                        return (getApplication().getLocalName("Successful"));
                    case 3:
                        return (getApplication().getLocalName("Failed"));
                    case 4:
                        return (getApplication().getLocalName("Warning"));
                    case 5:
                        return (getApplication().getLocalName("Cancel Request"));
                    case 6:
                        return (getApplication().getLocalName("Canceled"));
                }
                return (getApplication().getLocalName(" "));
            case 6:
                if (processRecord.getStartDate() == null) {
                    return (null);
                }
                return (DateFormat.getDateTimeInstance(DateFormat.SHORT,
                        DateFormat.SHORT, locale).format(processRecord.getStartDate()));
            case 7:
                if (processRecord.getEndDate() == null) {
                    return (null);
                }
                return (DateFormat.getDateTimeInstance(DateFormat.SHORT,
                        DateFormat.SHORT, locale).format(processRecord.getEndDate()));
            case 8:
                return (CommonUtilities.calcDurationHHMMSS(processRecord.getStartDate(), processRecord.getEndDate()));
            case 9:
                return (getApplication().getLocalName(processRecord.getMessage()));
        }
        return (null);
    }

    public void insertRowBelow(int row) {
    }

    public void insertRowAbove(int row) {
    }

    public int getPreferredColumnWidth(int columnIndex) {
        int g = 0;
        // The Object column gets what is left, 140 pixels, plus 200 more when the application
        // frame is wider than 1000, giving 340.
        int extraWidths = 150 - 10;
        switch (columnIndex) {
            case 0:
                return (20);    // Cancel
            case 1:
                return (20);    // Report
            case 2:
                return (100);   // User
            case 3:
                return (60);    // Process
            case 4:
                g = 0;
                if (getApplication().getAppFrame().getSize().getWidth() > 1000) {
                    g = 200;
                }
                return (extraWidths + g);   // Object
            case 5:
                return (70);    // Status
            case 6:
                return (95);    // Start date
            case 7:
                return (95);    // End date
            case 8:
                return (50);    // Duration
            case 9:
                return (285);   // Message
        }
        return (20);
    }

    public void appendRow(int row) {
    }

    /**
     * The row argument is ignored; the whole selected range, clamped to the last record, is
     * deleted, and an empty selection gives -1 bounds that the data model skips.
     */
    public void deleteRow(int row, boolean warning) {
        // Handle ranges of rows
        ListSelectionModel rowModel = getBaseTable().getSelectionModel();
        int selFirstRow = rowModel.getMinSelectionIndex();
        int selLastRow = rowModel.getMaxSelectionIndex();
        if (selLastRow >= getPopulatedRowCount()) {
            selLastRow = getPopulatedRowCount() - 1;
        }

        dm.deleteProcessRecords(selFirstRow, selLastRow);

        fireTableDataChanged();
    }

    public void setValueAt(Object o, int row, int col) {
        if (row >= dm.getProcessRecords().size()) {
            return;
        }

        ProcessRecord processRecord = dm.getProcessRecords().elementAt(row);

        // Button editors deliver Boolean.TRUE when clicked; other values are ignored.
        if (o instanceof Boolean && ((Boolean) o).booleanValue() == true) {
            switch (col) {
                case 0: // Cancel
                    processRecord.updateMessage(5);
                    processRecord.setCanCancel(false);
                    // The row is repainted before the server call so the Cancel button disables at
                    // once.
                    fireTableRowsUpdated(row, row);
                    dm.cancelProcess(processRecord);
                    break;
                case 1: // Report
                    ProcessReportPanel rp = new ProcessReportPanel(getApplication(), processRecord.getReport());
                    // Wraps the report in a resizable dialog editor anchored to the clicked cell
                    // and opens it right away.
                    DialogCellEditor ce = new DialogCellEditor(getApplication(), rp);
                    ce.setResizeable(true);
                    ce.getTableCellEditorComponent(getBaseTable(), "", true, row, col);
                    ce.getEditorComponent().setButton(rbe.getButton());
                    ce.getEditorComponent().showDialog();
                    break;
            }
        }
    }

    //
    // Method to bring up the report.
    //
    public void showProcessReport(MouseEvent e) {
        // Only a left-button double click opens a report.
        if (e.getClickCount() != 2 || e.getButton() != e.BUTTON1) {
            return;
        }
        int row = getBaseTable().rowAtPoint(e.getPoint());
        int col = getBaseTable().columnAtPoint(e.getPoint());
        // Ignore clicks outside any row
        if (row < 0 || !isCellEditable(row, 1)) {
            return;
        }

        // Starts an edit on the Report cell, opens the dialog through setValueAt, then ends the
        // edit so the cell leaves edit mode.
        getBaseTable().editCellAt(row, 1);
        setValueAt(new Boolean(true), row, 1);
        getBaseTable().endEdit();
    }

    //
    // extended sorting methods.
    //
    public boolean isColumnSortable(int col) {
        return (true);
    }

    public void sortColumn(int col) {
        // The base class updates the sorted column and direction first; they are then copied into
        // the data model so polling reloads keep this order.
        super.sortColumn(col);
        if (!isColumnSortable(col)) {
            return;
        }
        dm.setSortCol(getSortedCol());
        dm.setSortColOrder(getSortColOrder());
        dm.sort(dm.getProcessRecords());
        fireTableDataChanged();
    }
}
