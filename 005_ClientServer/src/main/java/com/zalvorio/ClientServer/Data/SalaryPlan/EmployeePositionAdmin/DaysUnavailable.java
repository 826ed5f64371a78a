package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * A benefit which is caused by an absence during the year. e.g. entitlements
 * which accrue are dependent on the amount of days worked during the year.
 */
public class DaysUnavailable implements Serializable, XMLConvert, Comparable {
	
	private static final long serialVersionUID = 50000L;

	// these values have no corresponding model party - they represent a type of
	// absence which detracts from an employee's service
	private String type;
	private double days;
	
	
	/**
	 * Days can be changed later through setDays, but the type is fixed once it is constructed.
	 */
	public DaysUnavailable(String type, double days) {
		this.type = type;
		this.days = days;
	}
	
	/**
	 * Checks on the type
	 */
	@Override
	public boolean equals(Object o) {
		// Equality looks only at the type, so two entries with the same type but different day
		// counts count as equal.
		if(!(o instanceof DaysUnavailable))
			return false;
		DaysUnavailable in = (DaysUnavailable)o;
		return in.getType().equals(type);
	}
	
	/**
	 * Every instance compares equal, so sorting a list of these leaves its order unchanged.
	 */
	public int compareTo(Object o) {
		return 0;
	}

	public String getType() {
		return type;
	}

	public double getDays() {
		return this.days;
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String xml) {
		return false;
	}

	public void setDays(double days) {
		this.days = days;
	}

}
