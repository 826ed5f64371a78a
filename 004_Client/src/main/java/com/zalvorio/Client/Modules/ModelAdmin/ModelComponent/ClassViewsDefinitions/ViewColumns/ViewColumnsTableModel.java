/*
 * Edits a view definition's ordered list of view columns as a nine-column Swing table: name,
 * 1-based position, type, and six yes/no flags. The list is read from the wiring under this
 * component's id. Each edited, deleted or moved ViewColumn is reported back through
 * wiring.updateObject. Appending, inserting, deleting and moving rows all call resequence so each
 * seqNo equals its vector index. Insert, delete and move also call FormulaAdapter.adjustFormula
 * with the affected index. Cell editability depends on the model, the wiring, the column type and
 * class-column permissions, and the up/down buttons do nothing until createUpDownButtons has been
 * called.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.Client.Utilities.FormulaAdapter;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Also serves as the ActionListener for the move-up and move-down toolbar buttons, which reorder
 * the selected column.
 */
public class ViewColumnsTableModel extends BaseTableModel implements WiredComponent, ActionListener {
    private ViewDefinitionWiring wiring;
    /**
     * Vector order is the display order, and after resequence it is also the seqNo order;
     * setViewColumns replaces it wholesale.
     */
    private Vector<ViewColumn> viewColumns = new Vector<ViewColumn>();
    /**
     * Loaded once in the constructor and shared by the type cell's display lookup and its combo
     * box editor.
     */
    private Vector<LocalId> typesList;
    /**
     * Independent of isEnabled() and wiring.isEditable(); a cell edit needs all three to be true.
     */
    private boolean editable = true;
    private ViewColumnsPanel viewColumnsPanel;

    /**
     * Both stay null until createUpDownButtons runs, and setUpDownButtons returns early while they
     * are null.
     */
    private JButton moveUp, moveDown;

    public ViewColumnsTableModel(Application application, ViewDefinitionWiring wiring, ViewColumnsPanel vip) {
        super(application);
        this.wiring = wiring;
        typesList = CommonListsClient.getViewColumnTypesList(application);
        this.viewColumnsPanel = vip;
    }
    
    @Override
    public void updateModelFromComponent() {
    }

    @Override
    public void updateComponentFromModel() {
        // Anything other than a Vector (or null) from the wiring is ignored, so the current list
        // is kept. A null is replaced by an empty list.
        Object o = wiring.getObject(getBaseComponentId());

        if (o == null)
            setViewColumns(new Vector<ViewColumn>());
        else if (o instanceof Vector)
            setViewColumns((Vector<ViewColumn>) o);
    }

    @Override
    public WiredDataModel getDataModel() {
        return wiring;
    }

    @Override
    public int getBaseComponentId() {
        // The same id is the key used both when reading the column list and when reporting a
        // changed column.
        return 301;
    }

    @Override
    public JComponent getBaseComponent() {
        return getBaseTable();
    }

    @Override
    public Object getRowObject(int row) {
        return getViewColumn(row);
    }

    @Override
    public int getPreferredColumnWidth(int col) {
        // Widths are per column index; the six flag columns 3 to 8 all fall to the default of 40.
        switch (col) {
        case 0:
            return 120; // Column Name
        case 1:
            return 30; // Col. #
        case 2:
            return 95; // Column Type
        default:
            return 40;
        }
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return getApplication().getLocalName("Column Name");
        case 1:
            return getApplication().getLocalName("Col.\n#");
        case 2:
            return getApplication().getLocalName("Column Type");
        case 3:
            return getApplication().getLocalName("Hide\nBal.");
        case 4:
            return getApplication().getLocalName("Hide\nL.I.");
        case 5:
            return getApplication().getLocalName("C/fwd");
        case 6:
            return getApplication().getLocalName("Rollup");
        case 7:
            return getApplication().getLocalName("Upd.\nBal.");
        case 8:
            return getApplication().getLocalName("Upd.\nL.I.");
        default:
            return "";
        }
    }

    /**
     * The row argument is ignored and the new column always goes at the end; no existing column
     * changes position, and no formula adjustment is made here.
     */
    public void appendRow(int row) {
        getViewColumns().addElement(createColumn());
        resequence();
        fireTableDataChanged();
    }

    @Override
    public void deleteRow(int row, boolean warning) {
        ViewColumn vc = getViewColumn(row);
        // Null for padding rows beyond the populated count, so deleting a blank row does nothing.
        if (vc == null)
            return;
        if (warning) {
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                    getApplication().getLocalName("Are you sure you want to delete") + "\n"
                            + vc.getColumnId() + getApplication().getLocalName("?"), getApplication()
                            .getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION)
                return;
        }
        // The column is reported to the wiring while it is still in the list, before it is
        // removed. Deleting row 2 of 5 then leaves 4 columns with seqNo 0 to 3.
        wiring.updateObject(getBaseComponentId(), vc);

        getViewColumns().removeElementAt(row);
        resequence();
        FormulaAdapter.adjustFormula(getApplication(), (List) getViewColumns(), FormulaAdapter.DELETE, row, row, false);

        fireTableDataChanged();
    }

    public void insertRowBelow(int row) {
        // For the last row, row + 1 equals the list size, and insertElementAt at that index
        // appends.
        insertRowAbove(row + 1);
    }

    public void insertRowAbove(int row) {
        // Vector.insertElementAt throws if row is negative or greater than the current size.
        getViewColumns().insertElementAt(createColumn(), row);
        resequence();
        FormulaAdapter.adjustFormula(getApplication(), (List) getViewColumns(), FormulaAdapter.INSERT, row, row);

        fireTableDataChanged();
    }

    private ViewColumn createColumn() {
        // The new column is bound to the view of the wiring's current view definition.
        View v = this.wiring.getViewDefinition().getView();
        ViewColumn vc = new ViewColumn(v);
        return vc;
    }

    private void resequence() {
        // Numbers columns from zero in vector order, so seqNo always matches the row index after
        // any structural change.
        int xx = 0;
        for (ViewColumn vc : this.getViewColumns())
            vc.setSeqNo(xx++);
    }

    private ViewColumn getViewColumn(int row) {
        if (row >= 0 && row < viewColumns.size())
            return viewColumns.elementAt(row);
        return null;
    }

    @Override
    public Object getValueAt(int row, int col) {
        ViewColumn vc = getViewColumn(row);
        if (vc == null)
            return null;
        switch (col) {
        case 0:
            return vc.getColumnId();
        case 1:
            // The position is computed from the row, not from seqNo: row 0 shows "1".
            return Integer.toString(row + 1);
        case 2:
            // Builds a LocalId for the stored type with "<Unknown>" as its fallback text. indexOf
            // then relies on LocalId equality to return the matching entry from typesList, so the
            // cell shows the same entry the combo box holds. A type missing from the list is shown
            // through the constructed id instead.
            LocalId id = new LocalId(getApplication(), vc.getColumnType(), "<Unknown>");
            int i = typesList.indexOf(id);
            if (i >= 0)
                return typesList.elementAt(i);
            return id;
        case 3:
            return vc.isColumnHideForBalance();
        case 4:
            return vc.isColumnHideForLine();
        case 5:
            return vc.isCfwdTotalsFromLineToBalance();
        case 6:
            return vc.isRollupColumnAmts();
        case 7:
            return vc.isUpdateableBalance();
        case 8:
            return vc.isUpdateableLineItem();
        default:
            return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int col) {
        ViewColumn vc = getViewColumn(row);
        if (vc == null)
            return;
        // For any value that is not a Boolean, b stays false, so a flag column given such a value
        // is cleared.
        boolean b = false;
        if (aValue instanceof Boolean)
            b = ((Boolean) aValue).booleanValue();
        switch (col) {
        case 0:
            vc.setColumnId(aValue.toString());
            // The name is copied into descriptor 0 as well, and the panel is told that the row
            // object changed.
            vc.getColumnDescriptor(0).setDescription(aValue.toString());
            viewColumnsPanel.rowObjectChanged(vc);
            break;
        case 2:
            if (aValue instanceof LocalId) {
                LocalId tid = (LocalId) aValue;
                vc.setColumnType(tid.getId());
                // Changing the type refreshes wired components 316 through 322 and 371. It also
                // repaints flag cells 3 to 8, because isCellEditable decides their editability
                // from the type.
                wiring.updateWiredComponents(316, 322);
                wiring.updateWiredComponents(371, 371); // redraw "rollup column amts?" check box on type change
                for (int ci = 3; ci <= 8; ci++)
                    fireTableCellUpdated(row, ci);
            }
            break;
        case 3:
            // Each flag setter refreshes exactly one wired component id after storing the value.
            vc.setColumnHideForBalance(b);
            wiring.updateWiredComponents(316, 316);
            break;
        case 4:
            vc.setColumnHideForLine(b);
            wiring.updateWiredComponents(317, 317);
            break;
        case 5:
            vc.setCfwdTotalsFromLineToBalance(b);
            wiring.updateWiredComponents(318, 318);
            break;
        case 6:
            vc.setRollupColumnAmts(b);
            wiring.updateWiredComponents(371, 371);
            break;
        case 7:
            vc.setUpdateableBalance(b);
            wiring.updateWiredComponents(320, 320);
            break;
        case 8:
            vc.setUpdateableLineItem(b);
            wiring.updateWiredComponents(319, 319);
            break;
        }
        // Runs for every column index, including ones the switch ignores. The column is always
        // reported to the wiring and the panel's sub-component states are refreshed.
        wiring.updateObject(getBaseComponentId(), vc);
        viewColumnsPanel.setSubComponentStates();
    }

    public void updateCurrentRow() {
        int row = getSelectedRow();
        // Skips a selection that sits on a padding row or when no row is selected.
        if (row < 0 || row >= getPopulatedRowCount())
            return;
        fireTableRowsUpdated(row, row);
    }

    @Override
    public int getPopulatedRowCount() {
        return viewColumns.size();
    }

    @Override
    public int getRowCount() {
        // Pads the table with blank rows. With 3 columns it shows 15 rows, 12 of them blank; with
        // 12 columns it shows 17.
        if (getPopulatedRowCount() < 10)
            return 15;
        return getPopulatedRowCount() + 5;
    }

    @Override
    public int getColumnCount() {
        return 9;
    }

    @Override
    public void rowSelectionChanged(Object rowObject, int row) {
        // The instanceof test alone already rejects null; blank rows take the second path.
        if (rowObject != null && rowObject instanceof ViewColumn) {
            viewColumnsPanel.rowObjectChanged((ViewColumn) rowObject);
            // Base-class selection handling runs only for a real column. For a blank row the panel
            // is cleared and both move buttons are disabled.
            super.rowSelectionChanged(rowObject, row);
            setUpDownButtons(row);
            return;
        }
        viewColumnsPanel.rowObjectChanged(null);
        setUpDownButtons(-1);
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        // Returning null leaves the table's default renderer in place for columns 0 and 2.
        if (col == 1) { // No. column
            BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
            cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
            return cr;
        }
        if (col >= 3 && col <= 8)
            return new CheckBoxCellRenderer(getApplication());

        return null;
    }

    @Override
    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
        case 2:
            // A new combo box over typesList is built on each call.
            SearchableComboBox typesCombo = ComponentFactory.createFixedSizeComboBox(10, 10, typesList);
            return new DefaultCellEditor(typesCombo);

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            JCheckBox cb = new JCheckBox();
            cb.setHorizontalAlignment(JCheckBox.CENTER);
            return new DefaultCellEditor(cb);
        }
        return null;
    }

    @Override
    public void checkRow(int row) {
        super.checkRow(row);
    }

    @Override
    public boolean canInsertRowBelow(int row) {
        if (isEnabled() && isEditable())
            return super.canInsertRowBelow(row);
        return false;
    }

    @Override
    public boolean canInsertRowAbove(int row) {
        if (isEnabled() && isEditable())
            return super.canInsertRowAbove(row);
        return false;
    }

    @Override
    public boolean canDeleteRow(int row) {
        // Deletion is also refused while a cell editor is active.
        if (isEnabled() && isEditable() && !getBaseTable().isEditing())
            return super.canDeleteRow(row);
        return false;
    }

    @Override
    public boolean shouldAppend(int row, int col) {
        if (isEnabled() && isEditable())
            return super.shouldAppend(row, col);
        return false;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Global gates come first: the model must be enabled, its own flag set, and the wiring
        // editable. The position column is never editable.
        if (!isEnabled())
            return false;
        if (!isEditable())
            return false;
        if (!wiring.isEditable())
            return false;
        if (colIndex == 1)
            return false; // Row Number column is Read-Only
        ViewColumn viewColumn = getViewColumn(rowIndex);
        if (viewColumn != null) {
            // Non-numeric columns lock C/fwd (5) and Rollup (6).
            if (!viewColumn.isNumericColumn()) {
                if (colIndex == 5 || colIndex == 6)
                    return false;
            }

            ClassColumn cc = viewColumn.getClassColumn();
            // Only type 0 can have the two "Upd." flags edited. Upd. L.I. (8) needs a class column
            // that allows line updates, a view control that allows line item edits, and a class
            // outline that allows line updates. Upd. Bal. (7) needs the matching header and
            // balance permissions. Every other type locks both.
            if (viewColumn.getColumnType() == 0) {
                if (cc == null || !cc.isAllowUpdateLines() || !viewColumn.getView().getViewDefinition().getViewControl().isAllowLineItemEdits() || !viewColumn.getView().getClassOutline().isAllowUpdateLines()) {
                    if (colIndex == 8)
                        return false;
                }
                if (cc == null || !cc.isAllowUpdateHeader() || !viewColumn.getView().getViewDefinition().getViewControl().isAllowBalanceEdits() || !viewColumn.getView().getClassOutline().isAllowUpdateHeader()) {
                    if (colIndex == 7)
                        return false;
                }
            } else {
                if (colIndex == 8)
                    return false;
                if (colIndex == 7)
                    return false;
            }
            if (viewColumn.getColumnType() == 9) {
                if (colIndex >= 3 && colIndex <= 8)
                    return false; // Hide for balance, Hide for line, Cfwd totals, Rollup Amounts, Updateable Balance
                                  // and Updateable Line Item do not apply to this column type
            }
        } else {
            // On blank rows the flags are locked, while name and type still go to the base class
            // check.
            if (colIndex >= 3 && colIndex <= 8)
                return false;
        }
        return super.isCellEditable(rowIndex, colIndex);
    }

    public Vector<ViewColumn> getViewColumns() {
        return viewColumns;
    }

    public void setViewColumns(Vector<ViewColumn> viewColumns) {
        // The given vector itself is stored, not a copy, so later row edits change the caller's
        // vector.
        this.viewColumns = viewColumns;
        fireTableDataChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void createUpDownButtons() {
        // Needs the base table's assembly to exist; both buttons start disabled through
        // setUpDownButtons(-1).
        moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL,
                "Move Element Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL,
                "Move Element Down");
        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        setUpDownButtons(-1);
    }

    public void setUpDownButtons(int row) {
        if (getMoveUp() == null || getMoveDown() == null)
            return;
        boolean up = false;
        boolean down = false;
        // Requires a selected row, an enabled and editable table, and no edit, append or insert in
        // progress.
        if (!(row < 0 || getBaseTable() == null || !getBaseTable().isEnabled() || !isEditable()
                || getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting())) {
            // A move is treated as a delete plus an insert, so moving down needs delete and
            // insert-below rights. Moving up additionally needs row > 0. Moving the last row down
            // is not disabled here; actionPerformed's bounds check stops it.
            if (canDeleteRow(row))
                if (canInsertRowBelow(row))
                    down = true;
            if (canDeleteRow(row))
                if (canInsertRowAbove(row))
                    if (row > 0)
                        up = true;
        }
        getMoveUp().setEnabled(up);
        getMoveDown().setEnabled(down);
    }

    public JButton getMoveUp() {
        return moveUp;
    }

    public JButton getMoveDown() {
        return moveDown;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Example: moving up from row 3 removes the element at 3, inserts it at 2, resequences,
        // and calls adjustFormula with MOVE_UP and the old row 3.
        int row = getSelectedRow();
        ViewColumn ri = getViewColumn(row);
        if (ri == null)
            return;

        int newRow = row;
        // Defaults to MOVE_UP and is replaced for the down button; events from any other source
        // return.
        int moveAction = FormulaAdapter.MOVE_UP;
        if (ev.getSource().equals(getMoveUp())) {
            newRow = row - 1;
        } else if (ev.getSource().equals(getMoveDown())) {
            newRow = row + 1;
            moveAction = FormulaAdapter.MOVE_DOWN;
        } else
            return;

        // Keeps newRow inside the populated rows, so padding rows are never swapped in.
        if (newRow < 0 || newRow >= getPopulatedRowCount())
            return;
        ViewColumn re = getViewColumn(newRow);
        if (re == null)
            return;

        getViewColumns().removeElementAt(row);
        getViewColumns().insertElementAt(ri, newRow);
        resequence();

        FormulaAdapter.adjustFormula(getApplication(), (List) getViewColumns(), moveAction, row, row);
        // Only the moved column is reported to the wiring, after the reorder and the formula
        // adjustment.
        wiring.updateObject(getBaseComponentId(), ri);

        fireTableDataChanged();
        // Selection follows the moved column, and focus returns to the table so further moves can
        // use the keyboard.
        getBaseTable().setSelectedCell(newRow, 0);
        getBaseTable().requestFocusInWindow();
    }
}
