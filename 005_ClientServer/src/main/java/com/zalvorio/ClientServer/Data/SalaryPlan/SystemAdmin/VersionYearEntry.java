/*
 * Serializable holder that pairs one salary plan year with one salary plan version through plain
 * getters and setters. Its XML conversion yields an empty string and its parse always reports
 * failure.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class VersionYearEntry implements Serializable, XMLConvert {

	private static final long serialVersionUID = 50000L;
	
	private SalaryPlanYear year;
	private SalaryPlanVersion version;
	
	public SalaryPlanYear getYear() {
		return year;
	}
	public void setYear(SalaryPlanYear year) {
		this.year = year;
	}
	public SalaryPlanVersion getVersion() {
		return version;
	}
	public void setVersion(SalaryPlanVersion version) {
		this.version = version;
	}
	/**
	 * Both XML methods are inert, so an XML round trip keeps neither the year nor the version.
	 */
	@Override
	public String toXML() {
		return "";
	}
	@Override
	public boolean fromXML(String xml) {
		return false;
	}
}
