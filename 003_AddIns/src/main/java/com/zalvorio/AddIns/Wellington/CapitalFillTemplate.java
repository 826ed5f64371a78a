/*
 * Runs before a Capital view loads and adds a template key for each capital expenditure object to
 * each project in the view. It first collects each distinct project found in the loaded cell keys
 * and the comparative cell keys. When the view is not adding data, it also adds the project chosen
 * in the view selection. It then adds one key per project and object pair to the cell data. Any
 * exception is logged and sent as a dispatch message instead of being thrown to the caller.
 */
package com.zalvorio.AddIns.Wellington;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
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

/**
 * Adds a key for each capital expenditure object to every project in the view.
 *
 */
public class CapitalFillTemplate implements AddInViewOnLoadServer {

	public void processOnLoadBeforeView( Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding ) {
		
		try {
			
			// Only the class with id exactly "Capital" is filled. The comparison is case
			// sensitive.
			if( !co.getClassId().equals("Capital") ){
				return;
			}

			//Project Element
			Element projectElement = new Element("Project");

			//Projects
			List<CellKey> allKeys = new ArrayList<CellKey>();
			// Comparative columns count too, so a project that appears only in comparison data
			// still gets template rows.
			allKeys.addAll( cellData.getCellKeysList() );
			for( CellData cd : comparativeData.values() ){
				allKeys.addAll( cd.getCellKeysList() );
			}
	
			List<ElementItem> projects = new ArrayList<ElementItem>();
			for( CellKey cellKey : allKeys ){
				// Keys without a Project segment return null and are skipped. The contains check
				// keeps each project once.
				ElementItem project = cellKey.getKeySegmentItem(projectElement);
				if( project != null && !projects.contains(project) ){
					projects.add(project);
				}
			}
						
			//View Selection
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			// When data is being added, the view selection is ignored and only projects already
			// present in the keys are filled.
			if( !isAddingData ){
				ElementItem project = null;
				// Selection type 0 reads the directly selected element item, but only when the
				// selected element is Project.
				if( viewSelection.getSelectionType() == 0 ){
					if( viewSelection.getSelectionElement().equals(projectElement) ){
						project = viewSelection.getSelectedElementItem();
					}
				}
				// Selection type 2 reads a tree selection. It is used only when the tree is over
				// Project and the chosen node is an element item rather than a grouping node.
				if( viewSelection.getSelectionType() == 2 ){
					if( viewSelection.getTreeElement().equals(projectElement) ){
						TreeNode node = viewSelection.getSelectedTreeNode();
						if( node.isElementItem() ){
							project = node.getElementItem();
						}
					}
				}
				// The placeholder item is never treated as a real project.
				if( project != null && !project.equals(ElementItem.getPlaceHolder()) ){
					if( !projects.contains(project) ){
						projects.add(project);
					}
				}
			}
			
			//None
			if( projects.isEmpty() ){
				return;
			}

			//New projects
			List<CellKey> keys = new ArrayList<CellKey>();
			for( ElementItem project : projects ){
				
				//Get object list
				List<ElementItem> cats = getCapitalObjects(application, connection, session);
				
				//Create keys
				for (ElementItem cat : cats) {
					CellKey cellKey = new CellKey(version, co, year, "");
					cellKey.addKeySegmentItem(project, co);
					cellKey.addKeySegmentItem(cat, co);
					cellKey.updateKeyIdFromItems();
					keys.add(cellKey);
				}
			}
			
			//Insert
			for (CellKey cellKey : keys) {
				cellData.addCellKey(cellKey);
			}
			// Refreshes the data's element items so they include the projects and objects in the
			// new keys.
			cellData.updateElementItemsFromKeys();
			
			
		} catch (Exception ex) {
			application.log("Error in CapitalFillTemplate addin");
			application.log(ex);
			
			application.appendDispatchMessage("Error in CapitalFillTemplate addin");
			application.appendDispatchMessage(ex.toString());
		}
	}

	/**
	 * Does nothing. This add-in acts only before the view is built.
	 */
	public void processOnLoadAfterView( Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding ) {
	}

	/**
	 * Kept as a protected method so a subclass can supply a different object list.
	 */
	protected List<ElementItem> getCapitalObjects( Application application, DBConnection connection, Session session ) throws Exception {
		
		CapitalUtilities utilities = new CapitalUtilities();
		return utilities.getCapitalExpenditureObjects(application, connection, session);
	}
		
}
