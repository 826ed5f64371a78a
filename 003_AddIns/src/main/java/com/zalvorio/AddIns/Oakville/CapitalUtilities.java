/*
 * Loads capital-plan data through named database statements: the subsidiary accounts filtered by
 * mapping ranges, and a chart of expenditure and finance elements that carry their own ranges. The
 * filtered account list is cached per session, so the database is read only when the cache has no
 * entry. getChart runs two statements in a set order: the first creates the chart elements, and
 * the second attaches ranges to elements created by the first.
 */
package com.zalvorio.AddIns.Oakville;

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
    public CapitalUtilities() {
        super();
    }

    /**
     * Returns the session's "Object.Subsidiary" items that lie within the ranges from
     * getAccountRanges, sorted. Later calls in the same session return the cached list without
     * querying.
     */
    public List<ElementItem> getCapitalObjects(Application application, DBConnection dbc, Session session) throws Exception {
        Vector<ElementItem> accounts = new Vector<>();
        // The cache lookup is keyed by session, "capital" and "oakville-1". A null result means
        // nothing is cached yet.
        Element accountList = (Element) application.getSessionManager().getCachedItem(session, "capital", "oakville-1", new Element(""));
        if (accountList == null) {
            Element element = application.getCoreDataSource().getElement(application, dbc, session.getUser(), new Element("Object.Subsidiary"));
            application.getCoreDataSource().getElementItems(application, dbc, element, session.getUser(), false, false, 4);
            accounts = new Vector<>(element.getElementItems());
            Vector<Range> ranges = this.getAccountRanges(dbc);
            // Only items covered by at least one mapping range are kept; if there are no ranges,
            // the filter decides what remains.
            accounts = RangeUtilities.getElementItemsInRange(accounts, ranges);
            Collections.sort(accounts);
            accountList = new Element("");
            accountList.setElementItems(accounts);
            // This stores the filtered list under the same key that was read above, so the next
            // call in this session takes the else branch.
            application.getSessionManager().addCachedItem(session, "capital", "oakville-1", accountList);
        } else {
            accounts = accountList.getElementItems();
        }
        return accounts;
    }

    /**
     * Builds one Range per row of the first result set, reading its fields in this order: sequence
     * number, wildcard, from, to and account type.
     */
    public Vector<Range> getAccountRanges(DBConnection dbc) throws Exception {
        Vector<Range> ranges = new Vector<>();
        DBStatement stmt = dbc.createStatement(0, "CP_MAPPING_CAT_RANGES_GET");
        DBResults results = stmt.execute();
        // The loop keeps reading rows from result set 0 until hasMoreRows reports none, and it
        // ends at once when execute returns null.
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

    /**
     * Each row of the first statement gives an element name, a number and an expenditure flag. The
     * flag sends the new ChartElement to the expenditure list or the finance list.
     */
    public Chart getChart(Application application, DBConnection dbc) throws Exception {
        Chart chart = new Chart();
        DBStatement stmt = dbc.createStatement(0, "CP_CHART_ELEMENTS_GET");
        DBResults results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            Element ce = new Element(row.getField(0).getSData());
            ChartElement chartElement = new ChartElement(ce, row.getField(1).getIData());
            //This is where the expenditures are split from the finance/non-finance
            chartElement.setIsExpenditure(row.getField(2).getBoolData());
            chartElement.setDescription(row.getField(3).getSData());
            if (chartElement.isExpenditure()) {
                chart.getExpenditures().add(chartElement);
            } else {
                chart.getFinances().add(chartElement);
            }

        }
        // The combined list holds the same ChartElement objects as the chart. A range added
        // through it therefore shows up in the chart that is returned.
        List<ChartElement> chartElements = new ArrayList<>();
        chartElements.addAll(chart.getExpenditures());
        chartElements.addAll(chart.getFinances());

        stmt = dbc.createStatement(0, "CP_CHART_ELEMENT_RANGES_GET");
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            Element ce = new Element(row.getField(0).getSData());
            ChartElement chartElement = new ChartElement(ce, row.getField(1).getIData());

            // find the chart element loaded above that matches this row
            int index = chartElements.indexOf(chartElement);
            if (index < 0) {
                continue;
            } else {
                chartElement = chartElements.get(index);
            }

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
