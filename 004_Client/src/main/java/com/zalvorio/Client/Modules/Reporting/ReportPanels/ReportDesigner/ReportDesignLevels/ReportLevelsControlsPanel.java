/*
 * Controls tab of the level details: five check boxes stacked in a scrollable one-column grid,
 * each registered under its own wiring id. setComponentStates reads the current level from the
 * report definition and disables the whole panel when the report cannot be designed or no level is
 * current; otherwise it enables the panel and disables boxes according to whether the level is a
 * pivot and whether it is a single row.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

@SuppressWarnings("serial")
public class ReportLevelsControlsPanel extends ReportAbstractDesignSubComponentPanel
{
   private JCheckBox reverseDisplayedSign;
   private JCheckBox displayZeros;
   private JCheckBox autoTotal;
   private JCheckBox autoExpand;
   private JCheckBox singleRow;

   // Constructor
   public ReportLevelsControlsPanel(Application application,
                                     ReportDesignWiredDataModel wiring)
   {
      super(application, wiring);
   }

   // Construct panel
   public void setupPanel()
   {
      JPanel panel = new JPanel(new SpringLayout());
      add(ComponentFactory.createTopLeftScrollPane(panel), BorderLayout.CENTER);
      panel.setBorder(ComponentFactory.createStandardTitledBorder("Controls"));
      
      reverseDisplayedSign = ComponentFactory.createFixedSizeCheckBox(220, STD_COMPONENT_HEIGHT, 
                                                                      getApplication().getLocalName("Reverse displayed sign"));
      panel.add(reverseDisplayedSign);

      displayZeros = ComponentFactory.createFixedSizeCheckBox(220, STD_COMPONENT_HEIGHT, 
                                                              getApplication().getLocalName("Display zero amounts"));
      panel.add(displayZeros);

      autoTotal = ComponentFactory.createFixedSizeCheckBox(220, STD_COMPONENT_HEIGHT, 
                                                                getApplication().getLocalName("Automatic totals"));
      panel.add(autoTotal);

      autoExpand = ComponentFactory.createFixedSizeCheckBox(220, STD_COMPONENT_HEIGHT, 
                                                            getApplication().getLocalName("Expand to this level on display"));
      panel.add(autoExpand);
      
      singleRow = ComponentFactory.createFixedSizeCheckBox(220, STD_COMPONENT_HEIGHT, 
                                                            getApplication().getLocalName("Single row"));
      panel.add(singleRow);

      // Five rows and one column, one per check box in the order added; a new box needs the row
      // count raised.
      SpringUtilities.makeCompactGrid(panel, 5, 1, 0, 0, 0, 0);
      
      // Each check box is registered under its own wiring id after the grid is laid out.
      addWiredComponent(reverseDisplayedSign, 3210);
      addWiredComponent(displayZeros,         3211);
      addWiredComponent(autoTotal,            3212);
      addWiredComponent(autoExpand,           3213);
      addWiredComponent(singleRow,            3214);
   }

   public void setComponentStates()
   {
      ReportLevel level = getWiring().getReport().getReportDefinition().getCurrentLevel();
      
      // The early return skips the per-box rules below, since with no level there is nothing to
      // test.
      if (!getDataModel().canDesignReport(getWiring().getReport()) || level == null)
      {
         this.setEnabled(false);
         return;
      }
      
      this.setEnabled(true);
      
      // A pivot level that is not a single row loses the sign and totals boxes; a non-pivot level
      // loses single row; a pivot level that is a single row matches neither branch, so no box is
      // disabled.
      if (level.isPivot() && !level.isSingleRow())
      {
         reverseDisplayedSign.        setEnabled(false);
         autoTotal.                   setEnabled(false);
      }
      else if (!level.isPivot())
         singleRow.setEnabled(false);
   }
}
