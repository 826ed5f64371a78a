/*
 * Empty reply to an update-reforecasts request: it has no fields, isError is always false, and its
 * identifier string is fixed.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateReforecastsResponse implements Response, Serializable {
	/**
	 * Same value as the other request and response classes; altering it breaks deserialization of
	 * instances written before the change.
	 */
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
		return "UpdateReforecastsResponse";
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}

}
