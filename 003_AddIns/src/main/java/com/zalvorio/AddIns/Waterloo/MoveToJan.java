/*
 * Recomputes the January cell of a row whenever a cell in a Budget view changes, so that the row
 * still adds up to its Total column. processCellChange finds the Total column and class columns 10
 * and 12 through 22 through the table model's class-to-view and view-to-model column mappings. It
 * then returns a list holding only the new January cell. Every early exit returns an empty list,
 * so no cell is changed.
 */
package com.zalvorio.AddIns.Waterloo;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class MoveToJan implements AddInViewCellChangedClient {
	
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}
	
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		ArrayList<Cell> updates = new ArrayList<Cell>();
		
		// Only views on the Budget class are adjusted, matched without regard to case.
		String cs = tableModel.getView().getClassOutline().getClassId();
		if (!cs.equalsIgnoreCase("Budget")) return updates;
		
		String versionId = tableModel.getVersion().getVersionId();
		// A version whose id contains either text is left untouched; this check is case sensitive.
		if (versionId.contains("YTD Actuals")) return updates;
		if (versionId.contains("Forecast")) return updates;
		
		int requestedBudgetViewColumn = -1;
		// If several view columns are named Total, the last one found gives the sequence number.
		for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
			if (vc.getColumnId().equalsIgnoreCase("Total")) requestedBudgetViewColumn = vc.getSeqNo(); 
		}
		if (requestedBudgetViewColumn == -1) return updates;
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		
		double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
		// Example: a Total of 1200 and the twelve other columns (class 10 and 12 to 22) summing to
		// 1100 leave January at 100. January goes negative if they exceed the Total.
		double jan = requestedBudget;

		/*
		 * The January column (class column 11) receives the total less all other columns 10..22
		 */
		for (int classColumnNo = 10; classColumnNo<= 22; classColumnNo++) {
			if (classColumnNo != 11) {
				int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
				// A column missing from the view abandons the whole update rather than counting as
				// zero.
				if (viewColumnNo == -1) return updates;
				int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
				if (tableModelColumnNo == -1) return updates;
				double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
				jan -= colAmt;
			}
		}
		// As in the loop, a missing January column abandons the update.
		int janViewColumnNo = tableModel.classToViewColumn(11);
		if (janViewColumnNo == -1) return updates;
		int tableModelColumnNo = tableModel.viewToTableModelColumn(janViewColumnNo);
		if (tableModelColumnNo == -1) return updates;
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		// The new cell is cloned from the current January cell and carries the computed amount and
		// its row and model column, so the caller can place it.
		Cell newCell = cell.clone(cell.getCellItem());
		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		updates.add(newCell);
		return updates;
	}
}
