/*
 * Carries copied designer cells through a clipboard or drag-and-drop transfer. It offers them
 * either as this object under a custom flavor or as plain text. Each addCell call wraps the grid
 * position, the row and column definitions, the display text and the cell list in a CopyCell.
 * getCells sorts the stored list in place before returning it, so callers see row-major order. The
 * text flavor uses this to return the top-left cell's text.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportCell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

@SuppressWarnings({"rawtypes"})
public class CellCopyTransferable implements Transferable, Serializable  {

    // The representation class is this class, so the custom flavor hands back the transferable
    // itself.
    public static DataFlavor dataFlavor = new DataFlavor(CellCopyTransferable.class, "ReportCells");

    // This list is kept in insertion order until getCells sorts it. The returned vector is this
    // same list, so a caller's changes affect this object.
    private Vector<CopyCell> cells = new Vector<CopyCell>();

    public void addCell(int col, int row, ReportColumn reportColumn, ReportRow reportRow, String text, Vector<ReportCell> reportCells) {
        CopyCell cell = new CopyCell(col, row, reportColumn, reportRow, text, reportCells);
        cells.add(cell);
    }

    public Vector<CopyCell> getCells() {
        Collections.sort(cells);
        return cells;
    }
    
    public int getCellCount() {
        return cells.size();
    }

    // Holds one copied cell's grid coordinates and the definitions it came from. The constructor
    // stores the given cell vector in place of the empty default.
    public class CopyCell implements Comparable, Serializable {
        
        private int col;
        private int row;
        private ReportColumn reportColumn;
        private ReportRow reportRow;
        private String text;
        private Vector<ReportCell> reportCells = new Vector<ReportCell>();

        public CopyCell(int col, int row, ReportColumn reportColumn, ReportRow reportRow, String text, Vector<ReportCell> reportCells) {
            this.col = col;
            this.row = row;
            this.reportColumn = reportColumn;
            this.reportRow = reportRow;
            this.reportCells = reportCells;
            this.text = text;
        }

        /**
         * Orders by row and then by column. Cell (col 2, row 1) against (col 0, row 3) gives 1 - 3
         * = -2, so it sorts first. A non-CopyCell argument returns -1.
         */
        public int compareTo(Object obj) {
            if (!(obj instanceof CopyCell))
                return -1;
            CopyCell cell = (CopyCell)obj;
            int compare = this.getRow() - cell.getRow();
            if (compare != 0)
                return compare;
            return this.getCol() - cell.getCol();
        }
        
        public int getCol() {
            return col;
        }
        public int getRow() {
            return row;
        }
        public ReportColumn getReportColumn() {
            return reportColumn;
        }
        public ReportRow getReportRow() {
            return reportRow;
        }
        public String getText() {
            return text;
        }
        public Vector<ReportCell> getReportCells() {
            return reportCells;
        }
    }
    
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(dataFlavor))
            return true;
        if (flavor.equals(DataFlavor.stringFlavor))
            return true;
        return false;
    }

    // The custom flavor returns this object. The string flavor returns the text of the lowest-row,
    // lowest-column cell, and calling it sorts the list as a side effect. The string flavor with
    // no cells returns an empty string.
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        if (flavor.equals(dataFlavor))
            return this;
        if (flavor.equals(DataFlavor.stringFlavor) && getCellCount() > 0)
            return getCells().elementAt(0).getText();
        return "";
    }

    // Flavors are listed in order of preference, with the custom flavor ahead of plain text.
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor flavors[] = new DataFlavor[2];
        flavors[0] = dataFlavor;
        flavors[1] = DataFlavor.stringFlavor;
        return flavors;
    }
}
