/*
 * Returns the session list as a raw Vector, stored as passed and handed back as the same reference
 * by getSessions. Its element type is not fixed by this class, so callers must cast what they take
 * out.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetSessionsResponse implements Response,Serializable {

    private static final long serialVersionUID=50000l;

	private Vector sessions;

	public GetSessionsResponse(Vector sessions) {
		this.sessions=sessions;
	}

	public Vector getSessions() {
		return sessions;
	}

	public String toString() {
		return "";
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "GetSessionsResponse";
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String str) {
		return false;
	}

}
