package com.zalvorio.AddIns.CTB;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Cell-change add-in that sets January to the requested budget minus the Feb to Dec amounts, so
 * the twelve months add up to the requested figure.
 */
public class CTBMoveToJan implements AddInViewCellChangedClient {

	@Override
	public void loadParameters(Application application,
			ViewAbstractTableModel tableModel) {
		
	}

	@Override
	public ArrayList<Cell> processCellChange(Application application,
			ViewAbstractTableModel tableModel, int row, int col, Cell before,
			Cell after) {
		
		ArrayList<Cell> updates=new ArrayList<Cell>();
		//Rules
		//1) Must be budget class
		//2) current version must not be a 'photo' version (Actual, Forecast or Commit)
		//3) view type must be 0
		//4) Must have Requested column
		//5) Feb to Dec columns must all be present
		
		//Only for Budget class
		String cs=tableModel.getView().getClassOutline().getClassId();
		if (!cs.equalsIgnoreCase("Budget")) return updates;

		//Must be running in normal version
		String versionId=tableModel.getVersion().getVersionId();
		// Matched with contains, so any version id holding one of these words is skipped, not only
		// exact matches.
		if (versionId.contains("Actuals")) return updates;
		if (versionId.contains("Forecast")) return updates;
		if (versionId.contains("Commit")) return updates;
		
		//Check view type
		if (tableModel.getType()!=0) return updates;
		
		//Must have Requested column selected
		int requestedBudgetViewColumn=-1;
		for (ViewColumn vc:tableModel.getView().getViewDefinition().getViewColumns()) {
			// If several columns carry this id, the last one in view order wins.
			if (vc.getColumnId().equals("<Year> Requested Budget")) requestedBudgetViewColumn=vc.getSeqNo();
		}		
		if (requestedBudgetViewColumn==-1) return updates;
		int requestedBudgetTableModelColumn=tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		
		double requestedBudget=tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
		// Worked example: requested 1200 with Feb to Dec at 100 each leaves 100 for January.
		double jan=requestedBudget;
		
		//Subtract the Feb to Dec amounts from the requested amount
		for (int classColumnNo=23;classColumnNo<=33;classColumnNo++) {
			int viewColumnNo=tableModel.classToViewColumn(classColumnNo);
			if (viewColumnNo==-1) return updates;
			int tableModelColumnNo=tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo==-1) return updates;
			double colAmt=tableModel.getNumberAt(row,tableModelColumnNo);
			jan-=colAmt;
		}
		
		//Move remainder to January
		int janViewColumnNo=tableModel.classToViewColumn(22);
		if (janViewColumnNo==-1) return updates;
		int tableModelColumnNo=tableModel.viewToTableModelColumn(janViewColumnNo);
		if (tableModelColumnNo==-1) return updates;
		Cell cell=tableModel.getCellAt(row,tableModelColumnNo);
		// The existing cell is cloned so the change is returned as an update rather than applied
		// in place.
		Cell newCell=cell.clone(cell.getCellItem());
		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		// Every update built by these add-ins sets cell type 1.
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		updates.add(newCell);
		
		return updates;
	}
}
