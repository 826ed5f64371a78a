/*
 * Hosts the report designer's page switcher: a task pane on the west holds four groups of actions,
 * and a CardLayout stack in the centre holds one page per design panel, all sharing one
 * ReportDesignWiredDataModel. Each action calls designAction, which either hands the execute
 * action to the owning ReportDesignerPanel or flips the card and moves the enter/exit hooks from
 * the old page to the new one. enter and exit pass activation on to the pages and register this
 * panel as a data model listener, so the execute action's enabled state follows canExecuteReport.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner;

import com.l2fprod.common.swing.JTaskPane;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCells.ReportDesignCellsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignChart.ReportDesignChartPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns.ReportDesignColumnsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignControls.ReportDesignDependsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignControls.ReportDesignDetailsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignControls.ReportDesignSecurityPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.ReportDesignDistributePanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels.ReportDesignLevelsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage.ReportDesignHeaderFooterPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage.ReportDesignLayoutPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage.ReportDesignPrintingPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage.ReportDesignSelectionPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportDesignVisualizerPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPanel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class ReportDesignerDetailsPanel extends ReportPanel
                                        implements DataModelListener
{
    private CardLayout stackController;
    private JPanel stackPanel;
    private ReportDesignWiredDataModel wiring;
    /**
     * Construction order, not index order; pages are found by getIndex, so list position does not
     * matter to designAction.
     */
    private List<ReportAbstractDesignComponentPanel> panels = new Vector<ReportAbstractDesignComponentPanel>();
    /**
     * The page last entered by designAction, or null when the last action had no matching page;
     * only this page receives enter from enter().
     */
    private ReportAbstractDesignComponentPanel currentPanel;
    /**
     * The four groups built in createTaskPane, toggled together by setWaitCursorOnGroups.
     */
    private Vector<JXTaskPaneGroup> tpGroups = new Vector<JXTaskPaneGroup>();
    private ReportDesignerPanel designerPanel;
    /**
     * Kept so dataModelChanged can enable or disable the execute action after construction.
     */
    private ReportDesignerAction executeAction;
    
    public ReportDesignerDetailsPanel(Application application, Report report, ReportingDataModel dataModel, ReportDesignerPanel designerPanel)
    {
        super(application, report, dataModel);

        setLayout(new BorderLayout());
        this.designerPanel = designerPanel;
        init();
    }

    private void init()
    {
        // Built before the wiring exists; createTaskPane uses only the application, report and
        // data model.
        add(createTaskPane(), BorderLayout.WEST);
        
        // The same wiring instance goes to every page, so updateWiredComponents in enter() reaches
        // all of them at once.
        wiring = new ReportDesignWiredDataModel(getApplication(), getReport(), getDataModel());
        
        panels.add(new ReportDesignDetailsPanel(getApplication(), wiring));
        panels.add(new ReportDesignSecurityPanel(getApplication(), wiring));
        panels.add(new ReportDesignDependsPanel(getApplication(), wiring));
        panels.add(new ReportDesignSelectionPanel(getApplication(), wiring));
        panels.add(new ReportDesignLayoutPanel(getApplication(), wiring));
        panels.add(new ReportDesignPrintingPanel(getApplication(), wiring));
        panels.add(new ReportDesignChartPanel(getApplication(), wiring));
        panels.add(new ReportDesignHeaderFooterPanel(getApplication(), wiring));
        panels.add(new ReportDesignColumnsPanel(getApplication(), wiring));
        panels.add(new ReportDesignLevelsPanel(getApplication(), wiring));
        panels.add(new ReportDesignCellsPanel(getApplication(), wiring));
        panels.add(new ReportDesignDistributePanel(getApplication(), wiring));
        panels.add(new ReportDesignVisualizerPanel(getApplication(), wiring));
        
        stackPanel = new JPanel();
        add(stackPanel, BorderLayout.CENTER);
        stackController = new CardLayout();
        stackPanel.setLayout(stackController);

        for (ReportAbstractDesignComponentPanel panel : panels)
        {
            // Each card is named by the page's getId, its index as a string, which is the same
            // string designAction passes to show.
            stackPanel.add(panel, panel.getId());
        }
        
        // default
        designAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_DETAILS);
    }
    
    private JTaskPane createTaskPane()
    {
        JTaskPane taskPane = new JTaskPane();
        taskPane.setMinimumSize(new Dimension(150, 150));
        taskPane.setPreferredSize(new Dimension(150, 150));
        // A separate descriptor instance from the ones each page holds; it yields the same titles
        // and icons per index.
        ReportDesignPanelDescriptors descr = new ReportDesignPanelDescriptors(getApplication());
        
        JXTaskPaneGroup controls = new JXTaskPaneGroup();
        taskPane.add(controls);
        tpGroups.add(controls);
        controls.setTitle(getApplication().getLocalName("Controls"));
        controls.setIcon(getApplication().getImage(UIConstants.CLASS_CONTROLS));
        controls.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_DETAILS, descr));
        controls.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_SECURITY, descr));
        controls.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_DEPENDS, descr));
        
        JXTaskPaneGroup page = new JXTaskPaneGroup();
        taskPane.add(page);
        tpGroups.add(page);
        page.setTitle(getApplication().getLocalName("Pages"));
        page.setIcon(getApplication().getImage(UIConstants.PAGES));
        page.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_SELECTION, descr));
        page.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_LAYOUT, descr));
        page.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_PRINTING, descr));
        page.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_DISTRIBUTE, descr));
        
        JXTaskPaneGroup components = new JXTaskPaneGroup();
        taskPane.add(components);
        tpGroups.add(components);
        components.setTitle(getApplication().getLocalName("Components"));
        components.setIcon(getApplication().getImage(UIConstants.COMPONENT_EDIT));
        components.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_HEADERS, descr));
        components.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_ROWS, descr));
        components.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_COLUMNS, descr));
        components.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_CELLS, descr));
        components.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_CHART, descr));
        
        JXTaskPaneGroup report = new JXTaskPaneGroup();
        taskPane.add(report);
        tpGroups.add(report);
        report.setTitle(getApplication().getLocalName("Report"));
        report.setIcon(getApplication().getImage(UIConstants.REPORT_SMALL));
        report.add(new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_VISUALIZER, descr));
        // Starts disabled when the report cannot be executed; dataModelChanged updates it
        // afterwards while this panel is a registered listener.
        executeAction = new ReportDesignerAction(ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_EXECUTE, descr);
        if (!getDataModel().canExecuteReport(getReport()))
            executeAction.setEnabled(false);
        report.add(executeAction);

        return taskPane;
    }
    
    /**
     * Reports success without moving focus anywhere.
     */
    public boolean requestFocusInWindow()
    {
        return true;
    }
    
    /**
     * Every page gets exit, not just the current one; the listener is then removed so changes no
     * longer reach the execute action.
     */
    public void exit()
    {
        for (ReportAbstractDesignComponentPanel panel : panels)
            panel.exit();
        
        getDataModel().removeDataModelListener(this);
    }
    
    /**
     * Lists are refreshed on every page first, then wired components are updated, and only then is
     * the current page entered.
     */
    public void enter()
    {
        getDataModel().addDataModelListener(this);
        
        for (ReportAbstractDesignComponentPanel panel : panels)
            panel.setComponentLists();
        
        wiring.updateWiredComponents();
        
        if (currentPanel != null)
            currentPanel.enter();
    }
    
    @Override
    public void endEditing()
    {
    }
    
    @Override
    public void close()
    {
    }
    
    /**
     * Task-pane entry for one page index; its text and icon come from the descriptors, and a click
     * forwards the index to designAction.
     */
    private class ReportDesignerAction extends AbstractAction
    {
        private int index;
        
        public ReportDesignerAction(int index, ReportDesignPanelDescriptors descr)
        {
            super(descr.getDescription(index), descr.getImage(index));
            this.index = index;
        }
        
        public void actionPerformed(ActionEvent actionEvent)
        {
            designAction(index);
        }
    }
    
    /**
     * Linear search by getIndex; returns null when no page has that index.
     */
    private ReportAbstractDesignComponentPanel getPanel(int id)
    {
        for (ReportAbstractDesignComponentPanel panel : panels)
        {
            if (panel.getIndex() == id)
                return panel;
        }
        
        return null;
    }
    
    public void designAction(int action)
    {
        // Execute leaves the card, the current page and its hooks untouched; the owning designer
        // switches views, or returns at once if the report cannot be executed.
        if (action == ReportDesignPanelDescriptors.REPORT_DESIGN_ACTION_EXECUTE)
        {
            setWaitCursorOnGroups(true);
            designerPanel.switchToRunTimePanel();
            setWaitCursorOnGroups(false);
            return;
        }
        
        // The card switches before the old page's exit runs; for an index with no card, CardLayout
        // leaves the visible page unchanged.
        stackController.show(stackPanel, Integer.toString(action));
        
        // Exit runs even when the same action is chosen again, so reselecting a page calls exit
        // and then enter on it.
        if (currentPanel != null)
            currentPanel.exit();
        
        ReportAbstractDesignComponentPanel panel = getPanel(action);
        
        if (panel != null)
        {
            // The wait cursor is set on all groups only around the new page's enter.
            setWaitCursorOnGroups(true);
            panel.enter();
            setWaitCursorOnGroups(false);
        }
        
        // Set to null when no page matched, so a later enter() enters no page.
        currentPanel = panel;
    }
    
    public void setWaitCursorOnGroups(boolean state)
    {
        for (JXTaskPaneGroup tpGroup : tpGroups)
            tpGroup.setWaitCursor(state);
    }
    
    /**
     * Recomputes the execute action's enabled state on each data model change; returns early if
     * the action has not been built.
     */
    public void dataModelChanged(ActionEvent e)
    {
        if (executeAction == null)
            return;
        
        executeAction.setEnabled(getDataModel().canExecuteReport(getReport()));
    }
}
