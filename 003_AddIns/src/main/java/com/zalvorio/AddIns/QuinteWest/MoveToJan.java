/*
 * Whenever a cell changes in an Operating-class view, recomputes January for the edited row so
 * that January holds whatever part of the requested budget is not in class columns 8 to 20.
 * Versions whose id contains "YTD Actuals" or "Forecast" are skipped. The method returns either
 * one new January cell or an empty list. It returns an empty list when the class does not match,
 * the version is skipped, or any needed column is missing from the view.
 */
package com.zalvorio.AddIns.QuinteWest;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class MoveToJan implements AddInViewCellChangedClient {

	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}

	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel,
			int row, int col, Cell before, Cell after) {
		
		ArrayList<Cell> updates = new ArrayList<Cell>();
		
		String cs = tableModel.getView().getClassOutline().getClassId();
		// The comparison ignores case, so a class id such as "OPERATING" also passes.
		if (!cs.equalsIgnoreCase("Operating")) {
			return updates;
		}
		
		/*
		* Only do this on budget
		*/
		String versionId = tableModel.getVersion().getVersionId();
		// This is a substring test, so any version id that merely contains these words is skipped
		// as well.
		if (versionId.contains("YTD Actuals")) {
			return updates;
		}
		if (versionId.contains("Forecast")) {
			return updates;
		}
		
		// A value of -1 means no column was found; if several columns match, the sequence number
		// of the last one wins.
		int requestedBudgetViewColumn = -1;
		for (ViewColumn vc: tableModel.getView().getViewDefinition().getViewColumns() ) {
			if (vc.getColumnId().equalsIgnoreCase("<Year> Requested Budget")) {
				requestedBudgetViewColumn = vc.getSeqNo();
			}
		}
		
		if (requestedBudgetViewColumn == -1) {
			return updates;
		}
		
		// start with Requested Budget amount and subtract class columns 8 to 20, except Jan (9)
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);  
		// Example: requested 1500, with each of the 12 columns 8 and 10 through 20 holding 100,
		// gives January = 1500 - 1200 = 300.
		double jan = requestedBudget;
		
		for (int classColumnNo = 8; classColumnNo<= 20; classColumnNo++) {
			if (classColumnNo != 9 ) {
				int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
				// A single missing class column aborts the whole computation, so January is left
				// unchanged rather than set from partial totals.
				if (viewColumnNo == -1) {
					return updates;
				}
				int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
				if (tableModelColumnNo == -1)	{
					return updates;
				}
				double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
				jan = jan - colAmt; 
			}
		}
		
		// put residual amount in Jan
		if (tableModel.classToViewColumn(9) == -1) {
			return updates;
		}
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(9));
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		// Clones the current January cell and writes the residual amount and its row and column
		// position into the clone, forcing the number type whatever the source cell held.
		Cell newCell = cell.clone(cell.getCellItem()); 
		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		updates.add(newCell);		
		
		return updates;
	}

}
