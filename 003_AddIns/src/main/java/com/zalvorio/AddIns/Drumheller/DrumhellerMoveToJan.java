package com.zalvorio.AddIns.Drumheller;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * After a cell edit on a General Ledger budget view, sets January so the twelve months total the
 * Current Year Budget column.
 */
public class DrumhellerMoveToJan implements AddInViewCellChangedClient {

    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {            
    }

    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
        ArrayList<Cell> updates = new ArrayList<Cell>();
        int requestedBudgetViewColumn = -1; int requestedBudgetTableModelColumn = -1; double requestedBudget = 0.0;
        double jan = 0;
        
        /*
         * The following are hard coded:
         * 
         * Class Id = General Ledger
         * Class Column Nos: Jan = 9, Feb to Dec = 10 to 20
         * View Column Id = Current Year Budget
         */
        String cs = tableModel.getView().getClassOutline().getClassId();
        // Only the General Ledger class is handled; any other class returns an empty list.
        if ( ! cs.equalsIgnoreCase("General Ledger")) {
            return updates;
        }
        String versionId = tableModel.getVersion().getVersionId();
        // Versions whose id contains YTD Act, Forecast or Commit are skipped.
        if ( versionId.contains("YTD Act")) {
            return updates;
        }
        if ( versionId.contains("Forecast")) {
            return updates;
        }
        if ( versionId.contains("Commit")) {
            return updates;
        }
        if ( tableModel.getType() != 0) {
            return updates;
        }
        // find the requested budget column
        for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns() ) {
            if ( vc.getColumnId().equals("Current Year Budget")) {
                requestedBudgetViewColumn = vc.getSeqNo();
             }
        }
        if ( requestedBudgetViewColumn == -1) {
            return updates;
        }

        requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
        requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
        
        jan = requestedBudget;
        // do the sum of the amounts for Feb to Dec from the budget, then apply back to the Jan to make up the requested Amount
        for ( int classColumnNo = 10; classColumnNo <= 20; classColumnNo++) {
            int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
            if (viewColumnNo == -1) return updates;
            int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
            if (tableModelColumnNo == -1) return updates;
            double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
            jan -= colAmt;
        }
        // create a cell to update the jan amount with the amount that also relieves Feb to Dec     
        if (tableModel.classToViewColumn(9) == -1) return updates;
        int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(9));
        
        Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
        Cell newCell = cell.clone(cell.getCellItem());
        newCell.setAmount(jan);
        newCell.setTableModelColNo(tableModelColumnNo);
        newCell.setTableModelRowNo(row);
        // Cell type 1 is passed through to the caller with the cell.
        newCell.setCellType(Cell.CELL_TYPE_NUMBER);
        updates.add(newCell);

        return updates;
        
    }
}
