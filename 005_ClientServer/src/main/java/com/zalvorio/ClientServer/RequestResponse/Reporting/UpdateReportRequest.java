package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Request to update a single Report, handled by UpdateReportResponder.
 */
public class UpdateReportRequest implements Request, Serializable {

	/**
	 * Shared serialVersionUID; it must match across client and server.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * Provides the name of the Responder class responsible for processing the
	 * 		Request.
	 * 
	 * @return
	 * 		String containing the fully-qualified path and name of the class
	 */
	public String getResponderClass() {
		
		// Resolved by name on the server; keep it in step with the Responder class.
		return "com.zalvorio.Server.Responders." +
				"Reporting.UpdateReportResponder";
	}

	/**
	 * Null until the Request is put into a batch.
	 */
	private RequestBatch batch;

	/**
	 * Provides the RequestBatch for the Request.  A Request is part of a
	 * 		{@link RequestBatch}.  May be null prior to
	 * 		{@link #setRequestBatch(RequestBatch)} being called.
	 * 
	 * @return
	 * 		One or more Requests waiting to be processed.
	 */
	public RequestBatch getRequestBatch() {
		return batch;
	}

	/**
	 * Sets the RequestBatch for the Request.  A Request is part of a
	 * 		{@link RequestBatch}.
	 * 
	 * @param batch
	 * 		One or more Requests waiting to be processed.
	 */
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;
	}

	/**
	 * Indicates whether Responder class should test request for valid session.
	 * 
	 * @return
	 * 		true if Responder shall test request for a valid session
	 * 		false if Responder shall not test request for a valid session
	 */
	public boolean requireValidSession() {
		
		return true;
	}

	/**
	 * Indicates the user role required to execute this request on the
	 * 		server.
	 * 
	 * @return
	 * 		Integer for the permission type.
	 */
	public int getMajorRoleRequirement() {
	
		// Updating a report asks for role level 2, as do the folder updates.
		return 2;
	}

	/**
	 * Indicates the applicationAreas which the request will read, modify,
	 * 		delete, or request information about (i.e. if any Data related to
	 * 		these areas is part of the request and/or response).
	 * 
	 * @return
	 * 		An integer listing.
	 */
	public int[] getApplicationAreas() {
	
		// A new array per call keeps the fixed area list from being changed by callers.
		int[] returnArray = new int[1];
		returnArray[0] = 5;
		return returnArray;
	}

	/**
	 * Indicates whether Responder class should test request for logged-in user.
	 * 
	 * @return
	 * 		true if Responder shall test request for a valid user
	 * 		false if Responder shall not test request for a valid user
	 */
	public boolean requireValidUser() {
	
		return true;
	}

	/**
	 * Retrieves a String which represents the XML version of this Request.
	 * 		XML conversion is not supported.
	 * 
	 * @return
	 * 		an empty String
	 */
	public String toXML() {
		return "";
	}

	/**
	 * Builds the Request from a String which contains the XML version of the
	 * 		Request.  XML conversion is not supported.
	 * 
	 * @return
	 * 		always false, as nothing is converted
	 */
	public boolean fromXML(String xml) {
		return false;
	}

	/**
	 * Serialized with the Request and stored without a null check.
	 */
	private Report report;

	public UpdateReportRequest(Report report) {
		this.report = report;
	}

	public Report getReport() {
		return report;
	}

}
