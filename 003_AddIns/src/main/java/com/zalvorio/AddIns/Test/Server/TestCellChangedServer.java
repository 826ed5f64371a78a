package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewCellChangedServer;

import java.util.ArrayList;

/**
 * A 'cell-content-changed' event to check cell amount is between a min and max value
 */
public class TestCellChangedServer implements AddInViewCellChangedServer {

    /**
     * Returns the cells to change: empty when the amount is within ±100000, otherwise one cell
     * clamped to the nearer limit.
     */
    @Override
    public ArrayList<com.zalvorio.ClientServer.Data.Operating.Views.Cell> processCellChange(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.User user, com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View view, com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version version, com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline classOutline, com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year year, int rowIdx, int colIdx, com.zalvorio.ClientServer.Data.Operating.Views.Cell oldCell, com.zalvorio.ClientServer.Data.Operating.Views.Cell  newCell, ArrayList<com.zalvorio.ClientServer.Data.Operating.Views.Cell> rowCells) {
        
        //cells to update
        ArrayList<Cell> cells=new ArrayList<Cell>();
        
        //within range - nothing to update
        if (newCell.getAmount()>=-100000 && newCell.getAmount()<=100000){
            // The limits are inclusive, so exactly 100000 or -100000 is accepted.
            return cells; //empty
        }
        
        //clone at same key
        Cell cell=newCell.clone(newCell.getCellItem());
        
        //set to min / max range
        if (newCell.getAmount()<-100000){
            // For example, -250000 becomes -100000.
            cell.setAmount(-100000);
        }
        // This runs only for amounts outside the range; anything above -100000 here is over
        // 100000.
        if (newCell.getAmount()>-100000){
            cell.setAmount(100000);
        }
        
        //set for update
        cell.setTableModelColNo(colIdx);
        // The row and column tell the caller where to put the cell in the table.
        cell.setTableModelRowNo(rowIdx);
        // Cell type 1 marks the cell for update.
        cell.setCellType(Cell.CELL_TYPE_NUMBER);
        
        //return cells
        cells.add(cell);
        
        return cells;
    }


}
