/*
 * Wraps one Reforecast to be executed and names its server-side responder as a string. It requires
 * a valid session and user, major role value 3, and application areas 3 and 4.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ExecuteReforecastRequest implements Request, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private RequestBatch batch;
	
	/**
	 * Set once by the constructor and never changed afterwards; there is no null check, so a null
	 * Reforecast is stored and returned as is.
	 */
	private Reforecast reforecast;
	
	//construction
	public ExecuteReforecastRequest(Reforecast reforecast) {
		this.reforecast = reforecast;
	}

	//methods
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
		"ModelAdmin.Operations.Reforecast.ExecuteReforecastResponder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;		
	}

	@Override
	public int[] getApplicationAreas() {
		// A new array is built on each call, so a caller that edits the result does not change
		// what later calls return.
		return new int[]{
				3,
				4};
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
	public Reforecast getReforecast() {
		return this.reforecast;
	}

}
