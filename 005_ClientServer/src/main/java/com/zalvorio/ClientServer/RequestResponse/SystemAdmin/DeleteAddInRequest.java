/*
 * Packages one AddIn as a serializable request to delete it and declares the checks it asks for: a
 * valid session and user, major role requirement 0 and application area 1. The owning RequestBatch
 * is not set by the constructor, so it stays null until setRequestBatch is called or the public
 * batch field is assigned.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DeleteAddInRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	public RequestBatch batch;
	private AddIn addIn;
	
	public DeleteAddInRequest(AddIn addIn) {
		this.addIn = addIn;
	}
	
	
	public AddIn getAddIn() {
		return addIn;
	}




	@Override
	public boolean requireValidSession() {
		return true;
	}

	

	@Override
	public String getResponderClass() {
		// Plain string joined from a package prefix and a class name; nothing at compile time ties
		// it to an existing class, so it must be kept in step with any rename.
		return "com.zalvorio.Server.Responders." + "SystemAdmin.DeleteAddInResponder";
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
