/*
 * Client add-in that, on each cell edit, rounds the new amount with CommonUtilities.round and
 * returns a replacement number cell when rounding changed the value.
 */
package com.zalvorio.AddIns.Ajax;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;

public class ViewCellRounding implements AddInViewCellChangedClient{

	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {

	}

	@Override
	public ArrayList<Cell> processCellChange(Application app, ViewAbstractTableModel vtm, int row, int col, Cell cOld, Cell cNew) {
		ArrayList<Cell> updates = new ArrayList<Cell>();

		double roundedVal = CommonUtilities.round(cNew.getAmount(),-2);

		// An unchanged value returns an empty list, so the rounded cell's own update does not
		// trigger another correction.
		if (cNew.getAmount() == roundedVal) return updates;

		// The clone is placed at the edited row and column and forced to number type so that the
		// view writes it back to the same cell.
		Cell newCell = cNew.clone(cNew.getCellItem());
		newCell.setAmount(roundedVal);
		newCell.setTableModelColNo(col);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);

		updates.add(newCell);

		return updates;
	}
}
