/*
 * Reads capital reference data from the database. getCapitalObjects builds the list of "Object
 * Category" items, filtered by the account ranges from getAccountRanges. Each category's first
 * matching Object relationship is swapped for the fully loaded Object item, and the result is
 * cached in the session under "capital"/"clarington-1". getChart builds a chart of expenditure and
 * finance elements in two passes: elements first, then their ranges attached by matching element.
 */
package com.zalvorio.AddIns.Clarington;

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

	@SuppressWarnings("unchecked")
	public List<ElementItem> getCapitalObjects(Application application, DBConnection connection, Session session) throws Exception {

		Vector<ElementItem> accounts = new Vector<ElementItem>();
		// A session cache hit skips all database work and returns the item list stored in the
		// cached holder element.
		Element accountList = (Element) application.getSessionManager().getCachedItem(session, "capital", "clarington-1", new Element(""));
		if (accountList == null) {

			// Get all the "Object Category" accounts
			Element cat = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Object Category"));
			application.getCoreDataSource().getElementItems(application, connection, cat, session.getUser(), false, false, 4);
			accounts = new Vector<ElementItem>(cat.getElementItems());
			// Relationships must be loaded here, because the replacement loop below reads each
			// category's related Object items.
			application.getCoreDataSource().getElementItemRelationshipInfo(application, connection, cat, accounts, session.getUser());

			// Get ranges and apply them to the accounts
			Vector<Range> ranges = getAccountRanges(connection);

			// When no ranges are defined, every category is kept.
			if (ranges.size() > 0)
				accounts = RangeUtilities.getElementItemsInRange(accounts, ranges);

			Collections.sort(accounts);

			// Load the object element items and sort them for searching
			Element object = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Object"));
			application.getCoreDataSource().getElementItems(application, connection, object, session.getUser(), false, false, 4);

			// The Object items are sorted with the same NaturalSort comparator that binarySearch
			// uses below. Sorting with a different order would make the search results unreliable.
			List<ElementItem> objects = new Vector<ElementItem>(object.getAllElementItems());
			ElementItem.NaturalSort ns = new ElementItem.NaturalSort();
			Collections.sort(objects, ns);

			// replace the object element items in result with the proper object items from the element objects
			for (ElementItem catItem : accounts) {
				// Iterates over a copy because the relationship list is modified inside the loop.
				// Only the first Object relationship found is replaced, and a miss moves on to the
				// next relationship.
				for (ElementItem objectItem : new ArrayList<ElementItem>(catItem.getElementItemRelationships())) {
					if (objectItem.getElement().equals(object)) {

						int i = Collections.binarySearch(objects, objectItem, ns);
						if (i < 0) {
							// Not found - leave the object as is
							continue;
						}

						// Removing and then adding swaps in the loaded item but moves it to the
						// end of the relationship list.
						catItem.getElementItemRelationships().remove(objectItem);
						catItem.getElementItemRelationships().add(objects.get(i));
						break;
					}
				}
			}

			// A blank holder element carries the finished list so it can be stored in the session
			// cache.
			accountList = new Element("");
			accountList.setElementItems(accounts);
			application.getSessionManager().addCachedItem(session, "capital", "clarington-1", accountList);

		} else {
			accounts = accountList.getElementItems();
		}

		return accounts;
	}

	public Vector<Range> getAccountRanges(DBConnection connection) throws Exception {

		Vector<Range> ranges = new Vector<Range>();

		// Retrieve all account ranges for the cp mappings table object category element.
		DBStatement stmt = connection.createStatement(0, "CP_MAPPING_CAT_RANGES_GET");
		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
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

	public Chart getChart(Application application, DBConnection connection) throws Exception {

		Chart chart = new Chart();

		DBStatement stmt = connection.createStatement(0, "CP_CHART_ELEMENTS_GET");
		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();

			// Each element is built from column 0 and the integer in column 1, and placed among
			// the expenditures or the finances according to the flag in column 2.
			Element ce = new Element(row.getField(0).getSData());
			ChartElement chartElement = new ChartElement(ce, row.getField(1).getIData());
			chartElement.setIsExpenditure(row.getField(2).getBoolData());
			chartElement.setDescription(row.getField(3).getSData());

			if (chartElement.isExpenditure())
				chart.getExpenditures().add(chartElement);
			else
				chart.getFinances().add(chartElement);

		}

		// Combined into one list, expenditures first, so each range row can be matched by indexOf,
		// which relies on ChartElement equality.
		List<ChartElement> chartElements = new ArrayList<ChartElement>();
		chartElements.addAll(chart.getExpenditures());
		chartElements.addAll(chart.getFinances());

		stmt = connection.createStatement(0, "CP_CHART_ELEMENT_RANGES_GET");
		results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();

			Element ce = new Element(row.getField(0).getSData());
			// This is only a probe for indexOf. A range whose element is not in the chart is
			// skipped.
			ChartElement chartElement = new ChartElement(ce, row.getField(1).getIData());

			int index = chartElements.indexOf(chartElement);
			if (index < 0)
				continue;

			// Switches to the instance held in the chart, so the range is attached to the element
			// the chart returns.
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
