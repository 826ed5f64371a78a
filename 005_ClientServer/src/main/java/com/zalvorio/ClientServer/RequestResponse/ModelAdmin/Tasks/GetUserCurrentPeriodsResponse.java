/*
 * Carries a Vector of UserPeriod objects back for a current-periods request. It is set once at
 * construction and read through getUserCurrentPeriods; isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetUserCurrentPeriodsResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private Vector<UserPeriod> userCurrentPeriods;
	
	//construction
	public GetUserCurrentPeriodsResponse(Vector<UserPeriod> userCurrentPeriods) {
		// Keeps the caller's Vector rather than a copy, so additions or removals made to it
		// afterwards also show in getUserCurrentPeriods.
		this.userCurrentPeriods = userCurrentPeriods;
	}

	//methods
	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "GetUserCurrentPeriodsResponse";
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}
	
	//accessors and mutators
	public Vector<UserPeriod> getUserCurrentPeriods() {
		return this.userCurrentPeriods;
	}

}
