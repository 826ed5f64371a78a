package com.zalvorio.ClientServer.Data.SecurityAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.io.Serializable;
import java.util.Vector;

/**
 * Carries roles and elements together, with the role security entries of element items queued
 * for deletion.
 */
public class RoleElementItemSet implements Serializable {

	private static final long serialVersionUID = 50000L;

	private Vector<Role> roles = new Vector<Role>();
	private Vector<Element> elements = new Vector<Element>();
	private Vector<ObjectSecurity> roleElementItemDeletes = new Vector<ObjectSecurity>();

	public Vector<Role> getRoles() {
		return roles;
	}

	public void setRoles(Vector<Role> roles) {
		this.roles = roles;
	}

	public Vector<Element> getElements() {
		return elements;
	}

	public void setElements(Vector<Element> elements) {
		this.elements = elements;
	}

	public Vector<ObjectSecurity> getRoleElementItemDeletes() {
		return roleElementItemDeletes;
	}
}
