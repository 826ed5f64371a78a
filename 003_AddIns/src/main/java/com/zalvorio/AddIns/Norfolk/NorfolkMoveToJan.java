/*
 * Reacts to any edit in a budget view by recomputing one row's January amount: the row's Proposed
 * Budget minus class columns 13 through 23. The result comes back as a single replacement cell.
 * The view, version and table type must qualify, and every needed column must be present;
 * otherwise the method returns an empty update list and the grid is left unchanged.
 */
package com.zalvorio.AddIns.Norfolk;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class NorfolkMoveToJan implements AddInViewCellChangedClient {

	/**
	 * Does nothing; processCellChange reads every value it needs from the table model on each
	 * change.
	 */
	public void loadParameters(Application clientApplication,
			ViewAbstractTableModel tableModel) {
	}
	
	/**
	 * Ignores which cell changed and its old and new values: any edit on a qualifying row
	 * recomputes January from the row's current numbers.
	 */
	public ArrayList<Cell> processCellChange(Application clientApplication,
			ViewAbstractTableModel tableModel, int viewRowNo,
			int viewColumnNo, Cell previousValue, Cell newValue) {
		ArrayList<Cell> updates = new ArrayList<Cell>();
		String classId = tableModel.getView().getClassOutline().getClassId();
		if(classId.equalsIgnoreCase("General Ledger")) {
			String versionId = tableModel.getVersion().getVersionId();
			if(versionId.contains("YTD Act")) {
				return updates;
			}
			if(tableModel.getType()!=0) {
				return updates;
			}
			// The loop does not stop at the first match, so if several view columns carry this id
			// the last one wins.
			int requestedBudgetViewColumn = -1;
			for(ViewColumn viewColumn : tableModel.getView().getViewDefinition().getViewColumns()) {
				if(viewColumn.getColumnId().equals("Proposed Budget")) {
					requestedBudgetViewColumn = viewColumn.getSeqNo();
				}
			}
			if(requestedBudgetViewColumn==-1) {
				return updates;
			}
			int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
			double requestedBudget = tableModel.getNumberAt(viewRowNo, requestedBudgetTableModelColumn);
			double jan = requestedBudget;
			// January receives the proposed budget minus the remaining months
			for(int classColumnNo=13;classColumnNo<=23;classColumnNo++) {
				int viewColumnNo2 = tableModel.classToViewColumn(classColumnNo);
				if(viewColumnNo2==-1) {
					return updates;
				}
				int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo2);
				if(tableModelColumnNo==-1) {
					return updates;
				}
				double colAmt = tableModel.getNumberAt(viewRowNo, tableModelColumnNo);
				jan = jan - colAmt;
			}
			int janViewColumnNo = tableModel.classToViewColumn(12);
			if(janViewColumnNo==-1) {
				return updates;
			}
			int tableModelColumnNo = tableModel.viewToTableModelColumn(janViewColumnNo);
			if(tableModelColumnNo==-1) {
				return updates;
			}
			Cell cell = tableModel.getCellAt(viewRowNo, tableModelColumnNo);
			Cell newCell = cell.clone(cell.getCellItem());
			newCell.setAmount(jan);
			newCell.setTableModelColNo(tableModelColumnNo);
			newCell.setTableModelRowNo(viewRowNo);
			newCell.setCellType(Cell.CELL_TYPE_NUMBER);
			updates.add(newCell);
		}
		return updates;
	}
}
