/*
 * Reads capital plan setup from the database. getCapitalObjects loads the Object element's items
 * and keeps those in the account ranges returned by CP_MAPPING_CAT_RANGES_GET. It then sorts them
 * and caches the result for the session. getChart builds expenditure and finance chart elements
 * from CP_CHART_ELEMENTS_GET. It then attaches ranges from CP_CHART_ELEMENT_RANGES_GET to the
 * elements already loaded, so the element query must run first.
 */
package com.zalvorio.AddIns.Grimsby;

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
	public CapitalUtilities()
	{

	}
	
	public List<ElementItem> getCapitalObjects(Application application, DBConnection connection, Session session)  throws Exception
	{
		Vector<ElementItem> accounts = new Vector<ElementItem>();
		
		// get from session cache
		Element accountList = (Element)application.getSessionManager().getCachedItem(session, "capital", "grimsby-1", new Element(""));
		
		// On a cache miss, the first call in a session queries and filters. Later calls take the
		// else branch and skip the database.
		if(accountList == null)
		{
			Element element = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Object"));

			application.getCoreDataSource().getElementItems(application, connection, element, session.getUser(), false, false, 4);
			
			accounts = new Vector<ElementItem>(element.getElementItems());

			Vector<Range> ranges = getAccountRanges(connection);
			
			// Only items inside one of the mapping ranges survive, and they are then sorted by
			// ElementItem's natural order.
			accounts = RangeUtilities.getElementItemsInRange(accounts, ranges);

			Collections.sort(accounts);
			
			// The list is wrapped in an Element with an empty id because the session cache holds
			// Element objects. The else branch unwraps it the same way.
			accountList = new Element("");
			accountList.setElementItems(accounts);
			
			// cache this for the length of the session
			application.getSessionManager().addCachedItem(session, "capital", "grimsby-1", accountList);
		}
		else
		{
			accounts = accountList.getElementItems();
		}
		
		return(accounts);
	}
	public Vector<Range> getAccountRanges(DBConnection connection) throws Exception
	{
		Vector<Range> ranges = new Vector<Range>();
		
		DBStatement stmt = connection.createStatement(0, "CP_MAPPING_CAT_RANGES_GET");
		
		DBResults results = stmt.execute();
	
		// Each pass reads one row of result set 0. The loop ends when that set has no more rows or
		// when execute returned null.
		while(results != null && results.getNoResultSets() >= 0)
		{
			if(!results.getResultSet(0).hasMoreRows())
				break;
	
			DBRow row = results.getResultSet(0).getNextRow();
	
			Range range = new Range();
			
			// Columns are read by position (sequence number, wildcard, from, to, account type), so
			// the procedure's column order must match.
			range.setSeqNo(row.getField(0).getIData());
			range.setWildCard(row.getField(1).getSData());
			range.setFromRange(row.getField(2).getSData());
			range.setToRange(row.getField(3).getSData());
			range.setNatAccountType(row.getField(4).getSData());
			
			ranges.add(range);
		}

		return(ranges);
	}

	public Chart getChart(Application application, DBConnection connection) throws Exception
	{
		Chart chart = new Chart();
		
		DBStatement stmt = connection.createStatement(0, "CP_CHART_ELEMENTS_GET");
		
		DBResults results = stmt.execute();
	
		while(results != null && results.getNoResultSets() >= 0)
		{
			if(!results.getResultSet(0).hasMoreRows())
				break;
	
			DBRow row = results.getResultSet(0).getNextRow();
	
			Element ce = new Element(row.getField(0).getSData());
			ChartElement chartElement = new ChartElement(ce, row.getField(1).getIData());
			
			chartElement.setIsExpenditure(row.getField(2).getBoolData());
			chartElement.setDescription(row.getField(3).getSData());
			
			// The boolean in column 2 decides whether the element goes to the expenditure list or
			// the finance list.
			if(chartElement.isExpenditure())
				chart.getExpenditures().add(chartElement);
			else
				chart.getFinances().add(chartElement);
		}
		
		// Expenditures and finances are merged into one list, so range rows can be matched against
		// either kind.
		List<ChartElement> chartElements = new ArrayList<ChartElement>();
		chartElements.addAll(chart.getExpenditures());
		chartElements.addAll(chart.getFinances());
		
		stmt = connection.createStatement(0, "CP_CHART_ELEMENT_RANGES_GET");

		results = stmt.execute();

		while(results != null && results.getNoResultSets() >= 0)
		{
			if(!results.getResultSet(0).hasMoreRows())
				break;
	
			DBRow row = results.getResultSet(0).getNextRow();
	
			Element ce = new Element(row.getField(0).getSData());
			// A probe built from the same two columns finds the loaded element through indexOf,
			// and so through ChartElement equality. Range rows for elements the first query did
			// not return are skipped.
			ChartElement chartElement = new ChartElement(ce, row.getField(1).getIData());
			int index = chartElements.indexOf(chartElement);
			
			if(index < 0)
				continue;
				
			// Swaps the probe for the loaded instance, so the range lands on the element held by
			// the chart.
			chartElement = chartElements.get(index);
			
			Range range = new Range();
			
			range.setSeqNo(row.getField(2).getIData());
			range.setWildCard(row.getField(3).getSData());
			range.setFromRange(row.getField(4).getSData());
			range.setToRange(row.getField(5).getSData());
			range.setNatAccountType(row.getField(6).getSData());
	
			chartElement.getElementRanges().add(range);
		}
	
		return(chart);
	}
}
