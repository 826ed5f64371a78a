package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

/**
 * The <code>UpdateExportsRequest</code> is sent from a 
 * client to an <code>UpdateExportsResponder</code> 
 * in the server. The aim of the process is to send information about
 * the existing exports and updated exports to the server.
 * 
 */
public class UpdateExportsRequest implements Request, Serializable {

	/**
	 * Must stay equal across client and server copies of the class or deserialisation fails.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The export deletes.
	 */
	private List<Export> exportDeletes = null;
	
	/**
	 * The export updates.
	 */
	private List<Export> exportUpdates = null;

	/**
	 * The batch that this request belongs to.
	 */
	private RequestBatch batch = null;
	
	/**
	 * Constructor accepts a list of exports to delete and a list
	 * of exports to update.
	 * 
	 * @param exportDeletes a list of <code>Export</code> 
	 * objects that need to be deleted.
	 * @param exportUpdates a list of <code>Export</code> objects
	 * that either need to be updated or created.
	 */
	public UpdateExportsRequest(List<Export> exportDeletes, List<Export> exportUpdates) {

		// Set the members.
		this.exportDeletes = exportDeletes;
		// Both lists are kept as the given references, not copied, so later changes by the caller
		// are seen when the request is serialised; either list may be null.
		this.exportUpdates = exportUpdates;

	}

	/**
	 * Returns the update exports responder.
	 * @return A string representation of the update exports responder.
	 */
	public String getResponderClass() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		sb.append("com.zalvorio.Server.Responders.");
		// This must name the responder class exactly as the server expects it, or the request
		// cannot be routed.
		sb.append("ModelAdmin.Interfaces.UpdateExportsResponder");
		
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
		// This role value is 2, the same as the other modifying requests for elements.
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
		// Only area 3 is listed, unlike the other export requests, which also list 4.
		applicationAreas[0] = 3;
		return (applicationAreas);
	}
	
	@Override
	public String toXML() {

		StringBuilder returnXML;

		// construct the string to be returned.
		returnXML = new StringBuilder();

		// Return the xml string.
		return (returnXML.toString());
	}

	@Override
	public boolean fromXML(String xml) {
		// Always false, so neither list can be restored from XML.
		return (false);
	}

	/**
	 * Returns a list of the exported objects to deleted.
	 * @return A list of the exports to delete.
	 */
	public List<Export> getExportDeletes() {
		// This may be null if null was passed in.
		return (this.exportDeletes);
	}

	/**
	 * Returns a list of the exported objects to updated.
	 * @return A list of the exports to update.
	 */
	public List<Export> getExportUpdates() {
		// This may be null if null was passed in.
		return (this.exportUpdates);
	}
	
}
