/*
 * Client cell-change hook for Capital class views that blocks typing into rows whose Capital
 * Object.Subsidiary item is 29971 and recalculates those rows after other edits. When a numeric
 * class column changes in a balance table, it sums the negated column values of each project's
 * other categorized rows and writes each total into that project's 29971 row through
 * Utilities.updateCell. The returned list holds the cells to apply; an empty list leaves the edit
 * as typed.
 */
package com.zalvorio.AddIns.Kamloops;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class KamloopsCapitalInTemplateEditing implements AddInViewCellChangedClient {

	public void loadParameters(Application application, ViewAbstractTableModel dataModel) {// do nothing
	}
	
	public ArrayList<Cell> processCellChange(Application application,ViewAbstractTableModel tm, int tableRow, int tableCol, Cell before,Cell after) {

		ArrayList<Cell> updates = new ArrayList<Cell>();

		// If the data is undefined
		View view = tm.getView();
		ViewData data = tm.getDataModel().getData(tm.getVersion());
		if (data == null)
			return updates;

		// If this class is not a what we want then leave
		if (!view.getClassOutline().getClassId().equalsIgnoreCase("Capital"))
			return updates;

		if (after == null || before == null)
			return updates;

		CellKey inKey = after.getCellItem().getCellKey();

		ElementItem incategory = inKey.getSegmentItem(new Element("Capital Object.Subsidiary"));
		// Returning the before cell puts back the old value on a 29971 row for every table type,
		// but the message is shown only when the type is 0.
		if(incategory != null &&incategory.getElementItem().equals("29971")){
			String msg = application.getLocalName("Do not input\nThis line will be calculated");
			if(tm.getType() == 0)
				application.Msg(msg);
			updates.add(before);
			return updates;
		}	

		// If you are not a balance table anymore then leave
		if (tm.getType() != 0)
			return updates;

		// If you are not a balance table anymore then leave
		if (!(tm instanceof ViewBalanceTableModel))
			return updates;

		ViewBalanceTableModel btm = (ViewBalanceTableModel) tm;

		int viewColumnNo = tm.tableModelToViewColumn(tableCol);
		int classColumnNo = tm.viewToClassColumn(viewColumnNo);

		// Get the root row and the currently expanded rows
		ViewDataRow root = data.getRootRow();
		List<ViewDataRow> expandedRows = btm.getExpandedRows();

		// Only numeric class columns are recalculated
		ViewColumn vcol = view.getViewDefinition().getViewColumnAt(viewColumnNo);

		if (vcol == null || !vcol.isClassColumn() || !vcol.isNumericColumn())
			return updates;

		TreeMap<ElementItem, Double> revenueAmounts = new TreeMap<ElementItem, Double>();
		TreeMap<ElementItem, ViewDataRow> revenueRows = new TreeMap<ElementItem, ViewDataRow>();
		// Walk all rows and work out revenue per project
		for (ViewDataRow vdr : root.getAllChildBalanceRows(false)) {
			CellKey ck = vdr.getCellItem().getCellKey();
			ElementItem project = ck.getSegmentItem(new Element("Capital Projects"));
			ElementItem category = ck.getSegmentItem(new Element("Capital Object.Subsidiary"));
			if (project == null || category == null)
				continue;
			if (category.getElementItem().equals("29971")) {
				revenueRows.put(project, vdr);
			} else {// add up amounts
				// Values are negated before summing, so a project with rows of 100 and 250 in this
				// column gives its 29971 row -350.
				double v = -vdr.getValueAt(viewColumnNo);
				Double cv = revenueAmounts.get(project);
				if (cv == null) {
					revenueAmounts.put(project, v);
				} else {
					revenueAmounts.put(project, cv + v);
				}
			}
		}

		// Only projects with at least one non-29971 row get an update; a project that has a total
		// but no 29971 row is printed to the console and skipped.
		for (ElementItem project : revenueAmounts.keySet()) {
			ViewDataRow revenueRow = revenueRows.get(project);
			if (revenueRow == null) {
				System.out.println("CANT FIND REV ROW " + project);
				continue;
			}
			// The table row is the revenue row's position among the expanded rows, or -1 if it is
			// not among them; updateCell receives it unchanged.
			int tableRowNo = expandedRows.indexOf(revenueRow);
			double revAmount = revenueAmounts.get(project);
			Utilities.updateCell(application, tm, btm, view, tableRowNo, tableCol, viewColumnNo, classColumnNo, vcol, revenueRow,revAmount, updates);
		}

		return updates;
	}
	
}
