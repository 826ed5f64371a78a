/*
 * Returns the outcome of a renumber as a single message string set in the constructor. isError is
 * always false, so this class can report a failure only through the text of that message and not
 * through the error flag.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class RenumberResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;

	private String message = null;

	public RenumberResponse(String message) {
		this.message = message;
	}
	// ------------------------------------
	// Interface methods
	// ------------------------------------
	public String toString() {
		return "";
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String sXML) {
		return false;
	}

	public String getIdentifier() {
		return "RenumberResponse";
	}

	public boolean isError() {
		return false;
	}

	public String getMessage() {
		return message;
	}
}
