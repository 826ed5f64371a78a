/*
 * Reply to a cache release request: it carries no data, isError is always false, and it identifies
 * itself as "ReleaseCacheResponse".
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class ReleaseCacheResponse implements Response,Serializable {

    private static final long serialVersionUID=50000l;

	public ReleaseCacheResponse() {
	}

	public String toString() {
		return "";
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "ReleaseCacheResponse";
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String str) {
		return false;
	}

}
