/*
 * Wraps one report row as a chart series, with selection, display name, explode, sign-reversal and
 * colour settings. Equality depends only on the wrapped ReportRow, which lets ReportChart keep a
 * row's settings across reconciliations. Ordering depends only on the sequence number that
 * ReportChart assigns.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import java.awt.Color;
import java.io.Serializable;

public class ReportChartRow implements Serializable, Comparable {

	private static final long serialVersionUID = 50000;

	private int seqNo = 0;
	private ReportRow reportRow;
	private boolean rowSelected = false;
	private String rowName = "";
	private boolean useDefaultRowName = true;
	private boolean explodeRow = false;
	private boolean reverseSeriesSign = false;
	/**
	 * New row series default to RGB (128, 0, 128).
	 */
	private Color seriesColor = new Color(128, 0, 128);

	public ReportChartRow(final ReportRow reportRow) {
		this.reportRow = reportRow;
		// The stored name is the row title at construction. Later title changes show only through
		// toString while the default flag is on.
		rowName = getDefaultRowName();
	}

	public String getDefaultRowName() {
		return reportRow.getRowTitle();
	}

	public boolean equals(final Object o) {
		if (!(o instanceof ReportChartRow)) {
			return false;
		}
		ReportChartRow in = (ReportChartRow) o;
		// A null wrapped row on the receiver throws NullPointerException here.
		return getReportRow().equals(in.getReportRow());
	}

	public int compareTo(final Object o) {
		if (!(o instanceof ReportChartRow)) {
			return -1;
		}
		ReportChartRow in = (ReportChartRow) o;
		// Rows sort by sequence number alone. For example, 2 against 5 gives -3, so the first row
		// sorts before the second.
		return getSeqNo() - in.getSeqNo();
	}

	@Override
	public String toString() {
		// While the default flag is on, this reads the row's current title rather than the stored
		// rowName.
		return useDefaultRowName ? getDefaultRowName() : getRowName();
	}

	public ReportRow getReportRow() {
		return reportRow;
	}

	public void setReportRow(final ReportRow reportRow) {
		this.reportRow = reportRow;
	}

	public String getRowName() {
		return rowName;
	}

	public void setRowName(final String rowName) {
		this.rowName = rowName;
	}

	public boolean isUseDefaultRowName() {
		return useDefaultRowName;
	}

	public void setUseDefaultRowName(final boolean useDefaultRowName) {
		this.useDefaultRowName = useDefaultRowName;
	}

	public boolean isExplodeRow() {
		return explodeRow;
	}

	public void setExplodeRow(final boolean explodeRow) {
		this.explodeRow = explodeRow;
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

	public boolean isRowSelected() {
		return rowSelected;
	}

	public void setRowSelected(final boolean rowSelected) {
		this.rowSelected = rowSelected;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(final int seqNo) {
		this.seqNo = seqNo;
	}

}
