/*
 * Recomputes January on a row of a General Ledger budget view whenever a cell changes, so that the
 * months add up to the row's Proposed Budget. processCellChange returns the replacement January
 * cell. It returns an empty list when the class, the version or any needed column does not fit the
 * rule.
 */
package com.zalvorio.AddIns.FortSask;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class MoveToJan implements AddInViewCellChangedClient{
	/**
	 * {@inheritDoc}
	 * @see com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient#loadParameters(com.zalvorio.Client.Application, com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel)
	 */
	public void loadParameters(Application application, ViewAbstractTableModel tableModel)
	{
		//We dont need any parameters
	}


	/**
	 * {@inheritDoc}
	 * @see com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient#processCellChange(com.zalvorio.Client.Application, com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel,
	 *      int, int, com.zalvorio.ClientServer.Data.Operating.Views.Cell, com.zalvorio.ClientServer.Data.Operating.Views.Cell)
	 */
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell old, Cell newCell)
	{
		ArrayList<Cell> updates = new ArrayList<Cell>(); 
		
		//only apply the rule to the General Ledger class
		String cs = tableModel.getView().getClassOutline().getClassId();
		// The class id is compared ignoring case; any other class gets no updates.
		if (!cs.equalsIgnoreCase("General Ledger")) return updates;
		
		
		// Versions whose id contains YTD Act, Forecast or Commit are left unchanged.
		String versionId = tableModel.getVersion().getVersionId();
		//if it's just YTD Actual, we dont apply this rule...
		if (versionId.contains("YTD Act" )) return updates;
		
		if (versionId.contains("Forecast" )) return updates;
		if (versionId.contains("Commit" )) return updates;
		
		//loop into the view colmns and get the index for the "Proposed Budget" column...
		int requestedBudgetViewColumn = -1;
		// If more than one column has the id Proposed Budget, the last one in the list is used.
		for(ViewColumn vc: tableModel.getView().getViewDefinition().getViewColumns()){
			if(vc.getColumnId().equals("Proposed Budget")) requestedBudgetViewColumn = vc.getSeqNo();
  		}
		if (requestedBudgetViewColumn == -1) return updates;
		
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		
		//get the amount of the requested budget...
		double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
		double jan = requestedBudget;
		// Class columns 14 to 24 are subtracted from the budget, and what is left goes to class
		// column 13. For example, a budget of 1200 with 100 in each of those eleven columns gives
		// January 100. If any of these columns is absent from the view, the rule stops with no
		// updates.
		for (int classColumnNo = 14; classColumnNo <= 24; classColumnNo++) {		// Feb to Dec
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			if (viewColumnNo == -1) return updates;
			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if(tableModelColumnNo == -1) return updates;
			double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
			jan  -= colAmt;
		}
		if (tableModel.classToViewColumn(13) == -1) return updates;
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(13));
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		
		// The new cell is cloned from the current January cell and placed at the same row and
		// table column with the computed amount, marked as a number cell.
		Cell newCell1 = cell.clone(cell.getCellItem());
		newCell1.setAmount(jan);
		newCell1.setTableModelColNo(tableModelColumnNo);
        newCell1.setTableModelRowNo(row);
        newCell1.setCellType(Cell.CELL_TYPE_NUMBER);
        updates.add(newCell1);
		
		return updates;
	}
}
