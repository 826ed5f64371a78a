/*
 * Carries one ElementItem to be deleted, with role value 2, the single area 3, and session and
 * user checks both required. The batch reference stays null until setRequestBatch is called.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DeleteElementItemRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000l;
	
	/**
	 * The item passed to the constructor, kept by reference and returned as is by getElementItem;
	 * nothing here checks it for null.
	 */
	private ElementItem elementItem;
	private RequestBatch batch;
	
	public DeleteElementItemRequest(ElementItem elementItem) {
		this.elementItem = elementItem;
	}
	
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "ModelAdmin.ElementItems.DeleteElementItemResponder";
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
		// Wraps getApplicationArea, so the array and that method cannot disagree.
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
