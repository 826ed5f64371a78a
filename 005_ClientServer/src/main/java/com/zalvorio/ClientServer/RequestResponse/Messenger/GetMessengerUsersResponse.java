/*
 * Wraps the Vector of MessengerUser objects returned for a users request. The constructor keeps
 * the given reference, so getUsers returns that same Vector, along with any later changes made to
 * it. isError is fixed at false, and getIdentifier returns the class name as a literal.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.Data.Messenger.MessengerUser;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

/** Messenger response containing the users */
public class GetMessengerUsersResponse implements Response,Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	private Vector<MessengerUser> users;
	
	public GetMessengerUsersResponse(Vector<MessengerUser> theUsers){
		
		users = theUsers;
	}

	
	
	public Vector<MessengerUser> getUsers() {
		return users;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean isError() {
		return false;
	}

	/**
	 * This literal must be edited by hand if the class is renamed.
	 */
	@Override
	public String getIdentifier() {
		return "GetMessengerUsersResponse";
	}

}
