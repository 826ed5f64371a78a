/*
 * Serializable request with no payload that asks for the executable objects, requiring a valid
 * session and user, major role requirement 0 and application area 1. Its batch is private, so
 * setRequestBatch is the only way to attach one, and getRequestBatch returns null until that call.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetExecutableObjectsRequest implements Request, Serializable {

	private static final long serialVersionUID = 50000L;

	private RequestBatch batch;
	
	public int getApplicationArea() {
		return 1;
	}

	@Override
	public int[] getApplicationAreas() {
		// The single area is read from getApplicationArea, so both methods report 1.
		int[] areas = new int[1];
		areas[0] = getApplicationArea();
		
		return areas;
	}

	@Override
	public int getMajorRoleRequirement() {
		return 0;
	}

	@Override
	public RequestBatch getRequestBatch() {
		return batch;
	}

	@Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "SystemAdmin.GetExecutableObjectsResponder";
	}

	@Override
	public boolean requireValidSession() {
		return true;
	}
	
	@Override
	public boolean requireValidUser() {
		return true;
	}

	@Override
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;
	}

	@Override
	public boolean fromXML(String xmlString) {
		return false;
	}

	@Override
	public String toXML() {
		return "";
	}

}
