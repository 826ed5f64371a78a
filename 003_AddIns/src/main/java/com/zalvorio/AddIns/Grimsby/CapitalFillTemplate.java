/*
 * For Capital Plan views only, adds a key for each pair of project and capital object to the
 * incoming cell data. Projects come from the Project segment of every key in the main and
 * comparative cell data. The view's selected project is also included when data is not being
 * added. Objects come from CapitalUtilities, which caches them per session. Each new key also
 * carries a Fund/Department item derived from the project and object, and the after-view hook does
 * nothing.
 */
package com.zalvorio.AddIns.Grimsby;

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

//
//  Addin executed when a capital plan complex view is loaded
//

public class CapitalFillTemplate implements AddInViewOnLoadServer
{
	/**
	 * Shared by every instance. processOnLoadBeforeView returns early while it is false, and every
	 * exit after the Capital Plan check that passes this test sets it back to true.
	 */
	private static boolean process = true;
	
	public CapitalFillTemplate()
	{
	}

	// add to this function if you want to programatically change anything
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding)
	{
		try
		{
			//
			// Only process capital plans
			//
			if(!co.getClassId().equals("Capital Plan"))
				return;
		
			if(!process)
				return;
			
			// Gathers keys from the main cell data and every comparative column, so a project
			// present only in a comparison still gets keys.
			List<CellKey> allKeys = new ArrayList<CellKey>();
			
			//
			// Load a list of all the projects on this complex view
			//

			allKeys.addAll(cellData.getCellKeysList());
		
			for(CellData cd : comparativeData.values())
			{
				allKeys.addAll(cd.getCellKeysList());
			}

			List<ElementItem> projects = new ArrayList<ElementItem>();
			
			for(CellKey cellKey : allKeys)
			{
				// Keys without a Project segment give null and are skipped. contains relies on
				// ElementItem equality, so each project is kept once, in first-seen order.
				ElementItem project = cellKey.getKeySegmentItem(new Element("Project"));
				
				if(project == null)
					continue;
					
				if(projects.contains(project))
					continue;
					
				projects.add(project);
			}
			
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			
			if(!isAddingData )
			{
				// With selection type 0 on the Project element, the selected project is added even
				// when no loaded cell carries it yet. This is skipped while adding data.
				if(viewSelection.getSelectionType() == 0)
				{
					if(viewSelection.getSelectionElement().getElementId().equals("Project"))
					{
						ElementItem project  = viewSelection.getSelectedElementItem();
						
						if (project != null && !projects.contains(project))
							projects.add(project);
	
					}
				}
			}
			
			// With no projects there is nothing to fill: capital objects are not loaded and the
			// cell data is left as it was.
			if(projects.size() == 0)
			{
				process = true;
				return;
			}
				
			//		
			// Get a list of capital objects so we can generate a key for each one
			//
			
			List<ElementItem> objects = getCapitalObjects(application, connection, session);
			
			//
			// For each project, for each object, create a cell key
			//
			
			List<CellKey> keys = new ArrayList<CellKey>();
												
			// Builds one key per project and object pair, e.g. 2 projects and 30 objects give 60
			// keys.
			for(ElementItem project : projects)
			{
				for(ElementItem object : objects)
				{
					// The key id starts empty and is only set by updateKeyIdFromItems once all
					// three segments are added, so the id covers every segment.
					CellKey cellKey = new CellKey(version, co, year, "");
					
					//
					// Add key segment items and update key id
					//
					
					cellKey.addKeySegmentItem(project, co);
					cellKey.addKeySegmentItem(object, co);

					//
					// Generate the fund/dept
					//
					
					ElementItem fd = new ElementItem(new Element("Fund/Department"), "");
					// The Fund/Department item reuses the project's mask, is fixed at 8
					// characters, takes the project's description and grants the current user
					// unlimited security.
					fd.getElement().setMask(project.getElement().getMask());
					fd.getElement().setMinLength(8);
					fd.getElement().setMaxLength(8);
					fd.setElementItemDescription(project.getElementItemDescription());
					fd.setSecurityUnlimited(session.getUser());
								
					// Objects whose item starts with 2 use the project code unchanged. Others use
					// its first five characters plus 000, e.g. project 12345678 gives 12345000. A
					// project code under five characters throws here and ends in the catch block.
					if(object.getElementItem().startsWith("2"))
						fd.setElementItem(project.getElementItem());
					else
					{
						String item = project.getElementItem().substring(0,5) +"000";
						fd.setElementItem(item);
					}
					
					cellKey.addKeySegmentItem(fd, co);
				
					//
					// Set key id
					//
					
					cellKey.updateKeyIdFromItems();
								
					//
					// Add it to the list of cell keys
					//
					
					keys.add(cellKey);
				}
			}
		
			for(CellKey cellKey : keys)
			{
				cellData.addCellKey(cellKey);
			}
			
			// Runs once, after all keys are added, so the element item lists reflect the new keys.
			cellData.updateElementItemsFromKeys();
			
			process = true;
		}
		catch(Exception ex)
		{
			// Failures are logged and sent as a dispatch message instead of being rethrown, so the
			// view load goes on.
			process = true;
			application.log("Error in Grimsby CapitalFillTemplate addin");
			application.log(ex);
			application.appendDispatchMessage("Error in Grimsby CapitalFillTemplate addin");
		}
	}
	// add to this function if you want to programatically change anything
	public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding)
	{
	}
	
	/**
	 * Protected, so a subclass can supply a different object list. By default it builds a new
	 * CapitalUtilities and uses that class's session cache.
	 */
	protected List<ElementItem> getCapitalObjects(Application application, DBConnection connection, Session session)  throws Exception
	{
		return(new CapitalUtilities().getCapitalObjects(application, connection, session));
	}
}
