/*
 * Fills column 6 of a row with the balance of the other columns after each cell edit in certain
 * chart-of-accounts views. Only three class outlines get the update, and versions named "YTD
 * Actuals" or containing "Forecast" are skipped. The only cell it returns is that column 6 cell.
 */
package com.zalvorio.AddIns.Muskoka;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class MoveToJan
       implements AddInViewCellChangedClient  {
	
	public MoveToJan() {
		
	}
	
	public void loadParameters(final Application app, final ViewAbstractTableModel tableModel) {
		
	}
	
	public ArrayList<Cell> processCellChange(
			                final Application app, 
			                final ViewAbstractTableModel tableModel,
			                final int row, 
			                final int col,
			                final Cell before,
			                final Cell after) {
		
		
		final ArrayList<Cell> updates = new ArrayList<Cell>();
		
		
		// Any other class outline returns an empty list, so the edit stays as entered.
		if (tableModel.getView().getClassOutline().getClassId().equalsIgnoreCase("Chart of Accounts") == false &&
				tableModel.getView().getClassOutline().getClassId().equalsIgnoreCase("SH Chart of Accounts") == false &&
				tableModel.getView().getClassOutline().getClassId().equalsIgnoreCase("Jordan GL") == false
				) return updates;
		
		if (tableModel.getVersion().getVersionId().equals("YTD Actuals")) return updates;
		if (tableModel.getVersion().getVersionId().contains("Forecast")) return updates;
		
		double jan = 0;
		
		// column 6 receives the balancing amount of all other columns except 19
		for (int classColumnNo = 0; classColumnNo <= 20; classColumnNo++) {
			// Column 19 is neither read nor checked for visibility.
			if (classColumnNo == 19) continue;
			final int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			// Every class column 0 to 20 apart from 19, including column 6 itself, must be
			// visible, or no balance is written.
			if (viewColumnNo == -1) return updates; // bail out if column not visible in current view
			final int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo == -1) return updates;  // bail out if column cannot be translated
			final double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
			
			if (classColumnNo==6) continue;
			
			// Columns 0 to 4 and 20 add to the balance, while columns 5 and 7 to 18 subtract from
			// it. For example, 10 in each of columns 0 to 4, 5 in column 5 and 1 in each of
			// columns 7 to 18 give 50 − 5 − 12 = 33.
			if ((classColumnNo >= 0 && classColumnNo <= 4)  || classColumnNo == 20) {
				jan += colAmt;
			}
			
			if ((classColumnNo >= 7 && classColumnNo <= 18) || classColumnNo == 5 ) {
				jan -= colAmt;
			}
		}
		
		final int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(6));
		final Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		// The column 6 cell is cloned rather than changed in place, and the clone carries the new
		// amount back as the update.
		final Cell newCell = cell.clone(cell.getCellItem());
		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		updates.add(newCell);		
		return updates;
	}
	
	

}
