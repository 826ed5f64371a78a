/*
 * Exposes one column of a report view's column header model as a single-column model, so a single
 * header table can be rendered once per column. Rows mirror the wrapped model, and getValueAt
 * reads whichever column setColumnIndex last selected. setColumnIndex must therefore be called
 * before each column's values are read.
 */
package com.zalvorio.ClientServer.Data.Reporting.Printing;

import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewColumnHeaderTableModel;

import javax.swing.table.DefaultTableModel;

public class PrintColumnHeaderTableModel extends DefaultTableModel {
    private ReportViewColumnHeaderTableModel headerTableModel;
    private int columnIndex = 0;

    public PrintColumnHeaderTableModel(ReportViewColumnHeaderTableModel headerTableModel) {
        this.headerTableModel = headerTableModel;
    }

    @Override
    public int getRowCount() {
        return headerTableModel == null ? 0 : headerTableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return 1;

    }

    @Override
    public Object getValueAt(int row, int col) {
        return headerTableModel.getValueAt(row, columnIndex);
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public ReportViewColumnHeaderTableModel getHeaderTableModel() {
        return headerTableModel;
    }
}
