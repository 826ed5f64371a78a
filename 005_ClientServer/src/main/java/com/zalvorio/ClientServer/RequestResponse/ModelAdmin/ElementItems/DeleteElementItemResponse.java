/*
 * Reply to an element item deletion that holds no data; isError always returns false and
 * getIdentifier returns a fixed name.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class DeleteElementItemResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000l;

	public String toString() {
		return "";
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "DeleteElementItemResponse";
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}
	
}
