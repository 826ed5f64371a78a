/*
 * Keeps the extra settings a report table carries alongside its model: a sheet name, lists of
 * hidden row and column indexes, header lines paired with their fonts and colors, and a set of
 * variable-height columns. The constructor caps every column at its preferred width. Printing goes
 * through getStandardPrintable rather than the default JTable printable.
 */
package com.zalvorio.Client.Modules.UIShared.SimpleReport;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.print.Printable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class PrintableReportTable extends BaseTable {

  private String excelSheetName;
  private List<Integer> hiddenRows = new ArrayList<Integer>();
  private List<Integer> hiddenColumns = new ArrayList<Integer>();
  private int headerHeight = 20;
  private List<Pair<String, FontAndColor>> headers;
  private List<TableColumn> variableHeightColumns = new ArrayList<TableColumn>();

  public PrintableReportTable(Application application, BaseTableModel baseTableModel, String excelSheetName, List<Pair<String, FontAndColor>> headers) {
    super(baseTableModel);
    this.excelSheetName = excelSheetName;
    this.headers = headers;

    // Each column's width and maximum width are set to its preferred width, so a column cannot be
    // dragged wider than it starts out.
    for (int c = 0; c <= getColumnCount() - 1; c++) {
        TableColumn tc = getColumnModel().getColumn(c);
        tc.setWidth(tc.getPreferredWidth());
        tc.setMaxWidth(tc.getPreferredWidth());
    }
  }
  
  /**
   * Gives the model's fixed-column count only when the model is a ReportTableModel, and -1 for any
   * other model.
   */
  private int getNoFixedColumns() {
      if (getBaseTableModel() instanceof ReportTableModel) {
          return ((ReportTableModel)getBaseTableModel()).getNoFixedColumns();
      }
      return -1;
  }

  
  /**
   * Stores the height locally as well, so getHeaderHeight reports the last value set, or 20 if it
   * was never set.
   */
  @Override
  public void setHeaderHeight(int headerHeight) {
    this.headerHeight = headerHeight;
    super.setHeaderHeight(headerHeight);
  }

  public int getHeaderHeight() {
    return headerHeight;
  }

  @Override
  public Printable getPrintable(JTable.PrintMode printMode, MessageFormat headerFormat, MessageFormat footerFormat) {
    return getStandardPrintable(printMode, headerFormat, footerFormat);
  }

  public String getExcelSheetName() {
    return excelSheetName;
  }

  /**
   * Returns the list itself, so changes a caller makes to it show up in this table.
   */
  public List<Integer> getHiddenRows() {
    return hiddenRows;
  }

  /**
   * Replaces the list reference without copying it.
   */
  public void setHiddenRows(List<Integer> hiddenRows) {
    this.hiddenRows = hiddenRows;
  }

  public List<Integer> getHiddenColumns() {
    return hiddenColumns;
  }

  public void setHiddenColumns(List<Integer> hiddenColumns) {
    this.hiddenColumns = hiddenColumns;
  }

  public List<Pair<String, FontAndColor>> getHeaders() {
    return headers;
  }

  /**
   * Duplicates are skipped by the contains check, so each column appears at most once in the list.
   */
  public void addVariableHeightColumn(TableColumn tableColumn) {
    if (variableHeightColumns.contains(tableColumn)) {
      return;
    }
    variableHeightColumns.add(tableColumn);
  }

  public java.util.List<TableColumn> getVariableHeightColumns() {
    return variableHeightColumns;
  }

}
