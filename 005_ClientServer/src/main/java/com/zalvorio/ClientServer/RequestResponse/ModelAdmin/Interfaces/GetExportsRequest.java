package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * The <code>GetExportsRequest</code> is sent from a 
 * client to an <code>GetExportsResponder</code>
 * in the server. The aim of the process is to return
 * information about the exports of elements directly and via their
 * assocations.
 * 
 */
public class GetExportsRequest implements Request, Serializable {

	/**
	 * Must stay equal across client and server copies of the class or deserialisation fails.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The batch that this request belongs to.
	 */
	private RequestBatch batch = null;
	
	/**
	 * If true indicate that locks should be returned else do not return locks.
	 */
	private boolean requestLocks = true;
	
	/**
	 * The default constructor will create an un-populated
	 * <code>GetExportsRequest</code> object.
	 */
	public GetExportsRequest() {
	}

	/**
	 * Returns the get exports responder.
	 * @return A string representation of the get exports responder.
	 */
	public String getResponderClass() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		sb.append("com.zalvorio.Server.Responders.");
		// This must name the responder class exactly as the server expects it, or the request
		// cannot be routed.
		sb.append("ModelAdmin.Interfaces.GetExportsResponder");
		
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
		// This role value is 3, the same as the other read requests shown.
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
		// The areas are fixed at {3, 4}, which is narrower than the four areas used by
		// GetElementsRequest.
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

		// Always an empty string; the requestLocks flag is not written out.
		return (returnXML.toString());

	}

	/**
	* Fills in this request from the supplied XML string.
	* @param xml A properly formatted XML string.
	* @return True if successful, false otherwise.
	*/
	public boolean fromXML(String xml) {

		// Always false, so requestLocks cannot be restored from XML.
		return false;

	}
	
	/**
	 * Returns true if the request should retrieve lock information
	 * otherwise false.
	 * @return True indicates that the source should return lock 
	 * information otherwise false.
	 */
	public boolean isRequestLocks() {
		return requestLocks;
	}

	/**
	 * Set true to indicate that the request should return lock information
	 * otherwise false.
	 * @param requestLocks Indicator as to whether to return lock information.
	 */
	public void setRequestLocks(boolean requestLocks) {
		this.requestLocks = requestLocks;
	}
}
