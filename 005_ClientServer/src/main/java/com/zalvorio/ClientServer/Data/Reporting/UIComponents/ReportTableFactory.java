package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTable;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTableModel;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

/**
 * Utility class to create the basic report tables and wrap them is scroll panels
 *  with row header where appropriate.
 */
public class ReportTableFactory {

  private MessageTranslator translator;
  private Report report;

  /**
   * Constructor for a report table factory.
   * @param translator message translator passed to the table models
   * @param report report to be displayed
   */
  public ReportTableFactory(MessageTranslator translator, Report report) {
    this.translator = translator;
    this.report = report;
  }

  /**
   * Creates a table wrapped in a scroll pane for displaying the report cells; creates a non-fixed and fixed columns portions if appropriate.
   * <br>The table is not added to parent component.
   * @param noFixedColumns number of leading columns to be moved to the row header
   * @return a pair - 1st: the table model, 2nd: scroll panel
   */
  public Pair<ReportViewCellsTableModel, JScrollPane>
      createCellsTable(int noFixedColumns) {
    ReportViewCellsTableModel tableModel = new ReportViewCellsTableModel(translator, report);
    CoreTable table = createTable(tableModel);
    table.setBorder(null);
    table.setBackground(Color.white);
    table.setFillsViewportHeight(true);
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setBorder(new EmptyBorder(0,0,0,0));
    scrollPane.getViewport().setBackground(Color.white);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Values of zero or less leave the table without a row header; the fixed table gets the same
    // border and background as the main one.
    if(noFixedColumns > 0) {
      CoreTable fixedTable = setFixedColumns(table, tableModel, scrollPane, noFixedColumns);
      // Null means no column could be moved, because the main table had only one visible column.
      if(fixedTable != null) {
        fixedTable.setBorder(null);
        fixedTable.setBackground(Color.white);
        fixedTable.setFillsViewportHeight(true);
      }
    }
    return new Pair<ReportViewCellsTableModel, JScrollPane>(tableModel, scrollPane);
  }

  /**
   * Creates a table for displaying column headers wrapped in a scroll pane; creates a non-fixed and fixed columns portions
   *  for the column headers if appropriate.
   * <br>The table is not added to parent component.
   *
   * @param noFixedColumns number of leading columns to be moved to the row header
   * @return a pair - 1st: the table model, 2nd: scroll panel
   */
  public Pair<ReportViewColumnHeaderTableModel, JScrollPane>
      createColumnHeaderTable(int noFixedColumns) {
    ReportViewColumnHeaderTableModel tableModel = new ReportViewColumnHeaderTableModel(translator, report);
    CoreTable table = createTable(tableModel);
    table.setBorder(null);
    table.setFillsViewportHeight(true);
    // The same height is applied to the main and the fixed table so both header parts line up.
    int h = report.getReportDefinition().getReportPage().getReportPageLayout().getColumnHeaderTotalHeight();
    table.setPreferredHeight(h);
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setBorder(new EmptyBorder(0,0,0,0));
    scrollPane.getViewport().setBackground(Color.white);
    // Scrollbars are never shown here; the header pane is expected to follow the scrolling of the
    // cells pane.
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    CoreTable fixedTable = null;
    if(noFixedColumns > 0) {
      fixedTable = setFixedColumns(table, tableModel, scrollPane, noFixedColumns);
      if(fixedTable != null) {
        fixedTable.setBorder(null);
        fixedTable.setFillsViewportHeight(true);
        fixedTable.setPreferredHeight(h);
      }
    }
    // Only the first three rows (indices 0 to 2) get explicit heights, and never more rows than
    // the layout provides.
    int[] heights = report.getReportDefinition().getReportPage().getReportPageLayout().getColumnHeaderHeights();
    for(int r=0; r <= 2 && r < heights.length; r++) {
      // A height of zero or less is raised to 1, since a row height below 1 is rejected by JTable.
      table.setRowHeight(r, Math.max(heights[r], 1));
      if(fixedTable != null)
        fixedTable.setRowHeight(r, Math.max(heights[r], 1));
    }
    return new Pair<ReportViewColumnHeaderTableModel, JScrollPane>(tableModel, scrollPane);
  }

  /**
   * Create actual table for report view.
   * @param tableModel model of the table
   * @return the table without zero-width columns
   */
  protected CoreTable createTable(CoreTableModel tableModel) {
    CoreTable table = new CoreTable(tableModel);
    // Report tables draw their own headers as table rows, so the built-in header is hidden.
    table.setHeaderHeight(0);
    table.setResizable(false, false);
    table.setIntercellSpacing(new Dimension(0, 0)); // to get rid of any internal margins
    table.setShowGrid(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    setGrids(table);
    // Columns are collected first and removed afterwards so the column model is not changed while
    // report columns are still being looked up by sequence number.
    Vector<TableColumn> removeColumns = new Vector<TableColumn>();
    for (ReportColumn reportColumn : report.getReportDefinition().getReportColumns()) {
      if(reportColumn.getColumnWidth() <= 0)
        removeColumns.add(table.getColumnModel().getColumn(reportColumn.getSeqNo()));
    }
    for (TableColumn tableColumn : removeColumns) {
      table.removeColumn(tableColumn);
    }

    // Without this, a structure change in the model would rebuild all columns and bring back the
    // removed zero-width ones.
    table.setAutoCreateColumnsFromModel(false);
    return table;
  }

  private void setGrids(CoreTable table) {
    boolean vert = report.getReportDefinition().getReportControl().isVerticalGrid();
    boolean horz = report.getReportDefinition().getReportControl().isHorizontalGrid();
    table.setShowVerticalLines(vert);
    table.setShowHorizontalLines(horz);
  }

  private CoreTable setFixedColumns(CoreTable table, CoreTableModel tableModel, JScrollPane scrollPane, int noFixedColumns) {
    if(noFixedColumns <= 0)
      return null;
    // A second table on the same model is built so both parts share rows and data; its own columns
    // are cleared below and replaced by the moved ones.
    CoreTable fixedTable = createTable(tableModel);

    while(fixedTable.getColumnCount() > 0)
      fixedTable.getColumnModel().removeColumn(fixedTable.getColumnModel().getColumn(0));
    // move the leading columns to the fixed table, keeping at least one column in the main table
    int colsTransferred = 0;
    // At least one column always stays in the main table; for example 5 requested with 3 visible
    // columns moves only 2.
    for(int i=0; i < noFixedColumns && table.getColumnCount() > 1; i++) {
      TableColumn column = table.getColumnModel().getColumn(0);
      table.getColumnModel().removeColumn(column);
      fixedTable.getColumnModel().addColumn(column);
      colsTransferred++;
    }
    if(colsTransferred == 0) {
      return null;
    }
    scrollPane.setRowHeaderView(fixedTable);
    // The row header viewport is sized to the fixed table, otherwise it would not size itself to
    // the moved columns.
    scrollPane.getRowHeader().setPreferredSize(fixedTable.getPreferredSize());
    scrollPane.getRowHeader().setBackground(Color.white);
    fixedTable.setRowSelectionAllowed(true);
    fixedTable.setColumnSelectionAllowed(false);
    // The fixed table cannot take focus, so keyboard navigation stays in the main table.
    fixedTable.setFocusable(false);
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(false);
    // Sharing one selection model keeps row selection the same in both parts; columns are not
    // selectable in either.
    fixedTable.setSelectionModel(table.getSelectionModel());
    return fixedTable;
  }

}
