/*
 * Arranges the definition's charts row by row, filling each row left to right. The number of
 * charts per row is the layout's charts-per-row value, clamped to the chart count and to at least
 * 1. Counts are read from the definition on each call.
 */
package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/*
 * Arranges charts in a table respecting the charts-per-row layout property
 */
public class ChartsDisplayTableModel extends AbstractTableModel {
    private ReportDefinition reportDefinition;

    public ChartsDisplayTableModel(ReportDefinition reportDefinition) {
        this.reportDefinition = reportDefinition;
    }

    @Override
    public int getRowCount() {
        if (getColumnCount() <= 0)
            return 0;

        // With 5 charts and 3 per row, this gives ceil(5/3) = 2 rows, and the second row has one
        // empty cell.
        return (int) Math.ceil((double) getReportCharts().size() / (double) getColumnCount());
    }

    @Override
    public int getColumnCount() {
        // noCharts per row might be 0 (or greater) than the number of charts...
        int cols = Math.min(reportDefinition.getReportPage().getReportPageLayout().getNoChartsPerRow(), reportDefinition.getReportCharts().size());
        // A per-row value of 0, or an empty chart list, gives one column; with no charts there are
        // then zero rows.
        if (cols <= 0)
            cols = 1;

        return cols;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The index is row-major: row 1, column 1 with 3 columns gives index 4.
        int index = rowIndex * getColumnCount() + columnIndex;
        if (index >= 0 && index < getReportCharts().size()) {
            return getReportCharts().get(index);
        } else {
            // Empty cell past the last chart
            return null;
        }
    }

    public List<ReportChart> getReportCharts() {
        return reportDefinition.getReportCharts();
    }
}
