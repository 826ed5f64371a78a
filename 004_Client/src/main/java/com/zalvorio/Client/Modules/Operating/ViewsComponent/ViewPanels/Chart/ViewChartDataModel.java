/*
 * Adapts a ViewChart to JFreeChart's CategoryDataset as a single data row whose column keys are
 * the chart's view columns. Every column and value query reads the ViewChart's column vector and
 * value map at the moment of the call, so this dataset keeps no copy of them. After the ViewChart
 * changes, dataChanged must be called so that listening plots redraw. The only row key is an
 * XAxisTitle labelled with the cell key's version and year, and values are negated while the
 * sign-reversed flag is set.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Chart;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.AbstractDataset;

/**
 * 
 * DataModel for a chart
 * 
 */
public class ViewChartDataModel extends AbstractDataset implements
		CategoryDataset, Serializable {

	private ViewChart viewChart;
	private Version modelVersion;
	private Year modelYear;
	private Version compVersion;
	private Year compYear;
	private ClassOutline classOutline;
	private CellKey cellKey;
	private XAxisTitle xAxisTitle;
	private boolean signReversed;

	/**
	 * Constructor
	 * 
	 * @param viewChart
	 */
	public ViewChartDataModel(ViewChart viewChart) {
		super();
		this.viewChart = viewChart;
		// The chart's row must already hold a cell item with a cell key. The version, year and
		// class outline all come from it, and the comparison version and year start out equal to
		// the model ones.
		cellKey = viewChart.getRow().getCellItem().getCellKey();
		modelVersion = cellKey.getVersion();
		modelYear = cellKey.getYear();
		compVersion = modelVersion;
		compYear = modelYear;
		classOutline = cellKey.getClassOutline();
		xAxisTitle = new XAxisTitle(cellKey);
	}

	/**
	 * With only one row, every row key maps to index 0.
	 */
	public int getRowIndex(Comparable row) {
		return 0;
	}

	public Comparable getRowKey(int index) {
		return xAxisTitle;
	}

	public List getRowKeys() {
		Vector<XAxisTitle> x = new Vector<XAxisTitle>();
		x.add(xAxisTitle);
		return x;
	}

	/*
	 * these set of methods provides the implementation for the dataset, which
	 * in this case has just one row, keyed by the version / year title; the
	 * columns are the view columns
	 */
	public int getRowCount() {
		return 1;
	}

	public int getColumnIndex(Comparable column) {
		return getModelViewColumns().indexOf(column);
	}

	public Comparable getColumnKey(int index) {
		// The index follows the order of the ViewChart's column vector, and an index past its size
		// throws.
		return (Comparable) getModelViewColumns().elementAt(index);
	}

	public List getColumnKeys() {
		return getModelViewColumns();
	}

	public int getColumnCount() {
		return getModelViewColumns().size();
	}

	public Number getValue(Comparable row, Comparable col) {
		// The column must be a key of the model values map. With sign reversal on, a stored 150.0
		// is returned as -150.0.
		double val = getModelValues().get(col);
		if (signReversed)
			return -val;
		else
			return val;
	}

	public Number getValue(int rowIndex, int colIndex) {
		// The column is picked by its position in the TreeMap's sorted key order, and the row
		// index is ignored because there is only one row.
		ViewColumn vc = (ViewColumn) getModelValues().keySet().toArray()[colIndex];
		double val = getModelValues().get(vc);
		if (signReversed)
			return -val;
		else
			return val;
	}

	// allows this chart data model to be unique
	private class XAxisTitle implements Comparable {
		private CellKey cellKey;

		public XAxisTitle(CellKey cellKey) {
			this.cellKey = cellKey;
		}

		/**
		 * Every title compares equal, so any two row keys are treated as the same row.
		 */
		public int compareTo(Object obj) {
			return 0;
		}

		public String toString() {
			return cellKey.getVersion() + " / " + cellKey.getYear();
		}

		public void setCellKey(CellKey cellKey) {
			this.cellKey = cellKey;
		}
	};

	/** @return Returns the modelValues. */
	public TreeMap<ViewColumn, Double> getModelValues() {
		return viewChart.getModelValues();
	}

	/** @return Returns the modelViewColumns. */
	public Vector<ViewColumn> getModelViewColumns() {
		return viewChart.getModelViewColumns();
	}

	public void dataChanged() {
		fireDatasetChanged();
	}

	/** @return Returns the viewChart. */
	public ViewChart getViewChart() {
		return viewChart;
	}

	/** @return Returns the signReversed. */
	public boolean isSignReversed() {
		return signReversed;
	}

	/** @param signReversed The signReversed to set. */
	public void setSignReversed(boolean signReversed) {
		// The change affects the next value query only; call dataChanged to redraw the chart.
		this.signReversed = signReversed;
	}
}
