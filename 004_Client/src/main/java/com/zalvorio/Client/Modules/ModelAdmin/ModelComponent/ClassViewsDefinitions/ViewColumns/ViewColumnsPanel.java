/*
 * Shows a view definition's columns in an editable table with move-up and move-down buttons. Below
 * it, a tabbed detail area holds the format, controls and details panels for the selected column,
 * and all three share the table model built here. rowObjectChanged records the chosen column on
 * the current view definition, if one exists, and hands it to each detail panel. State refreshes
 * are passed on to those panels as well, including on every tab switch.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ViewColumnsPanel extends ViewAbstractPanel {
    private ViewColumnsTableModel viewColumnsTableModel;

    private ViewColumnFormatPanel viewColumnFormatPanel;
    private ViewColumnControlPanel viewColumnControlPanel;
    private ViewColumnDetailsPanel viewColumnDetailsPanel;

    public ViewColumnsPanel(Application application,
                            ViewDefinitionWiring wiring,
                            ModelAdminDataModel dataModel) {
        super(application, wiring, dataModel);
    }

    @Override
    protected void setupPanel() {
        JPanel columnsPanel = new JPanel(new BorderLayout());
        // The model receives this panel as well as the wiring. It is registered below as a wired
        // component under its own base id.
        viewColumnsTableModel = new ViewColumnsTableModel(getApplication(), getWiring(), this);
        BaseTable columnsTable = new BaseTable(viewColumnsTableModel);
        columnsTable.setColumnInputLimit(0, 40);
        columnsTable.setRowHeight(20);
        columnsTable.setHeaderHeight(40);

        BaseTableAssembly columnsAssembly = new BaseTableAssembly(getApplication(), columnsTable);
        columnsPanel.add(columnsAssembly, BorderLayout.WEST);

        // Define the menu manager
        columnsAssembly.setMenuManager(getWiring().getViewsSubComponent().getModule().getMenuManager());

        // Add up/down buttons
        viewColumnsTableModel.createUpDownButtons();
        JToolBar tb = columnsAssembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(viewColumnsTableModel.getMoveUp());
        tb.add(viewColumnsTableModel.getMoveDown());

        addWiredComponent(viewColumnsTableModel, viewColumnsTableModel.getBaseComponentId());
        columnsTable.setPreferredHeight(240);

        /* Detail Area */
        viewColumnFormatPanel = new ViewColumnFormatPanel(getApplication(), getWiring(), getDataModel(), viewColumnsTableModel);
        viewColumnControlPanel = new ViewColumnControlPanel(getApplication(), getWiring(), getDataModel(), viewColumnsTableModel);
        viewColumnDetailsPanel = new ViewColumnDetailsPanel(getApplication(), getWiring(), getDataModel(), viewColumnsTableModel);

        JPanel columnsDetailsPanel = new JPanel(new BorderLayout());
        JTabbedPane columnsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        columnsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        columnsTabbedPane.setFont(Application.getStandardFont());

        columnsTabbedPane.add(getApplication().getLocalName("Formats / Display"), viewColumnFormatPanel);
        columnsTabbedPane.add(getApplication().getLocalName("Controls"), viewColumnControlPanel);
        columnsTabbedPane.add(getApplication().getLocalName("Column Details"), viewColumnDetailsPanel);

        // Icon indexes 0, 1 and 2 follow the order in which the tabs were added.
        columnsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.FORMAT));
        columnsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.CLASS_CONTROLS));
        columnsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DETAILS_SMALL));

        columnsDetailsPanel.add(columnsTabbedPane, BorderLayout.WEST);
        columnsTabbedPane.addChangeListener(new TabChangeListener());

        /* Add to Panel */
        columnsPanel.setPreferredSize(new Dimension(450, 260));
        columnsDetailsPanel.setPreferredSize(new Dimension(450, 300));
        columnsDetailsPanel.setMinimumSize(new Dimension(450, 150));
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, columnsPanel, columnsDetailsPanel);
        // A resize weight of 0.25 gives the table a quarter of any extra height and the detail
        // area three quarters.
        splitter.setResizeWeight(0.25);
        add(splitter, BorderLayout.CENTER);
        // This runs last because it dereferences all three detail panels. Passing null clears the
        // current column, which for example makes the format panel disable itself.
        rowObjectChanged(null);
    }

    /**
     * Recomputes every detail panel's enabled state when the user switches tabs, not just the
     * panel that is now shown.
     */
    private class TabChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            setSubComponentStates();
        }
    }

    /**
     * Called with null when no column is selected. The view definition is skipped when the wiring
     * has none, but the detail panels are always updated.
     */
    public void rowObjectChanged(ViewColumn viewColumn) {
        if (getWiring().getViewDefinition()!= null) {
            getWiring().getViewDefinition().setCurrentViewColumn(viewColumn);
        }
        viewColumnFormatPanel.setViewColumn(viewColumn);
        viewColumnControlPanel.setViewColumn(viewColumn);
        viewColumnDetailsPanel.setViewColumn(viewColumn);
    }

    @Override
    public void setComponentStates() {
        setEnabled(getWiring().isEditable());
        // Each state refresh selects the first cell when the table has populated rows, so the
        // selection goes back to row 0. An empty table's selection is left untouched.
        if (viewColumnsTableModel.getPopulatedRowCount() > 0) {
            viewColumnsTableModel.getBaseTable().setSelectedCell(0, 0);
        }
        setSubComponentStates();
    }

    public void setSubComponentStates() {
        viewColumnFormatPanel.setComponentStates();
        viewColumnControlPanel.setComponentStates();
        viewColumnDetailsPanel.setComponentStates();
    }

    @Override
    public void setComponentLists() {
        // Forwards to the three detail panels; the column table itself gets no list setup here.
        viewColumnFormatPanel.setComponentLists();
        viewColumnControlPanel.setComponentLists();
        viewColumnDetailsPanel.setComponentLists();
    }
}
