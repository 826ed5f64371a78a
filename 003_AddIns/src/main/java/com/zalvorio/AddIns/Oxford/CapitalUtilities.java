/*
 * Loads capital-planning lookup data for the Oxford add-ins. It provides a sorted, per-session
 * cached list of the Object items inside the mapped account ranges, and a Chart of expenditure and
 * finance elements with their account ranges. Each read runs a named database statement and walks
 * the first result set row by row, turning columns into Range or ChartElement objects by position.
 */
package com.zalvorio.AddIns.Oxford;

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

public class CapitalUtilities {
	
	/**
	 * Returns the list cached under capital/oxford-1 when the session holds one. Otherwise it
	 * loads the Object element's items, keeps those inside the ranges from getAccountRanges, sorts
	 * them and caches the result, so later calls in the same session skip the database. Callers
	 * binary-search the result and depend on this sort.
	 */
	public List<ElementItem> getCapitalObjects(Application application,
			DBConnection connection, Session session) throws Exception {
		//Capital objects are the Object items within the mapped account ranges, cached per session
		Vector<ElementItem> accounts = new Vector<ElementItem>();
		Element accountList = (Element) application.getSessionManager().getCachedItem(session, "capital", "oxford-1", new Element(""));
		if (accountList==null) {

			Element element = application.getCoreDataSource().getElement(application,connection,session.getUser(),new Element("Object"));
			application.getCoreDataSource().getElementItems(application,connection,element,session.getUser(),false,false,4);
			accounts = new Vector<ElementItem>(element.getElementItems());
			Vector<Range> ranges = getAccountRanges(connection);
			accounts = RangeUtilities.getElementItemsInRange(accounts,ranges);
			Collections.sort(accounts);
			accountList = new Element("");
			accountList.setElementItems(accounts);
			application.getSessionManager().addCachedItem(session,"capital","oxford-1",accountList);
		}
		else {
			accounts = accountList.getElementItems();
		}
		return accounts;
	}

	public Vector<Range> getAccountRanges (DBConnection connection) throws Exception {
		Vector<Range> ranges = new Vector<Range>();
		DBStatement stmt = connection.createStatement(0,"CP_MAPPING_CAT_RANGES_GET");
		DBResults results = stmt.execute();
		// The loop stops when there are no results or the first result set has no more rows; each
		// row gives one Range, kept in row order.
		while (results != null && (results.getNoResultSets() >= 0) && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			Range range = new Range();
			// Columns 0 to 4 hold the sequence number, wildcard, from value, to value and natural
			// account type.
			range.setSeqNo(row.getField(0).getIData());
			range.setWildCard(row.getField(1).getSData());
			range.setFromRange(row.getField(2).getSData());
			range.setToRange(row.getField(3).getSData());
			range.setNatAccountType(row.getField(4).getSData());
			ranges.add(range);
		}
		return ranges;
	}
	
	public Chart getChart(Application application, DBConnection connection) throws Exception {
		
		// Built in two passes: the first statement creates the chart elements and the second
		// attaches ranges to them.
		Chart chart = new Chart();
		
		DBStatement stmt = connection.createStatement(0,"CP_CHART_ELEMENTS_GET");
		DBResults results = stmt.execute();
		while (results != null && (results.getNoResultSets() >= 0) && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
	 		Element ce = new Element(row.getField(0).getSData());
			ChartElement chartElement  = new ChartElement(ce, row.getField(1).getIData());
			chartElement.setIsExpenditure(row.getField(2).getBoolData());
			chartElement.setDescription(row.getField(3).getSData());
			// The flag in the third column decides whether an element goes to expenditures or
			// finances.
			if (chartElement.isExpenditure())
				chart.getExpenditures().add(chartElement);
			else
				chart.getFinances().add(chartElement);
		}
		// The combined list lets the range pass find an element in either group.
		List<ChartElement> chartElements = new ArrayList<ChartElement>();
		chartElements.addAll(chart.getExpenditures());
		chartElements.addAll(chart.getFinances());
		
		stmt = connection.createStatement(0,"CP_CHART_ELEMENT_RANGES_GET");
		results = stmt.execute();
		while (results != null && (results.getNoResultSets() >= 0) && results.getResultSet(0).hasMoreRows()) {
 	 		DBRow row = results.getResultSet(0).getNextRow();
	 		Element ce = new Element(row.getField(0).getSData());
			ChartElement chartElement  = new ChartElement(ce, row.getField(1).getIData());
			// A fresh ChartElement built from the row's first two columns serves only as the
			// indexOf lookup key; the range is added to the matching instance held in the chart's
			// lists.
			int index = chartElements.indexOf(chartElement);
			if (index<0) //ranges for unknown chart elements are skipped
				continue;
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
