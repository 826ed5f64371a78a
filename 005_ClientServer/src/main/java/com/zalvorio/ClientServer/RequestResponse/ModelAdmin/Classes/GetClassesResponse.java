/*
 * Wraps one ClassSet as the reply to a class set request. isError always returns false.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetClassesResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000l;
	/**
	 * The set given to the constructor, returned by reference from getClassSet; nothing here
	 * copies or checks it, so null passes through.
	 */
	private ClassSet classSet;
	
	public GetClassesResponse(ClassSet classSet) {
		this.classSet = classSet;
	}
	
	public String toString() {
		return "";
	}
	
	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "GetClassesResponse";
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String xml) {
		return false;
	}

	public ClassSet getClassSet() {
		return classSet;
	}
	
}
