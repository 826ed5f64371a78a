/*
 * Before a Capital class view loads, gathers every capital project in the main and comparative
 * cell data, plus the selected project in some cases. It then adds a cell key for each category
 * that applies to each project. After the keys are added, any key whose category is the project's
 * reserve category gets a stripped copy of that category with changed security. CapitalLineCalcs
 * uses that changed flag to find reserve rows. Category lists and reserve lookups come from
 * CapitalFillTemplateUtilities, which caches them per session. Errors are logged and appended to
 * the dispatch messages instead of being thrown. The after-view hook does nothing.
 */
package com.zalvorio.AddIns.Perth;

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
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CapitalFillTemplate implements AddInViewOnLoadServer
{
	/**
	 * Static, so one value is shared by every view load in the process; every assignment in this
	 * class sets it to true.
	 */
	private static boolean process = true;
	@Override
	public void processOnLoadBeforeView(
		Application		application,
		DBConnection	connection,
		Session			session,
		View			view,
		Version			version,
		ClassOutline	co,
		Year			year,
		CellData		cellData,
		TreeMap<ViewColumn, CellData>	comparativeData,
		TreeMap<ViewColumn, RateTable>	rateTables,
		boolean			isAddingData,
		List<CellKey>	existingKeysWhenAdding)
	{
		try
		{
			if (!co.getClassId().equals("Capital"))
				return;
			if (!process)
				return;		
			// Get all projects present in data.
			List<CellKey>	allKeys = new ArrayList<CellKey>();
			// Keys from comparative columns are included so a project that only appears there
			// still gets its category rows.
			allKeys.addAll(cellData.getCellKeysList());
			for (CellData cd : comparativeData.values())
				allKeys.addAll(cd.getCellKeysList());
			List<ElementItem> projects = new ArrayList<ElementItem>();
			for (CellKey cellKey : allKeys)
			{
				ElementItem	project = cellKey.getKeySegmentItem(new Element("Capital Project"));
				// Duplicates are filtered with equals, so each project appears once however many
				// keys carry it.
				if (project == null || projects.contains(project))
					continue;
				projects.add(project);
			}
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			// When not adding data and the selection is type 0 on Capital Project, the selected
			// item is added too, so a project with no cells yet still gets its template rows.
			if (!isAddingData && viewSelection.getSelectionType() == 0
				&& viewSelection.getSelectionElement().getElementId().equals("Capital Project"))
			{
				ElementItem	project = viewSelection.getSelectedElementItem();
				if (project != null && !projects.contains(project))
					projects.add(project);
			}
			if (projects.isEmpty()) // nothing to do.
			{
				process = true;
				return;
			}
			List<CellKey> keys = new ArrayList<CellKey>();
			// Add categories that apply for each project.
			for (ElementItem project : projects)
			{
				// Each project gets every category whose id doesn't start with TRX, plus its own
				// reserve category if it has one.
				List<ElementItem> cats = new CapitalFillTemplateUtilities().getCapitalCategories(application, connection, session, project);		
				for (ElementItem cat : cats)
				{
					// The key starts with an empty id; the id is rebuilt from the project and
					// category segments once both are added.
					CellKey cellKey = new CellKey(version, co, year, "");
					cellKey.addKeySegmentItem(project, co);
					cellKey.addKeySegmentItem(cat, co);
					cellKey.updateKeyIdFromItems();
					keys.add(cellKey);
				}
			}
			// Add all the keys.
			for (CellKey cellKey : keys)
				cellData.addCellKey(cellKey);
			// Update all keys.
			cellData.updateElementItemsFromKeys();
			// Lock down reserve category securities.
			for (CellKey key : cellData.getCellKeysList())
			{
				ElementItem	project = key.getKeySegmentItem(new Element("Capital Project"));
				ElementItem	category = key.getKeySegmentItem(new Element("Capital Category"));
				ElementItem	reserve = new CapitalFillTemplateUtilities().getReserveCategory(application, connection, session, project);
				if (reserve != null && category != null && category.equals(reserve))
				{
					// This is a reserve category, so lock it down and add to key.
					reserve = category.cloneStripped();
					key.addKeySegmentItem(reserve, co);
					ObjectSecurity	os = reserve.getSecurityAccess();
					os.setContextSecLevel(4, 4);
					// The changed flag is what CapitalLineCalcs checks to treat this row as the
					// reserve line.
					os.setChanged(true);
				}
			}
			process = true;
		}
		catch (Exception ex)
		{
			process = true;
			application.log("Error in Perth CapitalFillTemplate addin");
			application.log(ex);
			application.appendDispatchMessage("Error in Perth CapitalFillTemplate addin");
			application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
		}
	}

	@Override
	public void processOnLoadAfterView(
		Application			application,
		DBConnection		connection,
		Session				session,
		View				view,
		Version				version,
		ClassOutline		co,
		Year				year,
		ViewData			data,
		boolean				isAddingData,
		List<CellKey>		existingKeysWhenAdding)
	{
	}
}
