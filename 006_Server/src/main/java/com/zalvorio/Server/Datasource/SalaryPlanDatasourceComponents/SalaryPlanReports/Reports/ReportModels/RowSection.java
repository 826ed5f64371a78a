package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

import java.io.Serializable;

/**
 * The rows from startRow to endRow of a report sheet that one subtotal covers; the subtotal goes
 * in the row after endRow.
 */
public class RowSection implements Serializable {
	private static final long serialVersionUID = 50000L;

	private final int startRow;
	private final int endRow;

	public RowSection(int startRow, int endRow) {
		this.startRow = startRow;
		this.endRow = endRow;
	}

	public int getStartRow() {
		return startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	/** A report model puts the section in the first cell of its subtotal row, which shows no text. */
	public String toString() {
		return "";
	}
}
