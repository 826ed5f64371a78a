package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Request to change the folder of a single report, handled by UpdateReportFolderResponder.
 */
public class UpdateReportFolderRequest implements Request, Serializable {

	/**
	 * Shared serialVersionUID; it must be the same on client and server.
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
		
		// Must name the server Responder exactly, since it is looked up by this String.
		return "com.zalvorio.Server.Responders." +
				"Reporting.UpdateReportFolderResponder";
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
	
		// Updates ask for role level 2, unlike the read and mail requests, which ask for 3.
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
	
		// A fresh array per call prevents callers from altering the fixed area list.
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
	 * The Report is serialized with the Request; it is not checked for null.
	 */
	private Report report;

	public UpdateReportFolderRequest(Report report) {
		this.report = report;
	}

	public Report getReport() {
		return report;
	}

}
