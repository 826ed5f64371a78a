/*
 * Carries one ClassOutline to be deleted, along with the session, user, role and area rules that
 * go with the request and the server class name that handles it. The batch reference stays null
 * until setRequestBatch is called.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DeleteClassRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000l;
	/**
	 * Holds the outline passed to the constructor by reference, and getClassOutline returns that
	 * same object, so changes the caller makes to it afterwards are seen here.
	 */
	private ClassOutline co;
	private RequestBatch batch;

	public DeleteClassRequest(ClassOutline co) {
		this.co = co;
	}
	
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "ModelAdmin.Classes.DeleteClassResponder";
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
		// Built from getApplicationArea, so changing that method also changes this one-element
		// array.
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

	public ClassOutline getClassOutline() {
		return co;
	}

	public boolean requireValidUser() {
		return true;
	}
	
}
