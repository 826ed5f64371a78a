/*
 * Before a Capital class view loads, adds a cell key to the view's data for each pairing of a
 * project with an object category that has a non-blank related Object item. Projects come from the
 * keys of the main and comparative data, plus the view's selected project when it is a single
 * "Project ID" selection. The categories come from CapitalUtilities through the overridable
 * getCapitalObjects. processOnLoadAfterView does nothing.
 */
package com.zalvorio.AddIns.Clarington;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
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

public class CapitalFillTemplate implements AddInViewOnLoadServer {

	/**
	 * Static, so one flag is shared by every instance. When it is false the add-in does nothing,
	 * and every assignment shown sets it to true.
	 */
	private static boolean process = true;

	@Override
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year,
			CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {

		try {
			// If not capitals, or processing turned off then simply exit
			if (!co.getClassId().equals("Capital"))
				return;
			if (!process)
				return;

			// First obtain the projects we are dealing with.
			List<CellKey> allKeys = new ArrayList<CellKey>();

			// Account for comparative periods
			allKeys.addAll(cellData.getCellKeysList());
			// Comparative columns contribute their keys too, so projects appearing only in a
			// comparative period are included.
			for (CellData cd : comparativeData.values())
				allKeys.addAll(cd.getCellKeysList());

			List<ElementItem> projects = new ArrayList<ElementItem>();

			for (CellKey cellKey : allKeys) {
				// Keys without a "Project ID" segment yield null and are skipped. Duplicates are
				// filtered with contains, which relies on ElementItem equality.
				ElementItem project = cellKey.getKeySegmentItem(new Element("Project ID"));
				if (project == null || projects.contains(project))
					continue;

				projects.add(project);
			}

			// If project selected that may not be part of the cellKeys, then add anyway!
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();

			// When not adding data and the view selects one item (type 0) of "Project ID", that
			// project is included even if no data key carries it.
			if (!isAddingData
					&& viewSelection.getSelectionType() == 0
					&& viewSelection.getSelectionElement().getElementId().equals("Project ID")) {
				ElementItem project = viewSelection.getSelectedElementItem();
				if (project != null && !projects.contains(project))
					projects.add(project);
			}

			// With no projects there is nothing to add, so the method returns without touching
			// cellData.
			if (projects.size() == 0) {
				process = true;
				return;
			}

			// Get all the object categories
			List<ElementItem> objectCats = getCapitalObjects(application, connection, session);

			List<CellKey> keys = new ArrayList<CellKey>();

			for (ElementItem project : projects) {
				for (ElementItem objectCat : objectCats) {
					// Segments are added in the order project, category, object, and the key id is
					// rebuilt from them once all three are present.
					CellKey cellKey = new CellKey(version, co, year, "");
					cellKey.addKeySegmentItem(project, co);
					cellKey.addKeySegmentItem(objectCat, co);

					// Find the object details
					ElementItem object = null;
					// Takes the category's first related item that belongs to the "Object"
					// element.
					for (ElementItem item : objectCat.getElementItemRelationships()) {
						if (item.getElement().getElementId().equals("Object")) {
							object = item;
							break;
						}
					}

					// Categories with no Object relationship, or with a blank object code, produce
					// no key.
					if (object == null || object.getElementItem().trim().length() == 0)
						continue;

					object.setSecurityUnlimited(session.getUser());

					cellKey.addKeySegmentItem(object, co);

					cellKey.updateKeyIdFromItems();

					keys.add(cellKey);
				}

			}

			// All new keys are added first, and the element items are then refreshed from the full
			// key set in a single pass.
			for (CellKey cellKey : keys)
				cellData.addCellKey(cellKey);

			cellData.updateElementItemsFromKeys();
			process = true;

		} catch (Exception ex) {
			// Any failure is logged and reported as a dispatch message, and the flag is reset. The
			// exception is not rethrown, so the view load goes on with whatever keys were already
			// added.
			process = true;
			application.log("Error in Clarington CapitalFillTemplate addin");
			application.log(ex);
			application.appendDispatchMessage("Error in Clarington CapitalFillTemplate addin");
		}

	}

	public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data,
			boolean isAddingData, List<CellKey> existingKeysWhenAdding) {

	}

	/**
	 * Kept as a separate protected method so a subclass can supply its own category list.
	 */
	protected List<ElementItem> getCapitalObjects(Application application, DBConnection connection, Session session) throws Exception {
		return new CapitalUtilities().getCapitalObjects(application, connection, session);
	}

}
