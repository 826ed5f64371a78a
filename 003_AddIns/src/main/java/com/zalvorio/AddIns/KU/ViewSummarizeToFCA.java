/*
 * Flattens the comparative columns of an Operating view before it loads. Every cell key gets its
 * Program, Project, Chartfield 1 and Type segments set to default items, and keys that then
 * coincide are consolidated. Unlike the department summary, the main cell data is left as it is,
 * cost centers are not rolled up and nothing is cached, so the four defaults are looked up again
 * on each load.
 */
package com.zalvorio.AddIns.KU;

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
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ViewSummarizeToFCA implements AddInViewOnLoadServer {

	public void processOnLoadAfterView(Application application,
			DBConnection connection, Session session, View view,
			Version version, ClassOutline co, Year year, ViewData data,
			boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
		// do nothing, everything was adjusted before

	}

	/**
	 * Uses the element's configured default item, or a new item with the ifmissing code when that
	 * default is null or blank. It then grants the item unlimited security for the session user
	 * and a context security level of (5,0).
	 */
	private ElementItem getDefaultItem(Application application,
			DBConnection connection, Session session, String selement,
			String ifmissing) throws Exception {
		CoreDatasource cds = application.getCoreDataSource();
		Element element = cds.getElement(application, connection, session
				.getUser(), new Element(selement));
		ElementItem item = element.getDefaultElementItem();
		if (item == null || item.getElementItem().trim().length() == 0) {
			item = new ElementItem(element, ifmissing);
		}
		item.setSecurityUnlimited(session.getUser());
		item.getSecurityAccess().setContextSecLevel(5, 0);
		return item;
	}

	@Override
	public void processOnLoadBeforeView(Application application,
			DBConnection connection, Session session, View view,
			Version version, ClassOutline co, Year year, CellData cellData,
			TreeMap<ViewColumn, CellData> comparativeData,
			TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData,
			List<CellKey> existingKeysWhenAdding) {
		try {
			// Nothing is changed while data is being added, or for classes other than Operating.
			if (isAddingData)
				return;
			if (!co.getClassId().equals("Operating"))
				return;

			// The defaults are read once before the loop, so every comparative column is rewritten
			// with the same four items.
			ElementItem program = getDefaultItem(application, connection,
					session, "Program", "000");
			ElementItem project = getDefaultItem(application, connection,
					session, "Project", "DDD0000000");
			ElementItem cf1 = getDefaultItem(application, connection, session,
					"Chartfield 1", "DDD0000000");
			ElementItem type = getDefaultItem(application, connection, session,
					"Type", "0");

			// Only comparative columns are summarized; cellData itself keeps its detail keys.
			for (CellData data : comparativeData.values()) {
				summarize(co, data, program, project, cf1, type);
			}

		} catch (Exception ex) {
			// Errors are logged and sent as dispatch messages instead of being thrown to the
			// caller.
			application.log("Error in ViewSummarizeToFCA addin");
			application.log(ex);
			application.appendDispatchMessage("Error in ViewSummarizeToFCA addin");
			application.appendDispatchMessage(ex.toString());
		}
	}

	@SuppressWarnings("rawtypes")
	private void summarize(ClassOutline co, CellData data, ElementItem program,
			ElementItem project, ElementItem cf1, ElementItem type)
			throws Exception {
		List<CellKey> transformed = new ArrayList<CellKey>();
		// Walks a copy because keys are removed from data inside the loop. Every original is
		// removed before any rewritten key goes back, so merges happen only between rewritten
		// keys.
		for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())) {
			data.removeCellKey(cellKey);
			// A segment already equal to its default is kept; any other value is overwritten. The
			// same check repeats for each of the four segments.
			if (!cellKey.getSegmentItem(program.getElement()).equals(program)) {
				cellKey.addKeySegmentItem(program, co);
			}
			if (!cellKey.getSegmentItem(project.getElement()).equals(project)) {
				cellKey.addKeySegmentItem(project, co);
			}
			if (!cellKey.getSegmentItem(cf1.getElement()).equals(cf1)) {
				cellKey.addKeySegmentItem(cf1, co);
			}
			if (!cellKey.getSegmentItem(type.getElement()).equals(type)) {
				cellKey.addKeySegmentItem(type, co);
			}
			// The id is rebuilt from the new items so that the containsCellKey check below sees
			// the rewritten segments.
			cellKey.updateKeyIdFromItems();
			transformed.add(cellKey);
		}

		for (CellKey tKey : transformed) {
			// For example, keys that differed only in Project, say P1 and P2, both take the
			// default Project. The first is added and the second is consolidated into it.
			if (data.containsCellKey(tKey)) {
				data.getCellKey(tKey).consolidate(tKey);
			} else {
				data.addCellKey(tKey);
			}
		}

		// Runs once, after all keys are settled.
		data.updateElementItemsFromKeys();
	}
	

}
