/*
 * Shows the version, class and year held under one id in a WiredDataModel as a two-column,
 * three-row table, and lets the user edit them. The table model does all the work: the panel
 * builds a BaseTable on it, places the table, and passes listener, wiring, data and editability
 * calls straight to the model. Whether the class list follows the chosen version or the version
 * list follows the chosen class is decided once, in the constructor.
 */
package com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class VersionClassYearPanel extends JPanel implements WiredComponent
{
   private VersionClassYearTableModel versionClassYearTableModel;

   /**
    * Uses the version-lead mode, so the class choices follow the selected version.
    */
   public VersionClassYearPanel(Application application, int id, WiredDataModel dataModel)
   {
      this(application, id, dataModel, true);
   }

   /**
    *
    * @param application
    * @param id
    * @param dataModel
    * @param versionLead if true then class outlines are filtered
    * based selected version, and vice versa if false.
    */
   public VersionClassYearPanel(Application application, int id, WiredDataModel dataModel, boolean versionLead)
   {
      super(new BorderLayout());

      // The model is built first because the BaseTable takes it as its data source, and the model
      // later reaches that table through getBaseTable.
      versionClassYearTableModel = new VersionClassYearTableModel(application, id, dataModel, versionLead);
      BaseTable table = new BaseTable(versionClassYearTableModel);

      // Hides the grid, leaves a 2-pixel gap between cells and sets 22-pixel rows, so each value
      // cell looks like its own combo box.
      table.setIntercellSpacing(new Dimension(2, 2));
      table.setShowGrid(false);
      table.setOpaque(false);
      table.setRowHeight(22);

      // In the WEST slot of a BorderLayout the table keeps its preferred width instead of being
      // stretched across the panel.
      add(table, BorderLayout.WEST);
   }

   public void addActionListener(ActionListener list)
   {
      versionClassYearTableModel.getListenerManager().addActionListener(list);
   }

   public void removeActionListener(ActionListener list)
   {
      versionClassYearTableModel.getListenerManager().removeActionListener(list);
   }

   public void setVersionClassYears(Vector<Version> versions, Vector<ClassOutline> classes, Vector<Year> years)
   {
      versionClassYearTableModel.setVersionClassYears(versions, classes, years);
   }

   public void updateModelFromComponent()
   {
      versionClassYearTableModel.updateModelFromComponent();
   }

   public void updateComponentFromModel()
   {
      versionClassYearTableModel.updateComponentFromModel();
   }

   public WiredDataModel getDataModel()
   {
      return versionClassYearTableModel.getDataModel();
   }

   public int getBaseComponentId()
   {
      return versionClassYearTableModel.getBaseComponentId();
   }

   public JComponent getBaseComponent()
   {
      return versionClassYearTableModel.getBaseComponent();
   }

   public VersionClassYearTableModel getVersionClassYearTableModel()
   {
      return versionClassYearTableModel;
   }

   /**
    * Enables or disables the table only; the model's isCellEditable checks the table's enabled
    * state, so a disabled table refuses every edit.
    */
   public void setEnabled(boolean state)
   {
      versionClassYearTableModel.getBaseTable().setEnabled(state);
   }

   /**
    * Each of these editability setters also makes the model fire a table data change, which
    * repaints the table.
    */
   public void setVersionsEditable(boolean state)
   {
      versionClassYearTableModel.setVersionEditable(state);
   }

   public void setClassesEditable(boolean state)
   {
      versionClassYearTableModel.setClassEditable(state);
   }

   public void setYearsEditable(boolean state)
   {
      versionClassYearTableModel.setYearEditable(state);
   }

}
