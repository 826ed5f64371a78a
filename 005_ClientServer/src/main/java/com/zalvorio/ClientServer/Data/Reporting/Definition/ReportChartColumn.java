/*
 * Wraps one report column as a chart series, with a selection flag, a display name, a
 * sign-reversal flag and a series colour. Equality depends only on the wrapped column, which is
 * how ReportChart's reconciliation finds an existing series again. Ordering depends only on the
 * sequence number, so sort position and equality use different keys.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import java.awt.Color;
import java.io.Serializable;

public class ReportChartColumn implements Serializable, Comparable {

	private static final long serialVersionUID = 50000;

	private int seqNo = 0;
	private ReportColumn reportColumn;
	private boolean columnSelected = false;
	private String columnName = "";
	private boolean useDefaultColumnName = true;
	private boolean reverseSeriesSign = false;
	/**
	 * New column series default to magenta.
	 */
	private Color seriesColor = Color.MAGENTA;

	public ReportChartColumn(final ReportColumn reportColumn) {
		this.reportColumn = reportColumn;
		// The stored name is taken once, from the headers as they are at construction time. Later
		// header edits do not change it.
		columnName = getDefaultColumnName();
	}

	/**
	 * Joins every header description with single spaces. For example, headers "Net" and "Sales"
	 * produce " Net Sales", which trim turns into "Net Sales". A column with no headers yields "".
	 */
	public String getDefaultColumnName() {
		String title = "";
		for (ReportColumnHeader header : reportColumn.getColumnHeaders()) {
			title = title + " " + header.getDescription();
		}
		return title.trim();
	}

	public boolean equals(final Object o) {
		if (!(o instanceof ReportChartColumn)) {
			return false;
		}
		ReportChartColumn in = (ReportChartColumn) o;
		return getReportColumn().equals(in.getReportColumn());
	}

	/**
	 * For example, seqNo 4 against seqNo 1 gives 3, so the first series sorts after the second.
	 * Any other type gives -1.
	 */
	public int compareTo(final Object o) {
		if (!(o instanceof ReportChartColumn)) {
			return -1;
		}
		ReportChartColumn in = (ReportChartColumn) o;
		return getSeqNo() - in.getSeqNo();
	}

	@Override
	public String toString() {
		// While the default flag is on, the name is rebuilt from the current headers instead of
		// using the stored columnName.
		return useDefaultColumnName ? getDefaultColumnName() : getColumnName();
	}

	public ReportColumn getReportColumn() {
		return reportColumn;
	}

	public void setReportColumn(final ReportColumn reportColumn) {
		this.reportColumn = reportColumn;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(final String columnName) {
		this.columnName = columnName;
	}

	public boolean isUseDefaultColumnName() {
		return useDefaultColumnName;
	}

	public void setUseDefaultColumnName(final boolean useDefaultColumnName) {
		this.useDefaultColumnName = useDefaultColumnName;
	}

	public boolean isReverseSeriesSign() {
		return reverseSeriesSign;
	}

	public void setReverseSeriesSign(final boolean reverseSeriesSign) {
		this.reverseSeriesSign = reverseSeriesSign;
	}

	public Color getSeriesColor() {
		return seriesColor;
	}

	public void setSeriesColor(final Color seriesColor) {
		this.seriesColor = seriesColor;
	}

	public boolean isColumnSelected() {
		return columnSelected;
	}

	public void setColumnSelected(final boolean columnSelected) {
		this.columnSelected = columnSelected;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(final int seqNo) {
		this.seqNo = seqNo;
	}

}
