package com.zalvorio.AddIns.KU;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * This AddIn is executed when a cell is changed
 * When a data amount is changed in a Grant Administration view
 * then set the override lock column (physical column 75) to Y
 *
 */
public class GrantsSetOverrideLock implements AddInViewCellChangedClient {
	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
		// No load parameters required
	}

	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		ArrayList<Cell> updates = new ArrayList<Cell>();

		// Only operate for Grant Administration views
		String cs = tableModel.getView().getClassOutline().getClassId();
		// Compared ignoring case, unlike the server add-in's exact match on the class id.
		if (!cs.equalsIgnoreCase("Grant Administration"))
			return updates;

		// Only operate for data cells
		after.setTypeFromClass(tableModel.getClonedClassOutline());
		if (after.getCellType() != Cell.CELL_TYPE_NUMBER)
			return updates;

		// Only if this is a genuine data amount change
		if (after.getAmount() == before.getAmount())
			return updates;

		// For view type 0, ignore changes made by a line item change
		if (tableModel.getType() == 0) {
			// Only the latest transaction for the current version is checked; a line item change
			// there means the amount moved because of that change, not a direct edit.
			List<ViewTransaction> txns = tableModel.getDataModel().getTransactions().get(tableModel.getVersion());
			if (txns != null && txns.size() > 0) {
				ViewTransaction txn = txns.get(txns.size() - 1);
				if (txn.getUpdateSource().equalsIgnoreCase("View - Change Line Item"))
					return updates;
			}
		}

		// Obtain tableModelColumnNo for physical Class Column "Override Lock"
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(75));
		// Returns no update when column 75 is not shown in this view.
		if (tableModelColumnNo < 0)
			return updates;

		// Update the Override Lock column for this line with YES
		// ensuring to keep the whole cell definition of the Override Lock column
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		// Cloning from the existing Override Lock cell keeps that column's definition, and only
		// its value is replaced.
		Cell newCell = cell.clone(cell.getCellItem());
		// The update is a type 4 cell whose amount 1.0 and text "Y" both mark the lock as set.
		newCell.setCellType(Cell.CELL_TYPE_BOOLEAN);
		newCell.setAmount(1.0);
		newCell.setText("Y");
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		newCell.setPhysicalColNo(75);
		updates.add(newCell);

		return updates;
	}
}
