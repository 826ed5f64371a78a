/*
 * Table model for the report's column headers, with a fixed three rows. Each cell comes from the
 * format factory, which is given the column index and the header row index.
 */
package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

public class ReportViewColumnHeaderTableModel extends ReportViewAbstractTableModel {

    public ReportViewColumnHeaderTableModel(MessageTranslator aTranslator, Report report){
        super(aTranslator, report);
    }

    public int getPopulatedRowCount() {
        return 3;
    }

    public int getRowCount() {
        return 3;
    }

    /**
     * The factory takes the column first and the row second, the reverse of this method's order.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getFormatFactory().formatColumnHeaderCell(columnIndex, rowIndex);
    }

    public Object getRowObject(int rowNo) {
        return null;
    }
}
