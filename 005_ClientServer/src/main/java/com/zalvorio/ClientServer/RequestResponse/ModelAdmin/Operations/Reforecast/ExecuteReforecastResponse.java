/*
 * Empty reply to an execute-reforecast request: it has no fields, isError is always false, and
 * getIdentifier returns a fixed name.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class ExecuteReforecastResponse implements Response, Serializable {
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
		// This is a plain literal, so renaming the class leaves this value unchanged.
		return "ExecuteReforecastResponse";
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}

}
