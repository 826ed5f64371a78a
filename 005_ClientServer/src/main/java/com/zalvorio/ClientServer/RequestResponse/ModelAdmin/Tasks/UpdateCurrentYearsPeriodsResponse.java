/*
 * Empty reply to an update of current years and periods: it has no fields, isError is always
 * false, and its identifier string is fixed.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateCurrentYearsPeriodsResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;
	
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
		// This is a literal, not derived from the class name, so it must be edited by hand if the
		// class is renamed.
		return "UpdateCurrentYearsPeriodsResponse";
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}

}
