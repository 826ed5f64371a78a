package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

/**
 * Request to mail a report with an attached message, handled by MailReportResponder.
 */
public class MailReportRequest implements Request, Serializable {

	private static final long serialVersionUID = 50000L;

	/**
	 * Provides the name of the Responder class responsible for processing the
	 * 		Request.
	 * 
	 * @return
	 * 		String containing the fully-qualified path and name of the class
	 */
	public String getResponderClass() {
		
		// Matched by name on the server; a mismatch fails only at run time.
		return "com.zalvorio.Server.Responders." +
				"Reporting.MailReportResponder";
	}

	/**
	 * Null until set by the batch that carries this Request.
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
	
		// Mailing a report needs the same role level as reading reports.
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
	
		// Built fresh on each call so the returned area list cannot be changed for later callers.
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

	private Report report;

	/**
	 * A single String for the recipients. Any splitting into separate addresses is left to the
	 * Responder.
	 */
	private String toEMails;

	/**
	 * Passed through unchanged to the Responder; this class puts no rule on its contents or
	 * length.
	 */
	private List<String> suffixes;
	
	private String message;

	/**
	 * All values are stored as given, with no check; any of them may be null.
	 */
	public MailReportRequest(
						Report report, String toEMails, List<String> suffixes,
						String message) {
		this.report = report;
		this.toEMails = toEMails;
		this.suffixes = suffixes;
		this.message = message;
	}

	public Report getReport() {
		return report;
	}

	public String getToEMails() {
		return toEMails;
	}

	public List<String> getSuffixes() {
		return suffixes;
	}

	public String getMessage() {
		return message;
	}

}
