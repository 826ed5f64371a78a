/*
 * Base model for FixedColBaseTable that replaces the plain BaseTable link with a FixedColBaseTable
 * back reference. It turns the table's row and column selection events into the base model's row,
 * column and cell selection callbacks, firing them only when the selection really changes. Its
 * insert, delete, append and check hooks do nothing or report false, and endEdit and cancelEdit
 * pass through to the table only while one is attached and editing.
 */
package com.zalvorio.Client.UIComponents.Table.FixedCol;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;

import javax.swing.event.ListSelectionEvent;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;

public abstract class FixedColBaseTableModel extends BaseTableModel {

    private FixedColBaseTable fixedColBaseTable;

    public FixedColBaseTableModel(Application application) {
        super(application);
    }

    /**
     * NOT SUPPORTED; ONLY PRINTS A NOTICE
     *
     * @param baseTable
     */
    public void setBaseTable(BaseTable baseTable) {
        System.out.println("Use only FixedColBaseTable in FixedColBaseTableModel (setBaseTable)");
    }

    /**
     * ALWAYS RETURNS NULL; USE getFixedColBaseTable
     */
    public BaseTable getBaseTable() {
        return null;
    }

    public void setFixedColBaseTable(FixedColBaseTable baseTable) {
        // FixedColBaseTable's constructor calls this. Until then getFixedColBaseTable returns
        // null, and the selection handlers need it set.
        this.fixedColBaseTable = baseTable;
    }

    /**
     * GETS THE BASE TABLE
     */
    public FixedColBaseTable getFixedColBaseTable() {
        return fixedColBaseTable;
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!isEnabled()) {
            return false;
        }
        if (!isLockedForUpdate()) {
            return false;
        }
        return false;
    }

    public boolean canInsertRow() {
        return false;
    }

    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canDeleteRow() {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
    }

    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public void checkRow(int row) {
    }

    public void insertRowAbove(int row) {
    }

    public void insertRowBelow(int row) {
    }

    public void deleteRow(int row, boolean warning) {
    }

    public void appendRow(int row) {
    }

    public void valueChanged(ListSelectionEvent e) {

        // A null event, as sent from editCellAt, goes straight to the comparison.
        if ((e != null) && (e.getValueIsAdjusting())) {
            return;
        }

        int row = getFixedColBaseTable().getSelectedRow();

        // super.getSelectedRow is the stored row; this class's getSelectedRow reads the table and
        // would always match. On a change, the row is stored, then the row callback and the cell
        // callback run in that order.
        if (row != super.getSelectedRow()) {
            setSelectedRow(row);
            Object ro = getRowObject(row);
            rowSelectionChanged(ro, row);
            cellSelectionChanged(ro, row, getFixedColBaseTable().getSelectedColumn());
        }
    }

    public void cellSelectionChanged(Object rowObject, int rowNo, int colNo) {
    }

    /**
     * GETS THE SELECTED COLUMN INDEX
     *
     * @return int
     */
    public int getSelectedColumn() {
        // The stored column is a view index, so it is converted to the model's index here.
        return getFixedColBaseTable().convertColumnIndexToModel(getSelectedCol());
    }

    /**
     * GETS THE SELECTED ROW INDEX
     *
     * @return int
     */
    public int getSelectedRow() {
        return getFixedColBaseTable().getSelectedRow();
    }

    /**
     * HANDLE THE COLUMN SELECTION CHANGE
     *
     * @param e
     */
    public void columnSelectionChanged(ListSelectionEvent e) {

        // Adjusting events are skipped, and so is any event where the stored column already equals
        // the table's selected column. That way each real column change fires colSelectionChanged
        // and cellSelectionChanged once.
        if (e.getValueIsAdjusting()) {
            return;
        }

        int col = getFixedColBaseTable().getSelectedColumn();

        if (getSelectedCol() == col) {
            return;
        }

        setSelectedCol(col);
        colSelectionChanged(col);
        cellSelectionChanged(getRowObject(getSelectedRow()), getSelectedRow(), col);
    }

    public Workbook createExcelWorkbook(String sheetName, int rowOffset, int colOffset, String format) throws Exception {
        Workbook wb = new HSSFWorkbook();
        return wb;
    }

    public void endEdit() {

        // Returns quietly when no table is attached or nothing is being edited. Otherwise the
        // table commits the edit.
        if (getFixedColBaseTable() == null) {
            return;
        }

        if (!getFixedColBaseTable().isEditing()) {
            return;
        }

        getFixedColBaseTable().endEdit();
    }

    public void cancelEdit() {

        // Same guards as endEdit, but the table drops the edit instead of committing it.
        if (getFixedColBaseTable() == null) {
            return;
        }

        if (!getFixedColBaseTable().isEditing()) {
            return;
        }

        getFixedColBaseTable().cancelEdit();
    }
}
