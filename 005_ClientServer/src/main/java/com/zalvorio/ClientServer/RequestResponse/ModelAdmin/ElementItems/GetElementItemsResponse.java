/*
 * Returns an Element as the reply to an element items request. The element can be replaced through
 * setElement after construction, and isError always returns false.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetElementItemsResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000l;
	
	/**
	 * Kept by reference from the constructor or setElement and returned as is; null is accepted.
	 */
	private Element element;
	
	public GetElementItemsResponse(Element element) {
		this.element = element;
	}
	
	public String toString() {
		return "";
	}
	
	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "GetElementItemsResponse";
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String xml) {
		return false;
	}
	
	public Element getElement() {
		return element;
	}
	
	public void setElement(Element element) {
		this.element = element;
	}
	
}
