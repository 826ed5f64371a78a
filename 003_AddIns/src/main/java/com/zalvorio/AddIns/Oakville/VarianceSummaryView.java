/*
 * Re-keys the loaded cell data of a Budget view so that every key carries the same fixed subledger
 * item, collapsing cells that then share a key. Before the view loads, the main data and each
 * comparative data set pass through summarize. Adding data and other classes are skipped, and
 * failures are logged and dispatched instead of thrown. The after-load hook does nothing.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.util.ArrayList;
import java.util.List;

/**
 *	Variance Summary
 */
public class VarianceSummaryView implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer
{

	public void processOnLoadAfterView(com.zalvorio.Server.Application application,
		com.zalvorio.Server.Database.DBConnection connection,
		com.zalvorio.ClientServer.Data.Session.Session session,
		com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View view,
		com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version version,
		com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline co,
		com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year year,
		com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData data,
		boolean isAddingData,
		List<com.zalvorio.ClientServer.Data.Operating.Views.CellKey> existingKeysWhenAdding) {
	}

	public void processOnLoadBeforeView(com.zalvorio.Server.Application application,
		com.zalvorio.Server.Database.DBConnection connection,
		com.zalvorio.ClientServer.Data.Session.Session session,
		com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View view,
		com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version version,
		com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline co,
		com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year year,
		com.zalvorio.ClientServer.Data.Operating.Views.CellData cellData,
		java.util.TreeMap<com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn, com.zalvorio.ClientServer.Data.Operating.Views.CellData> comparativeData,
		java.util.TreeMap<com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn, com.zalvorio.ClientServer.Data.Operating.Views.RateTable> rateTables,
		boolean isAddingData,
		List<com.zalvorio.ClientServer.Data.Operating.Views.CellKey> existingKeysWhenAdding) {
		// Errors are caught here and only reported, so the view load goes on even if a data set
		// was left partly re-keyed.
		try {
			if (isAddingData)
				return;
			if (!co.getClassId().equals("Budget"))
				return;

			//	setup selection
			com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem sl = new com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem(new Element("Subledger"), "00000000");
			sl.setSecurityUnlimited(session.getUser());
			sl.getSecurityAccess().setContextSecLevel(5, 0);

			// Comparative columns get the same treatment as the main cells, so their keys keep
			// matching.
			summarize(co, cellData, sl);
			for (CellData data : comparativeData.values())
				summarize(co, data, sl);
		} catch (Exception ex) {
			application.log("Error in VarianceSummaryView addin");
			application.log(ex);
			application.appendDispatchMessage("Error in VarianceSummaryView addin");
			application.appendDispatchMessage(ex.toString());
		}
	}

	/**
	 * Works in two passes. First, every key is removed, given the subledger item and has its id
	 * recomputed. Then each key is put back, merging into any key already re-added with the same
	 * id. For example, if two keys end with the same id after the subledger item is set,
	 * consolidate folds the second into the first and only one cell remains.
	 */
	private void summarize(com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline co, com.zalvorio.ClientServer.Data.Operating.Views.CellData data, com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem sl) throws Exception {
		List<CellKey> transformed = new ArrayList<CellKey>();
		// A copy is iterated because keys are removed inside the loop; each key is removed before
		// it is changed, while its old id still finds it.
		for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())) {
			data.removeCellKey(cellKey);
			cellKey.addKeySegmentItem(sl, co);
			cellKey.updateKeyIdFromItems();
			transformed.add(cellKey);
		}
		for (CellKey tKey : transformed) {
			if (data.containsCellKey(tKey))
				data.getCellKey(tKey).consolidate(tKey);
			else
				data.addCellKey(tKey);
		}
		// This runs once after all merging, so the data's item lists match the final keys.
		data.updateElementItemsFromKeys();
	}

}
