/*
 * Collapses the rows of an Operating view to department level before the view loads. Each cell key
 * in the main data and in every comparative column has its Program, Project, Chartfield 1, Type
 * and PCS Code segments set to default items. Its Cost Center is replaced by a rollup cost center
 * taken from the "University" tree, and keys that end up identical are consolidated. The defaults
 * and the cost-center map are built once by getParameters and kept in the session cache as a
 * CachedData, so later loads that find it skip the element and tree reads.
 */
package com.zalvorio.AddIns.KU;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class ViewSummarizeToDept implements AddInViewOnLoadServer {
	
	/**
	 * The order of this list does not matter, because summarize applies each item only to its own
	 * element's segment. Adding an element name here adds one more segment that summarize
	 * overwrites.
	 */
	private List<ElementItem> getDefaultItems(Application application,DBConnection connection,Session session) throws Exception {
		List<ElementItem> defaults = new ArrayList<ElementItem>();
		defaults.add(getDefaultItem(application,connection,session,"Program","000"));
		defaults.add(getDefaultItem(application,connection,session,"Project","DDD0000000"));
		defaults.add(getDefaultItem(application,connection,session,"Chartfield 1","DDD0000000"));
		defaults.add(getDefaultItem(application,connection,session,"Type","0"));
		defaults.add(getDefaultItem(application,connection,session,"PCS Code","000"));
		return defaults;
	}
	
	/**
	 * Looks up the element by name and uses its configured default item, or makes a new item with
	 * the ifmissing code when that default is null or blank. Either way, the item is given
	 * unlimited security for the session user and a context security level of (5,0) before it is
	 * returned.
	 */
	private ElementItem getDefaultItem(Application application,DBConnection connection,Session session,String selement,String ifmissing) throws Exception {
		CoreDatasource cds = application.getCoreDataSource(); 
		Element element = cds.getElement(application,connection,session.getUser(),new Element(selement));
		ElementItem item = element.getDefaultElementItem();
    	if ( item == null || item.getElementItem().trim().length() == 0) {
    		item = new ElementItem(element,ifmissing);
    	}
		item.setSecurityUnlimited(session.getUser());
		item.getSecurityAccess().setContextSecLevel(5,0);
    	return item;
	}
	
	@SuppressWarnings("unchecked")
	private TreeMap<ElementItem,ElementItem> getSummaryCostCenters(Application application,DBConnection connection,Session session) throws Exception {
		
		// maps each available cost center to the cost center of its rollup node.
		// get the elements to look for.
		CoreDatasource ds = application.getCoreDataSource(); 
		Element ccElement = ds.getElement(application,connection,session.getUser(),new Element("Cost Center"));
		List<ElementItem> ccs = ds.getElementItems(application,connection,ccElement,session.getUser(),false,false,-1).getAllElementItems();
		// Every binarySearch below must use this same NaturalSort comparator on this sorted list;
		// otherwise its result is undefined.
		Comparator comp = new ElementItem.NaturalSort();
		Collections.sort(ccs,comp);
		
		// get the tree & its nodes.
		Tree tree = new Tree("University");
		tree = ds.getTree(application,connection,session.getUser(),tree,false);
		tree = ds.getTreeNodes(application,connection,session.getUser(),tree,false,ccElement,false,false,true,99);
		
		// walk all of the level 1 rollup nodes.
		TreeMap<ElementItem,ElementItem> ccToRollup = new TreeMap<ElementItem, ElementItem>();
		for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
			// Only non-leaf children of the root act as rollup nodes. Cost centers attached
			// directly to the root are skipped, as are rollup nodes with no cost-center children,
			// so those cost centers get no map entry and summarize leaves them unchanged.
			if (tnc.getTreeNode().isElementItem() ) continue;
			if (tnc.getElementChildren().isEmpty()) continue;
			for (TreeNodeContainer child : tnc.getElementChildren()) {
				// make sure cost center exists in the appropriate set.
				ElementItem cc = child.getTreeNode().getElementItem();
				// Tree items missing from the loaded cost-center list are dropped. The list's own
				// instance is then used as the map key.
				int i = Collections.binarySearch(ccs,cc,comp);
				if ( i < 0) continue;
				ElementItem item = ccs.get(i); 
				ElementItem rollup = null;
				// the rollup cost center is the node id without its first character,
				// otherwise the node's first child, otherwise the cost center itself.
				if (tnc.getTreeNode().getNodeId().length() >= 1) {
					// For example, a rollup node id of "D1200" leads to a search for cost center
					// "1200".
					i =  Collections.binarySearch(ccs,new ElementItem(ccElement,tnc.getTreeNode().getNodeId().substring(1)),comp);
					if (i >= 0) rollup = ccs.get(i);
				}
				if ( rollup == null ) {
					// firstElement cannot fail here because rollup nodes with no element children
					// were skipped above.
					i = Collections.binarySearch(ccs,tnc.getElementChildren().firstElement().getTreeNode().getElementItem(),comp);
					if ( i >= 0) rollup = ccs.get(i);
				}
				if (rollup == null) rollup = item;
				// A cost center under more than one rollup node keeps the mapping from the last
				// node walked, because put overwrites the earlier entry.
				ccToRollup.put(item,rollup);
			}
		}
		return ccToRollup;
	}
	
	private CachedData getParameters(Application application,DBConnection connection,Session session) throws Exception {
		// The empty CachedData passed here compares equal to any stored CachedData, because equals
		// accepts every instance. A null result leads to building the defaults and the map and
		// storing them under the same key.
		CachedData cd = (CachedData)application.getSessionManager().getCachedItem(session,"operating","ku-summaryview-2",new CachedData());
		if ( cd != null ) return cd;
		cd = new CachedData(getDefaultItems(application,connection,session),getSummaryCostCenters(application,connection,session));
		application.getSessionManager().addCachedItem(session,"operating","ku-summaryview-2",cd);
		return cd;
	}
	

	@Override
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
		try {
			// Keys are left alone while data is being added, and only the Operating class is
			// summarized.
			if ( isAddingData ) return;
			if (! co.getClassId().equals("Operating") ) return; 
			
			CachedData cd = getParameters(application,connection,session);
			summarize(co,cellData,cd.getDefaults(),cd.getCostCenterToRollups());
			// Comparative columns are rewritten with the same defaults and map, so their keys take
			// the same summarized form as the main data.
			for (CellData data : comparativeData.values()) {
				summarize(co,data,cd.getDefaults(),cd.getCostCenterToRollups());
			}
		}catch (Exception ex) {
			// Failures are logged and appended as dispatch messages but not rethrown, so the
			// method returns normally.
			application.log("Error in ViewSummarizeToDept addin");
			application.log(ex);
			application.appendDispatchMessage("Error in ViewSummarizeToDept addin");
			application.appendDispatchMessage(ex.toString());
		}
	}
	
	
	@SuppressWarnings("rawtypes")
	private void summarize(ClassOutline co,CellData data,List<ElementItem> defaults,TreeMap<ElementItem,ElementItem> rollups) throws Exception {
		List<CellKey> transformed = new ArrayList<CellKey>();
		// Iterates over a copy because keys are removed from data inside the loop. Every original
		// key is removed in this pass and rewritten keys are added back only in the next one, so a
		// merge can only join two rewritten keys.
		for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())) {
			data.removeCellKey(cellKey);
			for (ElementItem def : defaults) {
				// A segment already equal to its default is kept; any other value is overwritten.
				if (!cellKey.getSegmentItem(def.getElement()).equals(def)) {
					cellKey.addKeySegmentItem(def,co);
				}
			}
			ElementItem detailCC = cellKey.getKeySegmentItem(new Element("Cost Center"));
			ElementItem rollupCC = detailCC == null ? null : rollups.get(detailCC);
			// Only a mapped cost center that differs from its rollup is replaced; unmapped cost
			// centers stay as they are.
			if ( rollupCC != null && detailCC != null && !detailCC.equals(rollupCC) ) {
				cellKey.addKeySegmentItem(rollupCC,co);
			}
			// The id is rebuilt from the new items so that the containsCellKey and getCellKey
			// lookups below see the rewritten segments.
			cellKey.updateKeyIdFromItems();
			transformed.add(cellKey);
		}
		
		for (CellKey tKey : transformed) {
			// For example, two keys that differed only in Program 101 and 102 both take the
			// default Program. The first is added and the second is consolidated into it.
			if ( data.containsCellKey(tKey) ) {
				data.getCellKey(tKey).consolidate(tKey);
			}else {
				data.addCellKey(tKey);
			}
		}
		
		// Runs once, after every key is final.
		data.updateElementItemsFromKeys();
	}
	

	@Override
	public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
		// do nothing, everything was adjusted before
	}
	
	
	/**
	 * Holds the defaults and the cost-center map between loads. The no-argument constructor leaves
	 * both fields null and is used only as the lookup probe in getParameters.
	 */
	private class CachedData implements Cacheable {
		
		private List<ElementItem> defaults;
		private TreeMap<ElementItem,ElementItem> ccToRollups;
		
		public CachedData() {
			
		}
		
		public CachedData(List<ElementItem> defaults,TreeMap<ElementItem,ElementItem> ccToRollups) {
			this.defaults = defaults;
			this.ccToRollups = ccToRollups;
		}
		
		/**
		 * Any two CachedData are equal regardless of their contents, so the empty probe equals any
		 * stored instance.
		 */
		public boolean equals(Object o) {
			if ( o instanceof CachedData) return true;
			return false;
		}
		
		public List<ElementItem> getDefaults() { return defaults; }
		public TreeMap<ElementItem,ElementItem> getCostCenterToRollups() { return ccToRollups; }
		
	}
	
	
}
