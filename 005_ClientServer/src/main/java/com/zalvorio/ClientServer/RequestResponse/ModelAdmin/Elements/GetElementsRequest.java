package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * The <code>GetElementsRequest</code> is sent from a 
 * client to an <code>GetElementsResponder</code>
 * in the server. The aim of the process is to return
 * information about the elements that exist in the model.
 * 
 */
public class GetElementsRequest implements Request, Serializable {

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
	 * <code>GetElementsRequest</code> object.
	 */
	public GetElementsRequest() {
	}

	/**
	 * Returns the get elements responder.
	 * @return A string representation of the get elements responder.
	 */
	public String getResponderClass() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		sb.append("com.zalvorio.Server.Responders.");
		// This must name the responder class exactly as the server expects it, or the request
		// cannot be routed.
		sb.append("ModelAdmin.Elements.GetElementsResponder");
		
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
		return (true);
	}

	/**
	 * Indicates that this request requires a valid user.
	 * @return True, to indicate that this request
	 * should only be honoured when there is a valid user
	 * in both the client and server.
	 */
	public boolean requireValidUser() {
		return (true);
	}
	
	/**
	* Indicates the role requirement for this request.
	* @return An integer corresponding to the role requirement.
	*/
	public int getMajorRoleRequirement() {
		// This role value is 3, unlike the delete and update element requests which return 2.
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
		applicationAreas = new int[4];
		// The first entry comes from getApplicationArea; the other three are fixed, giving {3, 7,
		// 10, 4}.
		applicationAreas[0] = getApplicationArea();
		applicationAreas[1] = 7;
		applicationAreas[2] = 10;
		applicationAreas[3] = 4;
		return (applicationAreas);
	}

	/**
	 * Returns the application area for this request.
	 * @return An integer corresponding to the application area for this
	 * request.
	 */
	public int getApplicationArea() {
		
		return (3);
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
