/*
 * Rounds an amount typed into a cell to the nearest hundred and returns the rounded cell as the
 * update. Only table models of type 0 are handled.
 */
package com.zalvorio.AddIns.NPC;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;

/**
 * sample script - for the NPC scenario where
 * data entered must be rounded to nearest $100
 * 
 *
 */
public class NPCRoundingTo100 
       implements AddInViewCellChangedClient {
	
	public NPCRoundingTo100() {
		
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
		
		if (tableModel.getType() != 0) return updates;
		// Zero amounts need no rounding.
		if (after.getAmount()== 0.0) return updates;
		
		// The amount is turned into hundreds, rounded to zero decimals and scaled back. For
		// example, 1234 becomes 12.34, then 12, then 1200.
		double roundedValue = CommonUtilities.round(after.getAmount() / 100, 0);
		roundedValue = roundedValue * 100;
		// An amount that is already a multiple of 100 gives no update.
		if (roundedValue == after.getAmount()) return updates;

		// The clone is placed at the edited row and column, so it replaces the value just entered.
		final Cell newCell = after.clone(after.getCellItem());
		newCell.setAmount(roundedValue);
		newCell.setTableModelColNo(col);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		updates.add(newCell);
		
		return updates;
	}

}
