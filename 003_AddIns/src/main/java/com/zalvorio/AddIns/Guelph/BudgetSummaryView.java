/*
 * Before a view is built on the server, collapses each comparative data set of the Operating class
 * onto one Sub-Ledger item, so rows that differed only by sub-ledger merge into one.
 * processOnLoadBeforeView filters the call and prepares the shared item, and summarize rewrites
 * one CellData at a time. Only the comparativeData values change; cellData is left as loaded and
 * the after-view hook does nothing.
 */
package com.zalvorio.AddIns.Guelph;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Add-in that summarizes comparative data on view load by collapsing the Sub-Ledger segment.
 *
 */
public class BudgetSummaryView implements AddInViewOnLoadServer
{
	/**
	 * @see AddInViewOnLoadServer#processOnLoadAfterView(Application, DBConnection, Session, View, Version,
	 *      ClassOutline, Year, ViewData, boolean, List)
	 */
	@Override
	public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year,
			ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding)
	{
	}

	/**
	 * @see AddInViewOnLoadServer#processOnLoadBeforeView(Application, DBConnection, Session, View, Version,
	 *      ClassOutline, Year, CellData, TreeMap, TreeMap, boolean, List)
	 */
	@Override
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year,
			CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData,
			List<CellKey> existingKeysWhenAdding)
	{
		// Any exception, including one from summarize, is logged and posted as a dispatch message
		// instead of failing the load; sets after the failing one are not summarized.
		try
		{
			// skipped when adding data
			if (isAddingData)
			{
				return;
			}

			// only processed for Operating class
			if (!co.getClassId().equals("Operating"))
			{
				return;
			}

			// One summary item, with security set for the session user, is built once and reused
			// for every key in every set.
			ElementItem sl = new ElementItem(new Element("Sub-Ledger"), "00000000");

			sl.setSecurityUnlimited(session.getUser());
			sl.getSecurityAccess().setContextSecLevel(5, 0);

			for (CellData data : comparativeData.values())
			{
				summarize(application, connection, session, co, data, sl);
			}
		}
		catch (Exception ex)
		{
			application.log("Error in VarianceSummaryView addin");
			application.log(ex);
			application.appendDispatchMessage("Error in VarianceSummaryView addin");
			application.appendDispatchMessage(ex.toString());
		}
	}

	/**
	 * Works in two passes so that keys which become equal can be merged. First each key is taken
	 * out, its Sub-Ledger segment replaced and its id recomputed; then each is added back or
	 * consolidated into an equal key already re-added.
	 */
	private void summarize(Application application, DBConnection connection, Session session, ClassOutline co, CellData data, ElementItem sl) throws Exception
	{
		List<CellKey> transformed = new ArrayList<CellKey>();

		// Replace the Sub-Ledger segment in every cell key and collect the results
		for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList()))
		{
			// Iterating over a copy allows removal while looping, and the removal happens while
			// the key's id still matches the stored one.
			data.removeCellKey(cellKey);

			cellKey.addKeySegmentItem(sl, co);
			cellKey.updateKeyIdFromItems();

			transformed.add(cellKey);
		}

		for (CellKey tKey : transformed)
		{
			// For example, keys A/SL1 and A/SL2 both become A/00000000: the first is added and the
			// second is consolidated into it.
			if (data.containsCellKey(tKey))
			{
				CellKey dKey = data.getCellKey(tKey);

				dKey.consolidate(tKey);
			}
			else
			{
				data.addCellKey(tKey);
			}
		}

		// rebuild element items from the summarized keys
		data.updateElementItemsFromKeys();
	}
}
