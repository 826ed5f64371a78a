/*
 * Table model for the rows of one report level in the report designer. Each row shows its type,
 * its title and two button cells that send the companion rows panel to a details or formats view.
 * The level comes from the shared wiring under this model's id when updateComponentFromModel runs,
 * and edits are written back to the wiring through updateObject. Insert, append, delete and move
 * change the level's row vector in place, then renumber seqNo; insert, delete and move also shift
 * formula references through FormulaAdapter. createAlignButtons must run before any selection
 * change, because setAlignButtons uses the align buttons without a null check.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.ComboBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.Client.Utilities.FormulaAdapter;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportCell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ReportRowsTableModel extends BaseTableModel implements WiredComponent, ActionListener {
    /**
     * Shared designer data: the source of the current level and the report, and where every change
     * is pushed.
     */
    private ReportDesignWiredDataModel wiring;
    private ReportLevel reportLevel;
    /**
     * Row-type choices, used both by the column 0 combo editor and to find the display entry for a
     * row's type.
     */
    private Vector<LocalId> typesList;
    private ReportLevelsRowsPanel reportLevelsRowsPanel;
    private JButton moveUp;
    private JButton moveDown;
    private JButton alignLeft;
    private JButton alignCenter;
    private JButton alignRight;
    /**
     * Key under which this model reads its level from the wiring and reports its changes.
     */
    private int id;

    public ReportRowsTableModel(Application application, ReportDesignWiredDataModel wiring,
                                ReportLevelsRowsPanel reportLevelsRowsPanel, int id) {
        super(application);
        this.wiring = wiring;
        this.typesList = CommonListsClient.getReportRowTypesList(application);
        this.reportLevelsRowsPanel = reportLevelsRowsPanel;
        this.id = id;
    }

    @Override
    public void updateModelFromComponent() {
    }

    /**
     * Ends any open cell edit before the level it belongs to is swapped out. A wired object that
     * is neither null nor a ReportLevel is ignored and the current level is kept.
     */
    @Override
    public void updateComponentFromModel() {
        if (getBaseTable() != null)
            getBaseTable().endEdit();

        Object o = wiring.getObject(getBaseComponentId());
        if (o == null || o instanceof ReportLevel) {
            setReportLevel((ReportLevel) o);
            fireTableDataChanged();
        }
    }

    public ReportLevel getReportLevel() {
        return reportLevel;
    }

    public void setReportLevel(ReportLevel reportLevel) {
        this.reportLevel = reportLevel;
    }

    @Override
    public WiredDataModel getDataModel() {
        return wiring;
    }

    @Override
    public int getBaseComponentId() {
        return id;
    }

    @Override
    public JComponent getBaseComponent() {
        return getBaseTable();
    }

    @Override
    public Object getRowObject(int rowIndex) {
        return getReportRow(rowIndex);
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Row Type");
            case 1:
                return getApplication().getLocalName("Row Title");
            case 2:
                return getApplication().getLocalName("Details");
            case 3:
                return getApplication().getLocalName("Format");
            default:
                return "";
        }
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 60;
            case 1:
                return 250;
            case 2:
                return 50;
            case 3:
                return 50;
            default:
                return 0;
        }
    }

    @Override
    public int getPopulatedRowCount() {
        if (getReportRows() == null)
            return 0;
        return getReportRows().size();
    }

    /**
     * Pads the table with at least two blank rows and never shows fewer than six. For example, 3
     * rows gives 5, which is raised to 6, and 7 rows gives 9.
     */
    @Override
    public int getRowCount() {
        int rows = getPopulatedRowCount() + 2;
        if (rows < 6)
            return 6;
        return rows;
    }

    /**
     * Editing needs three things: the user may design this report, a level is loaded, and that
     * level is a pivot level.
     */
    public boolean isEditable() {
        Report report = wiring.getReport();
        if (!wiring.getDataModel().canDesignReport(report))
            return false;

        if (getReportLevel() == null)
            return false;

        if (!getReportLevel().isPivot())
            return false;

        return true;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!isEnabled())
            return false;

        if(!isEditable())
            return false;

        // Per-type locks: type 4 rows block columns 1 and 2, and type 3 rows block column 2 only.
        ReportRow reportRow = getReportRow(rowIndex);
        if (reportRow != null) {
            int type = reportRow.getRowType();
            if (type == 4 && colIndex == 2)
                return false;
            if (type == 3 && colIndex == 2)
                return false;
            if (type == 4 && colIndex == 1)
                return false;
        }

        // Populated rows are editable in every column not locked above; blank padding rows fall
        // back to the base class rule.
        if (rowIndex <= getPopulatedRowCount() - 1 && colIndex >= 0)
            return true;
        return super.isCellEditable(rowIndex, colIndex);
    }

    /**
     * The row argument is ignored and the new row always goes at the end. No formula adjustment is
     * made, since no existing row changes index.
     */
    public void appendRow(int row) {
        ReportRow rr = createRow();
        getReportRows().addElement(rr);
        resequence();
        fireTableDataChanged();
        setDirty(rr);
    }

    /**
     * Removes the row, every report cell that points to it, and shifts the formulas that follow.
     * Blank padding rows return at once.
     */
    @Override
    public void deleteRow(int row, boolean warning) {
        ReportRow rr = getReportRow(row);
        if (rr == null)
            return;

        if (warning) {
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                    getApplication().getLocalName("Are you sure you want to delete selected row") + getApplication().getLocalName("?"),
                    getApplication().getLocalName("Warning"),
                    JOptionPane.YES_NO_OPTION);
            // 0 is JOptionPane.YES_OPTION, so No or closing the dialog cancels the delete.
            if (ret != 0)
                return;
        }

        getReportRows().removeElementAt(row);

        // Delete cells referring to this row
        Vector<ReportCell> removeCells = new Vector<ReportCell>();
        for (ReportCell cell : wiring.getReport().getReportDefinition().getReportCells()) {
            if (cell.getReportRow().equals(rr))
                removeCells.add(cell);
        }
        wiring.getReport().getReportDefinition().getReportCells().removeAll(removeCells);
        resequence();

        // Runs after the removal and renumbering, so formulas in the remaining rows are rewritten
        // for the gap at the deleted index.
        FormulaAdapter.adjustFormula(getApplication(), (List) getReportRows(), FormulaAdapter.DELETE, row, row);
        setDirty(rr);
        fireTableDataChanged();
    }

    /**
     * Inserting below row r is inserting above r + 1; for example, below row 2 puts the new row at
     * index 3.
     */
    public void insertRowBelow(int row) {
        insertRowAbove(row + 1);
    }

    public void insertRowAbove(int row) {
        ReportRow rr = createRow();
        // Vector.insertElementAt accepts an index from 0 to size and throws
        // ArrayIndexOutOfBoundsException beyond that.
        getReportRows().insertElementAt(rr, row);
        resequence();
        // Formula references at or after the insert index are adjusted for the shift.
        FormulaAdapter.adjustFormula(getApplication(), (List) getReportRows(), FormulaAdapter.INSERT, row, row);
        fireTableDataChanged();
        setDirty(rr);
    }

    private ReportRow createRow() {
        ReportRow row = new ReportRow(reportLevel, 0);
        return row;
    }

    /**
     * Keeps each row's seqNo equal to its 0-based vector index. Every structural change calls this
     * before firing updates.
     */
    private void resequence() {
        int i = 0;
        for (ReportRow rr : getReportRows()) {
            rr.setSeqNo(i);
            i++;
        }
    }

    public ReportRow getSelectedReportRow() {
        int i = getBaseTable().getSelectedRow();
        return getReportRow(i);
    }

    /**
     * Returns null for a negative index, when no level is loaded, and for the blank padding rows
     * past the end.
     */
    private ReportRow getReportRow(int rowIndex) {
        if (rowIndex < 0)
            return null;
        if (getReportRows() == null)
            return null;
        if (rowIndex >= getReportRows().size())
            return null;

        return getReportRows().elementAt(rowIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ReportRow rr = getReportRow(rowIndex);
        if (rr == null)
            return null;

        switch (columnIndex) {
            // Builds a probe LocalId for the row's type. If typesList holds an equal entry, that
            // entry is shown; otherwise the probe labelled "<Unknown>" is shown.
            case 0: {
                LocalId lid = new LocalId(getApplication(), rr.getRowType(), "<Unknown>");
                int i = typesList.indexOf(lid);
                if (i >= 0)
                    lid = typesList.elementAt(i);
                return lid;
            }
            case 1:
                // The whole row is returned so ReportRowsTitleRenderer can read both the title and
                // its alignment.
                return rr;
            case 2:
                return getApplication().getLocalName("Ranges or Calculation");
            case 3:
                return getApplication().getLocalName("Formats");
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        ReportRow rr = getReportRow(rowIndex);
        if (rr == null)
            return;

        switch (columnIndex) {
            case 0:
                if (value instanceof LocalId) {
                    LocalId lid = (LocalId) value;
                    rr.setRowType(lid.getId());
                }
                // A type change can alter which columns are locked and what they show, so the
                // other three cells are repainted.
                fireTableCellUpdated(rowIndex, 1);
                fireTableCellUpdated(rowIndex, 2);
                fireTableCellUpdated(rowIndex, 3);
                break;
            case 1:
                rr.setRowTitle(value.toString());
                break;
            // Columns 2 and 3 are buttons: "setting" them points the panel at this row and
            // switches its view. They return before setDirty, so nothing is recorded as changed.
            case 2:
                reportLevelsRowsPanel.setCurrentRow(rr);
                // Type 2 rows open the "calc" view; every other type opens "ranges".
                if (rr.getRowType() == 2)
                    reportLevelsRowsPanel.switchTo("calc");
                else
                    reportLevelsRowsPanel.switchTo("ranges");
                return;
            case 3:
                reportLevelsRowsPanel.setCurrentRow(rr);
                reportLevelsRowsPanel.switchTo("formats");
                return;
        }

        setDirty(rr);
    }

    /**
     * Publishes the changed row to the wiring, then lets the panel refresh its control states.
     */
    private void setDirty(ReportRow rr) {
        wiring.updateObject(getBaseComponentId(), rr);
        reportLevelsRowsPanel.setComponentStates();
    }

    /**
     * Always refreshes the align buttons. A real row is passed to the panel and enables the move
     * buttons; anything else clears the panel and disables them.
     */
    @Override
    public void rowSelectionChanged(Object ro, int row) {
        setAlignButtons();

        if (ro != null && ro instanceof ReportRow) {
            reportLevelsRowsPanel.rowObjectChanged((ReportRow) ro);
            super.rowSelectionChanged(ro, row);
            setUpDownButtons(row);
        } else {
            reportLevelsRowsPanel.rowObjectChanged(null);
            setUpDownButtons(-1);
        }
    }

    /**
     * Column 0 gets no custom renderer here.
     */
    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        switch (col) {
            case 1:
                return new ReportRowsTitleRenderer(getApplication());
            case 2: {
                ButtonRenderer br = new ButtonRenderer(getApplication());
                br.setIcon(getApplication().getImage(UIConstants.DETAILS_SMALL));
                return br;
            }
            case 3: {
                ButtonRenderer br = new ButtonRenderer(getApplication());
                br.setIcon(getApplication().getImage(UIConstants.FORMAT));
                return br;
            }
        }
        return null;
    }

    @Override
    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 0: {
                ComboBoxCellEditor typesEditor = new ComboBoxCellEditor(typesList);
                typesEditor.setForceEndEditWhenPopupCloses(true);
                // A double click opens the type combo, so a single click only selects the cell.
                typesEditor.setClickCountToStart(2);
                return typesEditor;
            }
            case 1: {
                return new ReportRowTitleEditor(getApplication(), getBaseTable());

            }
            case 2: {
                ButtonEditor be = new ButtonEditor();
                be.setIcon(getApplication().getImage(UIConstants.DETAILS_SMALL));
                return be;
            }
            case 3: {
                ButtonEditor be = new ButtonEditor();
                be.setIcon(getApplication().getImage(UIConstants.FORMAT));
                return be;
            }
        }
        return null;
    }

    @Override
    public void checkRow(int row) {
    }

    /**
     * Each can-operation below first requires the table model to be enabled and the level
     * editable, then defers to the base rules.
     */
    @Override
    public boolean canInsertRowBelow(int row) {
        if (!isEnabled() || !isEditable())
            return false;

        return super.canInsertRowBelow(row);
    }

    @Override
    public boolean canInsertRowAbove(int row) {
        if (!isEnabled() || !isEditable())
            return false;

        return super.canInsertRowAbove(row);
    }

    @Override
    public boolean canDeleteRow(int row) {
        if (!isEnabled() || !isEditable())
            return false;

        return super.canDeleteRow(row);
    }

    @Override
    public boolean shouldAppend(int row, int col) {
        if (!isEnabled() || !isEditable())
            return false;

        return super.shouldAppend(row, col);
    }

    public Vector<ReportRow> getReportRows() {
        if(getReportLevel() == null)
            return null;
        return getReportLevel().getRows();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // One listener serves all five toolbar buttons and dispatches on the event source.
        if (actionEvent.getSource().equals(moveDown) ||actionEvent.getSource().equals(moveUp))
            reorderRows(actionEvent);

        if (actionEvent.getSource().equals(alignLeft) || actionEvent.getSource().equals(alignRight) || actionEvent.getSource().equals(alignCenter))
            align(actionEvent);
    }

    /**
     * Needs the base table to be attached, since the buttons come from its assembly. They start
     * disabled until a row is selected.
     */
    public void createUpDownButtons() {
        moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Element Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Element Down");

        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        setUpDownButtons(-1);
    }

    public void setUpDownButtons(int row) {
        if (getMoveUp() == null || getMoveDown() == null)
            return;

        boolean up = false;
        boolean down = false;

        // Moving is blocked with no selection, a disabled or read-only table, or while an edit,
        // append or insert is in progress.
        if (row < 0 || getBaseTable() == null || !getBaseTable().isEnabled() || !isEditable() || getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting()) {
            getMoveUp().setEnabled(up);
            getMoveDown().setEnabled(down);
            return;
        }

        // A move is treated as a delete plus an insert, so both permissions are needed. Moving up
        // also needs a row above it. The last-row limit for moving down is enforced in
        // reorderRows.
        if (canDeleteRow(row) && canInsertRowBelow(row))
            down = true;

        if (canDeleteRow(row) && canInsertRowAbove(row))
            if (row > 0)
                up = true;

        getMoveUp().setEnabled(up);
        getMoveDown().setEnabled(down);
    }

    public JButton getMoveUp() {
        return moveUp;
    }

    public JButton getMoveDown() {
        return moveDown;
    }

    /**
     * Moves the selected row one place. For example, moving row 2 up removes it at index 2 and
     * reinserts it at 1. seqNo is then renumbered, formulas are adjusted with MOVE_UP from index
     * 2, and the selection follows to row 1.
     */
    private void reorderRows(ActionEvent actionEvent) {
        int row = getBaseTable().getSelectedRow();
        ReportRow reportRow = getReportRow(row);
        if (reportRow == null)
            return;

        int newRow;
        int moveAction = FormulaAdapter.MOVE_UP;
        if (actionEvent.getSource().equals(getMoveUp()))
            newRow = row - 1;
        else if (actionEvent.getSource().equals(getMoveDown())) {
            newRow = row + 1;
            moveAction = FormulaAdapter.MOVE_DOWN;
        } else
            return;

        // Check bounds
        if (newRow < 0 || newRow >= getPopulatedRowCount())
            return;

        ReportRow ri = getReportRow(newRow);
        if (ri == null)
            return;

        getReportRows().removeElementAt(row);
        getReportRows().insertElementAt(reportRow, newRow);
        resequence();
        FormulaAdapter.adjustFormula(getApplication(), (List) getReportRows(), moveAction, row, row);
        // Only the moved row is published, even though its neighbour's seqNo also changed.
        wiring.updateObject(getBaseComponentId(), reportRow);
        fireTableDataChanged();
        getBaseTable().setSelectedCell(newRow, 0);
        getBaseTable().requestFocusInWindow();

    }

    public void createAlignButtons() {
        alignLeft = getBaseTable().getAssembly().createToolBarButton(UIConstants.LAYOUT_WEST, "Align title left");
        alignCenter = getBaseTable().getAssembly().createToolBarButton(UIConstants.LAYOUT_CENTER, "Align title center");
        alignRight = getBaseTable().getAssembly().createToolBarButton(UIConstants.LAYOUT_EAST, "Align title right");

        getAlignLeft().addActionListener(this);
        getAlignRight().addActionListener(this);
        getAlignCenter().addActionListener(this);
        setAlignButtons();
    }

    /**
     * Alignment codes are 2 for left, 0 for centre and 4 for right, and the button for the current
     * alignment is disabled. All three are disabled with no row selected, a read-only level, a
     * blank title, or a type 4 row.
     */
    private void setAlignButtons() {
        ReportRow row = getSelectedReportRow();
        getBaseTable().getSelectedColumn();

        if (row == null || !isEditable() ||row.getRowTitle().trim().length() == 0 || row.getRowType() == 4) {
            alignLeft.setEnabled(false);
            alignRight.setEnabled(false);
            alignCenter.setEnabled(false);
        } else {
            int current = row.getTitleAlignment();
            alignLeft.setEnabled(current != 2);
            alignRight.setEnabled(current != 4);
            alignCenter.setEnabled(current != 0);
        }
    }

    public JButton getAlignLeft() {
        return alignLeft;
    }

    public JButton getAlignCenter() {
        return alignCenter;
    }

    public JButton getAlignRight() {
        return alignRight;
    }

    /**
     * The row index is kept so only the title cell (column 1) is repainted after the alignment
     * changes.
     */
    private void align(ActionEvent e) {
        ReportRow row = getSelectedReportRow();
        int i = getBaseTable().getSelectedRow();

        if (row == null)
            return;

        if (e.getSource().equals(alignLeft))
            row.setTitleAlignment(2);

        if (e.getSource().equals(alignCenter))
            row.setTitleAlignment(0);

        if (e.getSource().equals(alignRight))
            row.setTitleAlignment(4);

        wiring.updateObject(getBaseComponentId(), row);
        fireTableCellUpdated(i, 1);
        setAlignButtons();
    }
}
