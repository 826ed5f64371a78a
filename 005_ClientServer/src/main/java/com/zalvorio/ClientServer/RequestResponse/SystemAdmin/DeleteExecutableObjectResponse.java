/*
 * Empty serializable reply to a delete-executable-object request: it holds no fields, isError is
 * always false, and getIdentifier returns DeleteExecutableObjectResponse.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class DeleteExecutableObjectResponse implements Response, Serializable {
	
	private static final long serialVersionUID = 50000L;

	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public String getIdentifier() {
		return "DeleteExecutableObjectResponse";
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xmlString) {
		return false;
	}

}
