/*
 * Returns a session number from the release responder; the number is its only data, and isError is
 * always false.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class ReleaseSessionResponse implements Response,Serializable {

    private static final long serialVersionUID=50000l;

	public int sessionNo;

	public ReleaseSessionResponse(int sessionNo) {
		this.sessionNo=sessionNo;
	}

	public String toString() {
		// Gives the number in decimal form; for example, sessionNo 7 prints as "7".
		return (new Integer(this.sessionNo)).toString();
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "ReleaseSessionResponse";
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String str) {
		return false;
	}

}
