/*
 * Reacts to an edited cell in a view and returns the cells to write back; an empty list means no
 * change. It first drops any view of another class, then reads the row's SRN segment from the new
 * cell's key. On financing rows, an edit in physical columns 1 to 6 comes back as the same cell
 * reset to zero. On other rows it reads columns 0 to 5 of the row and returns a replacement for
 * column 6. Each column number is mapped from class to view to table model before it is read.
 */
package com.zalvorio.AddIns.Lambton;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.util.ArrayList;

/**
*  This addin applies to views of the "Capital Plan" class.
* <p>On rows whose SRN does not start with "3" it balances column 6 to column 0 less columns 1 to 5
* whenever a value changes; on financing lines (SRN starting with "3") it clears values entered in columns 1 to 6.
*/
public class LambtonCapitalCellChanged implements AddInViewCellChangedClient {

    /**
     * Nothing is loaded here, and the class keeps no state between calls; everything comes from
     * the view model passed to each call.
     */
    @Override
    public void loadParameters(Application application, ViewAbstractTableModel via) {
    }

    @Override
    public ArrayList<Cell> processCellChange(Application application,
            ViewAbstractTableModel via, int rowNo, int colNo, Cell oldCell, Cell newCell) {
        ArrayList<Cell> alreturn = new ArrayList<Cell>();

        // Views of any other class get an empty list, so the addin leaves their edits alone.
        if (!via.getClonedClassOutline().getClassId().equals("Capital Plan")) {
            return alreturn;
        }
        if (newCell.getCellItem() != null && newCell.getCellItem().getCellKey() != null) {
            CellKey ck = newCell.getCellItem().getCellKey();
            ElementItem srnitem = ck.getSegmentItem(new Element("SRN"));
            // Only physical columns 1 to 6 are reset. A financing-row edit in column 0 or beyond
            // column 6 falls through and ends with an empty list, because the balancing branch
            // skips SRNs starting with "3".
            if (srnitem != null && srnitem.getElementItem().startsWith("3") && newCell.getPhysicalColNo() >= 1 && newCell.getPhysicalColNo() <= 6) {
                application.getLocalName("Invalid for Financing lines");
                // The clone keeps the edited cell's item and key but carries amount 0 at the
                // edited row and column, so returning it replaces the entered value.
                Cell clear = newCell.clone(newCell.getCellItem());
                clear.setAmount(0.0);
                clear.setTableModelColNo(colNo);
                clear.setTableModelRowNo(rowNo);
                clear.setCellType(Cell.CELL_TYPE_NUMBER);
                alreturn.add(clear);
                return alreturn;
            }
        }

        if (newCell.getCellItem() == null) {
            return alreturn;
        }
        if (newCell.getCellItem().getCellKey() == null) {
            return alreturn;
        }

        CellKey ck = newCell.getCellItem().getCellKey();
        ElementItem srnitem = ck.getSegmentItem(new Element("SRN"));
        // A key with no SRN segment gets no balancing.
        if (srnitem == null) {
            return alreturn;
        } else if (!srnitem.getElementItem().startsWith("3")) {
            // column 6 = column 0 minus columns 1 to 5
            double amt = via.getNumberAt(rowNo, via.viewToTableModelColumn(via.classToViewColumn(0)));
            // Example: column 0 = 1000 and columns 1 to 5 = 100, 200, 0, 50, 150 gives amt = 1000
            // - 500 = 500 for column 6.
            for (int i = 1; i <= 5; i++) {
                int viewCol = via.classToViewColumn(i);
                // If any of columns 1 to 5 is not mapped into the view or the table model, the row
                // is left unbalanced and nothing is returned.
                if (viewCol == -1) {
                    return alreturn;
                }
                int col = via.viewToTableModelColumn(viewCol);
                if (col == -1) {
                    return alreturn;
                }
                double ii = via.getNumberAt(rowNo, col);
                amt -= ii;
            }
            // Column 0 is looked up without the -1 check applied to columns 1 to 6.
            int viewCol6 = via.classToViewColumn(6);
            if (viewCol6 == -1) {
                return alreturn;
            }
            int col = via.viewToTableModelColumn(viewCol6);
            if (col == -1) {
                return alreturn;
            }
            // The update is built from the current column 6 cell, not the edited one, so it keeps
            // column 6's own item while taking the new total; any edit on such a row, including
            // one to column 6 itself, recomputes it.
            Cell cellToUpdate = via.getCellAt(rowNo, col);
            Cell nc = cellToUpdate.clone(cellToUpdate.getCellItem());
            nc.setAmount(amt);
            nc.setTableModelColNo(col);
            nc.setTableModelRowNo(rowNo);
            nc.setCellType(Cell.CELL_TYPE_NUMBER);
            alreturn.add(nc);
        }


        return alreturn;
    }
}
