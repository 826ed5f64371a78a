/*
 * Holds one conditional formatting rule for a report cell, identified by its row, its column and a
 * sequence number, so several rules can share one cell position. Each rule pairs a condition code
 * and a comparison value with an action code and a font and colour setting. Sorting and equality
 * use the same three keys: row, then column, then sequence number.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class ReportCell implements Serializable, XMLConvert, Comparable {

	/**
	 * The serial version is fixed, so serialized cells stay readable only while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = 50000;

	private ReportRow reportRow;
	private ReportColumn reportColumn;
	private int seqNo = 0;

	/**
	 * These are the codes for the condition field, and ANY_CONDITION (0) is the default. The two
	 * "or equal" comparisons come last, as 7 and 8, not next to their strict forms.
	 */
	public static final int REPORT_CELL_CONDITION_ANY_CONDITION = 0;
	public static final int REPORT_CELL_CONDITION_EQUALS = 1;
	public static final int REPORT_CELL_CONDITION_NOT_EQUALS = 2;
	public static final int REPORT_CELL_CONDITION_GREATER_THAN = 3;
	public static final int REPORT_CELL_CONDITION_LESS_THAN = 4;
	public static final int REPORT_CELL_CONDITION_VALUE_EXISTS = 5;
	public static final int REPORT_CELL_CONDITION_VALUE_NOT_EXISTS = 6;
	public static final int REPORT_CELL_CONDITION_GREATER_THAN_EQUALS = 7;
	public static final int REPORT_CELL_CONDITION_LESS_THAN_EQUALS = 8;

	private int condition = REPORT_CELL_CONDITION_ANY_CONDITION;
	/**
	 * This is the number the condition is tested against. It is kept as a double whatever kind of
	 * column the cell belongs to.
	 */
	private double value = 0.0;

	/**
	 * These are the codes for the action field. HIDE_ROW is 0, but a new cell starts with FORMAT
	 * (4), not with the zero code.
	 */
	public static final int REPORT_CELL_ACTION_HIDE_ROW = 0;
	public static final int REPORT_CELL_ACTION_BLANK_CELL = 1;
	public static final int REPORT_CELL_ACTION_REVERSE_SIGN = 2;
	public static final int REPORT_CELL_ACTION_REVERSE_SIGN_CR = 3;
	public static final int REPORT_CELL_ACTION_FORMAT = 4;
	public static final int REPORT_CELL_ACTION_GREEN_IND = 5;
	public static final int REPORT_CELL_ACTION_RED_IND = 6;
	public static final int REPORT_CELL_ACTION_ORANGE_IND = 7;
	public static final int REPORT_CELL_ACTION_IGNORE_CALS = 8;
	public static final int REPORT_CELL_ACTION_ROW_CALC_PRECEDENCE = 9;
	public static final int REPORT_CELL_ACTION_ABSOLUTUE_VALUE = 10;
	public static final int REPORT_CELL_ACTION_SHOW_ZEROS = 11;
	public static final int REPORT_CELL_ACTION_SHOW_ZEROS_AS_DASH = 12;
	public static final int REPORT_CELL_ACTION_HIDE_OVERSCORE = 13;
	public static final int REPORT_CELL_ACTION_HIDE_UNDERSCORE = 14;
	public static final int REPORT_CELL_ACTION_DROP_ROW = 15;

	private int action = REPORT_CELL_ACTION_FORMAT;

	/**
	 * Each new cell gets its own FontAndColor, built from the ReportControl defaults for font,
	 * background and text colour.
	 */
	private FontAndColor fontAndColor = new FontAndColor(ReportControl.DEFAULT_FONT, ReportControl.DEFAULT_BG_COLOR, ReportControl.DEFAULT_TEXT_COLOR);

	/**
	 * The constructor assigns through the setters, so any logic added to them later also runs at
	 * construction.
	 */
	public ReportCell(ReportRow reportRow, ReportColumn reportColumn, int seqNo) {
		setReportRow(reportRow);
		setReportColumn(reportColumn);
		setSeqNo(seqNo);
	}

	/**
	 * The copy is built through the constructor rather than super.clone, so this method never
	 * actually throws the declared exception. Row and column are the same references as in the
	 * original. The styling comes from cloneFontAndColor instead of sharing this cell's
	 * FontAndColor reference.
	 */
	public ReportCell clone() throws CloneNotSupportedException {
		ReportCell cell = new ReportCell(getReportRow(), getReportColumn(), getSeqNo());
		cell.setCondition(getCondition());
		cell.setValue(getValue());
		cell.setAction(getAction());
		cell.setFontAndColor(getFontAndColor().cloneFontAndColor());
		return cell;
	}

	/**
	 * Cells order by row, then column, then sequence number. For example, two rules on the same
	 * row and column with seqNo 3 and 1 give 3 - 1 = 2, so seqNo 3 sorts after. Any object that is
	 * not a ReportCell gives -1.
	 */
	public int compareTo(final Object o) {
		if (!(o instanceof ReportCell)) {
			return -1;
		}
		ReportCell in = (ReportCell) o;
		int i = getReportRow().compareTo(in.getReportRow());
		if (i != 0) {
			return i;
		}
		i = getReportColumn().compareTo(in.getReportColumn());
		if (i != 0) {
			return i;
		}
		return getSeqNo() - in.getSeqNo();
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof ReportCell)) {
			return false;
		}
		ReportCell in = (ReportCell) o;
		// Column is checked before row here. A cell whose row or column is null throws
		// NullPointerException when it is the receiver.
		return getReportColumn().equals(in.getReportColumn()) && getReportRow().equals(in.getReportRow()) && getSeqNo() == in.getSeqNo();
	}

	public boolean fromXML(final String xml) {
		return false;
	}

	public String toXML() {
		return "";
	}

	public ReportRow getReportRow() {
		return reportRow;
	}

	public void setReportRow(final ReportRow reportRow) {
		this.reportRow = reportRow;
	}

	public ReportColumn getReportColumn() {
		return reportColumn;
	}

	public void setReportColumn(final ReportColumn reportColumn) {
		this.reportColumn = reportColumn;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(final int seqNo) {
		this.seqNo = seqNo;
	}

	public int getCondition() {
		return condition;
	}

	public void setCondition(final int condition) {
		this.condition = condition;
	}

	public double getValue() {
		return value;
	}

	public void setValue(final double value) {
		this.value = value;
	}

	public int getAction() {
		return action;
	}

	public void setAction(final int action) {
		this.action = action;
	}

	public FontAndColor getFontAndColor() {
		return fontAndColor;
	}

	public void setFontAndColor(final FontAndColor fontAndColor) {
		this.fontAndColor = fontAndColor;
	}

}
