/*
 * Serializable bundle that carries a user-and-role set, a list of model elements, and a separate
 * list of access entries marked for deletion. XML conversion is inert.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class UserElementItemSet implements Serializable, XMLConvert {

	private static final long serialVersionUID = 50000L;
	
	private UserRoleSet userRoleSet = new UserRoleSet();

	private Vector<Element> elements = new Vector<Element>();

	/**
	 * No setter exists, so callers add deletions to the list that is returned; each new bundle
	 * starts with an empty list.
	 */
	private Vector<ObjectSecurity> userElementItemDeletes = new Vector<ObjectSecurity>();
	
	public UserRoleSet getUserRoleSet() {
		return userRoleSet;
	}

	public void setUserRoleSet(UserRoleSet userRoleSet) {
		this.userRoleSet = userRoleSet;
	}

	public Vector<Element> getElements() {
		return elements;
	}

	public void setElements(Vector<Element> elements) {
		this.elements = elements;
	}

	public Vector<ObjectSecurity> getUserElementItemDeletes() {
		return userElementItemDeletes;
	}

	@Override
	public String toXML() {

		return "";
	}

	@Override
	public boolean fromXML(String xml) {

		return false;
	}


}
