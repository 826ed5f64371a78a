/*
 * Carries one ElementItem to be updated, using the same role value 2, single area 3, session and
 * user rules as the element item delete request; only the responder name differs.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateElementItemRequest implements Request, Serializable {

	private static final long serialVersionUID = 50000l;
	
	/**
	 * Held by reference as passed and returned unchanged by getElementItem, so caller edits made
	 * before sending are included.
	 */
	private ElementItem elementItem;
	private RequestBatch batch;
	
	public UpdateElementItemRequest(ElementItem elementItem) {
		this.elementItem = elementItem;
	}

	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "ModelAdmin.ElementItems.UpdateElementItemResponder";
	}
	
	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;
	}
	
	public boolean requireValidSession() {
		return true;
	}

	public int getMajorRoleRequirement() {
		return 2;
	}
	
	public int[] getApplicationAreas() {
		// Wraps getApplicationArea, so the array always holds just that one value.
		return new int[] { getApplicationArea() };
	}
	
	public int getApplicationArea() {
		return 3;
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String xml) {
		return false;
	}
	
	public ElementItem getElementItem() {
		return elementItem;
	}

	public boolean requireValidUser() {
		return true;
	}
	
}
