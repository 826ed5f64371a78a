/*
 * Fills a Capital Plan view, before it loads, with a key for every capital Object account under
 * each project and phase already present. Keys are gathered from the view's own cell data and from
 * every comparative column. They are reduced to distinct Job and Activity pairs, then crossed with
 * the cached capital account list from CapitalUtilities. The new keys go into the view's cell
 * data, and its element items are then rebuilt from the keys. Errors are logged and reported in a
 * dispatch message instead of being thrown.
 */
package com.zalvorio.AddIns.Whitehorse;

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
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CapitalFillTemplate implements AddInViewOnLoadServer
{
	/**
	 * Static, so it is shared by every instance and session; each path past the flag check sets it
	 * back to true.
	 */
	private static boolean process = true;
	
	@Override
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session,
			View view, Version version, ClassOutline co, Year year, CellData cellData,
			TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables,
			boolean isAddingData, List<CellKey> existingKeysWhenAdding)
	{
		try
		{
			// Adds keys for the capital plan Job, Activity and Object elements
			
			if (!co.getClassId().equals("Capital Plan")) return;
			if (!process) return;
			
			List<CellKey> allKeys = new ArrayList<CellKey>();
			// Comparative columns are included so that a project-phase appearing only in a
			// comparison still gets its rows in the view.
			allKeys.addAll(cellData.getCellKeysList());
			for (CellData cd : comparativeData.values())
			{
				allKeys.addAll(cd.getCellKeysList());
			}
			
			// Collects the distinct projects and project-phase pairs from the keys
			
			List<ElementItem> projects = new ArrayList<ElementItem>();
			List<Pair<ElementItem, ElementItem>> projectPhases = new ArrayList<Pair<ElementItem, ElementItem>>();
			for (CellKey cellKey : allKeys)
			{
				ElementItem project = cellKey.getKeySegmentItem(new Element("Job"));
				ElementItem phase = cellKey.getKeySegmentItem(new Element("Activity"));
				// Keys missing either the Job or the Activity segment cannot form a pair, so they
				// are skipped.
				if (project == null || phase == null) continue;
				
				Pair<ElementItem, ElementItem> pp = new Pair<ElementItem, ElementItem>(project, phase);
				// contains relies on equals, so a pair or project seen in several keys is kept
				// only once.
				if (!projectPhases.contains(pp)) projectPhases.add(pp);
				if (!projects.contains(project)) projects.add(project);
			}
			// With no project in any key there is nothing to expand, so the cell data is left as
			// it was.
			if (projects.isEmpty())
			{
				process = true;
				return;
			}
			
			List<ElementItem> accounts = getCapitalObjects(application, connection, session);

			// Adds the project-phase cell key for each Object item found in the capital chart
			// to the cell data object
			
			List<CellKey> keys = new ArrayList<CellKey>();
			
			// Sorting groups the new keys by project, then phase, with each pair followed by the
			// accounts in their cached sorted order.
			Collections.sort(projectPhases);
			for (Pair<ElementItem, ElementItem> pp : projectPhases)
			{
				for (ElementItem account : accounts)
				{
					ElementItem project = pp.getFirstEntry();
					ElementItem phase = pp.getSecondEntry();
					// The key id starts empty, and updateKeyIdFromItems rebuilds it from the three
					// added segments; for example, two pairs and three accounts give six keys.
					CellKey cellKey = new CellKey(version, co, year, "");
					cellKey.addKeySegmentItem(project, co);
					cellKey.addKeySegmentItem(phase, co);
					cellKey.addKeySegmentItem(account, co);
					cellKey.updateKeyIdFromItems();
					keys.add(cellKey);
				}
			}
			
			for (CellKey cellKey : keys)
			{
				cellData.addCellKey(cellKey);
			}
			
			// This runs after all keys are added so that the element items reflect the full new
			// key set.
			cellData.updateElementItemsFromKeys();
			process = true;
		}
		catch (Exception ex)
		{
			// The exception is swallowed so that a failure here does not stop the view from
			// loading.
			process = true;
			application.log("Error in Whitehorse CapitalFillTemplate addin");
			application.log(ex);
			application.appendDispatchMessage("Error in Whitehorse CapitalFillTemplate addin");
		}
	}

	/**
	 * No work is needed here; all filling happens in the before-view hook.
	 */
	@Override
	public void processOnLoadAfterView(Application application, DBConnection connection, Session session,
			View view, Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData, 
			List<CellKey> existingKeysWhenAdding)
	{}

	/**
	 * Protected, so a subclass can supply a different object list; the default defers to
	 * CapitalUtilities and its session cache.
	 */
	protected List<ElementItem> getCapitalObjects(Application application, DBConnection conn, Session session) throws Exception
	{
		return new CapitalUtilities().getCapitalObjects(application, conn, session);
	}
}
