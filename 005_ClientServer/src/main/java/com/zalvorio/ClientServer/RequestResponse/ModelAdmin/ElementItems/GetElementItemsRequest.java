/*
 * Requests the items of one element. Flags choose locking and note inclusion, a disregardSecurity
 * switch is set, and a security context number is carried. The three-argument constructor
 * delegates to the five-argument one, so every instance is filled in one place. Element and lock
 * stay changeable through setters after construction.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetElementItemsRequest implements Request, Serializable  {

	private static final long serialVersionUID = 50000l;
	
	private Element element;
	private boolean requestLock;
	private boolean includeNotes;
	/**
	 * The false initializer is always overwritten, because both constructors end in the
	 * five-argument one.
	 */
	private boolean disregardSecurity = false;
	private RequestBatch batch;
	private int securityContext;
	
	public GetElementItemsRequest(Element element, boolean requestLock, int securityContext) {
		// Fixes includeNotes to true and disregardSecurity to false; for example (e, true, 2)
		// becomes (e, true, true, false, 2).
		this(element, requestLock, true, false, securityContext);
	}
	
	public GetElementItemsRequest(Element element, boolean requestLock, boolean includeNotes, boolean disregardSecurity, int securityContext) {
		this.element = element;
		this.requestLock = requestLock;
		this.includeNotes = includeNotes;
		this.disregardSecurity = disregardSecurity;
		this.securityContext = securityContext;
	}

	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "ModelAdmin.ElementItems.GetElementItemsResponder";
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
		return 3;
	}
	
	public int[] getApplicationAreas() {
		// Five areas are accepted here, but getApplicationArea reports 3 alone; changing one does
		// not change the other.
		return new int[] { 3, 6, 4, 7, 10 };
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

	public boolean isRequestLock() {
		return requestLock;
	}

	/**
	 * Can be changed after construction, so the value sent is whatever was last set before the
	 * request left.
	 */
	public void setRequestLock(boolean requestLock) {
		this.requestLock = requestLock;
	}
	
	public Element getElement() {
		return element;
	}
	
	public void setElement(Element element) {
		this.element = element;
	}

	public int getSecurityContext() {
		return securityContext;
	}

	/**
	 * Named without a get or is prefix, so bean-style tools that rely on those prefixes will not
	 * see this or disregardSecurity as properties.
	 */
	public boolean includeNotes() {
		return includeNotes;
	}

	public boolean disregardSecurity() {
		return disregardSecurity;
	}

	public boolean requireValidUser() {
		return true;
	}
	
}
