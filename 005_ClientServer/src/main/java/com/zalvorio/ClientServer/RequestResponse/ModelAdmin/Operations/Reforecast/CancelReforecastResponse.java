/*
 * Answers a cancel-reforecast request without carrying any data; isError is always false and
 * getIdentifier returns a fixed name.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class CancelReforecastResponse implements Response, Serializable {
	/**
	 * Shared by every class here; changing it makes instances serialized under the old value fail
	 * to deserialize.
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
		return "CancelReforecastResponse";
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}

}
