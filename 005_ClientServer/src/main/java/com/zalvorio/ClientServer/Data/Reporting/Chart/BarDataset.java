/*
 * Adapts report chart renderers to JFreeChart's CategoryDataset for bar-style charts. The chart's
 * series-in-column flag decides the orientation. When it is set, column renderers are the dataset
 * rows (series) and row renderers are the categories. Otherwise the two are swapped. Value lookups
 * turn any (row, column) index pair back into one row renderer and one column renderer, then read
 * the sums that BaseDataset keeps per row renderer. Without page data, fixed preview numbers are
 * returned instead.
 */
package com.zalvorio.ClientServer.Data.Reporting.Chart;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.jfree.data.category.CategoryDataset;

public class BarDataset extends BaseDataset implements CategoryDataset {
	
	/**
	 * The base constructor builds every renderer list and all summed values before any accessor
	 * here can be used.
	 */
	public BarDataset(MessageTranslator translator,ReportDefinition reportDefinition,ReportChart reportChart,ReportPageData reportPageData)
	{
		super(translator, reportDefinition,reportChart, reportPageData);
	}

	public String getTitle() {
		return getReportChart().getTitle();
	}

	public int getRowCount() {
		// With series in columns each chart column is one series, so the row count is the number
		// of column renderers.
		return getReportChart().isSeriesInColumn() ? getReportChartColumnRenderers().size() :  getReportChartRowRenderers().size(); 
	}

	public int getColumnCount() {
		// This is the mirror of getRowCount, so rows times columns always covers every row/column
		// renderer pair.
		return getReportChart().isSeriesInColumn() ? getReportChartRowRenderers().size() : getReportChartColumnRenderers().size();
	}

	public Comparable getRowKey(int row) {
		if (getReportChart().isSeriesInColumn()){
			// An index out of range gives null rather than an exception.
			return (row>=0 && row < getReportChartColumnRenderers().size()) ? (Comparable) getReportChartColumnRenderers().get(row) : null;
		} else {
			return (row>=0 && row < getReportChartRowRenderers().size()) ? (Comparable) getReportChartRowRenderers().get(row) : null;
		} 
	}

	public int getRowIndex(Comparable rowKey) {
		if (getReportChart().isSeriesInColumn()){
			// A key of the other renderer type cannot be a row key in this orientation, so it
			// reports -1 without searching.
			if (!(rowKey instanceof ReportChartColumnRenderer)) return -1;
			return getReportChartColumnRenderers().indexOf((ReportChartColumnRenderer)rowKey);
		} else {
			if (!(rowKey instanceof ReportChartRowRenderer)) return -1;
			return getReportChartRowRenderers().indexOf((ReportChartRowRenderer)rowKey);
		} 
	}

	/**
	 * This returns the base class's own list, not a copy, so callers see the same order that
	 * getRowIndex searches.
	 */
	@SuppressWarnings("unchecked")
	public List getRowKeys() {
		if (getReportChart().isSeriesInColumn()) return getReportChartColumnRenderers(); else return getReportChartRowRenderers();
	}

	public Comparable getColumnKey(int column) {
		if (getReportChart().isSeriesInColumn()){
			return (column>=0 && column < getReportChartRowRenderers().size()) ? (Comparable) getReportChartRowRenderers().get(column) : null;
		} else {
			return (column>=0 && column < getReportChartColumnRenderers().size()) ? (Comparable) getReportChartColumnRenderers().get(column) : null;
		} 
	}

	public int getColumnIndex(Comparable columnKey) {
		if (getReportChart().isSeriesInColumn()){
			if (!(columnKey instanceof ReportChartRowRenderer)) return -1;
			return getReportChartRowRenderers().indexOf((ReportChartRowRenderer)columnKey);
		} else {
			if (!(columnKey instanceof ReportChartColumnRenderer)) return -1;
			return getReportChartColumnRenderers().indexOf((ReportChartColumnRenderer)columnKey);
		} 
	}

	/**
	 * The category keys are the opposite renderer list from getRowKeys.
	 */
	@SuppressWarnings("unchecked")
	public List getColumnKeys() {
		if (getReportChart().isSeriesInColumn()) return getReportChartRowRenderers(); else return getReportChartColumnRenderers();
	}

	/**
	 * This finds the longest category label by toString length. For example, labels "Sales" and
	 * "Cost" give 5; with no categories it gives 0.
	 */
	public int getMaxLengthCategoryLabels() {
		int maxLabelLength = 0;
		for (Comparable col : (List<Comparable>)getColumnKeys()) {
			maxLabelLength = Math.max(col.toString().length(),maxLabelLength);
		}
		return maxLabelLength;
	}

	public Number getValue(int row, int column) {
		// Without page data nothing was summarised, so synthetic preview values are used.
		if (getReportPageData() == null) return getPreviewValue(row, column);
		// A negative index comes from getValue(Comparable) when a key was not found; it yields
		// 0.0.
		if (row < 0 || column <0) return 0.0;
		
		Comparable rowKey = getRowKey(row);
		Comparable colKey = getColumnKey(column);
		ReportChartRowRenderer rowRenderer = null;
		ReportChartColumnRenderer columnRenderer = null;
		
		// Whatever the orientation, one key is a row renderer and the other a column renderer;
		// this puts them back into their fixed roles.
		if (rowKey instanceof ReportChartRowRenderer && colKey instanceof ReportChartColumnRenderer){
			rowRenderer = (ReportChartRowRenderer)rowKey;
			columnRenderer = (ReportChartColumnRenderer)colKey;
		} else if (rowKey instanceof ReportChartColumnRenderer && colKey instanceof ReportChartRowRenderer){
			rowRenderer = (ReportChartRowRenderer)colKey;
			columnRenderer = (ReportChartColumnRenderer)rowKey;
		}
		if (columnRenderer  == null || rowRenderer == null) {
			return 0.0;
		}
		
		// Cells are stored by row renderer first, then by column renderer; a row with no entry
		// counts as zero.
		TreeMap<ReportChartColumnRenderer,Number> cols = getDatabyrow().get(rowRenderer);
		
		// no data found
		if (cols == null) {
			return 0.0;
		}
		
		Number val = cols.get(columnRenderer);
		if (val == null) return 0.0;

		// If pie chart take absolute values
		if (getReportChart().isPieChart()) return Math.abs(val.doubleValue());
		
		// Look if we need to reverse the value
		if (!getReportChart().isSeriesInColumn() && rowRenderer.getReportChartRow().isReverseSeriesSign()) return -val.doubleValue();
		// The series side's flag decides the sign: the row's flag when series are rows, the
		// column's flag when series are columns. For example, a flagged series holding 12 returns
		// -12; otherwise the stored Number is returned as is.
		if (getReportChart().isSeriesInColumn() && columnRenderer.getReportChartColumn().isReverseSeriesSign()) return -val.doubleValue();
		else return val;
	}
	
	/**
	 * This returns the data rows of whichever key, row or column, is a row renderer. It returns an
	 * empty list when neither is.
	 */
	public List<ReportDataRow> getReportDataRows(int row, int column) {
		Comparable rowKey = getRowKey(row);
		if (rowKey != null && rowKey instanceof ReportChartRowRenderer) return ((ReportChartRowRenderer)rowKey).getReportDataRows();
		rowKey = getColumnKey(column);
		if (rowKey != null && rowKey instanceof ReportChartRowRenderer) return ((ReportChartRowRenderer)rowKey).getReportDataRows();
		return new ArrayList<ReportDataRow>();
	}

	/**
	 * This gives the report column sequence number of whichever key is a column renderer, or -1
	 * when neither key is one.
	 */
	public int getReportColumnNo(int row, int column) {
		Comparable rowKey = getRowKey(row);
		if (rowKey != null && rowKey instanceof ReportChartColumnRenderer){
			return ((ReportChartColumnRenderer)rowKey).getReportChartColumn().getReportColumn().getSeqNo();
		}
		rowKey = getColumnKey(column);
		if (rowKey != null && rowKey instanceof ReportChartColumnRenderer){
			return ((ReportChartColumnRenderer)rowKey).getReportChartColumn().getReportColumn().getSeqNo();
		}
		return -1;
	}
	
	// Returns true if the value has to be reversed
	public boolean isValueReversed(int row, int column) {
		// This uses the same pairing and the same flag test as getValue's sign step. It returns
		// false in preview mode or for an unresolved pair.
		if (getReportPageData() == null) return false;
		if (row < 0 || column <0) return false;
		
		Comparable rowKey = getRowKey(row);
		Comparable colKey = getColumnKey(column);
		ReportChartRowRenderer rowRenderer = null;
		ReportChartColumnRenderer columnRenderer = null;
		
		if (rowKey instanceof ReportChartRowRenderer && colKey instanceof ReportChartColumnRenderer){
			rowRenderer = (ReportChartRowRenderer)rowKey;
			columnRenderer = (ReportChartColumnRenderer)colKey;
		} else if (rowKey instanceof ReportChartColumnRenderer && colKey instanceof ReportChartRowRenderer){
			rowRenderer = (ReportChartRowRenderer)colKey;
			columnRenderer = (ReportChartColumnRenderer)rowKey;
		}
		if (columnRenderer  == null || rowRenderer == null) {
			return  false;
		}
		
		// Look if we need to reverse the value
		if (!getReportChart().isSeriesInColumn() && rowRenderer.getReportChartRow().isReverseSeriesSign()) return true;
		if (getReportChart().isSeriesInColumn() && columnRenderer.getReportChartColumn().isReverseSeriesSign()) return true;
		
		return false;
	}

	private Number getPreviewValue(int row, int column){
		if (row<0 || column < 0) return 0.0;
		// Preview values rise by 100 per series and by 20 per category. For example, series index
		// 1 in category 2 gives 100*2 + 40 = 240.
		if (getReportChart().isSeriesInColumn()) return 100*(row+1) + (column*20); 
		else return 100*(column+1) + (row*20);
	}
	
	/**
	 * Each key is looked up in the list that matches its renderer type, whatever the orientation;
	 * getValue(int,int) then works out which side each one belongs to. An unknown key leaves -1,
	 * which ends in 0.0.
	 */
	public Number getValue(Comparable rowKey, Comparable columnKey) {
		int row=-1,col=-1;
		if (rowKey instanceof ReportChartRowRenderer) row = getReportChartRowRenderers().indexOf(rowKey);
		if (rowKey instanceof ReportChartColumnRenderer) row = getReportChartColumnRenderers().indexOf(rowKey);
		if (columnKey instanceof ReportChartRowRenderer) col = getReportChartRowRenderers().indexOf(columnKey);
		if (columnKey instanceof ReportChartColumnRenderer) col = getReportChartColumnRenderers().indexOf(columnKey);
		return getValue(row,col);
	}

	/**
	 * A pie colours each category slice, while a bar chart colours each series, so the counted
	 * list swaps with the chart type.
	 */
	public int getColorItemCount() {
		if (getReportChart().isPieChart()){
			return getReportChart().isSeriesInColumn() ? getReportChartRowRenderers().size() : getReportChartColumnRenderers().size();
			
		} else {
			return getReportChart().isSeriesInColumn() ? getReportChartColumnRenderers().size() : getReportChartRowRenderers().size();
		}
	}

	/**
	 * The colour index follows the same list that getColorItemCount counts; an index past its end
	 * gives null.
	 */
	public Color getColorAt(int i) {
		if (i < 0 || getReportChart() == null) return null;
		if (getReportChart().isPieChart()){
			if (getReportChart().isSeriesInColumn()) return (i<getReportChartRowRenderers().size()) ? getReportChartRowRenderers().get(i).getReportChartRow().getSeriesColor() : null;
			else return (i<getReportChartColumnRenderers().size()) ? getReportChartColumnRenderers().get(i).getReportChartColumn().getSeriesColor() : null;
		} else {
			if (getReportChart().isSeriesInColumn()) return (i<getReportChartColumnRenderers().size()) ? getReportChartColumnRenderers().get(i).getReportChartColumn().getSeriesColor() : null;
			else return (i<getReportChartRowRenderers().size()) ? getReportChartRowRenderers().get(i).getReportChartRow().getSeriesColor() : null;
		}
	}
}
