package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Request for the list of stored reports. It carries no data of its own; every server-side check
 * it needs is given by the fixed answers of the methods below.
 */
public class GetStoredReportsListRequest implements Request, Serializable {

	/**
	 * All classes in this package share this serialVersionUID. Changing it on one side only stops
	 * client and server from deserializing each other's objects.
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
		
		// The server resolves this name to a class, so it must match the Responder's package and
		// name exactly. A rename there without a change here breaks only at run time.
		return "com.zalvorio.Server.Responders." +
				"Reporting.GetStoredReportsListResponder";
	}

	/**
	 * Set once the Request is placed in a batch; null until then.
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
	
		// Role level required to run this request. The read requests in this package ask for 3 and
		// the update requests for 2.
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
	
		// A new array is built on each call, so a caller that changes the returned array cannot
		// alter later answers.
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
	 * Creates a request for the list of stored reports.
	 * 
	 */
	public GetStoredReportsListRequest() {
		
	}

}
