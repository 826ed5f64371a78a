/*
 * Returns a list of ElementItem objects, named non-final items, set once in the constructor and
 * returned by getNonFinalItems. The list reference is stored and returned directly, so the
 * receiver and any other holder share the same list.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

public class GetFinalizedWorkflowProjectResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;

	/**
	 * Null if the constructor was given null; an empty list and null are kept distinct.
	 */
	private List<ElementItem> nonFinalItems = null;

	public GetFinalizedWorkflowProjectResponse(List<ElementItem> nonFinalItems) {
		this.nonFinalItems = nonFinalItems;
	}
	// ------------------------------------
	// Interface methods
	// ------------------------------------
	public String toString() {
		return "";
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String sXML) {
		return false;
	}

	public String getIdentifier() {
		return "GetFinalizedWorkflowPRojectResponse";
	}

	public boolean isError() {
		return false;
	}

	public List<ElementItem> getNonFinalItems() {
		return nonFinalItems;
	}
}
