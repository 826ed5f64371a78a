/*
 * Returns the ReforecastSet built for a get-reforecasts request. The set is fixed at construction
 * and read back through getReforecastSet, while isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.ReforecastSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetReforecastsResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private ReforecastSet reforecastSet;
	
	//construction
	public GetReforecastsResponse(ReforecastSet reforecastSet) {
		// Stores the given reference as is, with no copy or null check, so later changes to that
		// set show through getReforecastSet.
		this.reforecastSet = reforecastSet;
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
		return "GetReforecastsResponse";
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}
	
	//accessors and mutators
	public ReforecastSet getReforecastSet() {
		return this.reforecastSet;
	}

}
