/*
 * Serializable bundle of a user-and-role set, the secured objects those users can be granted, and
 * access entries queued for deletion. getObjectsByType filters objects by type in the same way as
 * RoleObjectSet. XML conversion is inert.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin;

import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class UserObjectSet implements Serializable, XMLConvert {
	
	private static final long serialVersionUID = 50000L;
	
	private UserRoleSet userRoleSet = new UserRoleSet();

	private Vector<Secureable> securedObjects = new Vector<Secureable>();

	/**
	 * Deletions travel apart from the objects; with no setter, callers add to the list that is
	 * returned.
	 */
	private Vector<ObjectSecurity> userObjectDeletes = new Vector<ObjectSecurity>();

	public UserObjectSet() {
		
		super();
	}
	
	public UserRoleSet getUserRoleSet() {
		return userRoleSet;
	}

	public void setUserRoleSet(UserRoleSet userRoleSet) {
		this.userRoleSet = userRoleSet;
	}

	public Vector<Secureable> getSecuredObjects() {
		return securedObjects;
	}

	public void setSecuredObjects(Vector<Secureable> securedObjects) {
		this.securedObjects = securedObjects;
	}

	public Vector<ObjectSecurity> getUserObjectDeletes() {
		return userObjectDeletes;
	}

	/**
	 * Returns a new list in the original order; an unknown type gives an empty list, and a null
	 * object type in the list throws.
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

	@Override
	public String toXML() {

		return "";
	}

	@Override
	public boolean fromXML(String xml) {

		return false;
	}

}
