package com.zalvorio.AddIns.PrinceGeorge;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class PrinceGeorgeMoveToJan implements AddInViewCellChangedClient {

	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}

	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		ArrayList<Cell> updates = new ArrayList<Cell>();

		String cs = tableModel.getView().getClassOutline().getClassId();
		if (!cs.equalsIgnoreCase("Capital"))
			return updates;

		// don't if the version is an actuals or forecast version
		String versionId = tableModel.getVersion().getVersionId();
		// Any version id containing "Actuals" or "Forecast" is left alone.
		if (versionId.contains("Actuals"))
			return updates;
		if (versionId.contains("Forecast"))
			return updates;

		// only process changes of table model type 0
		if (tableModel.getType() != 0)
			return updates;

		// get the view column no for Requested Budget
		int requestedBudgetViewColumn = -1;
		// The first view column whose id contains "Total Request" is used.
		for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
			if (vc.getColumnId().contains("Total Request")) {
				requestedBudgetViewColumn = vc.getSeqNo();
				break;
			}
		}

		// return if not found
		if (requestedBudgetViewColumn == -1)
			return updates;

		// get the table model column no for Requested Budget
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);

		// get the amount
		double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);

		// move the change to Jan: subtract class columns 14 to 24 from the request
		double jan = requestedBudget;
		// Jan gets whatever the total request leaves after class columns 14 to 24. Example: a
		// request of 1200 with 100 in each of those 11 columns leaves 100 for Jan. If any of those
		// columns is missing from the view or table, nothing is changed.
		for (int classColumnNo = 14; classColumnNo <= 24; classColumnNo++) {
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			if (viewColumnNo == -1)
				return updates;
			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo == -1)
				return updates;
			double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
			jan -= colAmt;
		}

		// set the jan amount (class column 13)
		if (tableModel.classToViewColumn(13) == -1)
			return updates;
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(13));
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);

		// The cell is cloned, and only the clone goes into the returned update list.
		Cell newCell = cell.clone(cell.getCellItem());
		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		updates.add(newCell);

		return updates;
	}

}
