/*
 * Carries a single Year back for a current-year request. It is fixed at construction and read
 * through getUserCurrentYear, and isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetUserCurrentYearResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private Year userCurrentYear;
	
	//construction
	public GetUserCurrentYearResponse(Year userCurrentYear) {
		// A null Year is accepted and returned as is, since nothing here checks the argument.
		this.userCurrentYear = userCurrentYear;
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
		return "GetUserCurrentYearResponse";
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}
	
	//accessors and mutators
	public Year getUserCurrentYear() {
		return this.userCurrentYear;
	}

}
