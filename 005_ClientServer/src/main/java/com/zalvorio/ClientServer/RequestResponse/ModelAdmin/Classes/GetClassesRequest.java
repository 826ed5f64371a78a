/*
 * Requests a class set and takes no constructor arguments. Its one option, requestLocks, starts
 * true and can be switched off through setRequestLocks before the request is sent. The batch
 * reference is null until setRequestBatch is called.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetClassesRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000l;
	/**
	 * Defaults to true, so a request sent without calling setRequestLocks asks for locks.
	 */
	private boolean requestLocks = true;
	private RequestBatch batch;

	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "ModelAdmin.Classes.GetClassesResponder";
	}
	
	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;
	}
	
	public boolean requireValidSession() {
		return true;
	}
	
	public int getMajorRoleRequirement() {
		return 3;
	}
	
	public int[] getApplicationAreas() {
		// Built from getApplicationArea, so it gives a one-element array holding 0.
		return new int[] { getApplicationArea() };
	}
	
	public int getApplicationArea() {
		return 0;
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String xml) {
		return false;
	}

	public boolean isRequestLocks() {
		return requestLocks;
	}

	public void setRequestLocks(boolean requestLocks) {
		this.requestLocks = requestLocks;
	}

	public boolean requireValidUser() {
		return true;
	}
}
