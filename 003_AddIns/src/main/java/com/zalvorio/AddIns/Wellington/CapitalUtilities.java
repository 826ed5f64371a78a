/*
 * Produces the capital expenditure object items for a session. It loads the Object.Subsidiary
 * element items and narrows them by account-mapping ranges. It then keeps only items inside the
 * ranges of the chart's expenditure elements and drops codes longer than five characters. Ranges
 * and chart elements are read through stored procedures. The finished list is wrapped in an
 * Element and cached in the session, so later calls skip the database work.
 */
package com.zalvorio.AddIns.Wellington;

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

	public List<ElementItem> getCapitalExpenditureObjects( Application application, DBConnection connection, Session session )  throws Exception {
		
	
		Vector<ElementItem> accounts = new Vector<ElementItem>();
		
		// The session cache is keyed by "capital" and "wellington-1". A null result means this
		// session has not built the list yet.
		Element elAccountList = (Element) application.getSessionManager().getCachedItem( session, "capital", "wellington-1", new Element("") );
		if ( elAccountList == null ) {
			// get subsidiary object items
			Element element = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Object.Subsidiary") );
			application.getCoreDataSource().getElementItems(application, connection, element, session.getUser(), false,false, 4);
			
			accounts = new Vector<ElementItem>(element.getElementItems());

			//Apply ranges
			Vector<Range> ranges = getAccountRanges(connection);
			// Account-mapping ranges narrow the list only when at least one is defined. With no
			// rows, every subsidiary item goes on to the chart filter.
			if (!ranges.isEmpty()) {
				accounts = RangeUtilities.getElementItemsInRange(accounts, ranges);
				Collections.sort(accounts);
			}
			
			// apply chart expenditure ranges
			Vector< Range> expranges = new Vector< Range>();
			// Only expenditure chart elements supply ranges here. Finance elements are read by
			// getChart but not used.
			Chart chart = getChart(application, connection);
			for( ChartElement e : chart.getExpenditures() ) {
				expranges.addAll(e.getElementRanges());
			}
			// This filter runs whether or not the chart returned any expenditure ranges.
			accounts = RangeUtilities.getElementItemsInRange(accounts, expranges);
			Collections.sort(accounts);
			
			// drop items whose code is longer than five characters
			for( ElementItem sub : new ArrayList<ElementItem>(accounts) ) {
				if( sub.getElementItem().length() > 5 ) {
					accounts.remove(sub);
				}
			}
			
			
			// The list is wrapped in a fresh Element so it can be stored in the session cache,
			// which holds Element objects.
			elAccountList = new Element("");
			elAccountList.setElementItems(accounts);
			application.getSessionManager().addCachedItem( session, "capital", "wellington-1",elAccountList);
		}
		else {
			accounts = elAccountList.getElementItems();
		}
		return accounts;
		
	}
	
	/**
	 * Reads each row of the first result set in column order: sequence number, wildcard, from, to
	 * and account type. Each row becomes one Range, in row order.
	 */
	public Vector<Range> getAccountRanges(DBConnection connection) throws Exception {
		
		Vector<Range> ranges = new Vector<Range>();
		DBStatement stmt = connection.createStatement(0, "CP_MAPPING_CAT_RANGES_GET" );
		DBResults results = stmt.execute();
		while ( results!=null && results.getNoResultSets()>=0 && results.getResultSet(0).hasMoreRows() ) {
			DBRow row = results.getResultSet(0).getNextRow();
			Range range = new Range();
			range.setSeqNo( row.getField(0).getIData() );
			range.setWildCard( row.getField(1).getSData() );
			range.setFromRange( row.getField(2).getSData() );
			range.setToRange( row.getField(3).getSData() );
			range.setNatAccountType( row.getField(4).getSData() );
			ranges.add(range);
		}
		return ranges;
	}
	
	/**
	 * Builds the chart in two passes. The first reads the chart elements, using column 2 to decide
	 * whether each one is an expenditure or a finance element. The second attaches each range row
	 * to its matching element.
	 */
	public Chart getChart( Application application, DBConnection connection ) throws Exception {
		
		Chart chart = new Chart();
		DBStatement stmt = connection.createStatement(0, "CP_CHART_ELEMENTS_GET" );
		DBResults results = stmt.execute();
		while( results!=null && results.getNoResultSets()>=0 && results.getResultSet(0).hasMoreRows() ){
			
			DBRow row = results.getResultSet(0).getNextRow();
			Element ce = new Element(row.getField(0).getSData());
			ChartElement chartElement = new ChartElement(ce,row.getField(1).getIData());
			chartElement.setIsExpenditure(row.getField(2).getBoolData());
			chartElement.setDescription(row.getField(3).getSData());
			if( chartElement.isExpenditure() ){
				chart.getExpenditures().add(chartElement);
			}
			else {
				chart.getFinances().add(chartElement);
			}
		}
		
		// Collects both kinds of element in one list, so a range row can be matched whichever side
		// it belongs to.
		List<ChartElement> chartElements = new ArrayList<ChartElement>();
		chartElements.addAll(chart.getExpenditures());
		chartElements.addAll(chart.getFinances());
		
		stmt = connection.createStatement(0, "CP_CHART_ELEMENT_RANGES_GET" );
		results = stmt.execute();
		while( results!=null && results.getNoResultSets()>=0 && results.getResultSet(0).hasMoreRows() ){
			DBRow row = results.getResultSet(0).getNextRow();

			Element ce = new Element(row.getField(0).getSData());
			ChartElement chartElement = new ChartElement(ce,row.getField(1).getIData());
			// Matching uses ChartElement equality on a probe built from the row's element name and
			// number. Range rows with no matching chart element are skipped.
			int index = chartElements.indexOf(chartElement);
			if( index < 0 ){
				continue;
			}	
			// Switches to the stored instance so the range is added to the element held by the
			// chart, not to the probe.
			chartElement = chartElements.get(index);
			
			Range range = new Range();
			range.setSeqNo ( row.getField(2).getIData() );
			range.setWildCard( row.getField(3).getSData() );
			range.setFromRange ( row.getField(4).getSData() );
			range.setToRange ( row.getField(5).getSData() );
			range.setNatAccountType( row.getField(6).getSData() );
			chartElement.getElementRanges().add(range);
		}
		
		return chart;
	}

}
