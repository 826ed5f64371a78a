package com.zalvorio.AddIns.Gravenhurst;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * This AddIn recalculates the January column of the GL spreadsheet when users enter spreadsheet values.
 *
 */
public class MoveToJan implements AddInViewCellChangedClient {
	
  // ====== Public methods ======
  
	public void loadParameters(Application application,
								ViewAbstractTableModel tableModel) {
	}

	// January (class column 9) = sum of columns 5, 6, 7, 22, 23, 28 minus columns 8 and 10 to 20
	public ArrayList<Cell> processCellChange(Application application,
            ViewAbstractTableModel tableModel,
            int row, int col,
            Cell before,
            Cell after) {
		// An empty list means no cell is changed.
		ArrayList<Cell> updates = new ArrayList<Cell>();
		
		// check that this is the GL spreadsheet
		if (!tableModel.getView().getClassOutline().getClassId().equalsIgnoreCase("General Ledger")
				&& !tableModel.getView().getClassOutline().getClassId().equalsIgnoreCase("Vadim GL"))
			return updates;
		
		// don't do this for the YTD Actuals spreadsheet
		String versionId = tableModel.getVersion().getVersionId();
		// Version names are compared case-sensitively here, while the class checks above ignore
		// case.
		if (versionId.equals("YTD Actuals"))
			return updates;

		// don't do this for the forecast spreadsheet
		if (versionId.contains("Forecast"))
			return updates;
		
		
		// Example: columns 5, 6, 7 = 100 each, 22, 23, 28 = 0, column 8 = 50, 10 to 20 = 0 gives
		// January = 250.
		double col9 = 0.0;
		
		// Column 9 is in the list only so a missing column 9 also stops the update.
		for (Integer classColumnNo : Arrays.asList(5,6,7,22,23,28,8,9,10,11,12,13,14,15,16,17,18,19,20)) {
			
			// data for this column
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			// If any of these columns is missing from the view, nothing is recalculated.
			if (viewColumnNo == -1) return updates;
			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo == -1) return updates;
			double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
			
			if (classColumnNo == 9) {
				// column 9 is the target, not part of the sum
			} else if (classColumnNo >= 8 && classColumnNo <= 20) {
				// subtract because difference
				col9 -= colAmt;
			} else {
				// add
				col9 += colAmt;
			}
			
		}
		
		// make the cell
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(9));
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		// A clone is changed and returned so the caller applies the update rather than it being
		// written in place.
		Cell newCell = cell.clone(cell.getCellItem());
		newCell.setAmount(col9);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		// Cell type 1 is set on every recalculated cell.
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		
		// add to updates
		updates.add(newCell);
		
		return updates;
	}
	
}
