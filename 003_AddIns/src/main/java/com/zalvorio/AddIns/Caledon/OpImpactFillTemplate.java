package com.zalvorio.AddIns.Caledon;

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
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * This addin fills the cellkeys for every Op Impact Row of each project in the view.
 */
public class OpImpactFillTemplate implements AddInViewOnLoadServer
	{
	@Override
	public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding)
		{
		
		}

	//pre-load all the op impact rows
	//
	//Template includes 
	//	- Project
	//	- Op Impact Row
	//
	//so we need to know what the project is...at load time, that comes from the data if available, otherwise from the view selection
	//
	@Override
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding)
		{
		try
			{
			// Runs only for the "Op Impact" class; views of any other class are left untouched.
			if (!co.getClassId().equals("Op Impact"))
				return;
	
			//get all the keys (from parameters and committed data)
			List<CellKey> allKeys = new ArrayList<CellKey>();
			// Keys come from the main data and every comparative column, so a project seen only in
			// a comparison still gets its rows.
			allKeys.addAll(cellData.getCellKeysList());
			for (CellData cd : comparativeData.values())
				allKeys.addAll(cd.getCellKeysList());
	
			//determine what the Project(s) is from the main data
			List<ElementItem> projects = new ArrayList<ElementItem>();
			for (CellKey cellKey : allKeys)
				{
				ElementItem project = cellKey.getKeySegmentItem(new Element("Project"));
				// Duplicates are skipped, so each project gets one set of rows however many cells
				// mention it.
				if (project != null && !projects.contains(project))
					projects.add(project);
				}
			
			//when not adding data, also use the project chosen in the view selection
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			// When adding data, the view selection is ignored and only projects already present in
			// the keys count.
			if (!isAddingData)
				{
				ElementItem project = null;
				// Selection type 0 is a single element selection, used only when that element is
				// Project.
				if (viewSelection.getSelectionType() == 0 
						&& viewSelection.getSelectionElement().getElementId().equals("Project")) 
					project = viewSelection.getSelectedElementItem();
	
				// Selection type 2 is a tree selection, used only when the selected node is an
				// actual Project item.
				if (viewSelection.getSelectionType() == 2
						&& viewSelection.getTreeElement().getElementId().equals("Project")
						&& viewSelection.getSelectedTreeNode().isElementItem())  
					project = viewSelection.getSelectedTreeNode().getElementItem();
				
				if (project != null && !projects.contains(project))
					projects.add(project);
				}
			
			//either data or viewselection has to supply the project(s).  No projects indicates the previous drill cell was NOT a project based one
			if (projects.isEmpty())
				return;
			
			List<CellKey> keys = new ArrayList<CellKey>();
			// Every project gets one key per Op Impact Row, e.g. two projects and five rows give
			// ten keys.
			List<ElementItem> objects = new CapitalFillTemplateUtilities().getOpImpactRows(application, connection, session);

			for (ElementItem project : projects)
				for (ElementItem object : objects)
					{
					CellKey cellKey = new CellKey(version, co, year, "");
					cellKey.addKeySegmentItem(project, co);
					cellKey.addKeySegmentItem(object, co);
					// The key id must be rebuilt after the segments are added, or the key keeps
					// the id from its empty start.
					cellKey.updateKeyIdFromItems();
					keys.add(cellKey);
					}
				
			//add the keys to the data!
			for (CellKey cellKey : keys)
				cellData.addCellKey(cellKey);
			
			// Refreshes the data's element item lists so the added keys appear as rows.
			cellData.updateElementItemsFromKeys();
			}
		catch (Exception ex)
			{
			// Errors are logged and shown to the user but never rethrown, so the view still loads
			// without the template.
			application.log("Error in Westbrook OpImpactFillTemplate addin");
			application.log(ex);
			application.appendDispatchMessage("Error in Westbrook OpImpactFillTemplate addin");
			application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
			}
		}
	}
