/*
 * Sends a renumber operation: the ElementItem to act on plus a target string, both fixed in the
 * constructor and read by getters. The batch is attached later through setRequestBatch.
 * getResponderClass names the handling class only as text, so the client holds no compile-time
 * link to it.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class RenumberRequest implements Request, Serializable {
	private static final long serialVersionUID = 50000L;

	private RequestBatch batch = null;
	private ElementItem source = null;
	/**
	 * Stored untouched, with no format or emptiness check here, so a null or empty value reaches
	 * getTargetString exactly as given.
	 */
	private String targetString = null;

	public RenumberRequest(ElementItem source,String targetString) {
		this.source = source;
		this.targetString = targetString;
	}
	// ---------------------------------
	// Interface methods
	// ---------------------------------
	public String getResponderClass()
	{
		// The two literals join into one fully qualified class name. The compiler cannot check it,
		// so renaming the target class needs a matching edit here.
		return "com.zalvorio.Server.Responders." +
			"CapitalPlan.Administration.RenumberResponder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}

	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;
	}

	public boolean requireValidUser() {
		return true;
	}

	public boolean requireValidSession() {
		return true;
	}

	public int getMajorRoleRequirement() {
		return 3;
	}

	public int[] getApplicationAreas() {
		int[] results = {7};
		return results;
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String sXML) {
		return false;
	}
	public ElementItem getSource() {
		return source;
	}

	public String getTargetString() {
		return targetString;
	}
}
