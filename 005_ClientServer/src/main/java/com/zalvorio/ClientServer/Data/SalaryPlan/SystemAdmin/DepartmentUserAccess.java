/*
 * Holds one user's two integer access levels, one for employee positions and one for distribution,
 * tagged with the salary plan year and version they were read for, plus a changed flag the caller
 * sets. Equality looks only at the user, so Vector.indexOf in SalaryPlanElementItem finds a user's
 * entry whatever year, version or levels a probe object carries.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class DepartmentUserAccess implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000;

	private SalaryPlanYear year;
	private SalaryPlanVersion version;
	
	private SalaryPlanUser user;
	private int empPosAccess;
	private int distributionAccess;
	
	/**
	 * Starts false and changes only through setChanged; setting a level does not set it.
	 */
	private boolean changed = false;
	
	public DepartmentUserAccess( SalaryPlanYear year, SalaryPlanVersion version, SalaryPlanUser user, int empPosAccess, 
			                             int distributionAccess ){
	  this.year = year;
	  this.version = version;
		this.user = user;
		setEmpPosAccess( empPosAccess );
		setDistributionAccess( distributionAccess );
	}
	
	public boolean equals( Object o ){
		if ( !( o instanceof DepartmentUserAccess ) ){
			return false;
		}
		DepartmentUserAccess in = (DepartmentUserAccess) o;
		
		// Compares users only, so two records for one user in different years count as equal. A
		// null user on the argument side throws NullPointerException.
		if ( in.getUser().equals( getUser() ) ){
			return true;
		}
		return false;
	}

	public SalaryPlanYear getYear() {
	  return year;
	}

	public SalaryPlanVersion getVersion(){
	  return version;
	}
	
	public SalaryPlanUser getUser() {
		return user;
	}

	public int getEmpPosAccess() {
		return empPosAccess;
	}

	public void setEmpPosAccess(int empPosAccess) {
		this.empPosAccess = empPosAccess;
	}


	public int getDistributionAccess() {
		return distributionAccess;
	}

	public void setDistributionAccess(int distributionAccess) {
		this.distributionAccess = distributionAccess;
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

  public void setChanged( boolean changed ) {
    this.changed = changed;
  }

  public void setUser( SalaryPlanUser user )
  {
    this.user = user;
  }

  public void setYear( SalaryPlanYear year )
  {
    this.year = year;
  }

  public void setVersion( SalaryPlanVersion version )
  {
    this.version = version;
  }
}
