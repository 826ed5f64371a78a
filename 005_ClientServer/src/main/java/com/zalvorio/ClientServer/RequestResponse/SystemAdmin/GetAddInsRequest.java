/*
 * Serializable request for the list of add-ins that carries no data apart from its batch. It
 * requires a valid session and user, declares major role requirement 0 and uses application area 1
 * as its only area.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetAddInsRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	public RequestBatch batch;
	

	@Override
	public boolean requireValidSession() {
		return true;
	}

	

	@Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "SystemAdmin.GetAddInsResponder";
	}


	@Override
	public int getMajorRoleRequirement() {
		return 0;
	}




	public int getApplicationArea() {
		return 1;
	}

	@Override
	public int[] getApplicationAreas() {
		// Single-entry array taken from getApplicationArea; a new array is made on each call.
		int[] areas = new int[1];
		areas[0] = getApplicationArea();
		return areas;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xmlString) {
		return false;
	}
	
	@Override
	public boolean requireValidUser() {
		return true;
	}


	@Override
	public RequestBatch getRequestBatch() {
		return this.batch;
	}


	@Override
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;
		
	}

}
