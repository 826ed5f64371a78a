/*
 * Serializable bundle that carries a list of roles, the secured objects they can apply to, and a
 * separate list of role access entries marked for deletion. getObjectsByType filters the secured
 * objects by type. XML conversion is inert.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin;

import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class RoleObjectSet implements Serializable, XMLConvert {
	
	private static final long serialVersionUID = 50000L;
	
	private Vector<Role> roles = new Vector<Role>();
	private Vector<Secureable> securedObjects = new Vector<Secureable>();

	/**
	 * Holds entries to remove, apart from the roles, so removals travel in the same bundle; it has
	 * no setter, so callers add to the list that is returned.
	 */
	private Vector<ObjectSecurity> roleObjectDeletes = new Vector<ObjectSecurity>();
	
	public Vector<Role> getRoles() {
		
		return roles;
	}

	public void setRoles(Vector<Role> roles) {
		this.roles = roles;
	}

	public Vector<Secureable> getSecuredObjects() {
		return securedObjects;
	}

	public void setSecuredObjects(Vector<Secureable> securedObjects) {
		this.securedObjects = securedObjects;
	}

	/**
	 * Builds a new list each call in the original order; for example, with objects of types A, B
	 * and A, asking for "A" returns both A objects.
	 */
	public Vector<Secureable> getObjectsByType(String objectType) {
		
		Vector<Secureable> results = new Vector<Secureable>();
		
		for (Secureable object : this.securedObjects) {
			
			if (!object.getObjectType().equals(objectType)) {
				
				continue;
			}
			
			results.add(object);
		}
		
		return results;
	}
	
	public Vector<ObjectSecurity> getRoleObjectDeletes() {
		return roleObjectDeletes;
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
