package com.zalvorio.AddIns.CTB.CapitalViews;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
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

/**
 * Add-in for editing the Capital class balance view: rejects direct input into the two calculated
 * cost element rows and rewrites them from the project's other rows.
 */
public class CapitalBalanceTemplate implements AddInViewCellChangedClient {

	public CapitalBalanceTemplate() {
        super();
    }

	public void loadParameters(Application application,ViewAbstractTableModel tableModel)
	{
		// view must be a Balance type
		if (!(tableModel instanceof ViewBalanceTableModel))
		{
			return;
		}

		// Maps each project's element item id to the element item id of its first ATT-EIRP
		// relationship; projects without one are left out and later treated as "01".
		TreeMap<String,String> eirps = new TreeMap<String,String>();
		Element projectElement        = (new ModelAdminTransactions(application)).getElementItems(application.getMainPipe(),new Element("Capital Projects"),false,-1);
		List<ElementItem> projects      = (new ModelAdminTransactions(application)).getElementItemRelationshipInfo(application.getMainPipe(),projectElement,projectElement.getAllElementItems());
		for (ElementItem project : projects)
		{
			String eirp = null;
			for (ElementItem rel : project.getElementItemRelationships())
			{
				if (!rel.getElement().getElementId().equals("ATT-EIRP")) { continue; }
				eirps.put(project.getElementItem(),rel.getElementItem());
				break;
			}
		}

		// Cached on the table model under "EIRPS" so each cell change can look the EIRP up without
		// going back to the server.
		tableModel.setCachedItem("EIRPS", eirps);
	}

	/**
	 * Returns "01" both when nothing was cached and when the project has no entry, so a project
	 * without an EIRP balances into 431000.
	 */
	private String getEIRP(ViewAbstractTableModel tableModel,String projectId)
	{
		if (tableModel.getCachedItem("EIRPS") == null) { return "01"; }

		// The map is stored keyed by project id strings, so the lookup below works by string even
		// though this cast names ElementItem keys.
		TreeMap<ElementItem,String> eirps = (TreeMap<ElementItem,String>)tableModel.getCachedItem("EIRPS");
		if (eirps.containsKey(projectId)) { return eirps.get(projectId); }
		return "01";
	}

	/*
	 * Keeps the balancing cost element row of each project (431000, or 431005 when the project's EIRP is "02")
	 * equal to the negated sum of the project's other rows in the edited column, and clears the other one of the two.
	 * Direct input into either of the two calculated rows is rejected.
	 */
    public ArrayList<Cell> processCellChange(Application application,ViewAbstractTableModel tableModel,int row,int col,Cell before,Cell after)
    {
    	ArrayList<Cell> updates = new ArrayList<Cell>();
		View view          = tableModel.getView();
		ViewData data      = tableModel.getDataModel().getData(tableModel.getVersion());
		if (data == null)  { return updates;  }

		// Unless we're on the right view, we're not even bothering to parse, so skip all this

		// we only want to run this on the capital view
		if (!view.getClassOutline().getClassId().equalsIgnoreCase("Capital")) { return updates; }

		// we only want to run this during editing
		if (tableModel.getType() != 0) { return updates; }

		// view must be a Balance type
		if (!(tableModel instanceof ViewBalanceTableModel))
		{
			return updates;
		}

		ViewBalanceTableModel balanceTableModel = (ViewBalanceTableModel)tableModel;
		int viewColumnNo  = tableModel.tableModelToViewColumn(col);
		int classColumnNo = tableModel.viewToClassColumn(viewColumnNo);

		// root rows, and flat, unsummed "leaf" rows to aggregate later
		ViewDataRow root             = data.getRootRow();
		List<ViewDataRow> expandedRows = balanceTableModel.getExpandedRows();

		// Without both the old and the new cell there is nothing to revert or compare, so no
		// updates are made.
		if (after == null || before == null) {  return updates; }

		CellKey inKey         = after.getCellItem().getCellKey();
		ElementItem incategory = inKey.getSegmentItem(new Element("Cost Element"));
		if (incategory != null && (incategory.getElementItem().equals("431000") || incategory.getElementItem().equals("431005")))
		{
			String msg = application.getLocalName("Do not input\nThis line will be calculated");
			application.Msg(msg);
			// Returning the before cell puts the old value back into the calculated row.
			updates.add(before);
			return updates;
		}

		// The column checks come after the calculated-row check, so input into 431000 or 431005 is
		// rejected in every column.
		ViewColumn viewColumn = view.getViewDefinition().getViewColumnAt(viewColumnNo);

		// we only want to run this on the right columns
		if (viewColumn == null ||
			!viewColumn.isClassColumn() ||
			!viewColumn.isNumericColumn())
		{
			return updates;
		}

		// these are to update
		// Note, you don't want to update them directly because we're iterating
		// 1. should just pre-collate the various values
		// 2. Then it's a simpler final step to determine the balancing row, and to do an update
		TreeMap<ElementItem,Double> balancingAmounts    = new TreeMap<ElementItem,Double>();
		// Keyed by project; holds the one row in the project's balancing category that receives
		// the total.
		TreeMap<ElementItem,ViewDataRow> balancingRows = new TreeMap<ElementItem,ViewDataRow>();

		// One pass through all the rows:
		// * the balancing category rows go to the balancing row map
		// * the other calculated category rows are cleared when they hold a value
		// * all remaining amounts are summed per project into the balancing amounts map
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows(false))
		{
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project  = cellKey.getSegmentItem(new Element("Capital Projects"));
			ElementItem category = cellKey.getSegmentItem(new Element("Cost Element"));

			if (project == null || category == null) { continue; }

			// the project's EIRP decides which of the two calculated categories balances
			String eirp = getEIRP(tableModel, project.getElementItem());
			String bcat = eirp.equals("02")?"431005":"431000";
			String both = eirp.equals("02")?"431000":"431005";
			// if this is a balancing cat row, then we put it to our map of balancing rows

			if (category.getElementItem().equals(bcat))
			{
				balancingRows.put(project,viewDataRow);
				continue;
			}

			// you should clear all the category amounts for the both cats
			if (category.getElementItem().equals(both) && viewDataRow.getValueAt(viewColumnNo) != 0.0)
			{
				// Updates go through table row positions, so the row's place among the expanded
				// rows is looked up here.
				int tableRowNo = expandedRows.indexOf(viewDataRow);
				Utilities.updateCell(application,tableModel,balanceTableModel,view,tableRowNo,col,viewColumnNo,classColumnNo,viewColumn,viewDataRow,0.0,updates);
				continue;
			}

			// the negated amount, so the sum is the balancing amount
			double v           = -viewDataRow.getValueAt(viewColumnNo);

			Double cv = balancingAmounts.get(project);

			if (cv == null) { balancingAmounts.put(project,v); }
			else 			{ balancingAmounts.put(project,cv+v); }
		}

		// and we iterate over the aggregated amounts
		for (ElementItem project : balancingAmounts.keySet())
		{
			ViewDataRow balancingRow = balancingRows.get(project);

			// A project with amounts but no row in its balancing category gets no balancing update
			// and is only logged.
			if (balancingRow == null)
			{
				System.out.println("CANT FIND REV ROW " + project);
				continue;
			}

			int tableRowNo = expandedRows.indexOf(balancingRow);
			double revAmount = (double)balancingAmounts.get(project);

			Utilities.updateCell(application,tableModel,balanceTableModel,view,tableRowNo,col,viewColumnNo,classColumnNo,viewColumn,balancingRow,revAmount,updates);
		}

		return updates;
	}

}
