/*
 * Sends one User to a server-side responder, named by a string, for that user's current periods.
 * It requires a valid session and user, major role value 3, and application area 0.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetUserCurrentPeriodsRequest implements Request, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private RequestBatch batch;
	
	/**
	 * Fixed by the constructor with no null check, so a null User is stored and returned unchanged
	 * by getUser.
	 */
	private User user;
	
	//construction
	public GetUserCurrentPeriodsRequest(User user) {
		this.user = user;
	}

	//methods
	public String getResponderClass() {
		// Renaming or moving the responder class requires editing this literal, because the
		// compiler does not check it.
		return "com.zalvorio.Server.Responders."+
		"ModelAdmin.Tasks.GetUserCurrentPeriodsResponder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;		
	}

	@Override
	public int[] getApplicationAreas() {
		return new int[]{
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
	
	//accessors and mutators
	public User getUser() {
		return this.user;
	}

}
