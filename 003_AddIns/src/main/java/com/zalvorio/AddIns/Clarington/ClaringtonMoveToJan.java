package com.zalvorio.AddIns.Clarington;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Client add-in that keeps January equal to the requested budget minus the other months.
 */
public class ClaringtonMoveToJan implements AddInViewCellChangedClient 
{
	public ClaringtonMoveToJan() {}
	
	/**
	 * Client load parameters for cached data used to process cell change requests
	 */
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}
	
	/**
	 * Sets the January column to the requested budget less the sum of the remaining month columns
	 */
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int tableModelRowNo, int tableModelColNo, Cell beforeCell, Cell afterCell) 
	{
		ArrayList<Cell> updates = new ArrayList<Cell>();
		
		// only operating budget
		String classId = tableModel.getView().getClassOutline().getClassId();
		if(!classId.equalsIgnoreCase("Operating")) {
			return updates;
		}
		
		// skip actual, forecast and commitment versions
		String versionId = tableModel.getVersion().getVersionId();
		if(versionId.contains("YTD Act")) return updates; 
		if(versionId.contains("Forecast")) return updates; 
		if(versionId.contains("Commit"))   return updates; 
		
		// Only table model type 0 is handled.
		if(tableModel.getType() != 0) {
			return updates;
		}
		
		// get the "budget request after cuts" column from the view to get the other cell numbers
		int requestedBudgetViewColumn = -1;
		for(ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
			// If several columns match, the last one wins.
			if(vc.getColumnId().equalsIgnoreCase("Budget Request after Cuts")) {
				requestedBudgetViewColumn = vc.getSeqNo();
			}
		}
		if(requestedBudgetViewColumn == -1) {
			return updates;
		}

		// get the requested budget
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		double requestedBudget = tableModel.getNumberAt(tableModelRowNo, requestedBudgetTableModelColumn);

		// get the sum of the other columns
		double jan = requestedBudget;
		// Class columns 9 to 19 are treated as the remaining months, with January at column 8. For
		// example, a budget of 1200 with 100 in each of the 11 columns gives January 100. If any
		// column is missing, no update is produced.
		for(int classColumnNo = 9; classColumnNo <= 19; classColumnNo++) {
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			if(viewColumnNo == -1) {
				return updates;
			}
			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if(tableModelColumnNo == -1) {
				return updates;
			}
			double colAmt = tableModel.getNumberAt(tableModelRowNo, tableModelColumnNo);
			jan -= colAmt;
		}
		
		// create update cell for the January column
		int janViewColumnNo = tableModel.classToViewColumn(8);
		if(janViewColumnNo == -1) {
			return updates;
		}
		int tableModelColumnNo = tableModel.viewToTableModelColumn(janViewColumnNo);
		if(tableModelColumnNo == -1) {
			return updates;
		}
		Cell cell = tableModel.getCellAt(tableModelRowNo, tableModelColumnNo);
		Cell newCell = cell.clone(cell.getCellItem());
		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(tableModelRowNo);
		// The clone is marked with cell type 1 and positioned at the January cell's row and
		// column.
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);

		updates.add(newCell);
				
		return updates;
	}
}
