/*
 * Model for the source list: it shows every level the report definition reports as available, read
 * once in the constructor and read again each time fireTableDataChanged is called, as
 * ReportDesignLevelsPanel.enter does. Row selection changes are ignored here.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.util.Vector;

@SuppressWarnings("serial")
public class ReportLevelsAvailableTableModel extends ReportLevelsAbstractTableModel
{
   private Vector<ReportLevel> levels;
   
   // Constructor
   public ReportLevelsAvailableTableModel(Application application,
                                          Report report,
                                          ReportDesignLevelsPanel panel,
                                          ReportDesignWiredDataModel wiring)
   {
      super(application, report, panel, wiring);
      levels = report.getReportDefinition().getAllAvailableLevels();
   }
   
   // ------------------------------------------------------------------------
   // Utility methods
   // ------------------------------------------------------------------------
   
   public void fireTableDataChanged()
   {
      // The list is re-read before listeners are notified, so the table redraws from the new list
      // rather than the old one.
      levels = getReport().getReportDefinition().getAllAvailableLevels();
      super.fireTableDataChanged();
   }
   
   protected Vector<ReportLevel> getLevels()
   {
      return levels;
   }
   
   public void rowSelectionChanged(Object rowObject, int rowIndex) {}
   
}
