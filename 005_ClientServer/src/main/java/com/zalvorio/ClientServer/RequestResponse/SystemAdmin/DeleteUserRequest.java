/*
 * Carries one User in a serializable request to delete that user, requiring a valid session and
 * user and a major role requirement of 1. It declares two application areas, 1 and 2.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DeleteUserRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	public RequestBatch batch;
	private User user;
	
	public DeleteUserRequest(User user) {
		this.user = user;
	}
	
	
	public User getUser() {
		return user;
	}


	@Override
	public boolean requireValidSession() {
		return true;
	}

	

	@Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "SystemAdmin.DeleteUserResponder";
	}


	@Override
	public int getMajorRoleRequirement() {
		return 1;
	}




	public int getApplicationArea() {
		return 1; 
	}

	/**
	 * The list is built from literals, not from getApplicationArea, so changing that method's
	 * value of 1 does not change the areas returned here.
	 */
	@Override
	public int[] getApplicationAreas() {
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
