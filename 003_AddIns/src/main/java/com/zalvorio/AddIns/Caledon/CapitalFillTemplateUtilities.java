/*
 * Loads the item lists for the Object, Asset Type and Op Impact Rows elements and keeps each in
 * the session cache under the "capital" group with its own key, so repeat calls in one session
 * reuse the stored list instead of reloading. Each getter checks the cache first. On a miss it
 * loads the element and its items through the core datasource, wraps the items in a blank-named
 * Element and caches that wrapper. Object items are also narrowed to the account ranges from
 * getAccountRanges and sorted before caching. getAccountRanges is the only method that runs a
 * database statement directly.
 */
package com.zalvorio.AddIns.Caledon;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Helpers for the capital and op impact fill templates, cached per session
 */
public class CapitalFillTemplateUtilities
	{
	/**
	 * The list is filtered and sorted before it is cached, so a cache hit returns the same
	 * filtered, sorted items without rerunning the range query.
	 */
	public List<ElementItem> getCapitalObjects(Application application, DBConnection connection, Session session) throws Exception
		{
		Vector<ElementItem> accounts = new Vector<ElementItem>();
		
		Element accountList = (Element) application.getSessionManager().getCachedItem(session, "capital", "caledon-1", new Element(""));
		if (accountList == null)
			{
			//get the full list of everything, then keep only the accounts within the mapping ranges
			Element element = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Object"));
			application.getCoreDataSource().getElementItems(application, connection, element, session.getUser(), false, false, 4);
			accounts = new Vector<ElementItem>(element.getElementItems());
	
			//build combined range segment check
			Vector<Range> ranges = getAccountRanges(connection);
			accounts = RangeUtilities.getElementItemsInRange(accounts, ranges);
			
			// Sorting uses ElementItem's natural ordering, and CapitalFillTemplate builds its cell
			// keys in this list order.
			Collections.sort(accounts);
			
			// The empty-named Element only carries the item list into the session cache; callers
			// get back the Vector, not this wrapper.
			accountList = new Element("");
			accountList.setElementItems(accounts);
			application.getSessionManager().addCachedItem(session, "capital", "caledon-1", accountList);
			}
		else
			accounts = accountList.getElementItems();
		
		return accounts;
		}

	/**
	 * Follows the same cache-or-load steps as getCapitalObjects, but without range filtering or
	 * sorting, and it takes the items from getAllElementItems.
	 */
	public List<ElementItem> getAssetTypes(Application application, DBConnection connection, Session session) throws Exception
		{
		Vector<ElementItem> types = new Vector<ElementItem>();
		
		Element typesList = (Element) application.getSessionManager().getCachedItem(session, "capital", "caledon-2", new Element(""));
		if (typesList == null)
			{
			Element element = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Asset Type"));
			application.getCoreDataSource().getElementItems(application, connection, element, session.getUser(), false, false, 4);
			types = new Vector<ElementItem>(element.getAllElementItems());
			
			typesList = new Element("");
			typesList.setElementItems(types);
			application.getSessionManager().addCachedItem(session, "capital", "caledon-2", typesList);
			}
		else
			types = typesList.getElementItems();
		
		return types;
		}

	//get the list of op impact rows for building cellkeys in op impact
	public List<ElementItem> getOpImpactRows(Application application, DBConnection connection, Session session) throws Exception
		{
		// Uses its own cache key, so this list and the other two cached lists are stored
		// separately within the session.
		Vector<ElementItem> types = new Vector<ElementItem>();
		
		Element typesList = (Element) application.getSessionManager().getCachedItem(session, "capital", "caledon-3", new Element(""));
		if (typesList == null)
			{
			Element element = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Op Impact Rows"));
			application.getCoreDataSource().getElementItems(application, connection, element, session.getUser(), false, false, 4);
			types = new Vector<ElementItem>(element.getAllElementItems());
			
			typesList = new Element("");
			typesList.setElementItems(types);
			application.getSessionManager().addCachedItem(session, "capital", "caledon-3", typesList);
			}
		else
			types = typesList.getElementItems();
		
		return types;
		}

	/**
	 * Turns each row of the first result set from the mapping procedure into a Range, reading the
	 * columns in order as sequence number, wildcard, from value, to value and account type. If
	 * there are no rows, it returns an empty Vector.
	 */
	public Vector<Range> getAccountRanges (DBConnection connection) throws Exception 
		{
		Vector<Range> ranges = new Vector<Range>();
		DBStatement stmt = connection.createStatement(0, "CP_MAPPING_CAT_RANGES_GET");
		DBResults results = stmt.execute();
		// Each pass consumes one row. The loop stops when results is null or the first result set
		// has no rows left.
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
			DBRow row = results.getResultSet(0).getNextRow();
			Range range = new Range();
			range.setSeqNo(row.getField(0).getIData());
			range.setWildCard(row.getField(1).getSData());
			range.setFromRange(row.getField(2).getSData());
			range.setToRange(row.getField(3).getSData());
			range.setNatAccountType(row.getField(4).getSData());
			ranges.add(range);
			}
	
		return ranges;
		}

	}
