/*
 * Describes one chart attached to a report definition: its type, titles, labels, size, spreadsheet
 * placement, and the lists of chart rows and chart columns that act as series. The row and column
 * lists are rebuilt lazily: every call to their getters reconciles the stored list with the
 * current definition, adding and dropping entries and renumbering them. Rows come from the
 * definition's pivot level and are limited to row types 0, 1 and 2, while columns come from the
 * definition's numeric columns. init runs both reconciliations and then makes sure at least one
 * row and one column are selected. The active getters return only the selected entries.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportChart implements Serializable, Comparable, XMLConvert {

	private static final long serialVersionUID = 50000;

	// 2D Pie Chart (default)
	// 3D Pie Chart Ring Chart 2D Bar
	// Stacked Bar Area 2D Line
	// 3D Line
	public static final int CHART_TYPE_2D_PIE = 0;
	public static final int CHART_TYPE_3D_PIE = 1;
	public static final int CHART_TYPE_RING = 2;
	/**
	 * Bar-family codes start at 10, and code 12 is not defined. isBarChart also counts the area
	 * and line types as bar charts.
	 */
	public static final int CHART_TYPE_2D_BAR = 10;
	public static final int CHART_TYPE_3D_BAR = 11;
	public static final int CHART_TYPE_STACKED_BAR = 13;
	public static final int CHART_TYPE_AREA = 14;
	public static final int CHART_TYPE_2D_LINE = 15;
	public static final int CHART_TYPE_3D_LINE = 16;

	private int seqNo = 0;
	private ReportDefinition reportDefinition;

	private int chartType = CHART_TYPE_2D_PIE;
	private String title = "";
	private FontAndColor titleFontAndColor = new FontAndColor();
	private boolean seriesInColumn = false;
	private String xLabel = "";
	private String yLabel = "";
	private FontAndColor lableFontAndColor = new FontAndColor();
	/**
	 * A new chart defaults to 600 wide by 400 high.
	 */
	private int width = 600;
	private int height = 400;
	private boolean useDefaultSeriesColor = true;

	/**
	 * Both lists stay null until their getter is first called, because the constructor does not
	 * create them.
	 */
	private List<ReportChartRow> reportChartRows;
	private List<ReportChartColumn> reportChartColumns;

	/**
	 * Both spreadsheet anchor points start at (0,0).
	 */
	private Point excelTopLeft = new Point();
	private Point excelBottomRight = new Point();

	public ReportChart(final ReportDefinition reportDefinition) {
		this.reportDefinition = reportDefinition;
	}

	// syncs chart rows and columns with the definition and makes sure at least one of each is selected
	public void init() {
		// These getters are called for their side effect: they create and reconcile the lists.
		// Without them, the loops below could run on null or stale lists.
		getReportChartRows();
		getReportChartColumns();
		boolean s = false;
		for (ReportChartRow row : reportChartRows) {
			if (row.isRowSelected()) {
				s = true;
				break;
			}
		}
		// If nothing is selected, the first entry is picked. An empty list leaves nothing
		// selected.
		if (s == false && reportChartRows.size() > 0) {
			reportChartRows.get(0).setRowSelected(true);
		}
		s = false;
		for (ReportChartColumn col : reportChartColumns) {
			if (col.isColumnSelected()) {
				s = true;
				break;
			}
		}
		if (s == false && reportChartColumns.size() > 0) {
			reportChartColumns.get(0).setColumnSelected(true);
		}
	}

	public int getChartType() {
		return chartType;
	}

	public void setChartType(final int chartType) {
		this.chartType = chartType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public FontAndColor getTitleFontAndColor() {
		return titleFontAndColor;
	}

	public void setTitleFontAndColor(final FontAndColor titleFontAndColor) {
		this.titleFontAndColor = titleFontAndColor;
	}

	public boolean isSeriesInColumn() {
		return seriesInColumn;
	}

	public void setSeriesInColumn(final boolean seriesInColumn) {
		this.seriesInColumn = seriesInColumn;
	}

	public String getXLabel() {
		return xLabel;
	}

	public void setXLabel(final String xLabel) {
		this.xLabel = xLabel;
	}

	public String getYLabel() {
		return yLabel;
	}

	public void setYLabel(final String yLabel) {
		this.yLabel = yLabel;
	}

	public FontAndColor getLableFontAndColor() {
		return lableFontAndColor;
	}

	public void setLableFontAndColor(final FontAndColor lableFontAndColor) {
		this.lableFontAndColor = lableFontAndColor;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(final int height) {
		this.height = height;
	}

	/**
	 * Each call changes the stored list in place to match the pivot level. The caller gets the
	 * live list, not a copy.
	 */
	public List<ReportChartRow> getReportChartRows() {

		boolean adjusted = false;

		if (reportChartRows == null) {
			reportChartRows = new ArrayList<ReportChartRow>();
		}

		ReportLevel pivot = getReportDefinition().getPivotLevel();
		// When the definition has no pivot level, every chart row is cleared. The seqNo values are
		// then left alone, because adjusted stays false.
		if (pivot != null) {

			for (ReportRow reportRow : pivot.getRows()) {

				int rowType = reportRow.getRowType();

				// Only rows of type 0, 1 or 2 become chart rows.
				if (rowType == 0 || rowType == 1 || rowType == 2) {

					ReportChartRow crow = new ReportChartRow(reportRow);
					// indexOf relies on ReportChartRow.equals, which compares the wrapped
					// ReportRow. An existing entry therefore keeps its selection, name and colour,
					// and is only re-pointed at the current ReportRow instance.
					int i = reportChartRows.indexOf(crow);

					if (i >= 0) {
						reportChartRows.get(i).setReportRow(reportRow);
					}
					else {
						reportChartRows.add(crow);
						adjusted = true;
					}
				}
			}

			// This second pass drops entries whose row has left the pivot level or whose type is
			// no longer 0 to 2. Removals are collected first, so the list is not modified while it
			// is being iterated.
			List<ReportChartRow> deletes = new ArrayList<ReportChartRow>();
			for (ReportChartRow crow : reportChartRows) {
				if (!pivot.getRows().contains(crow.getReportRow())) {
					deletes.add(crow);
					adjusted = true;
				}
				else {
					int rowType = crow.getReportRow().getRowType();
					if (rowType == 0 || rowType == 1 || rowType == 2) {
					}
					else {
						deletes.add(crow);
						adjusted = true;
					}
				}
			}
			reportChartRows.removeAll(deletes);

		}
		else {
			reportChartRows.clear();
		}

		// Sequence numbers are reassigned from 0 only after an add or a remove. For example, rows
		// A, B, C with B removed become A=0 and C=1.
		if (adjusted) {
			int sq = 0;
			for (ReportChartRow r : reportChartRows) {
				r.setSeqNo(sq);
				sq++;
			}
		}

		return reportChartRows;
	}

	public void setReportChartRows(final List<ReportChartRow> reportChartRows) {
		this.reportChartRows = reportChartRows;
	}

	/**
	 * This runs a full reconciliation first. It returns a new list, so changing that list does not
	 * affect the stored one.
	 */
	public List<ReportChartRow> getActiveReportChartRows() {
		List<ReportChartRow> realChartRows = new ArrayList<ReportChartRow>();

		for (ReportChartRow chartRow : getReportChartRows()) {
			if (chartRow.isRowSelected()) {
				realChartRows.add(chartRow);
			}
		}

		return realChartRows;
	}

	public List<ReportChartColumn> getReportChartColumns() {

		boolean adjusted = false;

		if (reportChartColumns == null) {
			reportChartColumns = new ArrayList<ReportChartColumn>();
		}

		// Unlike the row list, this reconciles against all of the definition's columns and does
		// not depend on a pivot level. Non-numeric columns are skipped.
		for (ReportColumn reportColumn : getReportDefinition().getReportColumns()) {

			if (!reportColumn.isNumericColumn()) {
				continue;
			}

			ReportChartColumn ccolumn = new ReportChartColumn(reportColumn);
			int i = reportChartColumns.indexOf(ccolumn);
			if (i >= 0) {
				reportChartColumns.get(i).setReportColumn(reportColumn);
			}
			else {
				reportChartColumns.add(ccolumn);
				adjusted = true;
			}
		}

		List<ReportChartColumn> deletes = new ArrayList<ReportChartColumn>();
		for (ReportChartColumn crow : reportChartColumns) {
			// An entry is removed when its column is gone from the definition or is no longer
			// numeric.
			if (!getReportDefinition().getReportColumns().contains(crow.getReportColumn()) || !crow.getReportColumn().isNumericColumn()) {
				deletes.add(crow);
				adjusted = true;
			}
		}
		reportChartColumns.removeAll(deletes);

		if (adjusted) {
			int sq = 0;
			for (ReportChartColumn c : reportChartColumns) {
				c.setSeqNo(sq);
				sq++;
			}
		}

		return reportChartColumns;
	}

	public void setReportChartColumns(final List<ReportChartColumn> reportChartColumns) {
		this.reportChartColumns = reportChartColumns;
	}

	public List<ReportChartColumn> getActiveReportChartColumns() {
		List<ReportChartColumn> realChartColumns = new ArrayList<ReportChartColumn>();

		for (ReportChartColumn chartColumn : getReportChartColumns()) {
			if (chartColumn.isColumnSelected()) {
				realChartColumns.add(chartColumn);
			}
		}

		return realChartColumns;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(final int seqNo) {
		this.seqNo = seqNo;
	}

	public boolean equals(final Object o) {
		// Equality follows compareTo, so two charts are equal when their definitions compare as 0
		// and their sequence numbers match.
		return compareTo(o) == 0;
	}

	public int compareTo(final Object o) {
		if (!(o instanceof ReportChart)) {
			return -1;
		}
		ReportChart in = (ReportChart) o;
		int i = getReportDefinition().compareTo(in.getReportDefinition());
		if (i != 0) {
			return i;
		}
		return getSeqNo() - in.getSeqNo();
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(final String xml) {
		return false;
	}

	public ReportDefinition getReportDefinition() {
		return reportDefinition;
	}

	public void setReportDefinition(final ReportDefinition reportDefinition) {
		this.reportDefinition = reportDefinition;
	}

	public boolean isUseDefaultSeriesColor() {
		return useDefaultSeriesColor;
	}

	public void setUseDefaultSeriesColor(final boolean useDefaultSeriesColor) {
		this.useDefaultSeriesColor = useDefaultSeriesColor;
	}

	public boolean isPieChart() {
		// A chart type outside the defined codes is neither a pie chart nor a bar chart, so it
		// returns false from both checks.
		return chartType == CHART_TYPE_2D_PIE || chartType == CHART_TYPE_3D_PIE || chartType == CHART_TYPE_RING;
	}

	public boolean isBarChart() {
		return chartType == CHART_TYPE_2D_BAR || chartType == CHART_TYPE_3D_BAR || chartType == CHART_TYPE_AREA || chartType == CHART_TYPE_STACKED_BAR || chartType == CHART_TYPE_2D_LINE || chartType == CHART_TYPE_3D_LINE;
	}

	public Point getExcelTopLeft() {
		return excelTopLeft;
	}

	public void setExcelTopLeft(final Point excelTopLeft) {
		this.excelTopLeft = excelTopLeft;
	}

	public Point getExcelBottomRight() {
		return excelBottomRight;
	}

	public void setExcelBottomRight(final Point excelBottomRight) {
		this.excelBottomRight = excelBottomRight;
	}

}
