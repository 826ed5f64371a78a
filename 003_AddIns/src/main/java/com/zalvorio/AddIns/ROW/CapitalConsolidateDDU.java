/*
 * Before a view of the "Capital" class loads, this code merges cells so that each project with
 * several DDU items in a comparative data set ends up under a single DDU. processOnLoadBeforeView
 * skips loads that add data and passes each comparative CellData to transform. Any exception is
 * logged and reported as a dispatch message. transform groups DDUs by project and picks the one
 * CapitalViewOnLoadServer.getDDU returns if it is in the group, otherwise the first one seen. It
 * then rekeys the other cells to that DDU and consolidates keys that collide as a result.
 */
package com.zalvorio.AddIns.ROW;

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

public class CapitalConsolidateDDU implements AddInViewOnLoadServer
{
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, 
			Version version, ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, 
			TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding)
	{
		// Loads that add data are left untouched; only full loads are merged.
		if(isAddingData)
			return;
		
		try
		{
			// This is an exact, case-sensitive match, and cells of any other class stay as loaded.
			if(!co.getClassId().equals("Capital"))
				return;

			// Only the comparative columns are transformed; cellData itself is not changed here.
			for(CellData data : comparativeData.values())
			{
				this.transform(application, connection, session, co, data);
			}
			
		}
		catch(Exception ex)
		{
			application.log("Error in ROW DDU Consol addin");
			application.log(ex);
			application.appendDispatchMessage("Error in ROW DDU Consol addin");
		}
	}

	private void transform(Application application, DBConnection connection, Session session, ClassOutline co, CellData data) throws Exception
	{
		// Maps each project to its distinct DDU items in first-seen order; keys lacking either
		// segment play no part.
		TreeMap<ElementItem, List<ElementItem>> ddus = new TreeMap<ElementItem, List<ElementItem>>();
		for(CellKey cellKey : data.getCellKeysList())
		{
			ElementItem project = cellKey.getKeySegmentItem(new Element("Project"));
			ElementItem ddu = cellKey.getKeySegmentItem(new Element("DDU"));
			if(project == null || ddu == null)
				continue;
			
			if(!ddus.keySet().contains(project))
				ddus.put(project, new ArrayList<ElementItem>());
			
			if(!ddus.get(project).contains(ddu))
				ddus.get(project).add(ddu);
		}
		
		// The loop runs over a copy of the key set so that projects can be removed from the map
		// during it; a project with one DDU needs no merge.
		for(ElementItem project : new ArrayList<ElementItem>(ddus.keySet()))
		{
			if(ddus.get(project).size() <= 1)
				ddus.remove(project);
		}
		
		if(ddus.size() == 0)
			return;
		
		for(ElementItem project : new ArrayList<ElementItem>(ddus.keySet()))
		{
			if(ddus.get(project).size() <= 1)
				continue;

			// If this yields null, the project keeps its full list, and the rekey loop below still
			// moves all of its cells to the first DDU in that list.
			ElementItem ddu = CapitalViewOnLoadServer.getDDU(application, connection, session, project);
			if(ddu == null)
				continue;
			
			// For example, with a list of [D2, D5], a result of D5 leaves [D5] and a result of D9
			// leaves [D2]; the list's own element is kept rather than the returned one.
			int i = ddus.get(project).indexOf(ddu);
			
			if(i >= 0)
				ddu = ddus.get(project).get(i);
			else
				ddu = ddus.get(project).get(0);
			
			ddus.get(project).clear();
			ddus.get(project).add(ddu);
		}		
		
		List<CellKey> transformed = new ArrayList<CellKey>();

		// The loop runs over a copy because removeCellKey changes the key list while it runs.
		for(CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList()))
		{
			ElementItem project = cellKey.getKeySegmentItem(new Element("Project"));
			List<ElementItem> pddus = ddus.get(project);
			if(pddus == null || pddus.size() == 0)
				continue;
			
			ElementItem ddu = pddus.get(0);

			ElementItem eddu = cellKey.getKeySegmentItem(new Element("DDU"));

			// Keys already on the chosen DDU stay, while a key with no DDU segment is also rekeyed
			// and gains the chosen DDU.
			if(eddu != null){
				if(ddu.equals(eddu))
					continue;
			}
		
			// The key is removed while it still carries its old segments and id.
			data.removeCellKey(cellKey);

			cellKey.addKeySegmentItem(ddu, co);
			cellKey.updateKeyIdFromItems();
			
			transformed.add(cellKey);
		}
		
		// Two cells that now share a key are not added twice: the later one is consolidated into
		// the one already present, which may be a key that was never moved.
		for(CellKey cellKey : transformed)
		{
			if(data.containsCellKey(cellKey))
				data.getCellKey(cellKey).consolidate(cellKey);
			else
				data.addCellKey(cellKey);
		}
		
		// Refreshes the element items from the rewritten keys.
		data.updateElementItemsFromKeys();
	}


	public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, 
			Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding)
	{
	}

}
