/*
 * Reads capital-plan setup through stored procedures: the account ranges that mark an Object
 * account as capital, and the chart of expenditure and finance elements with their ranges.
 * getCapitalObjects combines the Object element's items with those ranges and keeps the result in
 * the session cache, so the database is read once per session under that cache key. getChart runs
 * two queries in order: the first creates chart elements, and the second attaches ranges to them.
 */
package com.zalvorio.AddIns.Whitehorse;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Chart;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CapitalUtilities
{
	public List<ElementItem> getCapitalObjects(Application application, DBConnection conn, Session session) throws Exception
	{
		Vector<ElementItem> accounts = new Vector<ElementItem>();
		
		// Gets the capital part of the chart
		
		Element accountList = (Element) application.getSessionManager().getCachedItem(session, "capital", "whitehorse-1", new Element(""));
		if (accountList == null)
		{
			Element element = application.getCoreDataSource().getElement(application, conn, session.getUser(), new Element("Object"));
			// This call fills the element's item list in place; its return value is not used.
			application.getCoreDataSource().getElementItems(application, conn, element, session.getUser(), false, false, 4);
			
			// Filters out the account items that don't fall within the capital ranges
			
			accounts = new Vector<ElementItem>(element.getElementItems());
			Vector<Range> ranges = getAccountRanges(conn);
			// Only Object items falling within one of the mapping ranges are kept.
			accounts = RangeUtilities.getElementItemsInRange(accounts, ranges);
			// The list is sorted before caching so that every later caller in the session sees the
			// same order.
			Collections.sort(accounts);
			accountList = new Element("");
			accountList.setElementItems(accounts);
			application.getSessionManager().addCachedItem(session, "capital", "whitehorse-1", accountList);
		}
		else
		{
			// On a cache hit, the stored list is returned directly with no database access.
			accounts = accountList.getElementItems();
		}
		return accounts;
	}
	
	public Vector<Range> getAccountRanges(DBConnection conn) throws Exception
	{
		Vector<Range> ranges = new Vector<Range>();
		DBStatement stmt = conn.createStatement(0, "CP_MAPPING_CAT_RANGES_GET");
		DBResults results = stmt.execute();
		// Rows are read from the first result set only; a null result leaves the list empty.
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			Range range = new Range();
			// Column order is sequence number, wildcard, from, to, then natural account type.
			range.setSeqNo(row.getField(0).getIData());
			range.setWildCard(row.getField(1).getSData());
			range.setFromRange(row.getField(2).getSData());
			range.setToRange(row.getField(3).getSData());
			range.setNatAccountType(row.getField(4).getSData());
			ranges.add(range);
		}
		return ranges;
	}
	
	public Chart getChart(Application application, DBConnection conn) throws Exception
	{
		Chart chart = new Chart();
		DBStatement stmt = conn.createStatement(0, "CP_CHART_ELEMENTS_GET");
		DBResults results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			
			Element ce = new Element(row.getField(0).getSData());
			ChartElement chartElement = new ChartElement(ce, row.getField(1).getIData());
			chartElement.setIsExpenditure(row.getField(2).getBoolData());
			chartElement.setDescription(row.getField(3).getSData());
			// The boolean in the third column decides whether the element goes to expenditures or
			// finances.
			if (chartElement.isExpenditure())
			{
				chart.getExpenditures().add(chartElement);
			}
			else
			{
				chart.getFinances().add(chartElement);
			}
		}
		
		// This combined list is used only to find an existing chart element while reading the
		// range rows.
		List<ChartElement> chartElements = new ArrayList<ChartElement>();
		chartElements.addAll(chart.getExpenditures());
		chartElements.addAll(chart.getFinances());
		
		stmt = conn.createStatement(0, "CP_CHART_ELEMENT_RANGES_GET");
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			
			Element ce = new Element(row.getField(0).getSData());
			ChartElement chartElement = new ChartElement(ce, row.getField(1).getIData());
			// indexOf uses ChartElement equals; the instance built from the row serves only as the
			// search key, and the stored instance receives the range.
			int index = chartElements.indexOf(chartElement);
			// Ranges whose element was not returned by the first query are dropped.
			if (index < 0) continue;
			chartElement = chartElements.get(index);
			
			Range range = new Range();
			range.setSeqNo(row.getField(2).getIData());
			range.setWildCard(row.getField(3).getSData());
			range.setFromRange(row.getField(4).getSData());
			range.setToRange(row.getField(5).getSData());
			range.setNatAccountType(row.getField(6).getSData());
			
			chartElement.getElementRanges().add(range);
		}
		return chart;
	}
}
