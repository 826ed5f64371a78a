package com.zalvorio.AddIns.Demo;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Client cell-change hook that recomputes class column 17 of the Budget class from the requested
 * budget.
 */
public class DemoMoveToJan implements AddInViewCellChangedClient {

	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}

	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		ArrayList<Cell> updates = new ArrayList<>();

		// If we are not in the Budget Class of the current session, return
		String cs = tableModel.getView().getClassOutline().getClassId();
		if (!cs.equalsIgnoreCase("Budget"))
			return updates;

		// If we are in the YTD Act version column of the current session, return
		String versionId = tableModel.getVersion().getVersionId();
		// The YTD Act, Forecast and Commit checks use contains, so any version id containing these
		// words is skipped.
		if (versionId.contains("YTD Act"))
			return updates;

		// If we are in the Forecast version column of the current session, return
		if (versionId.contains("Forecast"))
			return updates;

		// If we are in the Commit version column of the current session, return
		if (versionId.contains("Commit"))
			return updates;

		// Find the requested budget column in the view column list
		int requestedBudgetViewColumn = -1;
		for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns())
		{
			// If more than one column matches, the last match wins.
			if (vc.getColumnId().equalsIgnoreCase("Requested Budget"))
				requestedBudgetViewColumn = vc.getSeqNo();
		}
		if (requestedBudgetViewColumn == -1)
			return updates;

		// Class column 17 gets the requested budget less class columns 18 to 28
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
		double jan = requestedBudget;

		for (int classColumnNo = 18; classColumnNo <= 28; classColumnNo++)
		{
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			// If any column from 18 to 28 is missing from the view, nothing is updated.
			if (viewColumnNo == -1)
				return updates;

			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo == -1)
				return updates;

			double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
			jan -= colAmt;
		}

		if (tableModel.classToViewColumn(17) == -1)
			return updates;
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(17));

		if (tableModelColumnNo < 0)
			return updates;

		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		// Changes a copy of the cell; the model is changed only through the returned list.
		Cell cell2 = cell.clone(cell.getCellItem());
		cell2.setAmount(jan);

		cell2.setTableModelColNo(tableModelColumnNo);
		cell2.setTableModelRowNo(row);
		cell2.setCellType(Cell.CELL_TYPE_NUMBER);
		updates.add(cell2);

		return updates;
	}

}
