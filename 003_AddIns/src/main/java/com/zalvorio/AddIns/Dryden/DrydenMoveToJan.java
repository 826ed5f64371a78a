/*
 * Works out a January amount for a General Ledger budget row from the row's "<Year> Proposed
 * Budget" value when a cell changes, and returns it as the only cell to update. processCellChange
 * leaves the list empty, so nothing changes, when the class, version or table type doesn't fit, or
 * when any needed column is missing from the view or table model. January is the proposed budget
 * less class columns 12 to 22 of the same row, and the result goes into class column 11.
 */
package com.zalvorio.AddIns.Dryden;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class DrydenMoveToJan implements AddInViewCellChangedClient{
		
	/**
	 * Does nothing, so the add-in keeps no state between calls.
	 */
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {}	

	/**
	 * Returns either an empty list or a single number cell for January on the edited row.
	 */
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int column, Cell origCell, Cell newCell) 
	{
		ArrayList<Cell> updatedCells = new ArrayList<Cell>();

		// General Ledger only
		String cs = tableModel.getView().getClassOutline().getClassId();
		if (!cs.equalsIgnoreCase("General Ledger"))
			return updatedCells;
		
		// Budget Versions only
		String versionId = tableModel.getVersion().getVersionId();
		// Any one of these substrings in the version ID ends the method, so only versions whose
		// IDs contain none of them are handled.
		if (versionId.contains("YTD Act"))
			return updatedCells;
		
		if (versionId.contains("Forecast")) 
			return updatedCells;
		
		if (versionId.contains("Commit")) 
			return updatedCells;
		
		// Only table model type 0
		if (tableModel.getType() != 0)
			return updatedCells;
		
		// Get the budget in column <YR> Proposed Budget
		int requestedBudgetViewColumn = -1;
		// The loop does not break, so if several columns share this ID, the last one seen wins.
		for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns())
			if (vc.getColumnId().equals("<Year> Proposed Budget"))
				requestedBudgetViewColumn = vc.getSeqNo();
		
		if (requestedBudgetViewColumn == -1)
			return updatedCells;
		
		int requestedBudgetTableModelColumn =  tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
		
		// subtract Feb - Dec
		double jan = requestedBudget;

		// Class columns 12 to 22 are eleven columns. For example, a budget of 1200 with 100 in
		// each gives 1200 - 11 × 100 = 100 for January.
		for (int classColumnNo = 12; classColumnNo <= 22 ; classColumnNo++) 
		{
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			if (viewColumnNo == -1)
			{
				// Column is not in the view
				return updatedCells; 
			}
						
			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo == -1)
			{
				// Column is not in the table model
				return updatedCells; 
			}
			
			double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
			jan -= colAmt;
		}
			
		// January Forecast
		if (tableModel.classToViewColumn(11) == -1)
			return updatedCells;
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(11));
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		// Clones the existing January cell and then sets its amount, position and number type on
		// the copy before returning it.
		Cell updatedCell  = cell.clone(cell.getCellItem());
		updatedCell.setAmount(jan);
		updatedCell.setTableModelColNo(tableModelColumnNo);
		updatedCell.setTableModelRowNo(row);
		updatedCell.setCellType(Cell.CELL_TYPE_NUMBER);
		updatedCells.add(updatedCell);
		
		return updatedCells;
	}
	
}
