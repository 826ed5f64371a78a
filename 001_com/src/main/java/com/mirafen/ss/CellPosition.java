/*
 * Mutable row and column pair that serves as a cell address, a copyable buffer key and a one-cell
 * row and column source. The arithmetic helpers change the pair in place without range checks, so
 * a result can leave the valid range and has to be tested with isInvalid. Methods that take a
 * CellAddress or BufferKey cast it to CellPosition, so any other subclass causes a
 * ClassCastException. clone builds the copy through newInstance and then copy, so a subclass only
 * has to override newInstance to get clones of its own type.
 */
package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * This class represents a cell position.
 * 
 * Valid positions reach up to row 1048575 and column 16383.
 */
public class CellPosition extends CellAddress implements CloneableNode, CellRowColSource {

    int row;

    int col;

    public CellPosition() {
    }

    public CellPosition(CellAddress position) {
        this((CellPosition) position);
    }

    public CellPosition(CellPosition position) {
        row = position.row;
        col = position.col;
    }

    public CellPosition(int row, int col) {
        this.row = row;
        this.col = col;
    }

    /**
     * Sets this position to position shifted by the given offsets, ignoring this position's old
     * value, so add(1, 2, (3, 4)) yields row 4, column 6.
     */
    public void add(int row, int col, CellPosition position) {
        this.row = row + position.row;
        this.col = col + position.col;
    }

    /**
     * Adds in place and returns the new column, so column 5 after addCol(-2) becomes and returns
     * 3.
     */
    public int addCol(int col) {
        return this.col += col;
    }

    public int addRow(int row) {
        return this.row += row;
    }

    /**
     * Clamps each coordinate into the area, so with rows 2 to 5 a row of 9 becomes 5 and a row of
     * 0 becomes 2. The upper bound is applied last, so if an area had row1 above row2 the result
     * would be row2.
     */
    public void bringInside(TAreaConst area) {
        row = Math.min(Math.max(row, area.getRow1()), area.getRow2());
        col = Math.min(Math.max(col, area.getCol1()), area.getCol2());
    }

    /**
     * Does nothing; the position keeps its row and column.
     */
    public void clear() {
    }

    @Override
    public CellPosition cloneTCell() {
        return new CellPosition(row, col);
    }

    /*
     * Compares this position with the given one using row order.
     * 
     * @return < 0 if this position is smaller, 0 if both are equal,
     *         > 0 if this position is larger.
     */
    @Override
    public int compare(CellAddress pos) {
        CellPosition position = (CellPosition) pos;
        return compare(position);
    }

    /**
     * Orders by row first, then by column, and returns only -1, 0 or 1. Against (3, 0), position
     * (2, 5) gives -1. Against (2, 1) it gives 1, because the rows tie and 5 is larger.
     */
    @Override
    public int compare(CellPosition position) {
        if (row < position.row) {
            return -1;
        }
        if (row == position.row) {
            if (col < position.col) {
                return -1;
            }
            if (col == position.col) {
                return 0;
            }
        }
        return 1;
    }

    public void copy(BufferKey other, CopyContext context) {
        copy((CellPosition) other);
    }

    public void copy(CellAddress position) {
        copy((CellPosition) position);
    }

    public void copy(CellPosition position) {
        row = position.row;
        col = position.col;
    }

    /**
     * Returns the column after the decrement; the other inc and dec methods likewise return the
     * updated value.
     */
    public int decCol() {
        return --col;
    }

    public int decRow() {
        return --row;
    }

    @Override
    public boolean equals(BufferKey other) {
        return equals((CellPosition) other);
    }

    @Override
    public boolean equals(CellPosition position) {
        return row == position.row
                && col == position.col;
    }

    @Override
    public boolean equals(int row, int col) {
        return (this.row == row) && (this.col == col);
    }

    @Override
    public int getCol() {
        return col;
    }

    @Override
    public int getRow() {
        return row;
    }

    public int incCol() {
        return ++col;
    }

    public int incRow() {
        return ++row;
    }

    @Override
    public boolean isColInvalid() {
        // The limit 16383 is inclusive, so a column of 16384 or -1 is invalid.
        return col < 0 || col > 16383;
    }

    @Override
    public boolean isInvalid() {
        return isColInvalid() || isRowInvalid();
    }

    @Override
    public boolean isRowInvalid() {
        return row < 0 || row > 1048575;
    }

    public CloneableNode newInstance(CopyContext context) {
        return new CellPosition();
    }

    @Override
    public final BufferKey clone(CopyContext context) {
        CloneableNode me = newInstance(context);
        me.copy(this, context);
        return me;
    }

    public void set(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * Does nothing; the position keeps its row and column.
     */
    public void shrink() {
    }

    /**
     * Stores pos1 minus pos2, so (5, 7) minus (2, 3) gives (3, 4). The result can be negative,
     * which isInvalid then reports.
     */
    public void subtract(CellPosition pos1, CellPosition pos2) {
        row = pos1.row - pos2.row;
        col = pos1.col - pos2.col;
    }

    public void subtract(CellPosition position) {
        row -= position.row;
        col -= position.col;
    }

    /*
     * A CellPosition is always a single position.
     */
    public int getCellCount() {
        return 1;
    }

    /*
     * A CellPosition is always a single position, so only index 0 is valid.
     */
    public void setRow(int index, int value) {
        if (index != 0) {
            throw new AssertionError();
        }
        row = value;
    }

    /*
     * A CellPosition is always a single position, so only index 0 is valid.
     */
    public void setCol(int index, int value) {
        if (index != 0) {
            throw new AssertionError();
        }
        col = value;
    }

    /**
     * As with the index setters, any index other than 0 raises AssertionError.
     */
    public int getRow(int iCell) {
        if (iCell != 0) {
            throw new AssertionError();
        }
        return row;
    }

    public int getCol(int iCell) {
        if (iCell != 0) {
            throw new AssertionError();
        }
        return col;
    }
    
    @Override
    public String toString(){
        // Produces text such as Row:3 Col:4.
        return "Row:"+row+" Col:"+col;
    }    
}
