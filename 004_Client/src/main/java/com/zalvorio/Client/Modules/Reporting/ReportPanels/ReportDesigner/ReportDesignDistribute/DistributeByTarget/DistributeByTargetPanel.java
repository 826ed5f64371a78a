/*
 * Builds the report designer step where distribution targets are listed in an editable table above
 * a tree of report pages, so that choosing a target shows, and lets the user edit, which pages go
 * to it. setupPanel creates the target table model, the page tree table and a card stack that
 * switches between a "No pages to distribute" message and the split view. enter rebuilds the page
 * tree through DistributionTreeBuilder and picks the card from its result, while exit ends any
 * open table edit. Selection changes in the table model come back through rowObjectChanged, which
 * retitles the page area and hands the target to the tree table. setupPanel must run before enter,
 * refresh or rowObjectChanged, because they use the fields it creates.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByTarget;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionTreeBuilder;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPageSelection.ReportPageSelectionPanel;
import com.zalvorio.Client.UIComponents.Panel.MessageLabelPanel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

public class DistributeByTargetPanel extends ReportAbstractDesignSubComponentPanel
{
    private JPanel pagePanel;
    private DistributionTargetByTargetTableModel tableModel;
    private CardLayout stackController;
    private JPanel stack;
    private ReportPageSelectionPanel pageSelectionPanel;
    private DistributionByTargetTreeTable treeTable;

    public DistributeByTargetPanel(Application application, ReportDesignWiredDataModel wiring)
    {
        super(application, wiring);
    }

    public void setupPanel()
    {
        // Add the target table list
        tableModel = new DistributionTargetByTargetTableModel(getApplication(), getWiring(), this, 3700);
        BaseTable table = new BaseTable(tableModel);
        table.setRowHeight(20);
        table.setHeaderHeight(20);
        table.setColumnInputLimit(0, 40);
        table.setColumnInputLimit(1, 100);
        table.setColumnInputLimit(2, 250);
        // add the note header renderer
        table.getColumnModel().getColumn(3).setHeaderRenderer(new BaseIconHeaderRenderer(getApplication(), table, tableModel, getApplication().getImage(UIConstants.NOTE), getApplication().getLocalName("Distribution note")));
        addWiredComponent(tableModel, 3700);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
        JPanel targetPanel = new JPanel(new BorderLayout());
        targetPanel.add(assembly, BorderLayout.WEST);

        // add the page selection panel
        pageSelectionPanel = new ReportPageSelectionPanel(getApplication(), getReportPageSelection());
        // This panel is not placed in the layout; it only serves as input to
        // DistributionTreeBuilder.buildTree in enter.
        pageSelectionPanel.setRecordSelections(false);
        pageSelectionPanel.setSelectionListType(0);

        // create the distribution page list
        pagePanel = new JPanel(new BorderLayout());
        this.treeTable = new DistributionByTargetTreeTable(getApplication(), getWiring().getReport(), getWiring());
        pagePanel.add(new JScrollPane(treeTable), BorderLayout.WEST);

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, targetPanel, pagePanel);
        splitter.setResizeWeight(0.25);

        // CardLayout shows the first card added, so "none" is visible until enter chooses
        // otherwise.
        stack = new JPanel();
        add(stack, BorderLayout.CENTER);
        stackController = new CardLayout();
        stack.setLayout(stackController);
        MessageLabelPanel nonePanel = new MessageLabelPanel(getApplication());
        nonePanel.setMessageText("No pages to distribute");
        nonePanel.setBorderText(null);
        stack.add(nonePanel, "none");
        stack.add(splitter, "tree");

        // Sets the initial "Page" title and clears the tree table's target, which also disables
        // it.
        rowObjectChanged(null);
    }

    private ReportPageSelection getReportPageSelection()
    {
        return getWiring().getReport().getReportDefinition().getReportPage().getReportPageSelection();
    }

    public void setComponentStates()
    {
    }

    public void enter()
    {
        updateWiredComponents();
        // setup the distributable tree table
        boolean isBuilt = DistributionTreeBuilder.buildTree(pageSelectionPanel, getWiring().getDataModel(), treeTable);
        // When buildTree reports that no tree was built, the message card replaces the split view.
        stackController.show(stack, isBuilt ? "tree" : "none");
        refresh();
        setComponentStates();
    }

    public void exit()
    {
        tableModel.endEdit();
    }

    /**
     * fireTableDataChanged clears the JTable selection, so the selected row is captured first and
     * restored only if it still exists. For example, if row 2 was selected and the table now has 2
     * rows, the index is out of range and the page area falls back to no target.
     */
    public void refresh()
    {
        int r = tableModel.getBaseTable().getSelectedRow();
        tableModel.fireTableDataChanged();
        if(r >= 0 && r < tableModel.getBaseTable().getRowCount())
        {
            tableModel.getBaseTable().setRowSelectionInterval(r, r);
            rowObjectChanged(tableModel.getTarget(r));
        }
        else
            rowObjectChanged(null);
    }

    public void rowObjectChanged(ReportDistributionTarget target)
    {
        String title;
        // With no target the border reads the localized "Page", and otherwise it shows the
        // target's user.
        if(target == null)
            title = getApplication().getLocalName("Page");
        else
            title = target.getUser().toString();
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
        border.setTitleFont(Application.getStandardFont());
        border.setTitleColor(Color.blue);
        pagePanel.setBorder(border);

        // Passing null leaves the tree without a target, so its check-box column is disabled.
        treeTable.setDistributionTarget(target);
    }
}
