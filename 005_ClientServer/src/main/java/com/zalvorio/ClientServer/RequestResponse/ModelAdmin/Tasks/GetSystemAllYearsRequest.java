/*
 * Asks a server-side responder, named by a string, for all Year objects. It carries only its batch
 * and requires a valid session and user, major role value 3, and application area 0.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetSystemAllYearsRequest implements Request, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private RequestBatch batch;
	
	//methods
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
			"ModelAdmin.Tasks.GetSystemAllYearsResponder";
	}

	/**
	 * Null until setRequestBatch is called, since no constructor here sets it.
	 */
	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;		
	}

	@Override
	public int[] getApplicationAreas() {
		return new int[] {
				0};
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

}
