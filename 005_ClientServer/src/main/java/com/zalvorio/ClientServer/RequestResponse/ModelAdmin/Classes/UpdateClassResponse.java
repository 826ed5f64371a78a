/*
 * Reply to a class update that holds no data; isError always returns false and getIdentifier gives
 * a fixed name.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateClassResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000l;

	public String toString() {
		return "";
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "UpdateClassResponse";
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}
	
}
