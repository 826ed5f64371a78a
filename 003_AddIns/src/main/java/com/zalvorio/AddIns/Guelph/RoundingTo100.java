/*
 * Replaces an entered amount with the nearest multiple of 100 by returning one updated copy of the
 * changed cell. Amounts that are zero or already multiples of 100 produce no update.
 */
package com.zalvorio.AddIns.Guelph;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;

/**
 * Round amounts entered to nearest 100
 *
 */
public class RoundingTo100 implements AddInViewCellChangedClient
{
	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel)
	{
		// No parameters required
	}

	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after)
	{
		ArrayList<Cell> updates = new ArrayList<Cell>();

		if (after.getAmount() == 0.0)
		{
			return updates;
		}
		
		// Scales down, rounds to 0 decimals and scales back: 1260 becomes 12.6, rounds to 13 and
		// gives 1300.
		double roundedValue = CommonUtilities.round(after.getAmount() / 100, 0) * 100;
		
		if (roundedValue == after.getAmount())
		{
			return updates;
		}
			
		// The copy keeps the after-cell's item and is placed as a number cell at the same row and
		// column.
		Cell newCell = after.clone(after.getCellItem());

		newCell.setAmount(roundedValue);
		newCell.setTableModelColNo(col);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		
		updates.add(newCell);

		return updates;
	}
}
