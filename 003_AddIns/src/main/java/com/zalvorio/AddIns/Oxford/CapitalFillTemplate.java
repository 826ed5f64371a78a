/*
 * Before a Capital Plan view loads, this server add-in adds a key for every pairing of each Fund,
 * Job - Capital and Activity combination in the loaded data with each capital object. Unless data
 * is being added, it then rewrites the comparative data so that expense Object items become
 * capital objects, merging any keys that collide. The capital object list comes sorted from
 * CapitalUtilities, and transform's binary search relies on that order. Any exception is logged
 * and reported as a dispatch message rather than thrown.
 */
package com.zalvorio.AddIns.Oxford;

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
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CapitalFillTemplate implements AddInViewOnLoadServer {

	/**
	 * Static, so it is shared by every instance; the before-view step returns at once while it is
	 * false, and every exit past that check sets it back to true.
	 */
	private static boolean process = true;

	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
		try {
		
			if (!co.getClassId().equals("Capital Plan")) //only applies to the capital plan class
				return;

			if (!process) //skip while processing is disabled
				return;
			
			//Collect the distinct Fund/Job/Activity combinations from the current and comparative data
			
			List<CellKey> allKeys = new ArrayList<CellKey>();
			// Keys from the current data and from each comparative column are pooled, so a
			// combination present only in comparative data still gets template rows.
			allKeys.addAll(cellData.getCellKeysList());
			for (CellData cd : comparativeData.values()) {
				allKeys.addAll(cd.getCellKeysList());
			}
			List<ElementItem> jobs = new ArrayList<ElementItem>();

			List<CellKey> fundJobActivities = new ArrayList<CellKey>();
	 		for (CellKey cellKey : allKeys) {
				ElementItem fund = cellKey.getKeySegmentItem(new Element("Fund"));
				ElementItem job = cellKey.getKeySegmentItem(new Element("Job - Capital"));
				ElementItem activity = cellKey.getKeySegmentItem(new Element("Activity"));
				// Keys missing any of the three segments add nothing.
				if ((fund == null) || (job == null)  || (activity == null)) 
					continue;
				CellKey fundJobActivity = new CellKey(version,co,year,"");
				fundJobActivity.addKeySegmentItem(fund, co);
				fundJobActivity.addKeySegmentItem(job, co);
				fundJobActivity.addKeySegmentItem(activity, co);
				fundJobActivity.updateKeyIdFromItems();
				// contains relies on CellKey equality, so each combination is kept once however
				// many keys share it.
				if (!fundJobActivities.contains(fundJobActivity))
					fundJobActivities.add(fundJobActivity);
							
				if (!jobs.contains(job))
					jobs.add(job);
			}
			// No complete combination was found, so nothing is filled or transformed.
			if (jobs.isEmpty()) {
				process = true;
				return;
			}
			
			List<ElementItem> objects = getCapitalObjects(application, connection, session);
			
			List<CellKey> keys = new ArrayList<CellKey>();
			// After sorting, the keys are added by combination, each followed by the objects in
			// list order; for example, 2 combinations and 3 objects give 6 new keys.
			Collections.sort(fundJobActivities);
			for (CellKey pk : fundJobActivities) {
				//Create cellKey for each capital object
				for (ElementItem object : objects) {
					ElementItem fund = pk.getKeySegmentItem(new Element("Fund"));
		 			ElementItem job = pk.getKeySegmentItem(new Element("Job - Capital"));
		 			ElementItem activity = pk.getKeySegmentItem(new Element("Activity"));
					CellKey cellKey = new CellKey(version,co,year,"");
					cellKey.addKeySegmentItem(fund, co);
					cellKey.addKeySegmentItem(job, co);
					cellKey.addKeySegmentItem(activity, co);
					cellKey.addKeySegmentItem(object, co);
					cellKey.updateKeyIdFromItems();
					keys.add(cellKey);
				}
			}
			
			for (CellKey cellKey : keys) {
				cellData.addCellKey(cellKey);
			}
			cellData.updateElementItemsFromKeys();
			
			// Comparative data is only transformed on a normal load.
			if (!isAddingData) {
				for (CellData data : comparativeData.values()) {
					transform(co, data, objects);
				}
			}
			
			process = true;
		}
		catch (Exception ex) {
			process = true;
			application.log("Error in Oxford CapitalFillTemplate addin");
			application.log(ex);
			application.appendDispatchMessage("Error in Oxford CapitalFillTemplate addin");
		}
	}
	
	public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
	}
	
	protected List<ElementItem> getCapitalObjects(Application application, DBConnection connection, Session session) throws Exception {
		//All capital objects, sorted
		CapitalUtilities utils = new CapitalUtilities();
		return utils.getCapitalObjects(application,connection,session);
	}
	
	private void transform(ClassOutline co, CellData data, List<ElementItem> objects) throws Exception {
		List<CellKey> transformed = new ArrayList<CellKey>();

		// Iterates over a copy because matching keys are removed from data inside the loop.
		for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())) {
			ElementItem object = cellKey.getKeySegmentItem(new Element("Object"));
			// Only Object items with ids of four or more characters and an Expense natural account
			// type are changed; all other keys stay as they are.
			if (object==null || object.getElementItem().length()<4)
				continue;
			if (!object.getNatAccountType().equals("Expense"))
				continue;
			data.removeCellKey(cellKey);
			ElementItem nobject = object.cloneStripped();
			nobject.setSecurityAccess(object.getSecurityAccess());
			// Fallback used when no capital object matches: a stripped clone of the object with id
			// 8005 that keeps the original security access.
			nobject.setElementItem("8005");
			//Replace with equiv capital object ID
			int i = Collections.binarySearch((List) objects, object);
			if (i>=0) {
				nobject =objects.get(i);
			}
			cellKey.addKeySegmentItem(nobject, co);			
			cellKey.updateKeyIdFromItems();
			transformed.add(cellKey);
		}

		// A transformed key equal to one already in data is consolidated into it; for example, two
		// expense objects that both fall back to 8005 under the same other segments end up as one
		// key.
		for (CellKey tKey : transformed) {
			if (data.containsCellKey(tKey)) {
				data.getCellKey(tKey).consolidate(tKey);
			}
			else
				data.addCellKey(tKey);
		}
		data.updateElementItemsFromKeys();
	}

}
