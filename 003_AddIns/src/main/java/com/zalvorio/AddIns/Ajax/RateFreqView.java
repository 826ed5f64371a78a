/*
 * Client add-in that, after a cell edit in an Operating Plan line-item view, fills in 1.0 for each
 * of the configured class columns that is still empty in the edited row. Subclasses change which
 * columns are affected by overriding getColumns.
 */
package com.zalvorio.AddIns.Ajax;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewLineItemTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RateFreqView implements AddInViewCellChangedClient {


	/**
	 * Class column numbers, not table columns; they are mapped through classToViewColumn and
	 * viewToTableModelColumn before use.
	 */
	protected List<Integer> getColumns(){
		return Arrays.asList(0, 2);
	}

	@Override
	public void loadParameters(Application app, ViewAbstractTableModel tableModel) {

	}

	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int tableModelRowNo, int tableModelColNo, Cell cOld, Cell cNew) {
		ArrayList<Cell> updates = new ArrayList<Cell>();

		View view = tableModel.getView();
		ViewData viewData = tableModel.getDataModel().getData(tableModel.getVersion());
		// Each guard returns an empty list, which means no cells are changed.
		if (viewData == null) return updates;
		if (!view.getClassOutline().getClassId().equalsIgnoreCase("Operating Plan")) return updates;
		if (tableModel.getType() != 1) return updates;
		if (!(tableModel instanceof ViewLineItemTableModel)) return updates;
		// Editing one of the defaulted columns itself triggers nothing, so a user's change there
		// is left as entered.
		for (int c: getColumns()) {
			if (tableModel.viewToTableModelColumn(tableModel.classToViewColumn(c)) == tableModelColNo) return updates;
		}

		ViewDataRow viewDataRow = tableModel.getViewDataRowAt(tableModelRowNo);

		for (int c: getColumns()) {
			if (viewDataRow == null) continue;
			int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(c));
			// The row's view cells are indexed two positions below the table model column.
			ViewDataCell viewDataCell = viewDataRow.getViewCell(tableModelColumnNo - 2);
			if (viewDataCell != null) continue;
			// Only a column with no cell yet gets 1.0; existing values are never overwritten.
			Utilities.updateCell(tableModel, tableModelRowNo, c, 1d, updates);
		}

		return updates;
	}


}
