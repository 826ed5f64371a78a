/*
 * Supplies the cells of the designer's body grid. Column 0 shows row numbers, the middle columns
 * show formatted cells for the pivot level's rows, and an extra last column and last row are white
 * filler. The row count is the populated count plus one blank row, and the column count comes from
 * the base class. Real cells are delegated to the shared format factory, with the grid column
 * shifted left by one. Edits store trimmed text as the row title and then notify the wiring.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Color;

public class BodyTableModel extends ColumnsRowsAbstractTableModel {

    public BodyTableModel(Application application, ReportDesignWiredDataModel wiring) {
        super(application, wiring);
    }

    /**
     * The last-column test runs before the last-row test, so the bottom-right corner gets
     * suppressed borders. With 3 report columns, column 4 is filler.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        
        ReportCellFormatter v;
        
        // Blank in last column
        v = new ReportCellFormatter();
        if (columnIndex == getColumnCount() - 1) {
            FontAndColor fc = new FontAndColor();
            fc.setBackgroundColor(Color.white);
            v.setFontAndColor(fc);
            v.setSuppressBorders(true);
            return v;
        } 

        // Blank in last row
        if (rowIndex == getRowCount() - 1) {
            FontAndColor fc = new FontAndColor();
            fc.setBackgroundColor(Color.white);
            v.setFontAndColor(fc);
            v.setSuppressBorders(false);
            return v;
        } 

        int pivotLevelSeqNo = -1;
        ReportLevel pivotLevel = getReportDefinition().getPivotLevel();
        // With no pivot level, every non-filler cell is an empty formatter.
        if (pivotLevel == null)
            return v;
        pivotLevelSeqNo = pivotLevel.getSeqNo();
        
        // Column 0 returns a Pair of the 1-based row number and a page-break flag, so rowIndex 0
        // shows "1".
        switch(columnIndex) {
        case 0:
            if (rowIndex < 0 || rowIndex >= getPopulatedRowCount())
                return null;
            
            // Determine if there is a page break
            boolean pageBreak = false;
            if (pivotLevel != null) {
                // A page break is only looked up when the pivot level is not single-row; otherwise
                // the flag stays false.
                if (!pivotLevel.isSingleRow()) {
                    ReportRow reportRow = getFormatFactory().getReportRow(rowIndex);
                    pageBreak = reportRow == null? false : reportRow.isPageBreak();
                }
            }
            
            // Display row number
            Pair<String, Boolean> pair = new Pair<String, Boolean>(Integer.toString(rowIndex + 1), pageBreak);
            return pair;
        // Column Values
        default:
            // Grid column 1 maps to report column 0, and the pivot level's sequence number selects
            // the level being formatted.
            return getFormatFactory().formatCellForDesigner(columnIndex - 1, pivotLevelSeqNo, rowIndex);
        }
    }

    /**
     * This is 0 without a pivot level, 1 for a single-row level or one with no rows, and otherwise
     * the level's row count.
     */
    public int getPopulatedRowCount() {
        ReportLevel pivotLevel = getReportDefinition().getPivotLevel();
        if (pivotLevel == null)
            // No pivot level
            return 0;
        else if (pivotLevel.isSingleRow())
            return 1;
        else if (pivotLevel.getRows().isEmpty())
            // A default single row will be displayed if there are no rows
            return 1;
        else
            return pivotLevel.getRows().size();
    }

    /**
     * Adds the trailing blank row, so 5 pivot rows give 6 grid rows, and no pivot level gives just
     * the blank row.
     */
    public int getRowCount() {
        return getPopulatedRowCount() + 1;
    }

    public Object getRowObject(int row) {
        return null;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        
        switch(columnIndex) {

        // Edits in the row-number column are ignored.
        case 0:
            break;
        
        // Column Values
        default:
            ReportRow reportRow = getFormatFactory().getReportRow(rowIndex);
            // An index with no report row, such as the blank last row, changes nothing.
            if (reportRow == null)
                return;
            // Null becomes empty, and text is trimmed and then cut to 250 characters, so a
            // 300-character entry keeps its first 250.
            String stringValue = aValue == null ? "" : aValue.toString().trim();
            if (stringValue.length() > 250)
                stringValue = stringValue.substring(0, 250);
            reportRow.setRowTitle(stringValue);
            getWiring().updateObject(9999, "");
            // A cell update event is fired only when the stored title is empty.
            if (stringValue.length() == 0)
                fireTableCellUpdated(rowIndex, columnIndex);
            break;
        }
    }

    /**
     * Permission is checked first, so a user who cannot design the report can edit nothing.
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        
        // Check if this user can design a report or not
        if (!getWiring().getDataModel().canDesignReport(getWiring().getReport()))
            return false;
        // Row numbers are editable only on populated rows.
        if (colIndex == 0 && rowIndex < getPopulatedRowCount())
            return true;
        ReportColumn reportColumn = getFormatFactory().getReportColumn(colIndex - 1);
        ReportRow reportRow = getFormatFactory().getReportRow(rowIndex);
        
        // Column Values
        if (reportColumn == null || reportRow == null)
            return false;

        // Only columns of type 0 are editable
        if (reportColumn.getColumnType() != 0)
            return false;
        // Rows of type 4 are not editable
        if (reportRow.getRowType() == 4)
            return false;
        // All other rows are editable
        return true;
    }

    
}
