/*
 * Serializable reply that holds a raw Vector of users; the Vector starts empty and is replaced
 * through setUsers.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetEMailListResponse implements Response, Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	private Vector users = new Vector();

	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public String getIdentifier() {
		// Differs from the class name, which has a Get prefix; code that matches on the identifier
		// must use EMailListResponse.
		return "EMailListResponse";
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xmlString) {
		return false;
	}

	public Vector getUsers() {
		return users;
	}

	public void setUsers(Vector users) {
		this.users = users;
	}

}
