/*
 * Tracks which report row and column lie under the mouse in a header table and a body table, each
 * split into a locked and a scrolling part, and notifies action listeners when that position
 * changes. mouseMoved maps the event source and point to a row and column index, with -1 meaning
 * none, then asks a ReportCellFormatFactory for the matching ReportRow and ReportColumn, which
 * listeners read through the getters. Motion events arrive only between addListenerToComponents
 * and removeListenerFromComponents, which callers must pair.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class FlyOverInfo extends MouseAdapter {
   
   private Application application;
   private Report report;
   private FixedColBaseTable headerTable;
   private FixedColBaseTable bodyTable;
   
   private ReportCellFormatFactory factory;
   
   /**
    * Last handled indices, starting at -1 for no cell.
    */
   private int lastRow=-1;
   private int lastCol=-1;

   private ReportColumn reportColumn;
   private ReportRow reportRow;
   
   private ActionListenerManager manager = new ActionListenerManager(this);
   
   public FlyOverInfo(Application application, Report report, FixedColBaseTable headerTable, FixedColBaseTable bodyTable) {
      this.application=application;
      this.report=report;
      this.headerTable=headerTable;
      this.bodyTable=bodyTable;
      factory = new ReportCellFormatFactory(application,report);
   }
   
   public void addActionListener(ActionListener list) {
      manager.addActionListener(list);
   }

   public void removeActionListener(ActionListener list) {
      manager.removeActionListener(list);
   }

   /**
    * Also registers on the column header of the header scroll table, which is a separate component
    * from the table it belongs to.
    */
   public void addListenerToComponents() {
      getBodyTable().addMouseMotionListener(this);
      getHeaderTable().addMouseMotionListener(this);
      
      getHeaderScrollTable().getTableHeader().addMouseMotionListener(this);
   }
   
   public void removeListenerFromComponents() {
      getBodyTable().removeMouseMotionListener(this);
      getHeaderTable().removeMouseMotionListener(this);
      
      getHeaderScrollTable().getTableHeader().removeMouseMotionListener(this);
   }
   
   
   
   
   public void mouseMoved(MouseEvent e) {
      
      int c=-1;
      int r=-1;
      
      // Header scroll table: only a column can be hit; x is reduced by the locked table's width
      // before hit-testing, e.g. locked width 80 and x 200 test at x 120.
      if (e.getSource().equals(getHeaderScrollTable())) {
         Point pt = new Point(e.getX()-getHeaderLockedTable().getWidth(),e.getY());
         r = -1;
         c = getHeaderTable().getScrollTable().columnAtPoint(pt);
      } else if (e.getSource().equals(getHeaderLockedTable())) {
         r=-1;
         c=-1;
      } else if (e.getSource().equals(getBodyScrollTable())) {
         Point pt = new Point(e.getX()-getBodyLockedTable().getWidth(),e.getY());
         r = getBodyScrollTable().rowAtPoint(pt);
         c = getBodyScrollTable().columnAtPoint(pt);
      } else if (e.getSource().equals(getBodyLockedTable())) {
         r=getBodyLockedTable().rowAtPoint(e.getPoint());
         c=-1;
      } else if (e.getSource().equals(getHeaderScrollTable().getTableHeader())) {
         r=-1;
         c=getHeaderTable().getScrollTable().columnAtPoint(e.getPoint());
      } 

      // Moving within the same cell fires nothing, so listeners run once per cell entered.
      if (c == lastCol && r == lastRow) {
         return;
      }
      lastCol=c;
      lastRow=r;
      // Both lookups run even for -1 indices; what comes back for -1 is up to the factory.
      reportRow = factory.getReportRow(r);
      reportColumn = factory.getReportColumn(c);
      
      manager.fireActionListeners();
   }
   
   
   /**
    * Resets the position to none and notifies listeners so displays blank; the reset also lets the
    * next move over any cell fire again.
    */
   public void mouseExited(MouseEvent e) {
      lastRow=-1;
      lastCol=-1;
      reportRow = null;
      reportColumn = null;
      manager.fireActionListeners();
   }
   
   
   public ReportColumn getReportColumn() {
      return reportColumn;
   }
   
   
   public ReportRow getReportRow() {
      return reportRow;
   }

   
   private FixedColBaseTable getHeaderTable() {
      return headerTable;
   }
   

   private FixedColBaseTable getBodyTable() {
      return bodyTable;
   }
   
   
   private JTable getHeaderScrollTable() {
      return headerTable.getScrollTable();
   }
   

   private JTable getHeaderLockedTable() {
      return headerTable.getLockedTable();
   }

   public JTable  getBodyScrollTable() {
      return bodyTable.getScrollTable();
   }
   

   private JTable getBodyLockedTable() {
      return bodyTable.getLockedTable();
   }

}
