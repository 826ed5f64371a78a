package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * The <code>ExecuteImportRequest</code> is sent from a 
 * client to a <code>ExecuteImportResponder</code>
 * in the server. The aim of the process is to execute
 * the import.
 * 
 */
public class ExecuteImportRequest implements Request, Serializable {

	/**
	 * Must stay equal across client and server copies of the class or deserialisation fails.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The import object to execute.
	 */
	private Import imp = null;
	
	/**
	 * The batch that this request belongs to.
	 */
	private RequestBatch batch = null;
	
	/**
	 * Constructor accepts the import object as a parameter.
	 * @param imp The import object to execute.
	 */
	public ExecuteImportRequest(Import imp) {
	
		// Set the import object
		this.imp = imp;
		
	}
	
	/**
	 * Returns the <code>Import</code> object for this request.
	 * @return An instance of <code>Import</code> object that can be used to
	 * complete the request.
	 */
	public Import getImport() {
		
		// This returns the constructor argument as it was given, which may be null.
		return (this.imp);
		
	}
	
	/**
	 * Returns the execute import responder.
	 * @return A string representation of the execute import responder.
	 */
	public String getResponderClass() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		sb.append("com.zalvorio.Server.Responders.");
		// This must name the responder class exactly as the server expects it, or the request
		// cannot be routed.
		sb.append("ModelAdmin.Interfaces.ExecuteImportResponder");
		
		return (sb.toString());

	}

	/**
	 * Returns the associated batch.
	 * @return The associated <code>RequestBatch</code>.
	 */
	public RequestBatch getRequestBatch() {
		return (batch);
	}
	
	/**
	 * Set the request batch for this request.
	 * @param batch The request batch that the request should be associated with.
	 */
	public void setRequestBatch(RequestBatch batch) {
		// Set the batch for this request.
		this.batch = batch;
		
	}
	
	/**
	 * Indicates that this request requires a valid session.
	 * @return True, to indicate that this request
	 * should only be honoured when there is a valid session.
	 */
	public boolean requireValidSession() {
		// Returning true means the request is rejected when there is no valid session.
		return (true);
	}

	/**
	 * Indicates that this request requires a valid user.
	 * @return True, to indicate that this request
	 * should only be honoured when there is a valid user
	 * in both the client and server.
	 */
	public boolean requireValidUser() {
		// Returning true means the request is rejected unless a valid user is present.
		return (true);
	}
	
	/**
	* Indicates the role requirement for this request.
	* @return An integer corresponding to the role requirement.
	*/
	public int getMajorRoleRequirement() {
		// This role value is 3, the same as for the execute export request.
		return (3);
	}
	
	/**
	* Indicates that this request requires a range of application 
	* areas.
	* @return An integer array containing the list of application 
	* areas needed for a user to carry out this type of request.
	* A user can be in several areas at the same time, so 
	* returning an integer array, even if there is only one
	* area allows this to be specified.
	*/
	public int[] getApplicationAreas() {
		int[] applicationAreas = null;
		applicationAreas = new int[2];
		// The areas are fixed at {3, 4}, the same as the execute export request.
		applicationAreas[0] = 3;
		applicationAreas[1] = 4;
		return (applicationAreas);
	}
	
	/**
	* Writes out the request as an XML string.
	* @return The request as a string in XML format.
	*/
	public String toXML() {

		StringBuilder returnXML;

		returnXML = new StringBuilder();

		// Always an empty string; the import is not written out.
		return (returnXML.toString());

	}

	/**
	* Fills in this request from the supplied XML string.
	* @param xml A properly formatted XML string.
	* @return True if successful, false otherwise.
	*/
	public boolean fromXML(String xml) {

		// Always false, so the import cannot be restored from XML.
		return false;

	}
	
}
