/*
 * Wraps the Vector of ClassOutline objects sent back for a class list request. isError always
 * returns false, so this type carries no failure.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class GetClassListResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000l;
	/**
	 * Kept by reference from the constructor. getClassOutlines returns that same Vector, so a
	 * caller that edits it changes this response, and a null argument comes back as null.
	 */
	private Vector<ClassOutline> classOutlines;
	
	public GetClassListResponse(Vector<ClassOutline> classOutlines) {
		this.classOutlines = classOutlines;
	}
	
	public String toString() {
		return "";
	}
	
	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "GetClassListResponse";
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String xml) {
		return false;
	}

	public Vector<ClassOutline> getClassOutlines() {
		return classOutlines;
	}
	
}
