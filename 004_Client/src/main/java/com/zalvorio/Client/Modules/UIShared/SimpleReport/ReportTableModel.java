package com.zalvorio.Client.Modules.UIShared.SimpleReport;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTableModel;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Cell;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Column;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Sheet;

import java.util.Collections;
import java.util.TreeMap;

import javax.swing.table.TableCellRenderer;

/**
 * Read-only table model over a Sheet that can optionally leave out the sheet's hidden rows.
 */
public class ReportTableModel extends FixedColBaseTableModel {
    private Sheet sheet;
    private boolean removeHidden;
    private int[] tableRowIndices;
    private ReportTableCellRenderer cellRenderer;
    private TreeMap<Integer, Integer> changedTableWidths;

    public ReportTableModel(Application application, Sheet sheet, boolean removeHidden, TreeMap<Integer, Integer> changedTableWidths) {
        super(application);
        this.sheet = sheet;
        this.removeHidden = removeHidden;
        cellRenderer = new ReportTableCellRenderer(application, sheet);
        this.changedTableWidths = changedTableWidths;
        generateTableRowIndices();
    }

    /**
     * Maps table rows to sheet rows. For example, max row 4 with hidden rows [1,3] gives
     * [0,2,4,4,4]; only the first three entries are read.
     */
    private void generateTableRowIndices() {
    if (sheet == null) return;
        
    tableRowIndices = new int[sheet.getMaxRow() + 1];
    for (int i = 0; i < tableRowIndices.length; i++) {
      tableRowIndices[i] = i;
    }
    if (!removeHidden || sheet.getHiddenRows().isEmpty()) return;
      // Shift the remaining row indices down over each hidden row
      Collections.sort(sheet.getHiddenRows());
      for (int i = 0; i < sheet.getHiddenRows().size(); i++) {
        // After i earlier removals, each hidden row sits i places lower, and entries from there
        // are shifted down by one.
        for (int j = sheet.getHiddenRows().get(i) - i; j < sheet.getMaxRow() - i; j++) {
          tableRowIndices[j] = tableRowIndices[j + 1];
        }
      }
    }

    public int getNoFixedColumns() {
        return sheet.getFixedColumns();
    }

    /**
     * Left empty on purpose, so the model keeps no reference to its table.
     */
    @Override
    public void setBaseTable(BaseTable baseTable) {
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        return cellRenderer;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public int getColumnCount() {
        // Uses the smaller of the number of column objects and the valid-column count.
        return sheet == null ? 0 : sheet.getColumns().size() < sheet.getValidColumns() ? sheet.getColumns().size() : sheet.getValidColumns();
    }

    @Override
    public int getPreferredColumnWidth(int col) {
        if (sheet == null) return -1;
        // Widths changed by the user take precedence over the width stored in the sheet's column.
        if (changedTableWidths != null && changedTableWidths.containsKey(col)) {
            return changedTableWidths.get(col);
        }
        Column column = sheet.findColumn(col);
        if (column == null) {
            return -1;
        }
        return column.getColumnWidth();
    }

     public String getColumnName(int columnIndex) {
        if ((columnIndex < 0) || columnIndex >= getColumnCount())
            return null;
        // Row -1 of a column holds its header cell.
        Cell cell = sheet.getColumn(columnIndex).findCell(-1);
        if (cell == null) {
            return null;
        }
        return cell.toString();
    }

    public int getRowCount() {
        return getPopulatedRowCount();
    }

    @Override
    public int getPopulatedRowCount() {
        // Counts each hidden-row entry as one removed row, so the list must not contain
        // duplicates.
        return sheet == null ? 0 : removeHidden ? sheet.getMaxRow() + 1 - sheet.getHiddenRows().size() : sheet.getMaxRow() + 1;
    }


    public Object getValueAt(int row, int col) {
    // Rows past the populated count return null rather than reading outside tableRowIndices.
    if (sheet == null || row >= getPopulatedRowCount()) return null;

    Column column = sheet.findColumn(col);
    if (column == null) {
      return null;
    }
    return column.findCell(tableRowIndices[row]);
  }

    @Override
    public void setValueAt(Object aValue, int row, int col) {
        //Do nothing
    }

    @Override
    public Object getRowObject(int rowNo) {
        return null;
    }

    public boolean isRemoveHidden() {
        return removeHidden;
    }

    public void setRemoveHidden(boolean removeHidden) {
        this.removeHidden = removeHidden;
    }

}
