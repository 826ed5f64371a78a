/*
 * Asks the server, in a serializable request, to duplicate a user: it holds the existing source
 * User and the new User side by side, both fixed at construction and readable through getters. It
 * requires a valid session and user, a major role requirement of 1 and application areas 1 and 2;
 * the batch is private and is set only through setRequestBatch.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DuplicateUserRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	private RequestBatch batch;
	private User sourceUser;
	private User newUser;
	
	/**
	 * Argument order matters: the first is the user copied from, the second the user to create.
	 */
	public DuplicateUserRequest(User sourceUser, User newUser) {
		this.sourceUser = sourceUser;
		this.newUser = newUser;
	}
	
	
	@Override
	public boolean requireValidSession() {
		return true;
	}

	
	@Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "SystemAdmin.DuplicateUserResponder";
	}


	@Override
	public int getMajorRoleRequirement() {
		return 1;
	}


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
	

	public User getSourceUser() {
		return sourceUser;
	}

	public User getNewUser() {
		return newUser;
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
