/*
 * Clamps an edited cell amount into the range -100,000 to 100,000. An in-range edit returns an
 * empty list. Otherwise it returns a clone of the new cell set to the nearest bound, placed at the
 * edited row and column, and shows a message.
 */
package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class TestCellChangedClient implements AddInViewCellChangedClient {


    public void loadParameters(Application application, ViewAbstractTableModel vatm) {
    }

    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel vatm, int rowNo, int modelColNo, Cell oldCell, Cell newCell) {

        // This example has the effect of stopping cell amounts being
        // less than -100000, or greater than 100000.

        ArrayList<Cell> cellsRecalculated = new ArrayList<Cell>();

        // return if the new cell amt is in range
        if (newCell.getAmount()>=-100000 && newCell.getAmount()<=100000){
            // The bounds are inclusive, so exactly 100000 or -100000 is accepted unchanged.
            return cellsRecalculated;
        }

        String msg = application.getLocalName("Min of -100,000, Max of 100,000 allowed per cell");

        // clone the new cell
        Cell recalcedCell = newCell.clone(newCell.getCellItem());

        if (newCell.getAmount()<-100000){
            recalcedCell.setAmount(-100000);
            application.Msg(msg);
        }
        // Reached only for out-of-range amounts, so here a value above -100000 means above 100000.
        // For example, 250000 becomes 100000, while -300000 took the branch above and skips this
        // one.
        if (newCell.getAmount()>-100000){
            recalcedCell.setAmount(100000);
            application.Msg(msg);
        }

        recalcedCell.setTableModelColNo(modelColNo);
        recalcedCell.setTableModelRowNo(rowNo);
        recalcedCell.setCellType(Cell.CELL_TYPE_NUMBER);

        cellsRecalculated.add(recalcedCell);

        return cellsRecalculated;

    }


}
