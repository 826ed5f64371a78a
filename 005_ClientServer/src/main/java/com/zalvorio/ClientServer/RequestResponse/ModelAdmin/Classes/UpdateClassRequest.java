/*
 * Carries one ClassOutline to be changed. It uses the same role value, 2, the same single area, 3,
 * and the same session and user rules as the class delete request in this package; only the
 * responder name differs.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateClassRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000l;

	/**
	 * Held by reference as passed and returned unchanged by getClassOutline, so edits the caller
	 * makes to the outline before sending are included.
	 */
	private ClassOutline co;
	private RequestBatch batch;

	public UpdateClassRequest(ClassOutline co) {
		this.co = co;
	}
	
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "ModelAdmin.Classes.UpdateClassResponder";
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
		// Delegates to getApplicationArea, so the array always matches that single value.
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
