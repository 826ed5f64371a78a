/*
 * Holds what bar and pie datasets share: the chart's active rows and columns, a renderer for each,
 * and a table of summed numeric values. With page data, the constructor first builds row renderers
 * from the data rows at the pivot level, merging rows that map to an equal renderer, and then
 * totals each numeric column into databyrow. The totals step looks up renderers made by the first
 * step and skips any it cannot find, so the order matters. Without page data, one renderer per
 * active chart row is made and databyrow stays empty.
 */
package com.zalvorio.ClientServer.Data.Reporting.Chart;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.jfree.data.general.AbstractDataset;

public abstract class BaseDataset  extends AbstractDataset implements ChartDataset{

	private MessageTranslator translator;
	private ReportDefinition reportDefinition; 
	private ReportChart reportChart;
	private ReportPageData reportPageData;
	/**
	 * These are the summed cell values keyed by row renderer, then by column renderer; subclasses
	 * read them through getDatabyrow.
	 */
	private TreeMap<ReportChartRowRenderer,TreeMap<ReportChartColumnRenderer,Number>> databyrow = new TreeMap<ReportChartRowRenderer,TreeMap<ReportChartColumnRenderer,Number>>();
	private List<ReportChartRow> reportChartRows;
	private List<ReportChartColumn> reportChartColumns;
	private List<ReportChartColumnRenderer> reportChartColumnRenderers;
	private List<ReportChartRowRenderer> reportChartRowRenderers; 
	/**
	 * This set merges row renderers that match, so several data rows can share one series or
	 * category.
	 */
	private TreeMapSet<ReportChartRowRenderer> rowRenderers;

	public BaseDataset(MessageTranslator translator,ReportDefinition reportDefinition,ReportChart reportChart,ReportPageData reportPageData){
		this.translator = translator;
		this.reportDefinition = reportDefinition;
		this.reportPageData = reportPageData;
		this.reportChart = reportChart;
		this.reportChartRows = reportChart.getActiveReportChartRows();
		this.reportChartColumns = reportChart.getActiveReportChartColumns();
		this.reportChartColumnRenderers = ReportChartColumnRenderer.createList(translator, reportChartColumns);
		this.reportChartRowRenderers = new ArrayList<ReportChartRowRenderer>(); 
		this.rowRenderers = new TreeMapSet<ReportChartRowRenderer>();
		
		// Populate Report row renderers or Report Chart Rows depending if data is available
		if (reportPageData != null) {
			ReportCellFormatFactory factory = new ReportCellFormatFactory(translator, getReportDefinition().getReport());
			// Only rows at the report's pivot level feed the chart.
			List<ReportDataRow> rows = getReportPageData().getRoot().getAllChildRowsForLevel(getReportDefinition().getPivotLevel());
			// The renderers must exist before summarizeData runs, because it skips data rows whose
			// renderer is not in rowRenderers.
			createReportRowRenderers(rows,factory);
			summarizeData(rows,factory);
		} else {
			for (ReportChartRow reportChartRow:reportChartRows)	{
				// Preview renderers have no data row and an empty title.
				ReportChartRowRenderer renderer=new ReportChartRowRenderer(reportChartRow, null,"",reportChart.isSeriesInColumn());
				rowRenderers.add(renderer);
			}
			reportChartRowRenderers.addAll(rowRenderers.values());
		}
	}

	/**
	 * This turns each data row into a renderer for the active chart row it matches. Data rows
	 * whose report row is not among the active chart rows are ignored.
	 */
	private void createReportRowRenderers(List<ReportDataRow> rows,ReportCellFormatFactory factory) {
		ReportColumn titleColumn = reportDefinition.getTitleColumn();
		for (ReportDataRow reportDataRow:rows)	{
			ReportRow reportRow = reportDataRow.getReportRow(getReportDefinition());
			ReportChartRow reportChartRow = new ReportChartRow(reportRow);
			// A new ReportChartRow wrapping the report row is used only as a search key; the
			// matched active instance replaces it so its settings are used.
			int i = reportChartRows.indexOf(reportChartRow);
			if (i < 0) continue;
			reportChartRow = reportChartRows.get(i);

			String rowTitle =" ";
			// A per-row title from the title column is taken only for row type 0, on an exploded
			// chart row, with series in columns and a title column defined. Otherwise the title
			// stays a single space.
			if ((reportRow.getRowType() == 0) && (reportChartRow.isExplodeRow()) && (reportChart.isSeriesInColumn()) && (titleColumn != null)) {
					ReportCellFormatter formatter = factory.formatCellForViewer(reportDataRow,titleColumn.getSeqNo());
					rowTitle = formatter.getText();
			}
			
			ReportChartRowRenderer renderer=new ReportChartRowRenderer(reportChartRow, reportDataRow,rowTitle,reportChart.isSeriesInColumn());

			// if new series then add it
			if(!rowRenderers.contains(renderer)) {
				rowRenderers.add(renderer);
			} else {
				// A data row whose renderer matches an existing one is attached to that renderer
				// instead of starting a new series.
				rowRenderers.get(renderer).addReportDataRow(reportDataRow);
			}
		}
		// The list order follows rowRenderers.values(), not the order of the data rows.
		reportChartRowRenderers.addAll(rowRenderers.values());
	}
	
	
	protected void summarizeData(List<ReportDataRow> rows,ReportCellFormatFactory factory)
	{
		// Clearing first means a repeated call rebuilds the totals instead of adding to old ones.
		getDatabyrow().clear();
		// With no pivot level the table stays empty, so every value lookup gives 0.0.
		if(getReportDefinition().getPivotLevel() == null ) return;
		for (ReportDataRow reportDataRow:rows)	{
			ReportRow reportRow = reportDataRow.getReportRow(getReportDefinition());
			ReportChartRow reportChartRow = new ReportChartRow(reportRow);
			int r = reportChartRows.indexOf(reportChartRow);
			if (r < 0) continue;
			reportChartRow = reportChartRows.get(r);
			ReportChartRowRenderer rowRenderer=new ReportChartRowRenderer(reportChartRow, reportDataRow,"",reportChart.isSeriesInColumn());
			// The lookup swaps the temporary key for the stored renderer, so totals are keyed by
			// the shared instance the dataset exposes.
			rowRenderer = rowRenderers.get(rowRenderer);
			if (rowRenderer == null) continue;
						
			TreeMap<ReportChartColumnRenderer,Number> coldata = getDatabyrow().get(rowRenderer);
			if (coldata == null) {
				coldata = new TreeMap<ReportChartColumnRenderer,Number>();
				getDatabyrow().put(rowRenderer, coldata);
			}
			for (ReportChartColumnRenderer columnRenderer:reportChartColumnRenderers)
			{
				// Non-numeric columns get no entry, and reading them later gives 0.0.
				if (!columnRenderer.getReportChartColumn().getReportColumn().isNumericColumn()) continue;
				
				boolean isExpanded = reportDataRow.isExpanded();
				// The cell is formatted as for a collapsed row, and the row's own expanded state
				// is put back right after.
				reportDataRow.setExpanded(false);
				ReportCellFormatter formatter = factory.formatCellForViewer(reportDataRow,columnRenderer.getReportChartColumn().getReportColumn().getSeqNo());
				reportDataRow.setExpanded(isExpanded);
				// The formatter's reversed flag flips the sign before summing.
				double val = formatter.isReversed() ? -formatter.getValue() : formatter.getValue();
				// A value shown as a percentage is scaled up; for example, 0.25 shown as "25%" is
				// stored as 25.
				if (formatter.getText().contains("%")) val=val*100d;
				Number c = coldata.get(columnRenderer);
				// Data rows merged into one renderer add up; for example, 10 and 15 in the same
				// column store 25.
				if (c != null) val+=c.doubleValue();
				coldata.put(columnRenderer, val);
			}
		}
	} 
	
	public ReportDefinition getReportDefinition() {
		return reportDefinition;
	}

	public ReportChart getReportChart() {
		return reportChart;
	}

	public ReportPageData getReportPageData() {
		return reportPageData;
	}

	public TreeMap<ReportChartRowRenderer,TreeMap<ReportChartColumnRenderer,Number>> getDatabyrow(){
		return databyrow;
	}

	public List<ReportChartColumnRenderer> getReportChartColumnRenderers() {
		return reportChartColumnRenderers;
	}

	public List<ReportChartRowRenderer> getReportChartRowRenderers() {
		return reportChartRowRenderers;
	}

	public MessageTranslator getMessageTranslator(){ 
		return translator;
	}

}
