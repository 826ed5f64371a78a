/*
 * Reacts to a cell edit in a Budget view by recomputing January for the edited row: the requested
 * budget minus class columns 19 to 29, which the inline comment describes as February to December.
 * The result goes back as a single new cell for class column 18. An empty list means no change,
 * and that is returned when the class is not Budget, when the version id contains "YTD Act",
 * "Forecast" or "Commit", when the table type is not 0, when no "<Year> Requested Budget" column
 * exists, or when any of class columns 18 to 29 is not shown. loadParameters does nothing, so each
 * call works only from the table model it is given.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class OakvilleMoveToJan implements AddInViewCellChangedClient {

    @Override
    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
    }

    @Override
    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
        
        // Returned empty on every early exit, which tells the caller there is nothing to update.
        ArrayList<Cell> updates = new ArrayList<Cell>();
        
        String classId = tableModel.getView().getClassOutline().getClassId();
        // The class id is compared ignoring case, so "budget" also qualifies.
        if (!classId.equalsIgnoreCase("Budget"))
            return updates;
        
        String versionId = tableModel.getVersion().getVersionId();
        
        // These are substring checks, so a version id with any of these words anywhere in it is
        // skipped.
        if (versionId.contains("YTD Act"))
            return updates;
        
        if (versionId.contains("Forecast"))
            return updates;
        
        if (versionId.contains("Commit"))
            return updates;
        
        if (tableModel.getType()!=0)
            return updates;
        
        int requestedBudgetViewColumn = -1;
        
        // If more than one column has this id, the last one wins.
        for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
            if (vc.getColumnId().equals("<Year> Requested Budget"))
                requestedBudgetViewColumn = vc.getSeqNo();
        }
        
        if (requestedBudgetViewColumn==-1)
            return updates;
        
        int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
        
        // Worked example: a requested budget of 1200 with 100 in each of the 11 later months
        // leaves 1200 - 1100 = 100 for January. The sum can go negative if the later months exceed
        // the request.
        double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
        double jan = requestedBudget;
        
        // January receives what remains of the requested budget after February to December
        for (int classColumnNo=19; classColumnNo<=29; classColumnNo++) {
            
            int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
            
            // If any month column is hidden from the view or the table, the method returns nothing
            // rather than a January worked out from only some months.
            if (viewColumnNo==-1)
                return updates;
                
            int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
            
            if (tableModelColumnNo==-1)
                return updates;
                
            double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
            
            jan = jan - colAmt;
        }
        
        if (tableModel.classToViewColumn(18) == -1) return updates;
        int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(18));
        
        Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
        // The clone keeps the existing cell's item. The amount, table position and number type are
        // then set so the caller can place the update in the right row and column.
        Cell newCell = cell.clone(cell.getCellItem());
        
        newCell.setAmount(jan);
        newCell.setTableModelColNo(tableModelColumnNo);
        newCell.setTableModelRowNo(row);
        newCell.setCellType(Cell.CELL_TYPE_NUMBER);
        updates.add(newCell);
        
        return updates;
    }
     
}
