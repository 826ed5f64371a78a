/*
 * A panel that shows a template definition in a fixed-column table, with a locked row-number
 * column and a toolbar above it. The constructors build the table model and the design mediator
 * once. initialize() then rebuilds the table, restores row heights and column widths from the
 * definition, registers the mediator's resize listeners and recreates the column and row actions.
 * It runs again whenever a new definition is set. As a wired component the panel exchanges the
 * definition with the WiredDataModel under its id. Header clicks select whole columns or rows,
 * record the selection type on the mediator and refresh the action states.
 */
package com.zalvorio.Client.Modules.UIShared.Template.Designer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerToolbarManager;
import com.zalvorio.Client.Modules.UIShared.Template.TemplatePlaceholderWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class TemplateDesigner extends JPanel implements WiredComponent
{
    private Application application;
    private TemplateDefinition templateDefinition;
    private Module module;
    private int id;
    private WiredDataModel wiredDataModel;
    private TemplateDesignTableModel designTableModel;
    private FixedColBaseTable templateTable;
    private TemplateDesignMediator designMediator;
    private TemplateColumnRowActions templateActions;
    /**
     * Handed to TemplateColumnRowActions; getToolbarManager reads it back through those actions.
     */
    private VisualizerToolbarManager toolbarManager;

    public TemplateDesigner(Application application)
    {
        this(application, null);
    }

    public TemplateDesigner(Application application, Module module)
    {
        // With no id or wiring given, the designer starts from an empty definition, id -1 and a
        // placeholder wiring model.
        this(application, new TemplateDefinition(), module, -1, new TemplatePlaceholderWiredDataModel());
    }

    public TemplateDesigner(Application application, Module module, int id, WiredDataModel wiredDataModel)
    {
        this(application, new TemplateDefinition(), module, id, wiredDataModel);
    }

    public TemplateDesigner(Application application, TemplateDefinition templateDefinition, Module module, int id, WiredDataModel wiredDataModel)
    {
        super(new BorderLayout());

        this.application = application;
        this.templateDefinition = templateDefinition;
        this.module = module;
        this.id = id;
        this.wiredDataModel = wiredDataModel;

        // The model and the panel share the same definition, id and wiring; the mediator wraps
        // this model and outlives each rebuild done by initialize.
        designTableModel = new TemplateDesignTableModel(application, templateDefinition, id, wiredDataModel);

        designMediator = new TemplateDesignMediator(designTableModel, module);
        toolbarManager = new VisualizerToolbarManager(application);

        initialize();
    }

    public void initialize()
    {
        // Clearing first keeps repeated calls, such as the one from setTemplateDefinition, from
        // stacking a second toolbar and table in the panel.
        removeAll();

        // Create template definition table with a fixed row header column
        templateTable = new FixedColBaseTable(application, designTableModel, 1);

        // Set defaults
        JTable scrollTable = templateTable.getScrollTable();
        scrollTable.putClientProperty("SSHeaderFont", Application.getSmallFont());
        templateTable.setHeaderHeight(16);
        templateTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        templateTable.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // stop editing and clear selection when a click is released in the scroll pane
        templateTable.getScrollPane().getViewport().addMouseListener(new ScrollPaneMouseAdapter());

        templateTable.setResizable(true, false);
        templateTable.setIntercellSpacing(new Dimension(0, 0));
        templateTable.setShowGrid(false);
        templateTable.getScrollPane().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        templateTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        templateTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        templateTable.setEnterKeyDown(application.getPreferencesManager().isEnterMovesDown());
        templateTable.getScrollPane().getViewport().setBackground(Color.white);
        templateTable.getScrollTable().setFillsViewportHeight(false);

        // Column 0 is the row header and keeps its fixed width.
        templateTable.getColumnModel().getColumn(0).setResizable(false);

        // clicks on the column header and row header select whole columns and rows
        templateTable.getScrollTable().getTableHeader().addMouseListener(new ColumnSelectionMouseListener());
        templateTable.getLockedTable().addMouseListener(new RowSelectionMouseListener());

        // Restore row heights and add listener
        for (TemplateRow templateRow : getTemplateDefinition().getRows())
        {
            // Stored heights are applied by each row's own index rather than by its position in
            // the list.
            templateTable.setRowHeight(templateRow.getRowIndex(), templateRow.getRowHeight());
        }
        designMediator.addRowHeightListener(templateTable.getScrollTable());

        // Restore column widths and add listener
        for (TemplateColumn templateColumn : getTemplateDefinition().getColumns())
        {
            // The +1 skips the row header column, so template column 0 sits at table column 1.
            TableColumn tableColumn = templateTable.getColumnModel().getColumn(templateColumn.getColumnIndex() + 1);
            tableColumn.setWidth(templateColumn.getColumnWidth());
            designMediator.addColumnWidthListener(tableColumn);
        }

        // A fresh actions object is made on every rebuild and given to the shared cell editor,
        // which replaces the one set by any earlier rebuild.
        templateActions = new TemplateColumnRowActions(application, designMediator, toolbarManager);
        designTableModel.getTemplateCellEditor().setTemplateActions(templateActions);

        // When the model is disabled, resizing is turned off for the table and for every scrolling
        // column.
        if (!designTableModel.isEnabled())
        {
            templateTable.setResizable(false, false);
            for (int i = 0; i < templateTable.getScrollTable().getColumnModel().getColumnCount(); i ++)
            {
                templateTable.getScrollTable().getColumnModel().getColumn(i).setResizable(false);
            }
        }

        // Add toolbar above the table
        add(getToolbarManager().getToolBar(), BorderLayout.NORTH);
        add(templateTable, BorderLayout.CENTER);
    }

    public Application getApplication()
    {
        return application;
    }

    public void setTemplateDefinition(TemplateDefinition templateDefinition)
    {
        this.templateDefinition = templateDefinition;
        // The model gets the new definition before initialize so the rebuilt table reads it;
        // validate then lays out the new components.
        designTableModel.setTemplateDefinition(templateDefinition);
        initialize();
        validate();
    }

    public void addActionListener(ActionListener list)
    {
        // Listeners fire from the model's setDirty, once per accepted cell edit.
        designTableModel.getListenerManager().addActionListener(list);
    }

    public void removeActionListener(ActionListener list)
    {
        designTableModel.getListenerManager().removeActionListener(list);
    }

    private class ColumnSelectionMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            if (!SwingUtilities.isLeftMouseButton(e))
                return;
            Point pt = e.getPoint();
            // Header points are relative to the scrolling header, so x is shifted by the locked
            // table's width to measure across both tables; with a 20-pixel row header, a click at
            // x 5 becomes 25.
            pt.x += templateTable.getLockedTable().getWidth();

            int scol = templateTable.columnAtPoint(pt);
            // Column 0 (the row header), -1 (no column) and any index past the last column are
            // ignored.
            if (scol <= 0)
                return;
            if (scol >= templateTable.getColumnCount())
                return;

            int mincol = scol;
            int maxcol = mincol;

            int[] selectedColumns = templateTable.getSelectedColumns();

            // The first and last selected entries are taken as the bounds of the current
            // selection.
            int minSelectionIndex = selectedColumns.length > 0 ? selectedColumns[0] : -1;
            int maxSelectionIndex = selectedColumns.length > 0 ? selectedColumns[selectedColumns.length-1] : -1;

            // Shift or Ctrl/Cmd extends the selection rather than toggling it, and only when the
            // current selection came from a column header; with columns 2 to 3 selected, a
            // shift-click on 5 selects 2 to 5.
            if (e.isShiftDown() || CommonUtilitiesClient.isCtrlCmdDown(e))
            {
                if (minSelectionIndex >= 0 && maxSelectionIndex >= 0 && designMediator.isColumnHeaderSelected())
                {
                    if (minSelectionIndex < mincol)
                        mincol = minSelectionIndex;
                    if (maxSelectionIndex > maxcol)
                        maxcol = maxSelectionIndex;
                }
            }
            selectColumns(mincol, maxcol);
        }
    }

    public void selectColumns(int mincol, int maxcol)
    {
        // A column selection also selects every row, and type 2 marks it as a column selection for
        // the mediator.
        templateTable.setColumnSelectionInterval(mincol, maxcol);
        if (templateTable.getRowCount() > 0)
            templateTable.setRowSelectionInterval(0, templateTable.getRowCount()-1);
        designMediator.setTableSelectionType(2);

        templateActions.setActionStates();
    }

    private class RowSelectionMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            if (!SwingUtilities.isLeftMouseButton(e))
                return;
            Point pt = e.getPoint();

            int srow = templateTable.rowAtPoint(pt);
            // Clicks outside the populated rows are ignored.
            if (srow < 0 || srow >= templateTable.getBaseTableModel().getPopulatedRowCount())
                return;
            int minrow = srow;
            int maxrow = minrow;
            int minSelectionIndex = templateTable.getSelectionModel().getMinSelectionIndex();
            int maxSelectionIndex = templateTable.getSelectionModel().getMaxSelectionIndex();

            // Extending works as for columns: with rows 1 to 2 selected by row header, a
            // Ctrl-click on row 0 selects rows 0 to 2.
            if (e.isShiftDown() || CommonUtilitiesClient.isCtrlCmdDown(e))
            {
                if (minSelectionIndex >= 0 && maxSelectionIndex >= 0 && designMediator.isRowHeaderSelected())
                {
                    if (minSelectionIndex < minrow)
                        minrow = minSelectionIndex;
                    if (maxSelectionIndex > maxrow)
                        maxrow = maxSelectionIndex;
                }
            }

            selectRows(minrow, maxrow);
        }
    }

    public void selectRows(int minrow, int maxrow)
    {
        templateTable.setSelectedRows(minrow, maxrow, 0);
        // Type 1 marks a row selection for the mediator, and the action states are refreshed to
        // match it.
        designMediator.setTableSelectionType(1);

        templateActions.setActionStates();
    }


    private class ScrollPaneMouseAdapter extends MouseAdapter
    {
        public void mouseReleased(MouseEvent e)
        {
            // A release in the viewport outside the cells ends any edit in progress before
            // clearing the selection.
            designTableModel.endEdit();
            designTableModel.getFixedColBaseTable().clearSelection();
        }
    }

    public VisualizerToolbarManager getToolbarManager()
    {
        return templateActions.getToolbarManager();
    }

    public TemplateDefinition getTemplateDefinition()
    {
        return templateDefinition;
    }

    public void updateModelFromComponent()
    {
        // Pushes the definition held by the panel under this component's id.
        wiredDataModel.updateObject(getBaseComponentId(), getTemplateDefinition());
    }

    public void updateComponentFromModel()
    {
        Object o = wiredDataModel.getObject(getBaseComponentId());
        // A missing object or one of another type leaves the component unchanged; a definition
        // triggers a full rebuild.
        if (o instanceof TemplateDefinition)
        {
            setTemplateDefinition((TemplateDefinition)o);
        }
    }

    public JComponent getBaseComponent()
    {
        return templateTable;
    }

    public int getBaseComponentId()
    {
        return id;
    }

    public WiredDataModel getDataModel()
    {
        return wiredDataModel;
    }

    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
        // Only the flag is stored; initialize reads it, so the resize locks take effect on the
        // next rebuild.
        designTableModel.setEnabled(enable);
    }
}
