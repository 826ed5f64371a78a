package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

/**
 * Request to load the given stored reports, handled by LoadStoredReportsResponder.
 */
public class LoadStoredReportsRequest implements Request, Serializable {

	/**
	 * Shared serialVersionUID. It must match on client and server for deserialization to succeed.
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
		
		// Resolved by name on the server, so it must match the Responder class exactly.
		return "com.zalvorio.Server.Responders." +
				"Reporting.LoadStoredReportsResponder";
	}

	/**
	 * Null until the Request is added to a batch.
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
	
		// Same role level as the list request. Reading and loading need 3, while updates need 2.
		return 3;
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
	
		// A fresh array on each call keeps callers from changing the fixed area list.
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
	 * Serialized with the Request, so every Report in it must itself be serializable to send.
	 */
	private List<Report> reports;

	/**
	 * The list is kept as given, not copied. Later changes by the caller show through until the
	 * Request is serialized.
	 */
	public LoadStoredReportsRequest(List<Report> reports) {
		this.reports = reports;
	}
	
	public List<Report> getReports() {
		return reports;
	}
	
}
