/*
 * Pairs a salary plan user with one integer access level. Equality compares only the users, so a
 * Vector of these finds a user's entry whatever its level; the constructor sets both fields
 * through their setters.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class UserAccess implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000;
	
	private SalaryPlanUser user;
	private int accessLevel;
	
	public UserAccess( SalaryPlanUser user, int accessLevel ){
		setUser( user );
		setAccessLevel( accessLevel );
	}
	
	public boolean equals( Object o ) {
		if ( !( o instanceof UserAccess ) ){
			return false;
		}
		
		UserAccess in = (UserAccess) o;
		
		// A null user on the argument side throws NullPointerException.
		return in.getUser().equals( this.getUser() );
	}
	public SalaryPlanUser getUser() {
		return user;
	}
	public void setUser(SalaryPlanUser user) {
		this.user = user;
	}
	public int getAccessLevel() {
		return accessLevel;
	}
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

}
