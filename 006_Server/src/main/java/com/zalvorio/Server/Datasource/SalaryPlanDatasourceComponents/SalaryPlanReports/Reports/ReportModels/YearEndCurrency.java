/*
 * Immutable holder pairing a year with its year end and currency, all strings set once in the
 * constructor and read back through getters.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels;

public class YearEndCurrency {
	private String year;
	private String yearEnd;
	private String currency;
	public YearEndCurrency(String year, String yearEnd, String currency) {
		this.year = year;
		this.yearEnd = yearEnd;
		this.currency = currency;
	}
	public String getYear() {
		return year;
	}
	public String getYearEnd() {
		return yearEnd;
	}
	public String getCurrency() {
		return currency;
	}
}
