/*
 * Whenever a cell in a row changes, recomputes that row's January amount as the <Year> Budget
 * value minus February to December, and returns it as a single updated cell. Only General Ledger
 * properties views of versions whose id lacks "YTD Act", "Forecast" and "Commit" qualify.
 * Otherwise, or when any needed column is missing, the list comes back empty.
 */
package com.zalvorio.AddIns.Aurora;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class AuroraMoveToJan implements AddInViewCellChangedClient {

	
	public AuroraMoveToJan() {
		super();
	}
	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}

	@Override
	public ArrayList <Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after){
		ArrayList <Cell> updates = new ArrayList<Cell>();
		//TEST TO ENSURE  
		//1. THE TABLEMODEL CONTAINS A G/L CLASS
		String cs = tableModel.getView().getClassOutline().getClassId();
		if (!cs.equalsIgnoreCase("General Ledger")) return updates;
		//2. A BUDGET VERSION
		String versionId = tableModel.getVersion().getVersionId();
		if (versionId.contains("YTD Act")) return updates;
		if (versionId.contains("Forecast")) return updates;
		if (versionId.contains("Commit")) return updates;
		//3. THE TABLEMODEL IS A PROPERTIES VIEW
		if (tableModel.getType() != 0) return updates;
		//4. THE VIEW INCLUDES THE <YEAR> BUDGET VIEW COLUMN
		int requestedBudgetViewColumn = -1;
		// The loop does not stop at a match, so the last "<Year> Budget" column wins.
		for (ViewColumn vc :tableModel.getView().getViewDefinition().getViewColumns()){
			if (vc.getColumnId().equals("<Year> Budget")){
				requestedBudgetViewColumn = vc.getSeqNo();
			}
		}
		if (requestedBudgetViewColumn ==-1)	return updates;
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
		//SUBTRACT THE AMOUNTS FROM FEB-DEC
		double jan = requestedBudget;
		// Class columns 13 to 23 are the eleven months after January; e.g. a budget of 1200 with
		// 100 in each gives 1200 − 1100 = 100 for January. Any month absent from the view abandons
		// the whole update.
		for (int classColumnNo=13;classColumnNo<=23;classColumnNo++){
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			if (viewColumnNo ==-1) return updates;
			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo ==-1) return updates;
			double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
			jan = jan - colAmt;
		}
		//JAN-Column is 12 (all matrix columns are shifted to the right)
		int classColumnNo=12;//JAN
		if (tableModel.classToViewColumn(classColumnNo) == -1) return updates;
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(classColumnNo));
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		// A clone of the existing January cell carries the new amount and its table position; only
		// this cell is returned, and nothing is written to the model here.
		Cell newCell =  cell.clone(cell.getCellItem());
		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		newCell.setCellType (1);
		updates.add(newCell);
		return updates;
	}
}
