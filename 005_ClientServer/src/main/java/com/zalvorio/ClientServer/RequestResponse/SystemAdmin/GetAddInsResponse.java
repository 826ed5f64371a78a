/*
 * Returns the add-ins to the client in a raw Vector, along with lock details: a lockedBy string
 * and an isLocked flag that start as empty and false and change only through their setters.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetAddInsResponse implements Response, Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	private Vector addIns;
	/**
	 * Starts empty rather than null, so a response built without calling setLockedBy still yields
	 * a non-null string.
	 */
	private String lockedBy = "";
	private boolean isLocked = false;
	
	public GetAddInsResponse(Vector addIns){
		// Stores the caller's Vector itself, so later changes to it show through getAddIns.
		this.setAddIns(addIns);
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
		return "GetAddInsResponse";
	}


	public Vector getAddIns() {
		return addIns;
	}


	public void setAddIns(Vector addIns) {
		this.addIns = addIns;
	}



	public String getLockedBy() {
		return lockedBy;
	}



	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}



	public boolean isLocked() {
		return isLocked;
	}



	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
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
