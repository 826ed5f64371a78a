/*
 * Serializable request with no payload that asks for the available app modules; it requires a
 * valid session and user and a major role requirement of 1.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetAvailableAppModulesRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	public RequestBatch batch;
	

	@Override
	public boolean requireValidSession() {
		return true;
	}

	

	@Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "SystemAdmin.GetAvailableAppModulesResponder";
	}


	@Override
	public int getMajorRoleRequirement() {
		return 1; 
	}




	public int getApplicationArea() {
		return 1;
	}

	@Override
	public int[] getApplicationAreas() {
		// Two areas, 1 and 2, are set as literals; getApplicationArea returns only 1 and is not
		// consulted here, so the two methods can diverge.
		int[] areas = new int[2];
		areas[0] = 1;
		areas[1] = 2;
		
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
