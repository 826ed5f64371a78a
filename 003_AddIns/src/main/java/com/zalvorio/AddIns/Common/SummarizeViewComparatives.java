/*
 * On view load, except when data is being added, rewrites cell keys so that every hidden element
 * of the view carries its default item. Keys that become equal are merged. processOnLoadBeforeView
 * collects the defaults through getDefaultItem and passes them to summarize. In this class only
 * the comparative data sets are rewritten. Any exception is logged and shown as a dispatch message
 * instead of being thrown. processOnLoadAfterView does nothing.
 */
package com.zalvorio.AddIns.Common;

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

public class SummarizeViewComparatives implements AddInViewOnLoadServer	{
	
	public void processOnLoadAfterView(Application application, DBConnection conn, Session session, View view, Version version, ClassOutline co, 
			Year year, ViewData viewData, boolean isAddingData, List<CellKey> existingKeysWhenAdding){
	}
	
	/**
	 * Loads the element through the core datasource and takes its default item. When the default
	 * is null or blank, it builds a new item named ifmissing instead. The item then gets unlimited
	 * security for the session user before it is returned.
	 */
	protected ElementItem getDefaultItem(Application application, DBConnection conn, Session session, String selement, String ifmissing) throws Exception{
		CoreDatasource cds = application.getCoreDataSource();
    	Element element = cds.getElement(application, conn, session.getUser(), new Element(selement));
    	ElementItem item = element.getDefaultElementItem();
    	if(item == null || item.getElementItem().trim().length() == 0){
    		item = new ElementItem(element, ifmissing);
    	}	    		
    	item.setSecurityUnlimited(session.getUser());
    	item.getSecurityAccess().setContextSecLevel(5, 0);
    	return item;
	}
	
	public void processOnLoadBeforeView(Application application, DBConnection conn, Session session, View view, Version version, ClassOutline co,
			Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables,
			boolean isAddingData, List<CellKey> existingKeysWhenAdding){
		try{
			if(isAddingData){
				return;
			}
		
			List<Element> hidden = view.getViewDefinition().getHiddenElements();	    	
			// With selection type 0 the selection element is taken out of the hidden list, so it
			// gets no default and its keys keep their own items.
			if( view.getViewDefinition().getViewSelection().getSelectionType() == 0  ){
				Element selectionElement = view.getViewDefinition().getViewSelection().getSelectionElement();
				hidden.remove(selectionElement);
			}
			
			List<ElementItem> defaults = new ArrayList<ElementItem>();
			for(Element element: hidden){
				// With a blank fallback, an element that has no usable default yields a blank
				// item, which is skipped, so that element is left uncollapsed.
				ElementItem defItem = getDefaultItem(application, conn, session, element.getElementId(),"");
				if(defItem.getElementItem().trim().length() == 0){
					continue;
				}
				defaults.add(defItem);
			}
			
			// The main cellData is passed along but not changed here; SummarizeView overrides this
			// call to collapse it as well.
			summarize(co, cellData, comparativeData, defaults);
		}
		catch(Exception ex){
			application.log("Error in SummarizeViewComparitives addin");
			application.log(ex);
			application.appendDispatchMessage("Error in SummarizeViewComparitives addin");
			application.appendDispatchMessage(ex.toString());
		}
	}
	
	protected void summarize(ClassOutline co, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, List<ElementItem> defaults)throws Exception{
		for(CellData data : comparativeData.values()){
			summarize(co, data, defaults);
		}
	}
	
	/**
	 * Each key is removed, its segment for each default element is set to the default item where
	 * it differs, and it is added back. A key that now matches an existing one is consolidated
	 * into it. Example: keys A/East and A/West with region hidden and default All both become
	 * A/All; the first is added, the second consolidated into it. An empty defaults list leaves
	 * the data untouched.
	 */
	protected void summarize(ClassOutline co, CellData data, List<ElementItem> defaults)throws Exception{
		if(defaults.isEmpty()){
			return;
		}
		
		List<CellKey> transformed = new ArrayList<CellKey>();
		// Iterates over a copy because removeCellKey changes the data's own key list during the
		// loop.
		for ( CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList()) ){
			data.removeCellKey(cellKey);
			for(ElementItem defItem : defaults){
				if(!cellKey.getSegmentItem(defItem.getElement()).equals(defItem)){
					cellKey.addKeySegmentItem(defItem, co);
				}
	    	}
			// Refreshes the key id from its changed segment items before the containment checks
			// below.
			cellKey.updateKeyIdFromItems(); 
	    	transformed.add(cellKey);
	    }
		
		for(CellKey tKey : transformed){
			if(data.containsCellKey(tKey)){
				data.getCellKey(tKey).consolidate(tKey);
			}
			else{
				data.addCellKey(tKey);
			}
		}
			
		// Rebuilds the data's element items from the keys that remain after merging.
		data.updateElementItemsFromKeys();
	}
}
