/*
 * Asks a server-side responder, named by a string, for reforecasts. It holds nothing beyond its
 * batch and a requestLocks flag. It requires a valid session and user, major role value 3, and
 * application areas 3, 4, 7 and 10.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetReforecastsRequest implements Request, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private RequestBatch batch;
	
	/**
	 * Defaults to true, so a request that never calls setRequestLocks still reports true from
	 * isRequestLocks.
	 */
	private boolean requestLocks = true;
	
	//methods
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
			"ModelAdmin.Operations.Reforecast.GetReforecastsResponder";
	}

	/**
	 * Returns null until setRequestBatch has been called.
	 */
	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;		
	}

	@Override
	public int[] getApplicationAreas() {
		return new int[]{
				3,
				4,
				7,
				10};
	}

	@Override
	public int getMajorRoleRequirement() {
		return 3;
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
	
	public boolean isRequestLocks() {
		return requestLocks;
	}

	public void setRequestLocks(boolean requestLocks) {
		this.requestLocks = requestLocks;
	}

}
