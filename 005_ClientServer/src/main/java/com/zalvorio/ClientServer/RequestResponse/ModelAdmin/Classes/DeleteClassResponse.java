/*
 * Reply to a class deletion that holds no data: isError always returns false and getIdentifier
 * returns a fixed name, so the reply says nothing beyond its type.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class DeleteClassResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000l;

	public String toString() {
		return "";
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "DeleteClassResponse";
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}
	
}
