/*
 * Serializable request with no payload that asks for the e-mail list, requiring a valid session
 * and user. It declares major role requirement 3 and application area 0, values that differ from
 * the other SystemAdmin requests here.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetEMailListRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	public RequestBatch batch;
	

	@Override
	public boolean requireValidSession() {
		return true;
	}

	

	@Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "SystemAdmin.GetEMailListResponder";
	}


	@Override
	public int getMajorRoleRequirement() {
		return 3;
	}




	public int getApplicationArea() {
		return 0;
	}

	@Override
	public int[] getApplicationAreas() {
		// Built from getApplicationArea, so the single area is 0 as well.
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
