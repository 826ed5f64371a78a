/*
 * Builds the visual report designer: a toolbar on top, then two nested vertical split panes that
 * stack a header band, the column and row tables, and a footer band. The body table's scroll pane
 * is the scroll master, and the header band, footer band and header table follow it. After the
 * visualizer has been added to a parent, adjustSplitterLocations places the dividers from the
 * report page layout's stored header and footer heights. Only then does it start listening, so
 * that later divider drags are written back into that layout and pushed out through the wiring.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.FlyOverButton;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.VisualizerColumnRowsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.HeaderFooter.VisualizerHeaderFooterPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.HeaderFooter.VisualizerSplitPaneUI;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerToolbarManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.ScrollingSynchronizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;

public class ReportVisualizer extends ReportAbstractDesignSubComponentPanel implements PropertyChangeListener {

   /**
    * The outer split, with the header box above and footerSplit below.
    */
   private JSplitPane headerSplit;
   /**
    * The inner split, with the body tables above and the footer box below.
    */
   private JSplitPane footerSplit;

   private VisualizerToolbarManager toolbarManager;

   // Encloses the two split panes
   private JPanel container;

   /**
    * Kept so that exit can close the dialog this button opens.
    */
   private FlyOverButton flyOverButton;

   public ReportVisualizer(Application application, ReportDesignWiredDataModel wiring) {
      super(application, wiring);
   }

   public void setupPanel() {
      setLayout(new BorderLayout());

      // Create the toolbar manager to automatically put a toolbar at the top of this panel.
      toolbarManager = new VisualizerToolbarManager(getApplication());

      // The header panel goes in its own scrollpane without scrollbars; its scrolling is driven by the body table.
      VisualizerHeaderFooterPanel headerPanel = new VisualizerHeaderFooterPanel(getApplication(), getWiring(), 0, toolbarManager);
      JScrollPane headerScrollPane = new JScrollPane(headerPanel);
      headerScrollPane.setBorder(null);
      headerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      headerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

      // This is a panel containing the header panel and a strip on the left side
      JPanel headerBox = new JPanel(new BorderLayout());
      headerBox.setBackground(Color.white);
      // The 22-pixel strip on the west side is also added to the footer box, so both bands are
      // indented the same way.
      headerBox.add(ComponentFactory.createRA(22, 0), BorderLayout.WEST);
      headerBox.add(headerScrollPane, BorderLayout.CENTER);

      // Create the panel with the header table and the body table in it.
      VisualizerColumnRowsPanel bodyPanel = new VisualizerColumnRowsPanel(getApplication(), getWiring(), toolbarManager);

      VisualizerHeaderFooterPanel footerPanel = new VisualizerHeaderFooterPanel(getApplication(), getWiring(), 1, toolbarManager);
      JScrollPane footerScrollPane = new JScrollPane(footerPanel);
      footerScrollPane.setBorder(null);
      footerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      footerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

      // This is a panel containing the footer panel and a strip on the left side
      JPanel footerBox = new JPanel(new BorderLayout());
      footerBox.setBackground(Color.white);
      footerBox.add(ComponentFactory.createRA(22, 0), BorderLayout.WEST);
      footerBox.add(footerScrollPane, BorderLayout.CENTER);

      // Use a synchronized scrolling to synch all of the tables in the scroll regions on the ones in the ColumnsRowsPanel
      ScrollingSynchronizer ss = new ScrollingSynchronizer(bodyPanel.getBodyTable().getScrollTable(),
            bodyPanel.getBodyTable().getScrollPane(),
            0);
      ss.add(headerPanel, headerScrollPane);
      ss.add(footerPanel, footerScrollPane);
      ss.add(bodyPanel.getHeaderTable().getScrollTable(), bodyPanel.getHeaderTable().getScrollPane(), false, 0);

      setupSplitters(headerBox, bodyPanel, footerBox);

      // The fly-over button is given the header and body tables, and it is put on the shared
      // toolbar before the toolbar is placed at NORTH.
      flyOverButton = new FlyOverButton(getApplication(), getReport(), bodyPanel.getHeaderTable(), bodyPanel.getBodyTable());
      toolbarManager.addExtraToolbarButton(flyOverButton, true);

      add(toolbarManager.getToolBar(), BorderLayout.NORTH);
   }

   private void setupSplitters(JComponent header, JComponent body, JComponent footer) {

      footerSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, body, footer);
      footerSplit.setUI(new VisualizerSplitPaneUI());
      // A resize weight of 1.0 gives any extra height to the body, so the footer band keeps its
      // size when the window grows.
      footerSplit.setResizeWeight(1.0);
      footerSplit.setDividerSize(2);

      headerSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, header, footerSplit);
      headerSplit.setUI(new VisualizerSplitPaneUI());
      // A resize weight of 0.0 gives any extra height to footerSplit, so the header band keeps its
      // size.
      headerSplit.setResizeWeight(0.0);
      headerSplit.setOneTouchExpandable(false);
      headerSplit.setDividerSize(2);

      container = new JPanel(new BorderLayout());
      container.add(headerSplit, BorderLayout.CENTER);
      add(container, BorderLayout.CENTER);
   }

  public void adjustSplitterLocations() {
    // The parent and then this panel are laid out first, so that container has a real height
    // before the dividers are computed from it.
    getParent().doLayout();
    doLayout();

    int totalHeight = container.getSize().height;
    int hh = getReport().getReportDefinition().getReportPage().getReportPageLayout().getHeaderHeight();
    // The header never takes more than half the height. For example, a total of 600 with a stored
    // header of 400 gives a divider at 300.
    if(hh > 0.50 * totalHeight) hh = totalHeight / 2;
    headerSplit.setDividerLocation(hh);

    // The divider of footerSplit is measured inside footerSplit, so the footer height is taken off
    // what is left below the header. For example, 600 - 100 - 80 gives 420.
    int bh = totalHeight - headerSplit.getDividerLocation() - getReport().getReportDefinition().getReportPage().getReportPageLayout().getFooterHeight();
    // Keep at least 50 pixels for the body.
    if(bh < 50) bh = 50;
    footerSplit.setDividerLocation(bh);

    // The listeners are added only after both dividers have been set, so these programmatic moves
    // do not write sizes back into the layout.
    headerSplit.addPropertyChangeListener(this);
    footerSplit.addPropertyChangeListener(this);
  }

   public void setComponentStates() {
   }

   public void exit() {
      flyOverButton.closeDialog();
   }

   public void propertyChange(PropertyChangeEvent evt) {
      // Only divider moves matter here; any other split-pane property change is ignored.
      if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) setHeaderFooterSizes();
   }

   private void setHeaderFooterSizes() {
      // If the report cannot be designed, divider moves stay visual only and are not saved into
      // the page layout.
      if (!getWiring().getDataModel().canDesignReport(getWiring().getReport())) return;

      int hs = headerSplit.getDividerLocation();
      // The footer height is whatever lies below the inner divider. For example, a footerSplit 500
      // high with its divider at 420 gives 80.
      int fs = footerSplit.getSize().height - footerSplit.getDividerLocation();
      getReport().getReportDefinition().getReportPage().getReportPageLayout().setHeaderHeight(hs);
      getReport().getReportDefinition().getReportPage().getReportPageLayout().setFooterHeight(fs);
      // Once the new heights are stored, the wiring is notified and its wired components are
      // refreshed.
      getWiring().updateObject(9999, "");
      getWiring().updateWiredComponents();
   }
}
