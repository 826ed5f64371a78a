/*
 * Carries one Element back from the server as a serializable response. The constructor is the only
 * place the element is set, and getElement hands it out. The XML, string and error methods return
 * constants and ignore that field.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetProjectsResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;

	/**
	 * Stays null when the constructor is given null, because no check is made.
	 */
	private Element element = null;

	public GetProjectsResponse(Element element) {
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
		return "GetProjectsResponse";
	}

	public boolean isError() {
		return false;
	}

	public Element getElement() {
		return element;
	}
}
