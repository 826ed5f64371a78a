/*
 * Holds the balance of one benefit that an employee carries into this year, and whether that
 * balance follows a calendar year. Ordering and equality look only at the wrapped Benefit, so a
 * list of these can be searched or sorted with either a Benefit or another opening balance. The
 * report clones rebuild the Benefit through its own cloneStrippedForReport and copy the two plain
 * values.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * Is for carrying over a benefit from last year which is used up this year. This
 * last year can be the calendar1, calendar2 or financial year
 */
public class EmployeeBenefitOpeningBalance implements Serializable,
		XMLConvert, Comparable {

	private static final long serialVersionUID = 50000L;

	private Benefit benefit;
	private boolean calendarBased;
	// the opening balance in days
	private double openingBal;

	/**
	 * Constructor
	 */
	public EmployeeBenefitOpeningBalance(Benefit benefit) {
		// Defaults to a balance that is not calendar based and is 0.0 days.
		this(benefit, false, 0.0);
	}

	/**
	 * Constructor
	 */
	public EmployeeBenefitOpeningBalance(Benefit benefit,
			boolean calendarBased, double openingBal) {
		this.benefit = benefit;
		this.calendarBased = calendarBased;
		this.openingBal = openingBal;
	}

	/**
	 * The Benefit is re-cloned against the given year and version; calendarBased and openingBal
	 * are copied as they are.
	 */
	public EmployeeBenefitOpeningBalance cloneStrippedForReport(
			SalaryPlanYear xyear, SalaryPlanVersion xversion) {
		return new EmployeeBenefitOpeningBalance(
				benefit.cloneStrippedForReport(xyear, xversion), calendarBased,
				openingBal);
	}

	/**
	 * This basically ignores changing year details on the Benefit.
	 */
	public EmployeeBenefitOpeningBalance cloneStrippedForReport() {
		return new EmployeeBenefitOpeningBalance(
				benefit.cloneStrippedForReport(), calendarBased,
				openingBal);
	}

	/**
	 * Accepts either a bare Benefit or another opening balance and compares only the benefits; any
	 * other argument, null included, gives -1.
	 */
	public int compareTo(Object o) {
		Benefit in = null;
		if (o instanceof Benefit)
			in = (Benefit) o;
		if (o instanceof EmployeeBenefitOpeningBalance)
			in = ((EmployeeBenefitOpeningBalance) o).benefit;
		if (in == null)
			return -1;
		return this.benefit.compareTo(in);
	}

	/**
	 * Like compareTo, this matches a bare Benefit as well as another opening balance. The amount
	 * and the calendar flag are ignored, so balances of 5 and 10 days for the same benefit are
	 * equal.
	 */
	public boolean equals(Object o) {
		Benefit in = null;
		if (o instanceof Benefit)
			in = (Benefit) o;
		if (o instanceof EmployeeBenefitOpeningBalance)
			in = ((EmployeeBenefitOpeningBalance) o).benefit;
		if (in == null)
			return false;
		return this.benefit.equals(in);
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	public Benefit getBenefit() {
		return benefit;
	}

	public void setBenefit(Benefit benefit) {
		this.benefit = benefit;
	}

	public boolean isCalendarBased() {
		return calendarBased;
	}

	public void setCalendarBased(boolean calendarBased) {
		this.calendarBased = calendarBased;
	}

	public double getOpeningBal() {
		return openingBal;
	}

	public void setOpeningBal(double openingBal) {
		this.openingBal = openingBal;
	}

}
