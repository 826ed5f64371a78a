/*
 * On a cell edit in a Capital class view, checks whether the edit falls in class columns 29 to 36.
 * For those columns the row's Object segment item must be 7000. Otherwise it returns the before
 * cell, with its text blanked to a single space, as the only update and may show a warning. Every
 * other case returns an empty list.
 */
package com.zalvorio.AddIns.PrinceGeorge;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.util.ArrayList;

public class PrinceGeorgeCapitalViewCommentsClient implements AddInViewCellChangedClient {

	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {

		ArrayList<Cell> updates = new ArrayList<Cell>();

		View view = tableModel.getView();
		ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());

		// With no data for the current version, nothing is checked.
		if (data == null) return updates;

		// make sure it's capital
		if (!view.getClassOutline().getClassId().equalsIgnoreCase("Capital"))
			return updates;

		// make sure its in object 7000 comments
		CellKey inKey = after.getCellItem().getCellKey();
		// The edited column is translated from table model to view to class number, so the range
		// test holds however the view orders its columns.
		int viewColumnNo = tableModel.tableModelToViewColumn(col);
		int classColumnNo = tableModel.viewToClassColumn(viewColumnNo);
		if (classColumnNo >= 29 && classColumnNo <= 36) {
			ElementItem incategory = inKey.getSegmentItem(new com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element("Object"));
			// A missing Object segment counts as a wrong object and takes the rejection path.
			if (incategory != null && incategory.getElementItem().equals("7000")) {
				// all ok
				return updates;
			} else {
				// input comments against object 7000 only
				String msg = application.getLocalName("Input comments against object 7000 only");
				// The message is shown only for table model type 0. The cell is still reset for
				// other types.
				if (tableModel.getType() == 0)
					application.Msg(msg);
				// The before cell is placed at the edited row and column, so returning it
				// overwrites the rejected input.
				before.setTableModelColNo(col);
				before.setTableModelRowNo(row);
				before.setTypeFromClass(view.getClassOutline());
				before.setText(" ");
				updates.add(before);
				return updates;
			}
		}
		return updates;
	}

	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
		// Nothing to do
		
	}
}
