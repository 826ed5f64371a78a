/*
 * After a cell edit in a line-item table of the "General Ledger" class, recomputes the row's
 * amount and a status-quo figure. It returns the changed cells for the caller to apply. Class
 * column numbers are mapped to view columns and then to table-model columns before any value is
 * read. `loadParameters` does nothing, so no state is kept between calls.
 */
package com.zalvorio.AddIns.Nanaimo;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewLineItemTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class RDNViewPopColumns implements AddInViewCellChangedClient {
	private String mainClass = "General Ledger";
	/**
	 * The view column whose id matches this text, ignoring case, supplies the calculated amount
	 * for unit/rate rows.
	 */
	private String hiddenCalcViewColumnId = "Amount (hidden calc)";

	private int unitColumn = 2;
	private int rateColumn = 3;
	/**
	 * Class column numbers: unit, rate and amount are read, and status quo is written.
	 */
	private int amountColumn = 25;
	private int statusQuoColumn = 6;
	/**
	 * Class columns subtracted from the amount to get the status quo.
	 */
	private int statusQuoOffsets[] = new int[] { 7, 8, 9 };

	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {

	}
	
	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		
		ArrayList<Cell> updates = new ArrayList<Cell>();
		View view = tableModel.getView();
		ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());
			
		// Every guard returns the empty list, so edits in other views or table types change
		// nothing.
		if (data == null) return updates;
		
		if (!view.getClassOutline().getClassId().equalsIgnoreCase(mainClass)) return updates;

		// only line item tables
		if (tableModel.getType() != 1) return updates;
		
		if (!(tableModel instanceof ViewLineItemTableModel)) return updates; 

		// retrieve the Unit, Rates & Amount columns
		int viewColumnNo = tableModel.classToViewColumn(unitColumn);
		int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
		double unit = tableModel.getNumberAt(row, tableModelColumnNo);
		
		viewColumnNo = tableModel.classToViewColumn(rateColumn);
		tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
		double rate = tableModel.getNumberAt(row, tableModelColumnNo);
		
		// A row counts as unit/rate when either value is non-zero. Only then is the amount
		// replaced by the hidden calculated column.
		boolean isUnitRate = rate != 0 || unit != 0;

		tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(amountColumn));
		double amount = tableModel.getNumberAt(row, tableModelColumnNo);
						
		if (isUnitRate) {
			for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
				if (vc.getColumnId().equalsIgnoreCase(hiddenCalcViewColumnId)) {
					int calcColumnNo = vc.getSeqNo();
					tableModelColumnNo = tableModel.viewToTableModelColumn(calcColumnNo);
					amount = tableModel.getNumberAt(row, tableModelColumnNo);
					// The calculated value is also written into the amount column, so the visible
					// amount follows the hidden calculation.
					Utilities.updateCell(tableModel, row, amountColumn, amount, updates);
					break;
				}
			}
		}
		// now perform the status quo calculation
		double statusQuo = amount;
		// Offset columns that map to no table-model column are skipped. Example: amount 1000 with
		// columns 7 = 200, 8 = 300 and 9 not shown gives a status quo of 500.
		for (int c : statusQuoOffsets) {
			viewColumnNo = tableModel.classToViewColumn(c);
			tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo >= 0) {
				statusQuo = statusQuo - tableModel.getNumberAt(row, tableModelColumnNo);
			}
		}
		
		Utilities.updateCell(tableModel, row, statusQuoColumn, statusQuo, updates);
				
		return updates;
	}
}
