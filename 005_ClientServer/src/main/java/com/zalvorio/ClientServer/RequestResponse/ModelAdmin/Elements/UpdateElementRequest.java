package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * The <code>UpdateElementRequest</code> is sent from a 
 * client to an <code>UpdateElementResponder</code> 
 * in the server. The aim of the process is to update the supplied
 * element on the server.
 * 
 */
public class UpdateElementRequest implements Request, Serializable {

	/**
	 * Must stay equal across client and server copies of the class or deserialisation fails.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The element to update.
	 */
	private Element element = null;
	
	/**
	 * The batch that this request belongs to.
	 */
	private RequestBatch batch = null;
	
	/**
	 * Constructor accepts the element to update as a parameter.
	 * @param element The element to update.
	 */
	public UpdateElementRequest(Element element) {
	
		// Set the element.
		this.element = element;
		
	}
	
	/**
	 * Returns the element to update.
	 * @return An <code>Element</code> for use on the server side.
	 */
	public Element getElement() {
		
		// Return the element.
		return (element);

	}

	/**
	 * Returns the update element responder.
	 * @return A string representation of the update element responder.
	 */
	public String getResponderClass() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		sb.append("com.zalvorio.Server.Responders.");
		// This must name the responder class exactly as the server expects it, or the request
		// cannot be routed.
		sb.append("ModelAdmin.Elements.UpdateElementResponder");
		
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
		// This role value is 2, the same as for the delete element request.
		return (2);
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
		applicationAreas = new int[1];
		// The single entry is taken from getApplicationArea, which is 3.
		applicationAreas[0] = getApplicationArea();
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

		// Always an empty string; the element is not written out.
		return (returnXML.toString());

	}

	/**
	* Fills in this request from the supplied XML string.
	* @param xml A properly formatted XML string.
	* @return True if successful, false otherwise.
	*/
	public boolean fromXML(String xml) {

		// Always false, so the element cannot be restored from XML.
		return false;

	}

}
