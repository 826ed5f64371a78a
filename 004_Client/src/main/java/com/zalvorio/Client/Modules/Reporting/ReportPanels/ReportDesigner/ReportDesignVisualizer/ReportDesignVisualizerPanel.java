/*
 * Hosts a ReportVisualizer in the designer's component panel. Each time the panel is entered it
 * builds a new visualizer in place of any earlier one, and on exit it lets the current visualizer
 * close its open dialog.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;

import java.awt.BorderLayout;

public class ReportDesignVisualizerPanel extends ReportAbstractDesignComponentPanel {

   private ReportVisualizer visualizer = null;

   public ReportDesignVisualizerPanel(Application application, ReportDesignWiredDataModel wiring) {
      super(application, wiring);
   }

   protected void setupPanel() {
   }

   protected void exit() {
      if (visualizer != null) visualizer.exit();
   }

   protected void setComponentStates() {
   }

   protected void setComponentLists() {
   }

   protected void enter() {
      // Only one visualizer may sit in the CENTER slot, so the previous one is removed before a
      // fresh one is built from the current wiring.
      if (visualizer != null) remove(visualizer);
      visualizer = new ReportVisualizer(getApplication(), getWiring());
      add(visualizer, BorderLayout.CENTER);
      // This must follow add, because adjustSplitterLocations lays out its parent first and has
      // none until it is added here.
      visualizer.adjustSplitterLocations();
      // The component tree has changed while the panel may already be showing, so layout and
      // painting are requested again.
      revalidate();
      repaint();
   }

   protected int getIndex() {
      return 11;
   }

}
