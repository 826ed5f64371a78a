/*
 * After a Capital class view loads, it makes sure every project found in the loaded rows also has
 * a comments row under Phase 000 (General) and Object 7000 (Comments). Missing rows are built as
 * cell keys, fetched from the core data source and merged into the view data. The before-view hook
 * does nothing. A class-wide lock and a static flag serialize the work. The flag is cleared while
 * new rows are fetched and merged, so a load triggered inside that step returns early, and every
 * exit path after clearing sets it back to true.
 */
package com.zalvorio.AddIns.PrinceGeorge;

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
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class PrinceGeorgeCapitalViewCommentsServer implements AddInViewOnLoadServer {

	/**
	 * Shared by all instances and read or written only inside the class lock.
	 */
	private static boolean process = true;

	@Override
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version,
			ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData,
			List<CellKey> existingKeysWhenAdding) {

		// Do nothing

	}

	@Override
	public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, Version version,
			ClassOutline co, Year year, ViewData data, boolean isAddingData,
			List<CellKey> existingKeysWhenAdding) {
		// The lock is on the class object, not the instance, because the flag it guards is static.
		synchronized (PrinceGeorgeCapitalViewCommentsServer.class) {
		try {

			if (!co.getClassId().equals("Capital"))
				return;

			// skip while this add-in is itself adding rows
			if (!process)				
				return;

			// The loaded row keys serve twice: first to find projects, then to skip comment rows
			// that already exist.
			List<CellKey> existingKeys = data.getCellKeysForRows();

			// find project element
			List<ElementItem> projects = new ArrayList<ElementItem>();
			for (CellKey cellKey : existingKeys) {
				ElementItem project = cellKey.getKeySegmentItem(new Element("Project No."));
				// The contains check keeps each project once, so a project spread over many rows
				// yields a single comments key.
				if (project != null && !projects.contains(project)) {
					projects.add(project);
				}
			}

			List<CellKey> keys = new ArrayList<CellKey>();
			ElementItem fphase = new ElementItem(new Element("Phase"), "000");
			fphase.setElementItemDescription("General");
			// Each synthetic phase and object item carries the current user's combined security
			// for that item.
			ObjectSecurity os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), fphase);
			fphase.setSecurityAccess(os);
			ElementItem comment = new ElementItem(new Element("Object"), "7000");
			comment.setElementItemDescription("Comments");
			comment.setNatAccountType("Expense");
			os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), comment);
			comment.setSecurityAccess(os);

			for (ElementItem project : projects) {

				// The key id joins the project code with the fixed suffix, so project code P1
				// gives "P1-000-7000". updateKeyIdFromItems then rebuilds the id from the three
				// segments.
				CellKey cellKey = new CellKey(version, co, year, project.getElementItem() + "-000-7000");
				cellKey.addKeySegmentItem(project, co);
				cellKey.addKeySegmentItem(fphase, co);
				cellKey.addKeySegmentItem(comment, co);
				cellKey.updateKeyIdFromItems();
				if (!keys.contains(cellKey)) {
					keys.add(cellKey);
				}
			}

			int i;
			CellData cellData = new CellData(version, co, year);
			for (CellKey cellKey : keys) {
				// The skip relies on CellKey equality. A project whose comments row is already
				// loaded adds nothing.
				i = existingKeys.indexOf(cellKey);
				if (i >= 0) 					
					continue;
				cellData.addCellKey(cellKey);
			}

			cellData.updateElementItemsFromKeys();
			
			// If no key is missing, the flag stays true and the data source is never called.
			if (cellData.getKeyCount() <= 0) {
				process = true;
				return;
			} else {					
				// The flag is cleared only once there is something to fetch, just before the call
				// that may trigger a nested load.
				process = false;
			}

			ViewData newData = application.getCoreDataSource().getNewRows(application, connection, session, Locale.US, cellData, view, new ArrayList<>());

			data.merge(view, newData, true);
			
			process = true;

		} catch (Exception ex) {
			// Resetting here keeps later loads working after a failure in the fetch or the merge.
			process = true;
			application.log("Error in PrinceGeorgeCapitalViewOnLoadServer addin");
			application.log(ex);
			application.appendDispatchMessage("Error in Lakeview CapitalViewOnLoadServer addin");
		}
		}

	}

}
