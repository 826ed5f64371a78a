/*
 * Looks up Capital Category items and maps each capital project to its reserve category. Both
 * results are cached in the session manager under "capital", with keys "perth-1" and "perth-2".
 * The project-to-reserve map is built from the Asset Classes tree. Each project node under a
 * first-level node is linked to the node three levels above it, if that node's id is a loaded
 * category. getCapitalCategories returns every category not starting with TRX plus the project's
 * reserve; getReserveCategory returns only the reserve.
 */
package com.zalvorio.AddIns.Perth;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CapitalFillTemplateUtilities
{
	public ElementItem	getReserveCategory(
		Application		application,
		DBConnection	connection,
		Session			session,
		ElementItem		capitalProject)
		throws Exception
	{
		// The map is a TreeMap with natural ordering, where a null lookup key throws, so null is
		// answered here.
		if (capitalProject == null)
			return null;
		return getProjectReserves(application, connection, session).get(capitalProject);
	}

	public List<ElementItem> getCapitalCategories(
		Application	application,
		DBConnection	connection,
		Session			session,
		ElementItem	capitalProject)
		throws Exception
	{
		List<ElementItem> catsForProject = new ArrayList<ElementItem>();
		List<ElementItem> allCats = getAllCapitalCategories(application, connection, session);
		for (ElementItem item : allCats)
		{
			// TRX categories are left out of the template; CapitalLineCalcs treats TRX lines as
			// calculated, not input.
			if (item.getElementItem().startsWith("TRX"))
				continue;
			catsForProject.add(item);
		}
		ElementItem reserve = getProjectReserves(application, connection, session).get(capitalProject);
		if (reserve != null)
			catsForProject.add(reserve);
		return catsForProject;
	}

	private List<ElementItem> getAllCapitalCategories(
		Application	application,
		DBConnection	connection,
		Session			session)
		throws Exception
	{
		// Load all Capital Category items, cached per session.
		Element accountList = (Element)application.getSessionManager().getCachedItem(session, "capital", "perth-1", new Element("Capital Category"));
		if (accountList != null)
			return accountList.getElementItems();
		accountList = new Element("Capital Category");
		accountList = application.getCoreDataSource().getElement(
			application, connection, session.getUser(), accountList);
		// Fills the element's items in place, so the cached Element carries its full item list for
		// later hits.
		application.getCoreDataSource().getElementItems(
			application, connection, accountList, session.getUser(), false, false, 4);
		application.getSessionManager().addCachedItem(session, "capital", "perth-1", accountList);
		return accountList.getElementItems();
	}

	private TreeMap<ElementItem, ElementItem> getProjectReserves(
		Application	application,
		DBConnection	connection,
		Session			session)
		throws Exception
	{
		// CachedData.equals treats any two instances as equal, so this empty instance matches
		// whatever map was cached.
		CachedData	data = (CachedData)application.getSessionManager().getCachedItem(session, "capital", "perth-2", new CachedData());
		if (data != null)
			return data.getProjectCategories();
		CoreDatasource			ds = application.getCoreDataSource();					
		TreeMap<ElementItem, ElementItem> itemMap = new TreeMap<ElementItem, ElementItem>();
		Element capitalProjectElement = application.getCoreDataSource().getElement(
			application, connection, session.getUser(), new Element("Capital Project"));
		// Load Capital Project Items with security based on Asset Classes Tree.
		Tree assetClassesTree = ds.getTreeNodes(
			application, connection, session.getUser(), new Tree("Asset Classes"),  false, capitalProjectElement, false, false, true, -99);
		List<ElementItem> categories = getAllCapitalCategories(application, connection, session);
		for (TreeNodeContainer ntnc : TreeUtilities.getChildNodeContainers(assetClassesTree.getRoot()))
		{
			for (TreeNodeContainer tnc : ntnc.getElementChildren())
			{
				// The reserve category is the node three levels above the project.
				TreeNodeContainer parent = tnc.getParentTreeNodeContainer(); if (parent == null) continue;
				parent = parent.getParentTreeNodeContainer(); if (parent == null) continue;
				parent = parent.getParentTreeNodeContainer(); if (parent == null) continue;

				ElementItem reserve = new ElementItem(new Element("Capital Category"), parent.getTreeNode().getNodeId());
				// indexOf matches by equals on the probe item, and the loaded category object
				// replaces the probe so callers get the cached instance.
				int i = categories.indexOf(reserve);
				if (i < 0)
					continue;
				reserve = categories.get(i);
				// Keyed by the project's element item; if a project appears twice in the tree, the
				// later reserve overwrites the earlier.
				itemMap.put(tnc.getTreeNode().getElementItem(), reserve);
			}
		}
		application.getSessionManager().addCachedItem(session, "capital", "perth-2", new CachedData(itemMap));			
		return itemMap;
	}

	/**
	 * Wraps the map so it can be stored as a Cacheable under "perth-2".
	 */
	private class CachedData implements Cacheable
	{
		public CachedData()
		{
		}
		
		public CachedData(TreeMap<ElementItem, ElementItem> projectCategories)
		{
			this.projectCategories = projectCategories;
		}

		private TreeMap<ElementItem, ElementItem> projectCategories;

		public TreeMap<ElementItem, ElementItem>	getProjectCategories()
		{
			return this.projectCategories;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof CachedData)
				return true;
			return false;
		}
	}
}
