/*
 * Cell-change hook that runs LGCalcUnitRate and then LGMoveToJan on every edit and returns the
 * cells from both in that order. loadParameters does nothing.
 */
package com.zalvorio.AddIns.LeedsGrenville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class LGViewCalcs implements AddInViewCellChangedClient {

    @Override
    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
    }

    @Override
    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell currentCellValue, Cell newCellValue) {
        ArrayList<Cell> changes = new ArrayList<>();
        // New instances are created on each change, so neither calculator keeps state between
        // edits. Both receive the same row, column and old and new cell values.
        changes.addAll(new LGCalcUnitRate().processCellChange(application, tableModel, row, col, currentCellValue, newCellValue));
        changes.addAll(new LGMoveToJan().processCellChange(application, tableModel, row, col, currentCellValue, newCellValue));
        return changes;
    }

}
