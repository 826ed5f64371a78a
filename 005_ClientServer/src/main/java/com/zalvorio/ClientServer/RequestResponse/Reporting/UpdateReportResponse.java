package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Reply to UpdateReportRequest. It carries no data beyond its type.
 */
public class UpdateReportResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000L;

	/**
	 * Retrieves a String containing a message regarding success or
	 * 		failure of execution of the Response.
	 * 
	 * @return
	 * 		an empty String
	 */
	public String toString() {
		
		return "";
	}

	/**
	 * Determines whether the Response represents an error.
	 * 
	 * @return
	 * 		true if the Response is an error
	 * 		false otherwise
	 */
	public boolean isError() {
		// Always false; an update failure cannot be seen through this Response.
		return false;
	}

	/**
	 * Provides a String representing the Response.
	 * 
	 * @return
	 * 		String representing the Response.
	 */
	public String getIdentifier() {
		// Differs from the class name, which is singular. Code that matches on this String must
		// use it exactly as written.
		return "UpdateReportsResponse";
	}

	/**
	 * Retrieves a String which represents the XML version of this Response.
	 * 		XML conversion is not supported.
	 * 
	 * @return
	 * 		an empty String
	 */
	public String toXML() {
		return "";
	}

	/**
	 * Builds the Response from a String which contains the XML version of the
	 * 		Response.  XML conversion is not supported.
	 * 
	 * @return
	 * 		always false, as nothing is converted
	 */
	public boolean fromXML(String xml) {
		return false;
	}

}
