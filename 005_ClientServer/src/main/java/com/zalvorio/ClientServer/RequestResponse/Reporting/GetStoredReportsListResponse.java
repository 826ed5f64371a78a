package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to GetStoredReportsListRequest. It carries the report list as handed to the constructor.
 */
public class GetStoredReportsListResponse
					implements Response, Serializable {

	private static final long serialVersionUID = 50000L;

	/**
	 * Holds the list passed in, not a copy. It may be null or empty if the Responder passes that.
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
		// Always false. Failures cannot be signalled through this Response.
		return false;
	}

	/**
	 * Provides a String representing the Response.
	 * 
	 * @return
	 * 		String representing the Response.
	 */
	public String getIdentifier() {
		// Must stay unique among Response classes, since it names this Response type.
		return "GetStoredReportsListResponse";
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

	/**
	 * Creates a Response holding the list of stored reports.
	 * 
	 */
	public GetStoredReportsListResponse(List<Report> reports) {
		this.reports = reports;
	}

	public List<Report> getReports() {
		return reports;
	}

}
