/*
 * Handles cell edits in client balance views of the Capital class. An edit on a TRX category line
 * with changed security is rejected by returning the before cell. Any other edit recalculates each
 * project's reserve row in the edited column as the negated sum of that project's non-reserve
 * rows. Reserve rows are found by changed category security, as set by CapitalFillTemplate. The
 * new values are written through Utilities.updateCell, which collects the updated cells in the
 * returned list.
 */
package com.zalvorio.AddIns.Perth;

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

public class CapitalLineCalcs implements AddInViewCellChangedClient
{
	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel)
	{
	}

	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, 
		int row, int col, Cell before, Cell after)
	{
		ArrayList <Cell> updates = new ArrayList <Cell>();
		View	view = tableModel.getView();
		ViewData  viewData = tableModel.getDataModel().getData(tableModel.getVersion());
		if (viewData == null)
			return updates;
		if (view.getClassOutline().getClassId().equalsIgnoreCase("Capital") == false)
			return updates;
		// Only table type 0 is handled; other table types get no updates.
		if (tableModel.getType() != 0)
			return updates;
		if (after == null || before == null)
			return updates;
		CellKey inKey = after.getCellItem().getCellKey();
		ElementItem incategory  = inKey.getSegmentItem(new Element("Capital Category"));
		if (incategory != null && incategory.getElementItem().startsWith("TRX") && incategory.getSecurityAccess().isChanged())
		{
			// Reject input on calculated transfer lines.
			String msg = application.getLocalName("Do not input\nThis line will be calculated");
			if (tableModel.getType() == 0)
				application.Msg(msg);
			// The before cell becomes the only update returned, putting the old value back.
			updates.add(before);
			return updates;
		}
		if (tableModel.getType() != 0)
			return updates;
		if (tableModel instanceof ViewBalanceTableModel == false)
			return updates;
		ViewBalanceTableModel balanceTableModel = (ViewBalanceTableModel)tableModel;
		// The table column is mapped to a view column and then to a class column, because
		// updateCell needs all three numbers.
		int viewColumnNo = tableModel.tableModelToViewColumn(col);
		int classColumnNo = tableModel.viewToClassColumn(viewColumnNo);
		ViewDataRow root = viewData.getRootRow();
		List<ViewDataRow> expandedRows = balanceTableModel.getExpandedRows();
		ViewColumn viewColumn = view.getViewDefinition().getViewColumnAt(viewColumnNo);
		// Only numeric class columns take part in the reserve sum.
		if (viewColumn == null || viewColumn.isClassColumn() == false || viewColumn.isNumericColumn() == false)
			return updates;
		TreeMap<ElementItem, Double> reserveAmounts = new TreeMap<ElementItem, Double>();
		TreeMap<ElementItem, ViewDataRow> reserveRows = new TreeMap<ElementItem, ViewDataRow>();	
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows(false))
		{
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
			ElementItem category = cellKey.getSegmentItem(new Element("Capital Category"));
			if (project == null || category == null)
				continue;
			// Reserve rows carry changed category security.
			if (category.getSecurityAccess().isChanged())
			{
				reserveRows.put(project, viewDataRow);
			}
			else
			{
				// Values are negated as they are summed, so categories holding 100 and 50 give a
				// reserve of -150, and the project's column totals zero.
				double v = -viewDataRow.getValueAt(viewColumnNo);
				Double cv = reserveAmounts.get(project);
				if (cv == null)
					reserveAmounts.put(project, v);
				else
					reserveAmounts.put(project, cv + v);
			}
		}	
		// Only projects with at least one non-reserve row are recalculated; a project without a
		// reserve row is reported on the console and skipped.
		for (ElementItem project : reserveAmounts.keySet())
		{
			ViewDataRow reserveRow = reserveRows.get(project);
			if (reserveRow == null)
			{
				System.out.println("CANT FIND REV ROW " + project);
				continue;
			}
			// The reserve row's position among the expanded rows gives the table row that
			// updateCell writes.
			int tableRowNo = expandedRows.indexOf(reserveRow);			
			double revAmount = reserveAmounts.get(project);
			Utilities.updateCell(
				application, tableModel, balanceTableModel, view, tableRowNo,
				col, viewColumnNo, classColumnNo, viewColumn, reserveRow, revAmount, updates);
		}
		return updates;
	}
}
