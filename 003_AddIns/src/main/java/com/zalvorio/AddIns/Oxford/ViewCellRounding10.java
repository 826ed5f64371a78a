/*
 * When a cell in a type 1 view table changes, this client add-in rounds the new amount to the
 * nearest 10 if the column is numeric and shows zero decimals. It answers with a list holding one
 * replacement cell, or with an empty list when nothing applies.
 */
package com.zalvorio.AddIns.Oxford;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;

public class ViewCellRounding10 implements AddInViewCellChangedClient {

  public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
  }

  public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
  	ArrayList<Cell> updates = new ArrayList<Cell>();

  	if (tableModel.getType()!=1)
  		return updates;

  	int viewColumnNo = tableModel.tableModelToViewColumn(col);
  	ViewColumn viewColumn = tableModel.getView().getViewDefinition().getViewColumnAt(viewColumnNo);
  	if (viewColumn == null)
  		return updates;

  	if (!viewColumn.isNumericColumn())
  		return updates;
  	
  	int decimals = 0;
		// Column type 0 takes its decimals from the class column, and a view-level override
		// replaces that value; for example, class decimals of 2 with an override of 0 still get
		// rounded.
		if (viewColumn.getColumnType()==0)
			decimals = viewColumn.getClassColumn().getNoDecimals();
		if (viewColumn.isOverrideClassDecimals())
			decimals = viewColumn.getNoDecimals();
		if (decimals != 0)
			return updates;
		
		//Round to the nearest 10
		double roundedVal = CommonUtilities.round(after.getAmount(),-1);
  	// Example: 1237 becomes 1240 and is returned, while 1230 is already rounded and sends no
  	// update.
  	if (after.getAmount()==roundedVal)
  		return updates;
  	
  	// The replacement is a clone placed at the same table row and column and marked as a number
  	// cell.
  	Cell newCell = after.clone(after.getCellItem());
  	newCell.setAmount(roundedVal);
  	newCell.setTableModelColNo(col);
  	newCell.setTableModelRowNo(row);
  	newCell.setCellType(Cell.CELL_TYPE_NUMBER);
  	updates.add(newCell);
      
  	return updates;
  }
  	
}
