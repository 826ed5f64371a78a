/*
 * Carries a table selection for clipboard or drag transfer in two forms: plain text under the
 * standard string flavor, and rows of Cell objects (a Vector of Vectors) under its own flavor.
 * Both are answered from the values given to the constructor, and the same references are handed
 * out, not copies.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

public class ViewDataTransferable implements Transferable {

    /**
     * Built from the Vector class, so it is a serialized-object flavor; DataFlavor.equals matches
     * on MIME type and representation class, not on the name CellData.
     */
    public static DataFlavor cellDataFlavor = new DataFlavor(Vector.class, "CellData");
    private Vector<Vector<Cell>> cells = new Vector<>();
    private String text = "";

    public ViewDataTransferable(Vector<Vector<Cell>> cells, String text) {
        this.cells = cells;
        this.text = text;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(DataFlavor.stringFlavor))
            return true;
        if (flavor.equals(cellDataFlavor))
            return true;
        return false;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        if (flavor.equals(DataFlavor.stringFlavor))
            return text;
        if (flavor.equals(cellDataFlavor))
            return cells;
        return "";
    }

    /**
     * Text is listed first, which Transferable treats as the preferred flavor.
     */
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] df = new DataFlavor[2];
        df[0] = DataFlavor.stringFlavor;
        df[1] = cellDataFlavor;
        return df;
    }
}
