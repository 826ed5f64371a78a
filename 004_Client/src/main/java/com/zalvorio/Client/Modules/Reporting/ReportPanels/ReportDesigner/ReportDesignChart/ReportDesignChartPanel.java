/*
 * Builds the chart page of the report designer: a single-column list of the report's charts on top
 * and, below it, tabs for the selected chart's details, its row and column data ranges, and a
 * preview. The chart table model is handed this panel, and rowObjectChanged stores the chosen
 * chart as the report definition's current chart, which the details panel, both range tables and
 * the preview then read. setupPanel creates every part and ends by clearing the selection. enter
 * refreshes all tables and the preview each time the page is shown.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignChart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReportDesignChartPanel extends ReportAbstractDesignComponentPanel {
    private ChartTableModel chartTableModel;
    private ChartDetailsPanel chartDetailsPanel;
    private ChartRowsTableModel chartRowsTableModel;
    private ChartColumnsTableModel chartColumnsTableModel;
    private WiredChartPanel wiredChartPanel;
    private JPanel detailsPanel;

    /**
     * Localised chart types, searched in rowObjectChanged to turn a chart's type into the title of
     * the details border.
     */
    private Vector<LocalId> chartTypes = CommonListsClient.getReportChartTypes(getApplication());

    public ReportDesignChartPanel(Application application, ReportDesignWiredDataModel wiring) {

        super(application, wiring);

    }

    /**
     * Builds the list, the tabs and the splitter. The range table models are created inside the
     * tab construction, and rowObjectChanged(null) at the end needs all of them plus the details
     * panel, the preview and detailsPanel, so that call has to stay last.
     */
    protected void setupPanel() {

        JPanel chartsPanel = new JPanel(new BorderLayout(2, 2));

        chartTableModel = new ChartTableModel(getApplication(), this, getWiring(), 3800);
        BaseTable chartTable = new BaseTable(chartTableModel);
        chartTable.setRowHeight(20);
        // A header height of 0 hides the header of the single-column chart list.
        chartTable.setHeaderHeight(0);
        chartTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), chartTable);
        assembly.setMenuManager(getWiring().getDataModel().getModule().getMenuManager());
        // The move buttons are created here, so this must come before getMoveUp and getMoveDown
        // are added to the toolbar.
        chartTableModel.createUpDownButtons();

        JToolBar tb = assembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(chartTableModel.getMoveUp());
        tb.add(chartTableModel.getMoveDown());
        // Only the chart list and the preview are registered as wired components, so
        // updateWiredComponents reaches just these two; the row and column range tables are
        // refreshed by explicit fireTableDataChanged calls instead.
        addWiredComponent(chartTableModel, chartTableModel.getBaseComponentId());
        chartTable.setPreferredHeight(200);
        chartsPanel.add(assembly, BorderLayout.WEST);

        wiredChartPanel = new WiredChartPanel(getWiring(), 3850);
        addWiredComponent(wiredChartPanel, wiredChartPanel.getBaseComponentId());

        // The details panel gets the chart table model as well as the wiring, so it works against
        // the same chart list.
        chartDetailsPanel = new ChartDetailsPanel(getApplication(), getWiring(), chartTableModel);
        detailsPanel = new JPanel(new BorderLayout());
        final JTabbedPane chartsTabbedPane = new JTabbedPane(SwingConstants.TOP);
        chartsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        chartsTabbedPane.setFont(Application.getStandardFont());
        chartsTabbedPane.add(getApplication().getLocalName("Chart Details"), chartDetailsPanel);
        chartsTabbedPane.add(getApplication().getLocalName("Data Range - Rows"), ComponentFactory.createTopPanel(createChartRowsTablePanel()));
        chartsTabbedPane.add(getApplication().getLocalName("Data Range - Columns"), ComponentFactory.createTopPanel(createChartColumnsTablePanel()));
        chartsTabbedPane.add(getApplication().getLocalName("Chart Preview"), wiredChartPanel);
        // Icon positions 0 to 3 follow the order the tabs were added above; inserting or moving a
        // tab shifts them.
        chartsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
        chartsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.CLASS_KEYS));
        chartsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.CLASS_COLUMNS));
        chartsTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.LINE_CHART));
        detailsPanel.add(chartsTabbedPane, BorderLayout.WEST);

        // refresh the preview whenever its tab is selected
        chartsTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Index 3 is the "Chart Preview" tab added last, so this check must change if the
                // tab order does.
                if (chartsTabbedPane.getSelectedIndex() == 3) {
                    wiredChartPanel.updateComponentFromModel();
                }
            }
        });

        chartsPanel.setPreferredSize(new Dimension(450, 200));
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, chartsPanel, detailsPanel);
        splitter.setDividerLocation(0.3);
        add(splitter, BorderLayout.CENTER);

        // Starts with no chart selected: the current chart is cleared, the ranges and preview show
        // nothing, and the border reads "Chart Details".
        rowObjectChanged(null);

    }

    /**
     * Builds the table of row data ranges with its move up/down buttons; the columns panel below
     * follows the same steps with its own model.
     */
    private JPanel createChartRowsTablePanel() {
        JPanel chartRowsPanel = new JPanel(new BorderLayout());
        chartRowsTableModel = new ChartRowsTableModel(getApplication(), this, getWiring(), 3810);
        BaseTable chartRowsTable = new BaseTable(chartRowsTableModel);
        chartRowsTable.setRowHeight(20);
        chartRowsTable.setHeaderHeight(40);
        chartRowsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), chartRowsTable);
        chartRowsTableModel.createUpDownButtons();

        JToolBar tb = assembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(chartRowsTableModel.getMoveUp());
        tb.add(chartRowsTableModel.getMoveDown());

        chartRowsTable.setPreferredHeight(200);
        chartRowsPanel.add(assembly, BorderLayout.WEST);
        return chartRowsPanel;
    }

    private JPanel createChartColumnsTablePanel() {
        JPanel chartColumnsPanel = new JPanel(new BorderLayout());
        chartColumnsTableModel = new ChartColumnsTableModel(getApplication(), this, getWiring(), 3810);
        BaseTable chartColumnsTable = new BaseTable(chartColumnsTableModel);
        chartColumnsTable.setRowHeight(20);
        chartColumnsTable.setHeaderHeight(40);
        chartColumnsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), chartColumnsTable);
        chartColumnsTableModel.createUpDownButtons();

        JToolBar tb = assembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(chartColumnsTableModel.getMoveUp());
        tb.add(chartColumnsTableModel.getMoveDown());

        chartColumnsTable.setPreferredHeight(200);
        chartColumnsPanel.add(assembly, BorderLayout.WEST);
        return chartColumnsPanel;
    }

    protected void setComponentStates() {
    }

    protected void setComponentLists() {
    }

    public int getIndex() {
        return 13;
    }

    /**
     * Runs each time this page is shown: wired components are reloaded and all three tables
     * re-read their data before a first row is picked.
     */
    public void enter() {
        updateWiredComponents();
        chartTableModel.fireTableDataChanged();
        chartRowsTableModel.fireTableDataChanged();
        chartColumnsTableModel.fireTableDataChanged();
        // Selecting cell (0, 0) only when the list has rows avoids selecting a row that does not
        // exist in an empty list.
        if (chartTableModel.getRowCount() > 0)
            chartTableModel.getBaseTable().setSelectedCell(0, 0);
        wiredChartPanel.updateComponentFromModel();
        setComponentStates();
    }

    public void exit() {
    }

    /**
     * Central handler for a change of selected chart, null meaning none. It publishes the chart as
     * the definition's current chart first, because the range tables and the preview read it from
     * there in the calls that follow.
     */
    public void rowObjectChanged(ReportChart reportChart) {
        getWiring().getReport().getReportDefinition().setCurrentChart(reportChart);
        chartDetailsPanel.setReportChart(reportChart);
        chartRowsTableModel.fireTableDataChanged();
        chartColumnsTableModel.fireTableDataChanged();
        wiredChartPanel.updateComponentFromModel();
        String title = "";
        if (reportChart == null) {
            title = getApplication().getLocalName("Chart Details");
        } else {
            // The lookup relies on LocalId equality, comparing a new LocalId for the chart's type
            // against the list; a type not in the list gives -1 and falls back to the "Chart
            // Details" title, as does a null chart.
            LocalId id = new LocalId(this.getApplication(), reportChart.getChartType(), " ");
            int i = chartTypes.indexOf(id);
            if (i >= 0) {
                title = chartTypes.get(i).toString();
            } else {
                title = getApplication().getLocalName("Chart Details");
            }
        }
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
        border.setTitleFont(Application.getStandardFont());
        border.setTitleColor(Color.blue);
        detailsPanel.setBorder(border);
    }
}
