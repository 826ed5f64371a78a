/*
 * Shows a report's column and row layout as two stacked fixed-column tables, a header table at the
 * top and a body table filling the rest, and writes user resizing back into the report definition.
 * initialize builds both tables through createTable, applies grid flags and row heights from the
 * report, then links the tables with a FixedRowTablesSynchronizer whose action events come back to
 * actionPerformed. Column widths are stored on the matching ReportColumn and row heights on the
 * page layout and pivot level, each followed by wiring updates and a final setDirty. Nothing is
 * written back unless the data model allows the report to be designed.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables.BodyTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables.FixedRowTablesSynchronizer;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables.HeaderTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerToolbarManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTableModel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;

public class VisualizerColumnRowsPanel extends JPanel implements ActionListener  {
   
   private Application application;
   /**
    * Supplies the report and carries change notices to the other wired components.
    */
   private ReportDesignWiredDataModel wiring;
   private FixedColBaseTable headerTable;
   private FixedColBaseTable bodyTable;
   private FixedRowTablesSynchronizer synchronizer;
   private VisualizerToolbarManager toolbarManager;
   
   
   public VisualizerColumnRowsPanel(Application application, ReportDesignWiredDataModel wiring, VisualizerToolbarManager toolbarManager) {
      super(new BorderLayout());
      this.application=application;
      this.wiring=wiring;
      this.toolbarManager=toolbarManager;
      initialize();
   }
     
   public void initialize() {
     
      HeaderTableModel headerModel = new HeaderTableModel(application,wiring);
      headerTable = createTable(headerModel);
      // The header table does not stretch to fill its viewport, so it stays at the height of its
      // own rows.
      headerTable.getScrollTable().setFillsViewportHeight(false);

      // First and last header columns cannot be resized; the first is not a report column, as the
      // offset in setColumnWidth shows.
      headerTable.getColumnModel().getColumn(0).setResizable(false);
      headerTable.getColumnModel().getColumn(headerTable.getColumnCount()-1).setResizable(false);
      add(getHeaderTable(), BorderLayout.NORTH);
      
      
      BodyTableModel bodyModel = new BodyTableModel(application,wiring);
      bodyTable = createTable(bodyModel);
      add(getBodyTable(), BorderLayout.CENTER);
      // The body has no column header of its own, since the header table above serves as one; its
      // scroll bars are switched back on after createTable disabled them.
      bodyTable.setHeaderHeight(0);
      bodyTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      bodyTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      bodyTable.getScrollPane().setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.lightGray));

      setGrids();
      setRowHeightsHeader();
      setRowHeightsBody();
     
      synchronizer = new FixedRowTablesSynchronizer(headerTable,bodyTable,this);
      getSynchronizer().addActionListener(this);
      
      // The actions object is only constructed here; this panel keeps no reference to it.
      new VisualizerColumnRowActions(application,wiring,headerModel,bodyModel,toolbarManager,synchronizer);
   }
   
   
   private void setGrids() {
      
      // Grid flags come from the report control but are applied to the header table only;
      // createTable turned grids off, so the body keeps none.
      boolean vert = getReport().getReportDefinition().getReportControl().isVerticalGrid();
      boolean horz = getReport().getReportDefinition().getReportControl().isHorizontalGrid();

      
      headerTable.setShowVerticalLines(vert);
      headerTable.setShowHorizontalLines(horz);
      
   }
   

   private void setRowHeightsBody() {
      
      // Without a pivot level there are no per-row heights, and the body keeps its default
      // heights.
      if (getReport().getReportDefinition().getPivotLevel() == null) {
         return;
      }
      
      int r=0;
      for (ReportRow reportRow : getReport().getReportDefinition().getPivotLevel().getRows()) {
         // Stops at the populated row count, so surplus report rows are ignored; heights of 0 or
         // less become 1, e.g. a stored 0 is shown 1 pixel tall.
         if (r >= bodyTable.getBaseTableModel().getPopulatedRowCount()) {
            break;
         }
         int height = reportRow.getRowHeight();
         bodyTable.setRowHeight(r, Math.max(height,1));
         r++;
      }
      
   }
   

   private void setRowHeightsHeader() {

      // Sizes at most the first three header rows, fewer if the layout supplies fewer heights,
      // e.g. a two-element array sizes rows 0 and 1.
      int[] heights = getReport().getReportDefinition().getReportPage().getReportPageLayout().getColumnHeaderHeights();

      for (int r=0; r<=2; r++) {
         if (r >= heights.length) {
            break;
         }
         headerTable.setRowHeight(r, Math.max(heights[r],1));
      }
      
   }
   

   private FixedColBaseTable createTable(FixedColBaseTableModel tableModel) {
      FixedColBaseTable table = new FixedColBaseTable(application,tableModel,1);
      
      // Shared setup for both tables: small header font, 16-pixel header, no scroll bars, no grid
      // or cell spacing, single-interval selection and a white viewport.
      table.getScrollTable().putClientProperty("SSHeaderFont", Application.getSmallFont());
      table.setHeaderHeight(16);
      table.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      table.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
     
      table.setResizable(true, false);
      
      table.setIntercellSpacing(new Dimension(0,0));
      table.setShowGrid(false);
     
      table.getScrollPane().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      // Auto-resize is off so columns keep their own widths, which setColumnWidth copies into the
      // report.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      table.setEnterKeyDown(application.getPreferencesManager().isEnterMovesDown());
      table.getScrollPane().getViewport().setBackground(Color.white);

      return table;
   }
   
   public void actionPerformed(ActionEvent e) {

      // When the report may not be designed, resize events are ignored and the report is left
      // unchanged.
      if (wiring.getDataModel().canDesignReport(wiring.getReport()) == false) {
         return;
      }


      if (e.getSource().equals(getSynchronizer())) {
         // For width changes the event ID carries the table column index.
         if (e.getActionCommand().equals("column-width-change")) {
            setColumnWidth(e.getID());
         } 
         if (e.getActionCommand().equals("row-height-change")) {
            setRowHeights();
         }
         return;
      }
   
   }
   
   
   private void setColumnWidth(int tableColNo) {
   
      // the first table column is not a report column
      int colNo = tableColNo-1;
      
      Vector<ReportColumn> columns = getReport().getReportDefinition().getReportColumns();
      
      // Table column 3 maps to report column index 2; table column 0 gives -1, and that or an
      // index past the last report column is dropped without change.
      if (colNo <0 || colNo >= columns.size()) {
         return;
      }
      ReportColumn reportColumn = columns.elementAt(colNo);
      
      // The width is read from the header table's column model at the same table index.
      TableColumn tableColumn = getHeaderTable().getColumnModel().getColumn(tableColNo);
      reportColumn.setColumnWidth(tableColumn.getWidth());
      
      wiring.updateWiredComponent(3432);
      setDirty();
   }
   
   
   private void setRowHeights() {
      // Copies the header table's current heights for all three header rows into the page layout.
      for (int r=0; r<=2; r++) {
         getReport().getReportDefinition().getReportPage().getReportPageLayout().setColumnHeaderHeights(r, headerTable.getRowHeight(r));
      }
      
      wiring.updateWiredComponents(2312,2314);
      
      ReportLevel pivot = getReport().getReportDefinition().getPivotLevel();
      for (int r=0; r< bodyTable.getBaseTableModel().getPopulatedRowCount() && pivot != null; r++) {
         int h = bodyTable.getRowHeight(r);
         // A single-row pivot or one without rows has one height, so each body row overwrites the
         // level height and the last populated row wins, e.g. heights 20, 25, 30 leave 30.
         if (pivot.isSingleRow() || pivot.getRows().isEmpty()) {
            pivot.setLevelHeight(h);
            wiring.updateWiredComponent(3243);
         } else {
            // Otherwise body row r is stored on pivot row r, with the same minimum of 1 used when
            // loading.
            ReportRow reportRow = pivot.getRows().elementAt(r);
            reportRow.setRowHeight(Math.max(h,1));
            wiring.updateWiredComponent(3316);
         }
      }
      
      setDirty();
   }
   
   
   /**
    * Marks the report changed through a fixed id on the wiring; both write-back paths end here.
    */
   private void setDirty() {
      wiring.updateObject(9999, "");
   }
   

   public FixedColBaseTable getHeaderTable() {
      return headerTable;
   }
   
   public FixedColBaseTable getBodyTable() {
      return bodyTable;
   }
   
   private Report getReport() {
      return wiring.getReport();
   }
   
   
   public FixedRowTablesSynchronizer getSynchronizer() {
      return synchronizer;
   }
   
}
