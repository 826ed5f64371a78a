package com.zalvorio.AddIns.Whitby;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Cell-change add-in that makes January the balancing column: Current Year Budget minus the other
 * month columns in the row.
 */
public class MoveToJan implements AddInViewCellChangedClient {
    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
    }

    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
        ArrayList<Cell> updates = new ArrayList<Cell>();

        // Only do the GL Data or JC Data classes.
        String cs = tableModel.getView().getClassOutline().getClassId();
        if (!cs.equalsIgnoreCase("JC Data") && !cs.equalsIgnoreCase("GL Data")) return updates;

        // Get the version Id.
        String versionId = tableModel.getVersion().getVersionId();
        
        // Don't do anything for a YTD Actuals version.
        if (versionId.contains("YTD Actuals")) return updates;
        
        // Don't do anything for a Projection version.
        if (versionId.contains("Projection")) return updates;
        
        // Find the view column for Current Year Budget.
        int requestedBudgetViewColumn = -1;
        for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
            if (vc.getColumnId().equalsIgnoreCase("Current Year Budget")) {
                requestedBudgetViewColumn = vc.getSeqNo();
            }
        }
        if (requestedBudgetViewColumn == -1) return updates;
        
        // Get the requested budget amount.
        int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
        double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
        // Worked example: budget 1200 with the other columns summing 1100 leaves January 100; an
        // overspend makes it negative.
        double jan = requestedBudget;
        
        // Class columns 21 to 34 except 22 are subtracted from the budget; if any one is missing
        // from the view, nothing is sent rather than a partial balance.
        for (int classColumnNo = 21; classColumnNo <= 34; classColumnNo++) {
            
            // Skip the January column itself.
            if (classColumnNo == 22) continue;
            
            // Get the view column number of the class we're processing.
            int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
            if (viewColumnNo == -1) return updates;
            
            // Get the table model column number for the view column.
            int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
            if (tableModelColumnNo == -1) return updates;
            
            // Get the column amount, subtract it from January.
            double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
            jan -= colAmt;
        }
        
        // Send out a cell change saying that 
        // January's value is what's left.
        
        // This column needs adjusting, get the cell in the table model.
        if (tableModel.classToViewColumn(22) == -1) return updates;
        int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(22));
        Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
        Cell newCell = cell.clone(cell.getCellItem());
        newCell.setAmount(jan);
        newCell.setTableModelColNo(tableModelColumnNo);
        newCell.setTableModelRowNo(row);
        newCell.setCellType(Cell.CELL_TYPE_NUMBER);
        updates.add(newCell);
        
        return updates;
    }

}
