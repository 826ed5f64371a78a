/*
 * Read-only table model base that exposes a report's column definitions as table columns and owns
 * one ReportCellFormatFactory built from the translator and report. Column count and preferred
 * widths are read from the report definition's column list on each call, names are blank, and
 * every column gets a new ReportCellRenderer with no editor. Writes and the row edit operations do
 * nothing, and setPrinting is forwarded to the single format factory.
 */
package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTableModel;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Abstract table model class for report view. The descendants represent the view parts
 * such as the cells or the column headers.
 */
public abstract class ReportViewAbstractTableModel extends CoreTableModel {
  private Report report;
  private ReportCellFormatFactory formatFactory;

  public ReportViewAbstractTableModel(MessageTranslator translator, Report report) {
    this.report = report;
    formatFactory = new ReportCellFormatFactory(translator, report);
  }

  public void setPrinting(boolean printing) {
    formatFactory.setPrinting(printing);
  }

  public Report getReport() {
    return report;
  }

  /**
   * Getter for the report definition.
   * @return report definition
   */
  protected ReportDefinition getReportDefinition() {
    return getReport().getReportDefinition();
  }

  public int getColumnCount() {
    return getReportDefinition().getReportColumns().size();
  }

  /**
   * columnIndex is an element index into the report column vector, so it must lie in
   * 0..getColumnCount()-1; zero or negative widths are returned unchanged, and ReportTableFactory
   * removes such columns from its tables.
   */
  public int getPreferredColumnWidth(int columnIndex) {
    return getReportDefinition().getReportColumns().elementAt(columnIndex).getColumnWidth();
  }

  public String getColumnName(int columnIndex) {
    return "";
  }

  @Override
  public TableCellRenderer getColumnRenderer(int col) {
    // A fresh renderer is built on each call, so no renderer instance is shared between columns.
    return new ReportCellRenderer();
  }

  @Override
  public TableCellEditor getColumnEditor(int col) {
    return null;
  }

  /**
   * Values are never stored, in line with isCellEditable always returning false.
   */
  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
  }

  public ReportCellFormatFactory getFormatFactory() {
    return formatFactory;
  }

  // some table change operations
  public boolean isCellEditable(int rowIndex, int colIndex){ return false;}

  /**
   * These row edit operations are accepted but leave the model unchanged.
   */
  public void insertRowBelow(int row){}

  public void insertRowAbove(int row){}

  public void appendRow(int row){}

  public void deleteRow(int row, boolean warning){}

}
