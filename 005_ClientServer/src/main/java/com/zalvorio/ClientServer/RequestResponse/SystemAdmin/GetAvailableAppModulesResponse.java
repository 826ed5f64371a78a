/*
 * Serializable reply that carries the available app modules as a typed Vector of AppModule, handed
 * in at construction and returned unchanged by getAppModules.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetAvailableAppModulesResponse implements Response, Serializable {
	
    private static final long serialVersionUID = 50000L;
    
    private Vector<AppModule> availableAppModules;
	
	/**
	 * The Vector is stored as passed, so a null argument makes getAppModules return null, and
	 * later edits by the caller show in the response.
	 */
	public GetAvailableAppModulesResponse(Vector<AppModule> availableAppModules) {
		this.availableAppModules = availableAppModules;
	}


	public Vector<AppModule> getAppModules(){
		return this.availableAppModules;
	}
	
	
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
		return "GetAvailableAppModulesResponse";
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
