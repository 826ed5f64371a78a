/*
 * Returns one Element, fixed in the constructor and read with getElement. It has the same shape as
 * GetProjectsResponse in the administration package and differs only in its identifier string.
 * isError is always false.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetProjectReportingSetResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;

	private Element element = null;

	public GetProjectReportingSetResponse(Element element) {
		this.element = element;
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
		// A constant that matches the class name, independent of the element held.
		return "GetProjectReportingSetResponse";
	}

	public boolean isError() {
		return false;
	}

	public Element getElement() {
		return element;
	}
}
