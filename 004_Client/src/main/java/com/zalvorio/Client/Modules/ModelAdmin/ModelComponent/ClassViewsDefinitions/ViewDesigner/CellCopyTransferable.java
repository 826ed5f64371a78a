/*
 * Carries copied view designer cells through the AWT clipboard or drag and drop as a Transferable
 * with one custom flavor. Each cell is stored with its column and row in a Vector, and CopyCell
 * orders and matches cells by position alone, row first and then column. getCells sorts that
 * Vector in place before returning it, and getCellValue finds a cell by its coordinates.
 * getTransferData hands back this same object for its one flavor.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

public class CellCopyTransferable implements Transferable, Serializable {

    /**
     * The only flavor this object advertises or accepts.
     */
    public static DataFlavor dataFlavor = new DataFlavor(CellCopyTransferable.class, "ViewCell");

    private Vector<CopyCell> cells = new Vector<CopyCell>();


    public void addCell(int col, int row, Object cell) {
        CopyCell copyCell = new CopyCell(col, row, cell);
        cells.add(copyCell);
    }

    public Vector<CopyCell> getCells() {
        // Sorting reorders the stored Vector itself, so cells added as (col 2, row 1) then (col 0,
        // row 1) come back with col 0 first.
        Collections.sort(cells);
        return cells;
    }

    public int getCellCount() {
        return cells.size();
    }

    //Returns a null if the requested location does not have an object defined

    public Object getCellValue(int col, int row) {
        // The probe's content does not matter, because equals compares only row and column.
        CopyCell cell = new CopyCell(col, row, "");
        int i = cells.indexOf(cell);
        if (i < 0)
            return null;
        // Returns the CopyCell wrapper, not the object it holds.
        return cells.get(i);
    }

    public class CopyCell implements Comparable, Serializable {
        private int col;
        private int row;
        private Object cell;

        public CopyCell(int col, int row, Object cell) {
            this.col = col;
            this.row = row;
            this.cell = cell;
        }

        public boolean equals(Object obj) {
            return compareTo(obj) == 0;
        }


        public int compareTo(Object o) {
            // Any object that is not a CopyCell compares as less, so it is never equal to one.
            if (!(o instanceof CopyCell))
                return -1;
            CopyCell in = (CopyCell) o;
            //Compare rows
            int i = getRow() - in.getRow();
            if (i != 0)
                return i;

            return getCol() - in.getCol();
        }

        public int getCol() {
            return col;
        }

        public int getRow() {
            return row;
        }

        public Object getCell() {
            return cell;
        }

        public String toString() {
            return cell.toString();
        }

    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(dataFlavor))
            return true;
        return false;
    }

    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        if (flavor.equals(dataFlavor))
            return this;
        return "";
    }

    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] df = new DataFlavor[1];
        df[0] = dataFlavor;
        return df;
    }


}
