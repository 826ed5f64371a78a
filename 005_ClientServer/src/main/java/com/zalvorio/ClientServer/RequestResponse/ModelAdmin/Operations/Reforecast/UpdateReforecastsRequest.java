/*
 * Bundles two lists of Reforecast objects, one of deletes and one of updates, for a server-side
 * responder named by a string. It requires a valid session and user and lists only application
 * area 3. Both lists are fixed at construction and read back through their getters.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

public class UpdateReforecastsRequest implements Request, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private RequestBatch batch;
	
	/**
	 * Holds the caller's list itself, not a copy; nothing here checks for null or empty lists, or
	 * for a Reforecast that appears in both lists.
	 */
	private List<Reforecast> reforecastDeletes;
	
	private List<Reforecast> reforecastUpdates;
	
	//construction
	public UpdateReforecastsRequest(List<Reforecast> reforecastDeletes,
			List<Reforecast> reforecastUpdates) {
		
		this.reforecastDeletes = reforecastDeletes;
		this.reforecastUpdates = reforecastUpdates;
		
	}

	//methods
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
		"ModelAdmin.Operations.Reforecast.UpdateReforecastsResponder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;		
	}

	@Override
	public int[] getApplicationAreas() {
		return new int[]{
				3};
	}

	@Override
	public int getMajorRoleRequirement() {
		// Returns 2, unlike the 3 returned by the other reforecast requests in this package.
		return 2;
	}
	
	@Override
	public boolean requireValidSession() {
		return true;
	}
	
	public boolean requireValidUser() {
		return true;
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}
	
	//accessors and mutators
	public List<Reforecast> getReforecastDeletes() {
		return this.reforecastDeletes;
	}

	public List<Reforecast> getReforecastUpdates() {
		return this.reforecastUpdates;
	}

}
