package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * The <code>DeleteElementRequest</code> is sent from a 
 * client to an <code>DeleteElementResponder</code> 
 * in the server. The aim of the process is to delete the supplied
 * element on the server.
 * 
 */
public class DeleteElementRequest implements Request, Serializable {

	/**
	 * Every request and response class shown uses this same serialVersionUID value; changing it
	 * makes already serialised instances fail to deserialise.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The element to delete.
	 */
	private Element element = null;
	
	/**
	 * The batch that this request belongs to.
	 */
	private RequestBatch batch = null;
	
	/**
	 * Constructor accepts the element to delete as a parameter.
	 * @param element The element to delete.
	 */
	public DeleteElementRequest(Element element) {
	
		// Set the element.
		this.element = element;
		
		
	}
	
	/**
	 * Returns the element to delete.
	 * @return An <code>Element</code> for use on the server side.
	 */
	public Element getElement() {
		
		// Return the element.
		return (element);

	}

	/**
	 * Returns the delete element responder.
	 * @return A string representation of the delete element responder.
	 */
	public String getResponderClass() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		// The two appends must join to the fully qualified class name of the responder, so any
		// package or class rename on the server side has to be mirrored here exactly.
		sb.append("com.zalvorio.Server.Responders.");
		sb.append("ModelAdmin.Elements.DeleteElementResponder");
		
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
		// This role value is 2, matching the update element and update exports requests, while the
		// get and cancel import requests return 3.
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
		// The single entry is taken from getApplicationArea, so the two methods always agree on
		// area 3.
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

		// The builder is never appended to, so the XML form of this request is always an empty
		// string.
		return (returnXML.toString());

	}

	/**
	* Fills in this request from the supplied XML string.
	* @param xml A properly formatted XML string.
	* @return True if successful, false otherwise.
	*/
	public boolean fromXML(String xml) {

		// Always false, so this request can never be filled in from XML.
		return false;

	}

}
