/*
 * Builds the designer page that lists cell rules. A ReportCellsTableModel is wrapped in a
 * BaseTable and its assembly, with move up and down buttons added to the toolbar. The model is
 * registered as a wired component under its id. On enter, the wired components reload from the
 * model, which fills the table's cell list, and the first cell is selected.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCells;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class ReportDesignCellsPanel extends ReportAbstractDesignComponentPanel
{
    private ReportCellsTableModel reportCellsTableModel;

    public ReportDesignCellsPanel(Application application, ReportDesignWiredDataModel wiring)
    {
        super(application, wiring);
    }

    @Override
    protected void setupPanel()
    {
        // Initialize the cell table model.

        reportCellsTableModel = new ReportCellsTableModel(getApplication(), getWiring(), 3600);

        // Initialize the table (and set its height, header height and resize mode)

        BaseTable cellsTable = new BaseTable(reportCellsTableModel);
        cellsTable.setRowHeight(20);
        cellsTable.setHeaderHeight(20);
        // Columns keep their preferred widths instead of stretching to the panel.
        cellsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Initialize the table assembly.

        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), cellsTable);
        assembly.setMenuManager(getWiring().getDataModel().getModule().getMenuManager());


        // Add up and down buttons

        reportCellsTableModel.createUpDownButtons();
        JToolBar tb = assembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(reportCellsTableModel.getMoveUp());
        tb.add(reportCellsTableModel.getMoveDown());

        Box box = new Box(BoxLayout.X_AXIS);
        box.add(assembly);
        box.add(Box.createHorizontalGlue());
        // Caps the assembly at the width of its columns, whose preferred widths add up to 475,
        // plus the vertical scroll bar and the row indicator. The horizontal glue then takes any
        // extra width.
        int maxWidth = reportCellsTableModel.getTotalPreferredColumnWidth() + assembly.getScrollPane().getVerticalScrollBar().getPreferredSize().width
                        + assembly.getRowSelectionIndicator().getWidth();
        assembly.setMaximumSize(new Dimension(maxWidth, 2000));
        add(box, BorderLayout.CENTER);

        // Add as wired component

        addWiredComponent(reportCellsTableModel, reportCellsTableModel.getBaseComponentId());
    }

    @Override
    protected void setComponentStates() {}

    @Override
    protected void setComponentLists() {}

    @Override
    public int getIndex()
    {
        return(9);
    }

    @Override
    public void enter()
    {
        // Reloads the rows, columns and cell Vector from the wiring before the table is redrawn.
        updateWiredComponents();
        
        reportCellsTableModel.fireTableDataChanged();
        // getRowCount never falls below 30, so this always selects the first cell, even when the
        // list is empty.
        if (reportCellsTableModel.getRowCount() > 0) reportCellsTableModel.getBaseTable().setSelectedCell(0, 0);
        
        setComponentStates();
    }
    
    @Override
    public void exit()
    {
        
    }
}
