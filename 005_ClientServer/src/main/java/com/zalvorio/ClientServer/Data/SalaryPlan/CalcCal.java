package com.zalvorio.ClientServer.Data.SalaryPlan;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One month of a budget year: the month's name (the budget period), its zero-based calendar
 * month number, the calendar year it falls in and a calendar set inside it.
 */
public class CalcCal implements Serializable {

	private static final long serialVersionUID = 50000L;

	private String period;
	private int periodNo;
	private String year;
	private Calendar calendar;

	public CalcCal(String period, int periodNo, String year, Calendar calendar) {
		this.period = period;
		this.periodNo = periodNo;
		this.year = year;
		this.calendar = calendar;
	}

	public String getPeriod() {
		return period;
	}

	public int getPeriodNo() {
		return periodNo;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}
}
