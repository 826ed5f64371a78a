package com.zalvorio.AddIns.Lambton;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Client add-in for the GL, Maintenance Management and Maximo classes. On a cell edit it sets Jan
 * to the Draft amount minus class columns 10 to 20, so the months add back to Draft.
 */
public class LambtonMoveToJan implements AddInViewCellChangedClient {

	public LambtonMoveToJan() {
		super();
	}
	
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}

	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row,
												int col, Cell before, Cell after) {

		ArrayList<Cell> updates = new ArrayList<Cell>();

		// if the class isn't correct, then nothing to do
		
		String cs = tableModel.getView().getClassOutline().getClassId();
		if(cs.equalsIgnoreCase("General Ledger") ||
		   cs.equalsIgnoreCase("Maintenance Management") || 
		   cs.equalsIgnoreCase("Maximo")) {
				// nothing to do
		} else {
			// Class ids are matched case-insensitively, and any other class returns no updates.
			return updates;
		}
		
		String versionId = tableModel.getVersion().getVersionId();
				
		// don't process if version is YTD Act
		
		if(versionId.contains("YTD Act")) {
			return updates;
		}
		
		// don't process if version is Forecast
		
		if(versionId.contains("Forecast")) {
			return updates;
		}
		
		// don't process if version is Commit
		
		if(versionId.contains("Commit")) {
			return updates;
		}
		
		// should be in the normal cell only
		
		if(tableModel.getType() != 0) {
			// Only table model type 0 is handled.
			return updates;
		}
		
		int requestedBudgetViewColumn = -1;
		
		for(ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
			if(vc.getColumnId().equals("Draft")) {
				// If more than one column has the id "Draft", the last one wins.
				requestedBudgetViewColumn = vc.getSeqNo();
			}
		}
		
		// this shouldn't happen, but if there is no draft column then get outta them
		
		if(requestedBudgetViewColumn == -1) {
			return updates;
		}
		
		// convert it to a table model column
		
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
			
		// get the value for the requested budget amount - will need that
		
		double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
		// Example: Draft 1200 with 100 in each of columns 10 to 20 gives Jan = 1200 - 1100 = 100.
		double jan = requestedBudget;
		
		// calculate jan = requested budget - feb - dec
		
		for(int classColumnNo = 10; classColumnNo <= 20; classColumnNo++) {
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			
			// If any of columns 10 to 20 is not in the view, nothing is updated, so Jan is never
			// written from a partial sum.
			if(viewColumnNo == -1) {
				// this shouldn't happen, but if it does, then just get outta them
				return updates;
			}
			
			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			
			if(tableModelColumnNo == -1) {
				// this shouldn't happen either, but here we are checking again. If it doesn't happen it won't hurt.
				return updates;
			}
			
			double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
			
			jan -= colAmt;
		}
		
		// we need a table model column no for the class column no 9 (Jan) - table model columns are used by the getCellAt method
		// we need to get this before building the cell, we probably also need to set it on the cell. 
		// These are not used on update, but may be used when formulas are calculated. 
		// the TableModel class only has public methods to convert from view column no to table model column no
		// we need to know that the table model column that class column no 9 is visible and at what column no
		// a view column no is one that is visible, so build one for class column no 9 (Jan) and convert it to a
		// table model column
		
		if(tableModel.classToViewColumn(9) == -1) return updates;
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(9));
		
		// get cell for the jan column - this depends on the jan column being present in the view
		
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		
		// clone it the cloned one will have the items set
		
		Cell newCell = cell.clone(cell.getCellItem());
		
		// update the amount on the cell
		
		newCell.setAmount(jan);
		
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		// Type 1 is set on the returned cell, while the source cell keeps its own type.
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		
		// add it to the updates
		
		updates.add(newCell);
		
		return updates;
	}
}
