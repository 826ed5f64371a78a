package com.zalvorio.AddIns.KU;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** keeps the three percentage columns of a row balanced */
public class ViewITCAOOEPercs implements AddInViewCellChangedClient
{
    /**
     * Construction
     */
    public ViewITCAOOEPercs()
    {
    }

    /** Set any parameters required. The parameter text
     * that was stored in the database is contained within this invocation
     * @param application
     * @param tableModel
     */
    public void loadParameters(Application application, ViewAbstractTableModel tableModel)
    {
    }

    /**
     * Method processes the client view model after a cell has changed and the data changed has been recorded in the
     * view as an update. This gives the add in routine a chance to adjust other cells in the same row, column or
     * another row. The changed cells are then queued. The returned ArrayList contains the cells that were updated.
     * These identify the cells and the new values they contain.
     * @param application
     * @param tableModel
     * @param physicalRowNo
     * @param physicalColNo
     * @param oldCell
     * @param newCell
     */
    public ArrayList<Cell> processCellChange(Application application,
                                             ViewAbstractTableModel tableModel,
                                             int physicalRowNo,
                                             int physicalColNo,
                                             Cell oldCell,
                                             Cell newCell)
    {
        // For Cap Assets class views, columns 7 to 9 are the three percentages; for OOE
        // Transactions, columns 5 to 7. A change in one is balanced against the other two.
        ArrayList<Cell> updates = new ArrayList<Cell>();

        // check an OOE Transactions or Cap Assets class view
        String cs = tableModel.getView().getClassOutline().getClassId();
        if (!cs.equalsIgnoreCase("Data Collection - OOE Transactions") &&
            !cs.equalsIgnoreCase("Data Collection - Cap Assets")) return updates;

        // valid for data cells only
        if (tableModel.getType() != 0) return updates;


        // create list of allocation columns
        List<Integer> adjcols = new ArrayList<Integer>(Arrays.asList(5,
                                                                     6,
                                                                     7));
        if (cs.equalsIgnoreCase("Data Collection - Cap Assets"))
        {
            adjcols = new ArrayList<Integer>(Arrays.asList(7,
                                                                     8,
                                                                     9));
        }

        // ensure it is either a percent change or a leave blank. If valid then update all other percs in th record
        int cellClassColNo = newCell.getPhysicalColNo();
        if (!adjcols.contains(cellClassColNo)) return updates;
        // Values outside 0 to 100 are rejected by writing the old amount back.
        if (newCell.getAmount() < 0 || newCell.getAmount() > 100)
        {
            // set back to old value to ignore change
            Utilities.updateCell(tableModel, physicalRowNo, cellClassColNo, oldCell.getAmount(), updates);
            return updates;
        }

        // figure out how much we have to add or back off one of the other cells
        double adjAmount = newCell.getAmount() - oldCell.getAmount();

        // ensure correct order
        adjcols.remove(adjcols.indexOf(cellClassColNo));
        // The other two columns are tried in cyclic order after the edited one. For example,
        // editing 6 of (5,6,7) gives (7,5) and editing 7 gives (5,6).
        if (newCell.getPhysicalColNo() > adjcols.get(0) && newCell.getPhysicalColNo() < adjcols.get(1))
        {
            Collections.rotate(adjcols,1);
        }

        // subtract the difference
        for(int adjColNo : adjcols)
        {
            // Once the difference has been fully absorbed, the remaining columns are left as they
            // are.
            if (adjAmount == 0) continue;

            // get the appropriate cell column
            double colAmount = tableModel.getNumberAt(physicalRowNo, tableModel.viewToTableModelColumn(tableModel.classToViewColumn(adjColNo)));

            // ensure we reduce our adjAmount by any difference
            double newColAmount = Math.max(colAmount - adjAmount, 0.0);
            // No column goes below zero; what it cannot absorb passes on. For example, +30 against
            // columns 20 and 50 gives 0 and 40. An increase that the others cannot cover leaves
            // the total above 100.
            adjAmount -= (colAmount-newColAmount);

            // update the current row amount
            Utilities.updateCell(tableModel, physicalRowNo, adjColNo, newColAmount, updates);
        }

        // return the updates
        return updates;
    }
}
