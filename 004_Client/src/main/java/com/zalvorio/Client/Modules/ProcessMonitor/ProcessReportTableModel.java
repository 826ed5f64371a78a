package com.zalvorio.Client.Modules.ProcessMonitor;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessReport;

/**
 * This is the data model backing the Process Report Panel.
 */
public class ProcessReportTableModel
    extends BaseTableModel
{
    // Instance Variables ******************************************************

    private ProcessReport report;

    // Constructors ************************************************************

    /**
     * Creates a read-only model over the given process report.
     */
    public ProcessReportTableModel(Application application, ProcessReport report)
    {
        super(application);
        this.report = report;
    }

    // Implementation of AbstractTableModel Methods ****************************

    /**
     * This method returns null; rows have no backing object.
     */
    public Object getRowObject(int rowIndex)
    {
        return null;
    }

    /**
     * This method returns false.
     */
    public boolean canInsertRowBelow(int rowIndex)
    {
        return false;
    }

    /**
     * This method returns false.
     */
    public boolean canInsertRowAbove(int rowIndex)
    {
        return false;
    }

    /**
     * This method returns false.
     */
    public boolean canDeleteRow(int rowIndex)
    {
        return false;
    }

    /**
     * This method returns false, indicating that cells are not editable.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    /**
     * This method returns the number of rows in the table. The value returned
     * is always at least 15.
     */
    public int getRowCount()
    {
        // Reports with fewer than 15 records are padded to 15 rows, so a 3-record report still
        // shows 15 rows with 12 blank ones. Rows past the data come back as null from getValueAt.
        if (getPopulatedRowCount()<15) return 15;
        else return getPopulatedRowCount();
    }

    /**
     * This is the real record count, without the 15-row padding that getRowCount adds.
     */
    public int getPopulatedRowCount()
    {
        return report.getRecords().size();
    }
    
    /**
     * This method gets the number of columns in the table.
     */
    public int getColumnCount()
    {
        return report.getNoColumns();
    }

    /**
     * This method returns the column header for the specified column index.
     */
    public String getColumnName(int columnIndex)
    {
        // Headers are fetched from the report on every call, so a change to the report is picked
        // up without rebuilding the model.
        String[] colHeader = report.getColumnHeaders();
        // A header array shorter than the column count gives null for the extra columns rather
        // than throwing.
        if (columnIndex >= colHeader.length) return null;
        else return colHeader[columnIndex];
    }

    /**
     * This method returns the class of column with the specified index.
     */
    public Class getColumnClass(int columnIndex)
    {
        return super.getColumnClass(columnIndex);
    }

    /**
     * This method gets the object value at the indicated cell.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Padding rows beyond the last record have no backing data, so they render as empty cells.
        if (rowIndex >= report.getRecords().size()) return null;
        String[] record = report.getRecords().elementAt(rowIndex);
        // Records may be shorter than the column count, and a missing trailing cell is shown as
        // blank.
        if (columnIndex >= record.length) return null;
        else return record[columnIndex];
    }


    /**
     * This method does nothing; rows cannot be inserted.
     */
    public void insertRowBelow(int rowIndex) { }

    /**
     * This method does nothing; rows cannot be inserted.
     */
    public void insertRowAbove(int rowIndex) { }

    /**
     * This method returns the preferred width for the specified column.
     */
    public int getPreferredColumnWidth(int columnIndex)
    {
        int[] colW = report.getColumnWidths();
        // A missing width array, or an index beyond it, gives 0, and a 0 here is not replaced by
        // the 220 default.
        if (colW==null) return 0;
        if (columnIndex >= colW.length) return 0;
        // Widths are only used when at least one of them is positive. If every width is zero or
        // negative, each column gets 220.
        boolean allz = true;
        for (int w : colW)
        {
            if (w>0)
            {
                allz=false;
                break;
            }
        }
        if (allz)
        {//no column has a width set: use a default.
            return 220;
        }
        return colW[columnIndex];
    }

    /**
     * This method does nothing; rows cannot be appended.
     */
    public void appendRow(int rowIndex) { }

    /**
     * This method does nothing; rows cannot be deleted.
     */
    public void deleteRow(int rowIndex, boolean isRollingback) { }

    /**
     * This method does nothing; cells are not editable.
     */
    public void setValueAt(Object inObj, int rowIndex, int columnIndex)
    {
    }

    /**
     * This method always returns false indicating that no columns are
     * sortable.
     */
    public boolean isColumnSortable(int columnIndex)
    {
        return false;
    }

    /**
     * This method delegates to the base class.
     */
    public void sortColumn(int columnIndex)
    {
        super.sortColumn(columnIndex);
    }

}
