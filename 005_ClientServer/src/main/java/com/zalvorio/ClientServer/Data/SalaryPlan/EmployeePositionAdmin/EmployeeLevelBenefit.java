/*
 * Links one Benefit to an employee, with an optional fixed amount that stands in for the benefit's
 * own fixed amount when overrideFixedAmt is set. Ordering and equality depend only on the wrapped
 * Benefit. The report clones rebuild the Benefit through Benefit.cloneStrippedForReport and copy
 * the override flag and amount. Employee.cloneStrippedForReport relies on the year and version
 * variant for each of its level benefits.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * Encapsulates a benefit and linked together a benefit and an employee
 */
public class EmployeeLevelBenefit implements Serializable, XMLConvert,
		Comparable, Cloneable {

	private static final long serialVersionUID = 50000L;

	// which benefit is it
	private Benefit benefit;
	// should the fixedBenefit be overriden
	private boolean overrideFixedAmt;
	// if true then use this value
	private double fixedAmtOverride;


	/**
	 * Constructor
	 */
	public EmployeeLevelBenefit(Benefit benefit) {
		// Without an override, the amount is kept at 0.0 and is ignored while the flag is false.
		this(benefit, false, 0.0);
	}

	/**
	 * Constructor
	 */
	public EmployeeLevelBenefit(Benefit benefit, boolean overrideFixedAmt,
			double fixedAmtOverride) {
		// Assignment goes through the setters, so any logic later added to them also runs on
		// construction.
		setBenefit(benefit);
		setOverrideFixedAmt(overrideFixedAmt);
		setFixedAmtOverride(fixedAmtOverride);
	}

	/**
	 * Only the Benefit is re-created for the given year and version; the override flag and amount
	 * are copied unchanged.
	 */
	public EmployeeLevelBenefit cloneStrippedForReport(SalaryPlanYear xyear,
			SalaryPlanVersion xversion) {
		return new EmployeeLevelBenefit(
				benefit.cloneStrippedForReport(xyear, xversion),
				overrideFixedAmt, fixedAmtOverride);
	}

	/**
	 * This basically ignores changing year details on the Benefit.
	 */
	public EmployeeLevelBenefit cloneStrippedForReport() {
		return new EmployeeLevelBenefit(
				benefit.cloneStrippedForReport(), overrideFixedAmt,
				fixedAmtOverride);
	}

	/**
	 * Compares based on the benefit objects
	 */
	public int compareTo(Object o) {
		// A bare Benefit or another EmployeeLevelBenefit can be the argument; any other type, or
		// null, returns -1.
		Benefit in = null;
		if (o instanceof Benefit)
			in = (Benefit) o;
		if (o instanceof EmployeeLevelBenefit)
			in = ((EmployeeLevelBenefit) o).getBenefit();
		if (in == null)
			return -1;
		return getBenefit().compareTo(in);
	}

	/**
	 * Compares based on the benefit objects
	 */
	public boolean equals(Object o) {
		// Unlike compareTo, a bare Benefit is never equal here; only another EmployeeLevelBenefit
		// with an equal Benefit matches, whatever its override values.
		Benefit in = null;
		if (o instanceof EmployeeLevelBenefit)
			in = ((EmployeeLevelBenefit) o).getBenefit();
		if (in == null)
			return false;
		return getBenefit().equals(in);
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

	public Benefit getBenefit() {
		return benefit;
	}

	public void setBenefit(Benefit benefit) {
		this.benefit = benefit;
	}

	public boolean isOverrideFixedAmt() {
		return overrideFixedAmt;
	}

	public void setOverrideFixedAmt(boolean overrideFixedAmt) {
		this.overrideFixedAmt = overrideFixedAmt;
	}

	public double getFixedAmtOverride() {
		return fixedAmtOverride;
	}

	public void setFixedAmtOverride(double fixedAmtOverride) {
		this.fixedAmtOverride = fixedAmtOverride;
	}

}
