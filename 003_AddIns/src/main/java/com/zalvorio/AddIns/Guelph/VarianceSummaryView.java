/*
 * Before a view is built on the server, collapses each comparative data set of the Operating class
 * onto one Object Code item and one Sub-Ledger item, so rows that differed only in those segments
 * merge. processOnLoadBeforeView filters the call and builds both shared items, and summarize
 * rewrites one CellData at a time. Only the comparativeData values change; cellData is untouched
 * and the after-view hook does nothing.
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
 * Add-in that summarizes comparative data on view load by collapsing the Object Code and Sub-Ledger segments.
 *
 */
public class VarianceSummaryView implements AddInViewOnLoadServer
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

			// The object code item is marked with natural account type Expense and, like the
			// sub-ledger item, gets security for the session user. Both items are built once and
			// shared by all keys.
			ElementItem object = new ElementItem(new Element("Object Code"), "1000");

			object.setSecurityUnlimited(session.getUser());
			// Only expenses
			object.setNatAccountType("Expense");
			object.getSecurityAccess().setContextSecLevel(5, 0);

			ElementItem sl = new ElementItem(new Element("Sub-Ledger"), "00000000");

			sl.setSecurityUnlimited(session.getUser());
			sl.getSecurityAccess().setContextSecLevel(5, 0);

			for (CellData data : comparativeData.values())
			{
				summarize(application, connection, session, co, data, object, sl);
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
	 * The first pass takes each key out of the data, replaces both segments and recomputes its id.
	 * The second pass adds each key back or, if an equal key was already re-added, consolidates it
	 * into that one.
	 */
	private void summarize(Application application, DBConnection connection, Session session, ClassOutline co, CellData data, ElementItem object, ElementItem sl)
			throws Exception
	{
		List<CellKey> transformed = new ArrayList<CellKey>();

		// Replace the Object Code and Sub-Ledger segments in every cell key and collect the results
		for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList()))
		{
			// Iterating over a copy allows removal while looping, and the removal happens while
			// the key's id still matches the stored one.
			data.removeCellKey(cellKey);

			cellKey.addKeySegmentItem(object, co);
			cellKey.addKeySegmentItem(sl, co);
			cellKey.updateKeyIdFromItems();

			transformed.add(cellKey);
		}

		for (CellKey tKey : transformed)
		{
			// For example, keys 5100/SL1 and 5200/SL2 both become 1000/00000000: the first is
			// added and the second is consolidated into it, leaving one key per remaining segment
			// combination.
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
