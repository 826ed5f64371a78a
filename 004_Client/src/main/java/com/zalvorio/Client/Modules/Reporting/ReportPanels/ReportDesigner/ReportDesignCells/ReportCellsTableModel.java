/*
 * Table model for the report designer's cell rules: each row is one ReportCell with row, column,
 * condition, value, action and format. updateComponentFromModel takes the cells Vector from the
 * wiring under this model's id and keeps that same reference. Appends, inserts, deletes and moves
 * therefore change the wiring's vector directly, and setDirty then passes the changed cell to
 * wiring.updateObject. The row and column combo editors are built once over the rows and columns
 * vectors. Those vectors are refilled in place on each update. The move up/down toolbar buttons
 * share the enabling rules of delete and insert.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCells;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ComboBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CurrencyCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.FontAndColorCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CurrencyCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportCell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ReportCellsTableModel extends BaseTableModel implements WiredComponent, ActionListener
{
    private Application application;
    private ReportDesignWiredDataModel  wiring;
    private int id;
    private Vector<ReportCell> cells;
    private Vector columns;
    private Vector rows;
    /**
     * The "<All>" entry, id 0, placed first in both combo lists; getValueAt returns it for any row
     * or column whose seqNo is -1.
     */
    private LocalId all;
    /**
     * Built once in the constructor over getRows(); it keeps working because
     * updateComponentFromModel refills that same Vector instead of replacing it.
     */
    private ComboBoxCellEditor rowsEditor;
    /**
     * Built once over getColumns(), refreshed the same way as rowsEditor.
     */
    private ComboBoxCellEditor colsEditor;
    private Vector<LocalId> actions;
    private Vector<LocalId> conditions;
    private JButton moveUp, moveDown;

    public ReportCellsTableModel(Application application, ReportDesignWiredDataModel wiring, int id)
    {
        super(application);

        cells = new Vector<ReportCell>();
        columns = new Vector();
        rows = new Vector();

        this.wiring = wiring;
        this.id = id;

        all = new LocalId(getApplication(), 0, "<All>");
        actions = CommonListsClient.getReportCellExceptionActionsList(getApplication());
        conditions = CommonListsClient.getReportCellExceptionConditionList(getApplication());
        rowsEditor = new ComboBoxCellEditor(getRows());
        rowsEditor.setForceEndEditWhenPopupCloses(true);
        // Editing starts on a double click, and the popup listener refreshes the toolbar whenever
        // the list closes.
        rowsEditor.setClickCountToStart(2);
        rowsEditor.addPopupMenuListener(new PopupListener());
        colsEditor = new ComboBoxCellEditor(getColumns());
        colsEditor.setForceEndEditWhenPopupCloses(true);
        colsEditor.setClickCountToStart(2);
        colsEditor.addPopupMenuListener(new PopupListener());
    }

    @Override
    public void updateModelFromComponent() {}

    @Override
    public void updateComponentFromModel()
    {
        // The vectors are cleared and refilled, not reassigned, because the two combo editors hold
        // references to them.
        getColumns().removeAllElements();
        getColumns().addElement(all);
        getColumns().addAll(getWiring().getReport().getReportDefinition().getReportColumns());
        colsEditor.getComboBox().updateForChangesToModel();

        getRows().removeAllElements();
        getRows().addElement(all);
        ReportLevel level = getWiring().getReport().getReportDefinition().getPivotLevel();
        // With no pivot level the row list offers only "<All>".
        if (level != null)
            getRows().addAll(level.getRows()); 
        rowsEditor.getComboBox().updateForChangesToModel();

        Object o = wiring.getObject(getBaseComponentId());
        // Anything other than a Vector under this id leaves an empty list. It returns without
        // firing a table change, so the view is refreshed by the caller, as
        // ReportDesignCellsPanel.enter does.
        if (o == null || !(o instanceof Vector))
        {
            // Make sure that we at least initialize the underlying vector
            cells = new Vector<ReportCell>();
            return;
        }

        // Unchecked cast: the elements are taken to be ReportCell. The model now shares this
        // Vector with the wiring.
        cells = (Vector<ReportCell>) o;
        fireTableDataChanged();
    }

    @Override
    public WiredDataModel getDataModel()
    {
        return(getWiring());
    }

    @Override
    public JComponent getBaseComponent()
    {
        return(getBaseTable());
    }

    @Override
    public int getBaseComponentId()
    {
        return(id);
    }

    @Override
    public int getColumnCount()
    {
        return(6);
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0 : return(getApplication().getLocalName("Row"));
            case 1 : return(getApplication().getLocalName("Column"));
            case 2 : return(getApplication().getLocalName("Condition"));
            case 3 : return(getApplication().getLocalName("Value"));
            case 4 : return(getApplication().getLocalName("Action"));
            case 5 : return(getApplication().getLocalName("Format"));
        }
        return("");
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0 : return(100);
            case 1 : return(80);
            case 2 : return(75);
            case 3 : return(70);
            case 4 : return(100);
            case 5 : return(50);
        }
        return(0);
    }

    @Override
    public int getRowCount()
    {
        // Keeps at least 30 rows and always two blank rows past the data: 5 cells give 7, raised
        // to 30; 40 cells give 42.
        int xrows = (getPopulatedRowCount() + 2);
        if (xrows < 30) return(30);

        return(xrows);
    }

    @Override
    public int getPopulatedRowCount()
    {
        return(getCells().size());
    }

    @Override
    public TableCellRenderer getColumnRenderer(int columnIndex)
    {
        switch(columnIndex)
        {
            case 3 :
                return(new CurrencyCellRenderer(getApplication(), 2, ""));
            case 5 :
                return(new ReportCellFormatCellRenderer(getApplication()));
        }

        return(null);
    }

    @Override
    public TableCellEditor getColumnEditor(int columnIndex)
    {
        ComboBoxCellEditor conditionsEditor;
        ComboBoxCellEditor actionsEditor;

        switch (columnIndex)
        {
            case 0:
                return(rowsEditor);
            case 1:
                return(colsEditor);
            case 2 :
                conditionsEditor = new ComboBoxCellEditor(conditions);
                conditionsEditor.setForceEndEditWhenPopupCloses(true);
                return(conditionsEditor);
            case 3 :
                return(new CurrencyCellEditor(getApplication(), 2));
            case 4 :
                actionsEditor = new ComboBoxCellEditor(actions);
                actionsEditor.setForceEndEditWhenPopupCloses(true);
                return(actionsEditor);
            case 5 :
                FontAndColorCellEditorPanel panel = new FontAndColorCellEditorPanel(getApplication());
                DialogCellEditor dce = new DialogCellEditor(getApplication(), panel);
                dce.setIsEditable(false);
                return(dce);
        }

        return(null);
    }

    private class PopupListener implements PopupMenuListener
    {
        @Override
        public void	popupMenuWillBecomeVisible(PopupMenuEvent e) { }

        @Override
        public void	popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            setToolbar();
        }

        @Override
        public void	popupMenuCanceled(PopupMenuEvent e)
        {
            setToolbar();
        }

        private void setToolbar()
        {
            int rowIndex = getBaseTable().getSelectedRow();

            getBaseTable().getAssembly().setToolBarState(rowIndex, 0);
            setUpDownButtons(rowIndex);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        ReportCell cell = getReportCell(rowIndex);
        if (cell == null) return(null);

        switch (columnIndex)
        {
            case 0 :
                // A seqNo of -1 marks the "<All>" row created by createCell or setValueAt.
                if (cell.getReportRow().getSeqNo() == -1) return(all);
                return(cell.getReportRow());
            case 1 :
                if (cell.getReportColumn().getSeqNo() == -1) return(all);
                return(cell.getReportColumn());
            case 2 :
                // Builds a probe with the stored id and an empty name and looks it up with
                // indexOf. When the list holds an equal entry, the list's own instance is shown;
                // otherwise the unnamed probe is shown.
                LocalId condition = new LocalId(getApplication(), cell.getCondition(), "");
                int c = conditions.indexOf(condition);
                if (c >= 0) condition = conditions.elementAt(c);
                return(condition);
            case 3 :
                return(cell.getValue());
            case 4 :
                LocalId action = new LocalId(getApplication(), cell.getAction(), "");
                int i = actions.indexOf(action);
                if (i >= 0) action = actions.elementAt(i);
                return(action);
            case 5 :
                // Action 4 shows its FontAndColor. Actions 5 to 7 pass the bare Integer code,
                // which ReportCellFormatCellRenderer draws as an icon. Other actions show nothing.
                if (cell.getAction() == 4) return(cell.getFontAndColor());
                if (cell.getAction() == 5 
                        || cell.getAction() == 6
                        || cell.getAction() == 7) 
                    return(cell.getAction());
                return(null);
        }

        return(null);
    }

    @Override
    public void setValueAt(Object o, int rowIndex, int columnIndex)
    {
        ReportCell cell = getReportCell(rowIndex);
        if (cell == null) return;
        
        // -1 represents /all/

        ReportLevel level = wiring.getReport().getReportDefinition().getPivotLevel();
        
        switch (columnIndex)
        {
            case 0 :
                // Any LocalId here is the "<All>" entry, stored as a new ReportRow on the pivot
                // level with position -1.
                if (o instanceof LocalId) cell.setReportRow(new ReportRow(level, -1));
                if (o instanceof ReportRow) cell.setReportRow((ReportRow) o);
                break;
            case 1 :
                // "<All>" becomes a fresh ReportColumn on the definition with seqNo -1, the form
                // that getValueAt maps back to "<All>".
                if (o instanceof LocalId) 
                {
                    ReportColumn rc = new ReportColumn(wiring.getReport().getReportDefinition());
                    rc.setSeqNo(-1);
                    cell.setReportColumn(rc);
                }
                if (o instanceof ReportColumn) cell.setReportColumn((ReportColumn) o);
                break;
            case 2 :
                if (o instanceof LocalId) cell.setCondition(((LocalId) o).getId());
                break;
            case 3 :
                // Any Number is kept as a double; values of other types are ignored, though the
                // row is still repainted and marked dirty.
                if (o instanceof Number) cell.setValue(((Number) o).doubleValue());
                break;
            case 4 :
                if (o instanceof LocalId) cell.setAction(((LocalId) o).getId());
                break;
            case 5 :
                if (o instanceof FontAndColor) cell.setFontAndColor((FontAndColor) o);
                break;
        }

        // Always runs, even when the value type matched no case, so the wiring sees the cell
        // again.
        fireTableRowsUpdated(rowIndex, rowIndex);
        setDirty(cell);
    }

    protected void setDirty(ReportCell reportCell)
    {
        // Hands the changed or removed cell to the wiring under this model's id.
        wiring.updateObject(getBaseComponentId(), reportCell);
    }

    /**
     * Cells can only be modified if the report may be designed and the pivot level is defined and has more than one row.
     */
    protected boolean isEditable()
    {
        return(getWiring().getDataModel().canDesignReport(getWiring().getReport()) 
                && getWiring().getReport().getReportDefinition().getPivotLevel() != null
                && !getWiring().getReport().getReportDefinition().getPivotLevel().isSingleRow());
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (!isEditable()) return(false);
        
        ReportCell cell = getReportCell(rowIndex);

        if (cell != null)
        {
            // The Format column is editable only when the action is 4, the case where getValueAt
            // returns a FontAndColor; the Value column is locked while the condition is 0.
            if (cell.getAction() != 4 && columnIndex == 5) return(false);
            if (cell.getCondition() == 0 && columnIndex == 3) return(false);
        }

        // Every column of an existing cell is editable. On the first blank row, only columns 0 to
        // 2 are, matching shouldAppend. With 3 cells, rows 0 to 2 are fully editable and row 3
        // only in columns 0 to 2.
        if (rowIndex <= getPopulatedRowCount() - 1 && columnIndex >= 0) return(true);
        if (rowIndex == getPopulatedRowCount() && columnIndex <= 2) return(true);

        return(super.isCellEditable(rowIndex, columnIndex));
    }

    @Override
    public boolean shouldAppend(int row, int col)
    {
        if (!isEditable()) return(false);
        
        // Editing the first blank row in columns 0 to 2 creates a new cell through appendRow.
        if (col <= 2 && row == getPopulatedRowCount()) return(true);
        return(super.shouldAppend(row, col));
    }

    /**
     * The row argument is not used; the new cell always goes at the end of the list.
     */
    public void appendRow(int row)
    {
        ReportCell cell = createCell();

        getCells().addElement(cell);
        resequence();
        fireTableDataChanged();
        setDirty(cell);
    }
    
    /**
     * New cells start with "<All>" for both row and column, each marked by seqNo -1. The row is
     * tied to the current pivot level, which isEditable requires to be non-null before any edit.
     */
    protected ReportCell createCell()
    {
        ReportColumn rc = new ReportColumn(wiring.getReport().getReportDefinition());
        rc.setSeqNo(-1);
        ReportLevel level = wiring.getReport().getReportDefinition().getPivotLevel();
        ReportRow rr = new ReportRow(level, -1);
        
        return(new ReportCell(rr, rc, 0));
    }
    
    /**
     * Sets each cell's seqNo to its list position, so seqNo matches the order shown after every
     * insert, delete or move.
     */
    protected void resequence()
    {
        int i = 0;
        Iterator iter = getCells().iterator();
        while(iter.hasNext())
        {
            ReportCell cell = (ReportCell) iter.next();
            cell.setSeqNo(i);
            i++;
        }
    }
    protected ReportCell getReportCell(int rowIndex)
    {
        // Blank rows past the data, and negative indexes, give null; callers treat that as
        // "nothing to do".
        if (rowIndex < 0 || rowIndex >= getPopulatedRowCount()) return(null);
        return(getCells().elementAt(rowIndex));
    }


    @Override
    public Object getRowObject(int rowIndex)
    {
        return(getReportCell(rowIndex));
    }

    @Override
    public boolean canInsertRowBelow(int row)
    {
        if (!isEditable()) return(false);
        
        return(super.canInsertRowBelow(row));
    }

    @Override
    public boolean canInsertRowAbove(int row)
    {
        if (!isEditable()) return(false);
        
        return(super.canInsertRowAbove(row));
    }


    @Override
    public boolean canDeleteRow(int row)
    {
        if (!isEditable()) return(false);
        
        return(super.canDeleteRow(row));
    }

    public void insertRowAbove(int row)
    {
        ReportCell cell = createCell();

        // Vector.insertElementAt accepts an index up to the size, so row == size appends; a larger
        // index throws.
        getCells().insertElementAt(cell, row);
        resequence();
        fireTableDataChanged();
        setDirty(cell);
    }

    public void insertRowBelow(int row)
    {
        // Inserting below row r is inserting above r + 1, so below the last cell it appends.
        insertRowAbove(row + 1);
    }

    @Override
    public void deleteRow(int row, boolean warning)
    {
        ReportCell cell = getReportCell(row);
        if (cell == null) return;

        getCells().removeElement(cell);
        resequence();
        // The removed cell is passed to the wiring after it has left the list.
        setDirty(cell);
        fireTableDataChanged();
    }

    @Override
    public void checkRow(int row)
    {
        
    }

    @Override
    public boolean isColumnSortable(int col)
    {
        return(false);
    }

    public void createUpDownButtons()
    {
        // Uses the table's assembly, so it must be called after the BaseTableAssembly is built
        // around the table.
        moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Element Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Element Down");
        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        
        // Buttons start disabled until a row is selected.
        setUpDownButtons(-1);
    }

    public void setUpDownButtons(int row)
    {
        // Before createUpDownButtons runs, the buttons are null and this is a no-op.
        if (getMoveUp() == null || getMoveDown() == null) return;
        
        boolean up = false, down = false;
        
        // Both buttons are disabled with no selection, with the table disabled or read-only, or
        // while a cell edit, append or insert is in progress.
        if (row < 0 || getBaseTable() == null || !getBaseTable().isEnabled() || !isEditable() || getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting())
        {
            getMoveUp().setEnabled(up);
            getMoveDown().setEnabled(down);
            return;
        }
        
        // Enable the buttons ... move up/down has the same rules as inserting above/below ...
        
        if (canDeleteRow(row) && canInsertRowBelow(row)) down = true;
        if (canDeleteRow(row) && canInsertRowAbove(row) && row > 0) up = true;

        getMoveUp().setEnabled(up);
        getMoveDown().setEnabled(down);
    }

    public JButton getMoveUp()
    {
        return(moveUp);
    }

    public JButton getMoveDown()
    {
        return(moveDown);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // The same listener serves both buttons, so the event source picks the direction.
        if (actionEvent.getSource().equals(getMoveUp())) reorder(true);
        else if (actionEvent.getSource().equals(getMoveDown())) reorder(false);
    }
    
    protected void reorder(boolean up)
    {
        int row = getSelectedRow();
        ReportCell cell = getReportCell(row);
        if (cell == null) return;

        int newRow;
        if (up) newRow = row - 1; else newRow = row + 1;
        if (newRow < 0 || newRow >= getPopulatedRowCount()) return;

        // Adjacent cells swap places: moving row 2 up swaps 2 and 1, then renumbers, and selection
        // follows the cell to row 1.
        Collections.swap(getCells(), row, newRow);
        resequence();
        // Only the selected cell is reported to the wiring, though both swapped cells get new
        // seqNos.
        setDirty(cell);
        fireTableDataChanged();
        getBaseTable().setSelectedCell(newRow, 0);
        getBaseTable().requestFocusInWindow();
    }

    @Override
    public void rowSelectionChanged(Object ro, int row)
    {
        // Button state is refreshed before the base class handles the new selection.
        setUpDownButtons(row);
        super.rowSelectionChanged(ro, row);
    }
    
    public ReportDesignWiredDataModel getWiring()
    {
        return wiring;
    }

    public Vector<ReportCell> getCells()
    {
        return cells;
    }

    public void setCells(Vector<ReportCell> cells)
    {
        this.cells = cells;
    }

    public Vector getColumns()
    {
        return columns;
    }

    public void setColumns(Vector columns)
    {
        this.columns = columns;
    }

    public Vector getRows()
    {
        return rows;
    }

    public void setRows(Vector rows)
    {
        this.rows = rows;
    }
}
