package com.zalvorio.AddIns.KU;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * This AddIn is executed after a data amount entry or paste
 * It prevents updates to the first line (existing) item for a position
 * Instead, all updates must occur on a new line item - so a prompt is issued
 * to tell the user to add another line
 *
 */
public class NonEditableFirstLineItem implements AddInViewCellChangedClient {

	// Nothing to do
	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}

	// Return a list of updating cells, or none
	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		ArrayList<Cell> updates = new ArrayList<Cell>();

		// Only operate for view type 1
		if (tableModel.getType() != 1)
			return updates;

		// Only operate for the Payroll Projection class
		ClassOutline co = tableModel.getView().getClassOutline();
		if (!co.getClassId().equals("Payroll Projection"))
			return updates;

		// Only operate for cells with a physical column
		if (after.getPhysicalColNo() < 0)
			return updates;

		// Only operate for the first line item (#0)
		int lino = after.getCellItem().getItemNo();
		// Item numbers above 0 are added lines, which stay editable.
		if (lino > 0)
			return updates;

		// Only operate if this is NOT the position pool line
		ElementItem pool = after.getCellItem().getCellKey().getKeySegmentItem(new Element("Position-Pool"));
		// The pool line 99999998 stays editable; a row without a Position-Pool segment makes
		// getKeySegmentItem return null and is treated as a non-pool line.
		if (pool != null && pool.getElementItem().equals("99999998"))
			return updates;

		// Create an update cell that reverts to the before amount
		Cell newCell = after.clone(after.getCellItem());
		updates.add(newCell);
		newCell.setTableModelColNo(col);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		newCell.setAmount(before.getAmount()); // revert
		// The message is shown on every blocked edit, including each cell of a paste.
		application.Msg("Add another line in order to make an adjustment - this line is updated automatically");

		return updates;
	}
}
