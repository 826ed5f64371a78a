/*
 * Returns the Vector of Year objects passed in at construction, read back through getAllYears;
 * isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetSystemAllYearsResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private Vector<Year> allYears;
	
	//construction
	public GetSystemAllYearsResponse(Vector<Year> allYears) {
		// The Vector reference is kept as passed, so a null argument makes getAllYears return
		// null, and later edits to the Vector stay visible.
		this.allYears = allYears;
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
		return "GetAllYearsResponse";
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}
	
	//accessors and mutators
	public Vector<Year> getAllYears() {
		return this.allYears;
	}

}
