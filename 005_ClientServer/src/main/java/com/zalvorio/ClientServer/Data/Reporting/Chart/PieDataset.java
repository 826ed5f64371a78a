/*
 * Adapts the report renderers to JFreeChart's PieDataset, showing one series as slices. With
 * series in columns, the slices are row renderers and the single series is the first column
 * renderer. Otherwise the slices are column renderers and the series is the first row renderer.
 * Slice values come from the sums in BaseDataset and are always non-negative. In preview mode
 * every slice is 100.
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

public class PieDataset extends BaseDataset implements org.jfree.data.general.PieDataset{
	
	public PieDataset(MessageTranslator translator,ReportDefinition reportDefinition,ReportChart reportChart,ReportPageData reportPageData)
	{
		super(translator, reportDefinition,reportChart, reportPageData);
	}
	
	/**
	 * A blank chart title falls back to the label of the first renderer on the series side. If
	 * that list is empty the title is "".
	 */
	public String getTitle(){
		if(!getReportChart().getTitle().trim().isEmpty()){
			return getReportChart().getTitle().trim();
		} else { 
			String title="";
			if (getReportChart().isSeriesInColumn()){
				if (getReportChartColumnRenderers().size()>0){
					ReportChartColumnRenderer chartColumnRenderer=getReportChartColumnRenderers().get(0);
					title=chartColumnRenderer.toString();
				}
			}else {
				if(getReportChartRowRenderers().size() >0){
					ReportChartRowRenderer chartRow=getReportChartRowRenderers().get(0);
					title=chartRow.toString();
				}
			}
			return title;
		}
	}
	
	public Comparable getKey(int i){
		// The slice keys are the list opposite to the series side, and an index out of range gives
		// null.
		if (getReportChart().isSeriesInColumn()) return (i>=0 && i < getReportChartRowRenderers().size()) ? (Comparable) getReportChartRowRenderers().get(i) : null;
		else return (i>=0 && i < getReportChartColumnRenderers().size()) ? (Comparable) getReportChartColumnRenderers().get(i) : null;
	}
	
	public List<ReportDataRow> getReportDataRows(int i) {
		Comparable key = getKey(i);
		if (key != null && key instanceof ReportChartRowRenderer) return ((ReportChartRowRenderer)key).getReportDataRows();
		
		// When the slices are columns, the data rows come from the single series row, which is the
		// first row renderer.
		if (!getReportChartRowRenderers().isEmpty()) return getReportChartRowRenderers().get(0).getReportDataRows();
		return new ArrayList<ReportDataRow>();
	}

	public int getReportColumnNo(int i) {
		Comparable key = getKey(i);
		if (key != null && key instanceof ReportChartColumnRenderer){
			return ((ReportChartColumnRenderer)key).getReportChartColumn().getReportColumn().getSeqNo();
		}
		// When the slices are rows, the column comes from the first column renderer; with no
		// column renderers the result is -1.
		if (!getReportChartColumnRenderers().isEmpty()) return getReportChartColumnRenderers().get(0).getReportChartColumn().getReportColumn().getSeqNo();
		return -1;
	}

	public int getIndex(Comparable key) {
		if (getReportChart().isSeriesInColumn()){
			if (!(key instanceof ReportChartRowRenderer)) return -1;
			return getReportChartRowRenderers().indexOf((ReportChartRowRenderer)key);
		} else {
			if (!(key instanceof ReportChartColumnRenderer)) return -1;
			return getReportChartColumnRenderers().indexOf((ReportChartColumnRenderer)key);
		} 
	}

	public List getKeys() {
		if (getReportChart().isSeriesInColumn()) return getReportChartRowRenderers(); else return getReportChartColumnRenderers();
	}

	public int getMaxLengthCategoryLabels() {
		return 0;
	}


	/**
	 * The index is found in the list that matches the key's renderer type. A key of neither type
	 * gives 0.0.
	 */
	public Number getValue(Comparable key) {
		if (key instanceof ReportChartRowRenderer) return getValue(getReportChartRowRenderers().indexOf(key));
		else if (key instanceof ReportChartColumnRenderer) return getValue(getReportChartColumnRenderers().indexOf(key));
		return 0.0;
	}

	public Number getValue(int i) {
		// In preview mode this returns before the index check, so even a negative index gives 100.
		if (getReportPageData() == null) return getPreviewValue(i);
		if (i < 0) return 0.0;
		
		Comparable key = getKey(i);
		ReportChartRowRenderer rowRenderer = null;
		ReportChartColumnRenderer columnRenderer = null;
		
		if (key instanceof ReportChartRowRenderer){
			rowRenderer = (ReportChartRowRenderer)key;
			// The slice is paired with the first renderer of the other list; if that list is empty
			// there is nothing to read and the value is 0.0.
			if (getReportChartColumnRenderers().isEmpty()) return 0.0;
			columnRenderer = getReportChartColumnRenderers().get(0);
		} else if (key instanceof ReportChartColumnRenderer){
			columnRenderer = (ReportChartColumnRenderer)key;
			if (getReportChartRowRenderers().isEmpty()) return 0.0;
			rowRenderer = getReportChartRowRenderers().get(0);
		} else return  0.0;
		
		TreeMap<ReportChartColumnRenderer,Number> cols = getDatabyrow().get(rowRenderer);
		
		// no data found
		if (cols == null) {
			return 0.0;
		}

		Number n = cols.get(columnRenderer);
		if (n == null)  return 0.0;
		
		// If pie chart take absolute values
		return Math.abs(n.doubleValue());
	}


	private Number getPreviewValue(int i){
		// All preview slices are equal, so the preview pie is split evenly.
		return 100.0;
	}
	
	public int getItemCount() 
	{
		// This counts the same list that getKey indexes.
		if (getReportChart().isSeriesInColumn()) return  getReportChartRowRenderers().size(); else return getReportChartColumnRenderers().size();
	}

	public Color getColorAt(int i) {
		if (i < 0 || getReportChart() == null) return null;
		// The colour for slice i comes from the renderer getKey(i) returns, and an index past the
		// end gives null.
		if (getReportChart().isSeriesInColumn()) return (i<getReportChartRowRenderers().size()) ? getReportChartRowRenderers().get(i).getReportChartRow().getSeriesColor() : null;
		else return (i<getReportChartColumnRenderers().size()) ? getReportChartColumnRenderers().get(i).getReportChartColumn().getSeriesColor() : null;
	}

	public int getColorItemCount() {
		return getItemCount();
	}
}
