/*
 * Ties a salary plan year to the user access entries for it, as held in SalaryPlanVersion's
 * versionYears. Equality compares only the years through SalaryPlanYear equality. The user access
 * Vector starts empty and is handed out directly for callers to fill.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class VersionYear implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000;
	
	private SalaryPlanYear year;
	private Vector<UserAccess> userAccesses;
	private boolean isDirty = false;
	
	public VersionYear( SalaryPlanYear year ){
		this.userAccesses = new Vector<UserAccess>();
		setYear( year );
	}

	public SalaryPlanYear getYear() {
		return year;
	}

	public void setYear(SalaryPlanYear year) {
		this.year = year;
	}
	
	public boolean equals( Object o ){
		if ( !( o instanceof VersionYear ) ) {
			return false;
		}
		
		VersionYear in = (VersionYear) o;
		
		return in.getYear().equals( this.getYear() );
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

	public Vector<UserAccess> getUserAccesses() {
		return userAccesses;
	}

	public boolean isDirty() {
		return isDirty;
	}
	
}
