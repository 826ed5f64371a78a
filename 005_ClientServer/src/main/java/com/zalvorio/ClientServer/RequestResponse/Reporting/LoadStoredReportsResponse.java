package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to LoadStoredReportsRequest. It holds the reports as passed in by the Responder.
 */
public class LoadStoredReportsResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000L;

	/**
	 * Kept by reference; null or empty as the Responder supplies it.
	 */
	private List<Report> reports;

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
		// Always false, so a caller cannot tell a failed load apart from an empty result.
		return false;
	}

	/**
	 * Provides a String representing the Response.
	 * 
	 * @return
	 * 		String representing the Response.
	 */
	public String getIdentifier() {
		return "LoadStoredReportsResponse";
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

	public LoadStoredReportsResponse(List<Report> reports) {
		this.reports = reports;
	}
	
	public List<Report> getReports() {
		return reports;
	}

}
