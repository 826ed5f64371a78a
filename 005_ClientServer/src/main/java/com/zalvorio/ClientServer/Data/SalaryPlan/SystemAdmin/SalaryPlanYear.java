/*
 * Wraps a model Year with salary plan settings: whether it is the current year, lock flags for
 * planners, HR administrators and model administrators, and a changed flag. Equality and ordering
 * defer to the wrapped Year, so the flags never affect them, and VersionYear equality relies on
 * this. The one-argument constructor leaves every flag false, while the five-argument one sets
 * each through its setter.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class SalaryPlanYear implements Serializable, XMLConvert, Comparable{
	private static final long serialVersionUID = 50000;
	
	private Year year;
	private boolean isCurrent = false;
	private boolean lockPlanners = false;
	private boolean lockHRAdministrators = false;
	private boolean lockModelAdministrators = false;
	private boolean changed = false;
	
	
	public SalaryPlanYear( Year year ){
		this.year = year;
	}
	
	public SalaryPlanYear( Year year, boolean isCurrent, 
			                   boolean lockPlanners, boolean lockHRAdministrators, 
			                   boolean lockModelAdministrators ){
		this.year = year;
		this.setCurrent( isCurrent );
		this.setLockPlanners( lockPlanners );
		this.setLockHRAdministrators( lockHRAdministrators );
		this.setLockModelAdministrators( lockModelAdministrators );
	}
	
	public Year getYear(){
		return year;
	}
	
	public boolean equals( Object o ){
		if ( !( o instanceof SalaryPlanYear ) ){
			return false;
		}
		
		SalaryPlanYear in = (SalaryPlanYear) o;
		
		// Throws NullPointerException if this wrapper's year is null.
		return getYear().equals( in.getYear() );
	}
	
	public int compareTo( Object o ){
		if ( !( o instanceof SalaryPlanYear ) ){
			// A non-year argument gives -1.
			return -1;
		}
		
		SalaryPlanYear in = (SalaryPlanYear) o;
		
		return getYear().compareTo( in.getYear() );
	}


	public boolean isLockPlanners() {
		return lockPlanners;
	}


	public void setLockPlanners(boolean lockPlanners) {
		this.lockPlanners = lockPlanners;
	}


	public boolean isLockHRAdministrators() {
		return lockHRAdministrators;
	}


	public void setLockHRAdministrators(boolean lockHRAdministrators) {
		this.lockHRAdministrators = lockHRAdministrators;
	}


	public boolean isLockModelAdministrators() {
		return lockModelAdministrators;
	}


	public void setLockModelAdministrators(boolean lockModelAdministrators) {
		this.lockModelAdministrators = lockModelAdministrators;
	}
	
	public String toString(){
		// Reads the field directly, so a null year throws NullPointerException here.
		return year.toString();
	}


	public String toXML() {
		return "";
	}


	public boolean fromXML(String xml) {
		return false;
	}


	public boolean isChanged() {
		return changed;
	}


	public void setChanged(boolean changed) {
		this.changed = changed;
	}


  public boolean isCurrent() {
    return isCurrent;
  }


  public void setCurrent( boolean isCurrent ) {
    this.isCurrent = isCurrent;
  }
	
	
}
