/*
 * Handles an edit to a view cell by recomputing the January cell of the same row. The January
 * value is the row's "Requested" amount minus class columns 9 to 19. It runs only for the "General
 * Ledger" or "Vadim GL" class, for a version id containing neither "Actuals" nor "Forecast", and
 * for a table model of type 0. If any required column cannot be mapped into the table, it returns
 * an empty list, meaning no cells change.
 */
package com.zalvorio.AddIns.LakeOfBays;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class LOBMoveToJan implements AddInViewCellChangedClient {

	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}
	
	@Override
	public ArrayList<Cell> processCellChange(Application application,
			ViewAbstractTableModel tableModel, int rowNo, int colNo,
			Cell cellBefore, Cell cellAfter) {
		
		ArrayList<Cell> updates  = new ArrayList<Cell>();

		String cs = tableModel.getView().getClassOutline().getClassId();
		// The class match ignores case, but the version checks below use case-sensitive contains.
		if (!cs.equalsIgnoreCase("General Ledger") && !cs.equalsIgnoreCase("Vadim GL") ) {
			return updates;
		}
		
		String versionId = tableModel.getVersion().getVersionId();
		if (versionId.contains("Actuals") ) {
			return updates;
		}
		if ( versionId.contains("Forecast") ) {
			return updates;
		}
		if (tableModel.getType() != 0) {
			return updates;
		}
		
		// make sure requested budget column exists
		int requestedBudgetViewColumn = -1;
		// If several view columns have the id "Requested", the last one in the list wins.
		for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
			if (vc.getColumnId().equals("Requested")) {
				requestedBudgetViewColumn = vc.getSeqNo();
			}
		}
		if (requestedBudgetViewColumn == -1) return updates;
		
		
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		double requestedBudget = tableModel.getNumberAt(rowNo, requestedBudgetTableModelColumn);
		// Worked example: Requested 1200 with columns 9 to 19 holding 100 each gives January =
		// 1200 - 11 × 100 = 100.
		double jan = requestedBudget;
		
		for (int classColumnNo = 9; classColumnNo <= 19; classColumnNo++) {
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			// If any one of the eleven columns is missing from the view or the table, the whole
			// update stops.
			if (viewColumnNo == -1) return updates;
			
			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo == -1) return updates;
			
			double colAmt = tableModel.getNumberAt(rowNo, tableModelColumnNo);
			jan -= colAmt;
		}	
		
		int janViewColumnNo = tableModel.classToViewColumn(8);
		if (janViewColumnNo == -1) return updates;
		int tableModelColumnNo = tableModel.viewToTableModelColumn(janViewColumnNo);
		if (tableModelColumnNo == -1) return updates;

		Cell cell = tableModel.getCellAt(rowNo, tableModelColumnNo);
			
		// The copy keeps the January cell's item; amount, position and numeric type are then set
		// so the caller can place it at this row and column.
		Cell newCell = cell.clone(cell.getCellItem());
		
		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(rowNo);

		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		
		updates.add(newCell);
		
		return updates;
	}
	
}
