/*
 * Named security role whose identity is its role id compared without regard to case. It records
 * who last changed it and when, and it keeps a list of default access entries that can be looked
 * up by object type. isRole returns true, which lets ObjectSecurity tell role entries apart from
 * user entries.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.SecurityEntity;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class Role implements Serializable, XMLConvert, Comparable, SecurityEntity{

	private static final long serialVersionUID = 50000L;
	
	private String roleId;
	private Date whenLastUpdated = new Date();
	/**
	 * Starts as a non-null placeholder user so callers can read it before any update is recorded.
	 */
	private User whoLastUpdated = new User("", "");
	
	/**
	 * Default access entries; the lookups below assume at most one per object type and return the
	 * first match.
	 */
	private Vector<ObjectSecurity> defaults = new Vector<ObjectSecurity>();
	
	private boolean changed = false;
	
	public Role(String roleId) {
		
		this.roleId = roleId;
	}
	
	/**
	 * "Admin" and "admin" are equal, which matches compareTo returning 0 for them.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (!(obj instanceof Role)) {
			
			return false;
		} else {
			
			Role in = (Role)obj;

			return in.getRoleId().equalsIgnoreCase(this.getRoleId());
		}
	}
	
	@Override
	public int compareTo(Object obj) {
		
		if (!(obj instanceof Role)) {
			
			return -1;
		} else {
			
			Role in = (Role)obj;
		
			return this.getRoleId().compareToIgnoreCase(in.getRoleId());
		}
	}
	
	@Override
	public String toXML() {

		return "";
	}

	@Override
	public String toString() {
		
		return this.getRoleId();
	}
	
	
	@Override
	public boolean isRole() {

		return true;
	}

	@Override
	public String getId() {

		return this.getRoleId();
	}

	@Override
	public boolean fromXML(String xml) {
		
		return false;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public Date getWhenLastUpdated() {
		return whenLastUpdated;
	}

	public void setWhenLastUpdated(Date whenLastUpdated) {
		this.whenLastUpdated = whenLastUpdated;
	}

	public User getWhoLastUpdated() {
		return whoLastUpdated;
	}

	public void setWhoLastUpdated(User whoLastUpdated) {
		this.whoLastUpdated = whoLastUpdated;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public Vector<ObjectSecurity> getDefaults() {
		return defaults;
	}

	/**
	 * Each entry's securable must be non-null, or the type lookup throws.
	 */
	public boolean defaultsContainObjectType(String objectType) {
		
		for (ObjectSecurity os : this.getDefaults()) {

			if (os.getSecurable().getObjectType().equals(objectType)) {
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null when no default exists for the type, so callers must check the result.
	 */
	public ObjectSecurity getDefaultsForObjectType(String objectType) {
		
		for (ObjectSecurity os : this.getDefaults()) {
			
			if (os.getSecurable().getObjectType().equals(objectType)) {
				
				return os;
			}
		}
		
		return null;
	}
}
