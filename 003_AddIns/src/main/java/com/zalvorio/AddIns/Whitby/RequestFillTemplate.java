package com.zalvorio.AddIns.Whitby;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Adds the template rows for each request shown in a "Plan Requests" view before the view loads.
 */
public class RequestFillTemplate implements AddInViewOnLoadServer
{
	// guards against re-entering the fill while it is already running
	private static boolean process = true;
	
	public void processOnLoadBeforeView(Application application, DBConnection conn, Session session, View view, Version version, ClassOutline co, 
							Year period, CellData data, TreeMap<ViewColumn, CellData> vtData, TreeMap<ViewColumn, RateTable> rateTables, 
							boolean isAddingData, List<CellKey> existingKeysWhenAdding) 
	{
		synchronized(RequestFillTemplate.class)
		{
		try 
		{
			// check that we are in the proper class
			if(! co.getClassId().equals("Plan Requests")) return;
			
			if(! process) return;
			
			// nothing to do while adding data
			if(isAddingData) return;
			
			// The flag is static, so it is shared by every session and thread. Loads run one at a
			// time, so only a re-entrant load on the same thread skips the fill. Every exit after this point
			// must set it back to true, or no later load will fill again.
			process = false;
			
			CoreDatasource ds = application.getCoreDataSource();
			
			// Built once per session and year and reused, so each year gets its own job phases.
			CachedData cached = getCachedData(application, conn, session, period);
			
			List<CellKey> allKeys = new ArrayList<CellKey>();
			
			// get all of the cell keys, first for base data and then each comparative column
			allKeys.addAll(data.getCellKeysList());
			
			for(CellData cd : vtData.values())
			{
				allKeys.addAll(cd.getCellKeysList());
			}
			
			// collect the distinct request items referenced by the cell keys
			List<ElementItem> requests = new ArrayList<ElementItem>();
			
			// requests keeps first-seen order with no duplicates. contains is a linear scan, so
			// the cost grows with the square of the number of distinct requests.
			for(CellKey cellKey: allKeys)
			{
				// extract relevant keys to look at
				ElementItem request = cellKey.getKeySegmentItem(cached.getRequestElement());
				
				if(request == null) continue;
				
				if(requests.contains(request)) continue;
				
				requests.add(request);
			}
			
			// isAddingData was already checked above and is not changed in between, so this return
			// is never taken.
			if(isAddingData) return;
			
			// include the request selected in the view, if any
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			ElementItem selectedRequest = null;
			
			// selection type 0: selected element item, 2: selected tree node
			if(viewSelection.getSelectionType() == 0 && viewSelection.getSelectionElement().getElementId().equals(cached.getRequestElement().getElementId()))
			{
				selectedRequest = viewSelection.getSelectedElementItem();
			}
			else if(viewSelection.getSelectionType() == 2 && viewSelection.getTreeElement().getElementId().equals(cached.getRequestElement().getElementId()) && viewSelection.getSelectedTreeNode().isElementItem())
			{
				selectedRequest = viewSelection.getSelectedTreeNode().getElementItem();
			}
			
			if(selectedRequest != null && ! requests.contains(selectedRequest)) requests.add(selectedRequest);
			
			// if there are no requests, do nothing
			if(requests.size() == 0) {process = true; return;}
			
			// go get the relationships info
			if(requests.size() == 0)
				ds.getElementItemRelationshipInfo(application, conn, requests.get(0), session.getUser());
			else
				ds.getElementItemRelationshipInfo(application, conn, cached.getRequestElement(), new Vector<ElementItem>(requests), session.getUser());
			
			List<CellKey> keys = new ArrayList<CellKey>();
			
			// create keys
			for(ElementItem request : requests)
			{
				// the GL/JC indicator from the request's relationships
				ElementItem gljc = request.getRelatedElementItem(new Element("PR-Request View"));
				
				// do nothing if it is not assigned
				if(gljc == null) continue;
				
				// request type "01" selects the position accounts/categories,
				// anything else the other ones
				ElementItem type = request.getRelatedElementItem(new Element("PR-Request Type"));
				
				// do nothing if it is not assigned
				if(type == null) continue;
				
				// department for GL, job code otherwise
				ElementItem gljcCode = null;
				
				if(gljc.getElementItem().equals("GL"))
				{
					gljcCode = request.getRelatedElementItem(new Element("Department"));
				}
				else
				{
					gljcCode = request.getRelatedElementItem(new Element("Job Code"));
				}
				
				// do nothing if it is not assigned
				if(gljcCode == null) continue;
				
				// use the cached instance of the item
				gljcCode = cached.getElementItem(gljcCode);
				
				// determine the categories/accounts for this request
				List<ElementItem> acctCats = new ArrayList<ElementItem>();
				
				// GL requests take accounts and other ones take job categories; type "01" chooses
				// the position list, any other type the other list.
				if(gljc.getElementItem().equals("GL"))
				{
					if(type.getElementItem().equals("01"))
					{
						acctCats = cached.getPositionAccounts();
					}
					else
					{
						acctCats = cached.getOtherAccounts();
					}
				}
				else
				{
					if(type.getElementItem().equals("01"))
					{
						acctCats = cached.getPositionCategories();
					}
					else
					{
						acctCats = cached.getOtherCategories();
					}
				}
				
				// GL: one key per account with the default job segments.
				// JC: one key per category and job phase of the job code
				for(ElementItem acctCat: acctCats)
				{
					if(gljc.getElementItem().equals("GL"))
					{	
						// GL key layout: request, department, account, then the default job code,
						// job phase and job category. Segment order must match the one used in the
						// JC branch so both kinds of key line up in the same view.
						CellKey cellKey = new CellKey(version, co, period, "");
						
						cellKey.addKeySegmentItem(request, co);
						cellKey.addKeySegmentItem(gljcCode, co);
						cellKey.addKeySegmentItem(acctCat, co);
						
						cellKey.addKeySegmentItem(cached.getDefaultElementItem(new Element("Job Code")), co);
						cellKey.addKeySegmentItem(cached.getDefaultElementItem(new Element("Job Phase")), co);
						cellKey.addKeySegmentItem(cached.getDefaultElementItem(new Element("Job Category")), co);
						
						cellKey.updateKeyIdFromItems();
						
						keys.add(cellKey);
					}
					else
					{
						for(ElementItem phase: cached.getJobPhases(gljcCode))
						{
							// JC key layout: request, default department, default account, job
							// code, one phase, category. A job code with no phases in the cache
							// yields no keys at all. For example, 3 categories and 4 phases give
							// 12 keys for this request.
							CellKey cellKey = new CellKey(version, co, period, "");
							
							cellKey.addKeySegmentItem(request, co);
							cellKey.addKeySegmentItem(cached.getDefaultElementItem(new Element("Department")), co);
							cellKey.addKeySegmentItem(cached.getDefaultElementItem(new Element("Account")), co);
							
							cellKey.addKeySegmentItem(gljcCode, co);
							cellKey.addKeySegmentItem(phase, co);
							cellKey.addKeySegmentItem(acctCat, co);
							
							cellKey.updateKeyIdFromItems();
							
							keys.add(cellKey);
						}
					}
				}
			}
			
			for(CellKey cellKey : keys)
			
			{
					// The generated keys are added to the base data only, not to the comparative
					// columns in vtData.
					data.addCellKey(cellKey);
			}
				
			// update
			data.updateElementItemsFromKeys();
			
			process = true;
		} 
		catch (Exception ex) 
		{
			// Resetting here matters: without it one failure would leave the fill disabled for all
			// sessions until restart.
			process = true;
			application.log("Error in Whitby RequestFillTemplate addin");
			application.log(ex);
			
			application.appendDispatchMessage("Error in Whitby RequestFillTemplate addin");
		}		
		}
	}
	
	private CachedData getCachedData(Application application, DBConnection connection, Session session, Year period) throws Exception
	{
		// A new CachedData is also passed as the value to use when none is cached. The non-null
		// check below relies on the lookup result, not on that argument.
		CachedData cd = (CachedData) application.getSessionManager().getCachedItem(session, "request", "whitby-1-" + period.getYear(), new CachedData());
		
		// The lookup is given a fresh CachedData as its key; CachedData.equals treats every
		// instance as equal, so any CachedData stored under this session, "request" and the year's key
		// matches. A non-null result skips all the tree and database reads below.
		if(cd != null) return cd;
		
		CoreDatasource ds = application.getCoreDataSource();
		
		cd = new CachedData();
		
		List<ElementItem> items = extractItemFromTree(application, connection, session, "PR Position Request", "Account");
		
		cd.getPositionAccounts().addAll(items);
		
		items = extractItemFromTree(application, connection, session, "PR Position Request", "Job Category");
		
		cd.getPositionCategories().addAll(items);
		
		items = extractItemFromTree(application, connection, session, "PR Other Request", "Account");
		
		cd.getOtherAccounts().addAll(items);
		
		items = extractItemFromTree(application, connection, session, "PR Other Request", "Job Category");
		
		cd.getOtherCategories().addAll(items);
		
		// map each job code to its job phases, as found in the 'Draft 1' job cells for the year
		Element jobs = ds.getElement(application, connection, session.getUser(), new Element("Job Code"));
		
		ds.getElementItems(application, connection, jobs, session.getUser(), false, false, -1);
		
		Element phases = ds.getElement(application, connection, session.getUser(), new Element("Job Phase"));
		
		ds.getElementItems(application, connection, phases, session.getUser(), false, false, -1);
		
		String query = "select distinct job, phase " + 
			"from whitby_jc_cells_vw where version = 'Draft 1' and year = ? and column_no = 3 " + 
			"order by 1,2";
		
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 1, false, 1, 1000, query, "");
		
		DBStatement stmt = connection.createStatement(eo);
		
		stmt.addParameter(period.getYear());
		
		DBResults results = stmt.execute();
		
		// Only result set 0 is read. Rows whose job or phase text is not an item of its element
		// are skipped. Rows come ordered by job then phase, so each job's phase list keeps that
		// order.
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			
			String sjob = row.getField(0).getSData();
			String sphase = row.getField(1).getSData();
			
			int i = jobs.getElementItems().indexOf(new ElementItem(jobs, sjob));
			
			if(i < 0) continue;
			
			ElementItem job = jobs.getElementItems().get(i);
			
			i = phases.getElementItems().indexOf(new ElementItem(phases, sphase));
			
			if(i < 0) continue;
			
			ElementItem phase = phases.getElementItems().get(i);
			
			List<ElementItem> lphases = cd.getJobPhases().get(job);
			
			if(lphases == null)
			{
				lphases = new ArrayList<ElementItem>();
				
				cd.getJobPhases().put(job, lphases);
			}
			
			lphases.add(phase);
		}
		
		// now get the defaults items for the key segments of the request 
		TreeMap<Element, ElementItem> defs = new TreeMap<Element, ElementItem>();
		
		defs.put(ds.getElement(application, connection, session.getUser(), new Element("Department")), new ElementItem(new Element("Department"), "00000"));
		defs.put(ds.getElement(application, connection, session.getUser(), new Element("Account")), new ElementItem(new Element("Account"), "00001"));
		defs.put(ds.getElement(application, connection, session.getUser(), new Element("Job Code")), new ElementItem(new Element("Job Code"), "000000"));
		defs.put(ds.getElement(application, connection, session.getUser(), new Element("Job Phase")), new ElementItem(new Element("Job Phase"), "00"));
		defs.put(ds.getElement(application, connection, session.getUser(), new Element("Job Category")), new ElementItem(new Element("Job Category"), "0000"));
		
		// Iterates over a copy of the keys because the loop writes back into defs. Those writes
		// only replace values for existing keys.
		for(Element element: new ArrayList<Element>(defs.keySet()))
		{
			ds.getElementItems(application, connection, element, session.getUser(), false, false, 4);

			element.updateDefaultElementItem();

			ElementItem defItem = element.getDefaultElementItem();

			// With no default on the element, the built-in code is used. If an item with that code
			// already exists, that existing instance is kept instead of the new one.
			if(defItem == null)
			{
				defItem = defs.get(element);

				defItem.setElement(element);
				defItem.setElementItemDescription("Default");
				defItem.setSecurityUnlimited(session.getUser());

				List<ElementItem> allItems = element.getAllElementItems();

				int i = allItems.indexOf(defItem);

				if(i >= 0)
				{
					defs.put(element, allItems.get(i));
				}
				else
				{
					defs.put(element, defItem);	
				}
			}
			else
			{
				defs.put(element, defItem);
			}
		}
		
		cd.setDefaultItems(defs);
		
		// retrieve the element representing the request
		Element requestElement = ds.getElement(application, connection, session.getUser(), new Element("PR-Request ID"));
		
		cd.setRequestElement(requestElement);
		
		application.getSessionManager().addCachedItem(session, "request", "whitby-1-" + period.getYear(), cd);
		
		return cd;
	}
	
	/**
	 * Returns the element items of the named element found in the named tree, read four levels
	 * deep.
	 */
	private List<ElementItem> extractItemFromTree(Application application, DBConnection connection, Session session, String stree, String selement) throws Exception
	{
		CoreDatasource ds = application.getCoreDataSource();
		
		Element element = new Element(selement);
		
		Tree tree = new Tree(stree);
		
		tree = ds.getTree(application, connection, session.getUser(), tree, false);
		
		ds.getTreeNodes(application, connection, session.getUser(), tree, false, element, false, false, false, 4);
		
		List<ElementItem> items = new ArrayList<ElementItem>();
		
		// element item nodes, except those directly under the node with unique id 1
		for(TreeNode node : tree.getNodes())
		{
			if(! node.isElementItem()) continue;
			
			ElementItem item = node.getElementItem();
			
			// Nodes whose parent has unique id 1 are left out; every other element item node in
			// the tree is returned.
			if(node.getParentUniqueId() != 1)
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Per-session lookups for building request keys: account and category lists, the job to phases
	 * map, default items per element, and the request element.
	 */
	private class CachedData implements Cacheable
	{
		private List<ElementItem> positionAccounts = new ArrayList<ElementItem>();
		private List<ElementItem> nonPositionAccounts = new ArrayList<ElementItem>();
		
		private List<ElementItem> positionCategories = new ArrayList<ElementItem>();
		private List<ElementItem> nonPositionCategories = new ArrayList<ElementItem>();
		
		private TreeMap<ElementItem, List<ElementItem>> jobPhases = new TreeMap<ElementItem, List<ElementItem>>();
		
		private TreeMap<Element, ElementItem> defaultItems = new TreeMap<Element, ElementItem>();
		
		private Element requestElement = Element.placeHolderElement;
		
		/**
		 * Every CachedData equals every other one, so the session cache holds at most one per
		 * session and key, whatever its contents. No hashCode override goes with this.
		 */
		public boolean equals(Object o)
		{
			if(o instanceof CachedData) return true;
			
			return false;
		}
		
		public List<ElementItem> getOtherAccounts() {
			return nonPositionAccounts;
		}

		public List<ElementItem> getOtherCategories() {
			return nonPositionCategories;
		}

		public List<ElementItem> getPositionAccounts() {
			return positionAccounts;
		}

		public List<ElementItem> getPositionCategories() {
			return positionCategories;
		}

		public TreeMap<ElementItem, List<ElementItem>> getJobPhases() {
			return jobPhases;
		}

		public TreeMap<Element, ElementItem> getDefaultItems() {
			return defaultItems;
		}

		public void setDefaultItems(TreeMap<Element, ElementItem> defaultItems) {
			this.defaultItems = defaultItems;
		}

		public Element getRequestElement() {
			return requestElement;
		}

		public void setRequestElement(Element requestElement) {
			this.requestElement = requestElement;
		}
		
		/**
		 * Returns the items of the cached element equal to the given one. When none matches, it
		 * returns an empty list, so getElementItem then returns its argument unchanged.
		 */
		public List<ElementItem> getElementItemList(Element element)
		{
			for(Element e : getDefaultItems().keySet())
			{
				if(e.equals(element)) return e.getAllElementItems();
			}
			
			return new ArrayList<ElementItem>();
		}
		
		public Element getElement(Element element)
		{
			for(Element e : getDefaultItems().keySet())
			{
				if(e.equals(element)) return e;
			}
			
			return element;
		}
		
		public ElementItem getElementItem(ElementItem iitem)
		{
			List<ElementItem> list = getElementItemList(iitem.getElement());
			
			int i = list.indexOf(iitem);
			
			if(i < 0) return iitem;
			
			return list.get(i);
		}
		
		public ElementItem getDefaultElementItem(Element element)
		{
			return getDefaultItems().get(element);
		}
		
		/**
		 * Returns an empty list for a job with no phases, so callers can loop over the result
		 * without a null check.
		 */
		public List<ElementItem> getJobPhases(ElementItem job)
		{
			if(getJobPhases().keySet().contains(job))
			{
				return getJobPhases().get(job);
			}
			
			return new ArrayList<ElementItem>();
		}
	}

	@Override
	public void processOnLoadAfterView(Application application,
			DBConnection conn, Session session, View view, Version version,
			ClassOutline co, Year period, ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding) 
	{
		
	}
}
