/*
 * When a numeric view cell is edited on the client, this rounds the entered amount with
 * CommonUtilities.round at -2 places. If the result differs from the entered value, it returns one
 * replacement number cell at the same table position; otherwise it returns an empty list.
 */
package com.zalvorio.AddIns.Cambridge;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;

public class ViewCellRounding100 implements AddInViewCellChangedClient {

    private boolean process = true;
        
    @Override
    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
    }

    @Override
    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col,
                                             Cell before, Cell after) {
        ArrayList<Cell> updates = new ArrayList<>();
        // The table model column is mapped to a view column number, so the column definition can
        // be looked up; edits with no definition, or on non-numeric columns, return an empty list
        // and stay as entered.
        int viewColumnNo = tableModel.tableModelToViewColumn(col);
        ViewColumn viewColumn = tableModel.getView().getViewDefinition().getViewColumnAt(viewColumnNo);
        if ( viewColumn == null ) return updates;
        if (!viewColumn.isNumericColumn()) {
            return updates;
        }
        // round the entered amount and replace the cell if it changed
        double roundedVal = CommonUtilities.round(after.getAmount(),-2);
        // An exact comparison; an amount already equal to its rounded value yields no update.
        if ( after.getAmount() == roundedVal ) 
            return updates;
        // The clone keeps the edited cell's item, and the row, column and number type are set so
        // the update targets the edited cell.
        Cell newCell = after.clone(after.getCellItem());
        newCell.setAmount(roundedVal);
        newCell.setTableModelColNo(col);
        newCell.setTableModelRowNo(row);
        newCell.setCellType(Cell.CELL_TYPE_NUMBER);
        updates.add(newCell);
        
        return updates;
    }

}
