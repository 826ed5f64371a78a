/*
 * Asks for a list of class outlines. It carries a boolean include array and a security context
 * number, and that number alone decides the role requirement. The batch reference is null until
 * setRequestBatch is called.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetClassListRequest implements Request, Serializable {
	
	private static final long serialVersionUID = 50000l;
	/**
	 * Stored by reference as passed and returned by getIncludes. Its length and what each index
	 * means are left to the receiver, and null is accepted.
	 */
	private boolean[] includes;
	private int securityContext;
	private RequestBatch batch;
	
	public GetClassListRequest(boolean[] includes, int securityContext) {
		this.includes = includes;
		this.securityContext = securityContext;
	}
	
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "ModelAdmin.Classes.GetClassListResponder";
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
		// Only a securityContext of exactly 2 raises the requirement to 3; 0 or 1, for example,
		// gives 2.
		if (securityContext != 2)
			return 2;
		return 3;
	}
	
	public int[] getApplicationAreas() {
		// A single area, 0, whatever the security context.
		return new int[] { 0 };
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String xml) {
		return false;
	}

	public boolean[] getIncludes() {
		return includes;
	}

	public int getSecurityContext() {
		return securityContext;
	}

	public boolean requireValidUser() {
		return true;
	}
}
