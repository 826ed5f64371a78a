/*
 * Builds the view-level editor: a table of levels on top and a three-tab details area below, in a
 * vertical split pane. The table model reports each selection back through rowObjectChanged, which
 * sets the level as the current level on the wiring's view definition (when one exists) and hands
 * it to the control, limits and row-details panels. setComponentStates enables the panel from the
 * wiring's editable flag, selects the first level if there is one, then cascades to the three
 * detail panels. setComponentLists only cascades. setupPanel assigns every field the other methods
 * dereference, so it has to run before any of them.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewLevelsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ViewLevelsPanel extends ViewAbstractPanel {
    private ViewLevelsTableModel viewLevelsTableModel;
    private ViewLevelControlPanel viewLevelControlPanel;
    private ViewLevelLimitsPanel viewLevelLimitsPanel;
    private ViewRowsPanel viewRowsPanel;

    public ViewLevelsPanel(Application app, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel)
    {
        super(app, wiring, dataModel);
    }

    @Override
    protected void setupPanel() {
        JPanel levelsPanel = new JPanel(new BorderLayout());

        viewLevelsTableModel = new ViewLevelsTableModel(getApplication(), getWiring(), this);
        BaseTable levelsTable = new BaseTable(viewLevelsTableModel);
        levelsTable.setRowHeight(20);
        levelsTable.setHeaderHeight(20);
        BaseTableAssembly levelsAssembly = new BaseTableAssembly(getApplication(), levelsTable);
        levelsPanel.add(levelsAssembly, BorderLayout.WEST);
        levelsAssembly.setMenuManager(getWiring().getViewsSubComponent().getModule().getMenuManager());

        // The up and down buttons are created through the base table's assembly, so this call
        // comes after the assembly has been built around the table.
        viewLevelsTableModel.createUpDownButtons();
        JToolBar tb = levelsAssembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(viewLevelsTableModel.getMoveUp());
        tb.add(viewLevelsTableModel.getMoveDown());
        // Cut, paste, insert and delete are removed because the table model refuses insert, delete
        // and append. Levels can only be reordered, using the two buttons added above.
        tb.remove(levelsAssembly.getCutButton());
        tb.remove(levelsAssembly.getPasteButton());
        tb.remove(levelsAssembly.getInsertAfterRowButton());
        tb.remove(levelsAssembly.getInsertBeforeRowButton());
        tb.remove(levelsAssembly.getDeleteRowButton());

        // Registers the table model under its component id (400) so the wiring can push the level
        // vector into it.
        addWiredComponent(viewLevelsTableModel, viewLevelsTableModel.getBaseComponentId());
        levelsTable.setPreferredHeight(100);

        viewLevelControlPanel = new ViewLevelControlPanel(getApplication(), getWiring(), getDataModel());
        viewLevelLimitsPanel = new ViewLevelLimitsPanel(getApplication(), getWiring(), getDataModel());
        viewRowsPanel = new ViewRowsPanel(getApplication(), getWiring(), getDataModel());

        JPanel levelsDetailsPanel = new JPanel(new BorderLayout());
        JTabbedPane levelsTabbedPane = new JTabbedPane(SwingConstants.TOP);
        // A tab switch refreshes only the row-details panel's states. The other two tabs are
        // refreshed only through setSubComponentStates.
        levelsTabbedPane.addChangeListener(new TabChangedListener());
        levelsTabbedPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        levelsTabbedPane.setFont(Application.getStandardFont());
        levelsTabbedPane.add(getApplication().getLocalName("Controls"), viewLevelControlPanel);
        levelsTabbedPane.add(getApplication().getLocalName("Limitations"), viewLevelLimitsPanel);
        levelsTabbedPane.add(getApplication().getLocalName("Row Details"), viewRowsPanel);
        // Icon indices 0, 1 and 2 follow the order in which the tabs are added above. If the tabs
        // are reordered, these indices must change too.
        levelsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.CLASS_CONTROLS));
        levelsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.ELEMENT_SMALL));
        levelsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DETAILS_SMALL));
        levelsDetailsPanel.add(levelsTabbedPane, BorderLayout.WEST);

        levelsPanel.setPreferredSize(new Dimension(450, 260));
        levelsDetailsPanel.setPreferredSize(new Dimension(450, 300));
        levelsDetailsPanel.setMinimumSize(new Dimension(450, 150));
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, levelsPanel, levelsDetailsPanel);
        // A weight of 0.5 gives extra height equally to the levels table and the details area.
        splitter.setResizeWeight(0.5);
        add(splitter, BorderLayout.CENTER);

        // Starts all three detail panels with no level selected. It has to come after the panels
        // are created, because rowObjectChanged calls each of them.
        rowObjectChanged(null);
    }

    public void rowObjectChanged(ViewLevel viewLevel) {
        // With no view definition, the current level is not recorded, but the detail panels are
        // still updated.
        if (getWiring().getViewDefinition() != null) getWiring().getViewDefinition().setCurrentViewLevel(viewLevel);
        viewLevelControlPanel.setViewLevel(viewLevel);
        viewLevelLimitsPanel.setViewLevel(viewLevel);
        viewRowsPanel.setViewLevel(viewLevel);
    }

    public void setComponentStates()
    {
        setEnabled(getWiring().isEditable());
        // Selects the first level only when at least one exists. With an empty list, the selection
        // is left as it is.
        if (viewLevelsTableModel.getPopulatedRowCount() > 0) viewLevelsTableModel.getBaseTable().setSelectedCell(0, 0);
        setSubComponentStates();
    }

    /**
     * Also called by the table model after a pivot edit or a move, so the detail panels reflect
     * the changed levels.
     */
    public void setSubComponentStates()
    {
        viewLevelControlPanel.setComponentStates();
        viewLevelLimitsPanel.setComponentStates();
        viewRowsPanel.setComponentStates();
    }

    public void setComponentLists()
    {
        viewLevelControlPanel.setComponentLists();
        viewLevelLimitsPanel.setComponentLists();
        viewRowsPanel.setComponentLists();
    }

    private class TabChangedListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            viewRowsPanel.setComponentStates();
        }
    }

}
