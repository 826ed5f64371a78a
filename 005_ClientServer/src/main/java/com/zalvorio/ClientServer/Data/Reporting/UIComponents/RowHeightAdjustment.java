/*
 * Immutable value describing one request to change a row's height. It holds the row and column
 * index of the cell, the row's current height, and the height being requested. All fields are set
 * once in the constructor and only read afterwards.
 */
package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

public class RowHeightAdjustment {

    private int rowIndex;
    private int colIndex;
    private int currentHeight;
    private int requestedHeight;

    public RowHeightAdjustment(int rowIndex, int colIndex, int currentHeight, int requestedHeight) {
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.currentHeight = currentHeight;
        this.requestedHeight = requestedHeight;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    public int getRequestedHeight() {
        return requestedHeight;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColumnIndex() {
        return colIndex;
    }
}
