/*
 * Serializable link between one user and one role, equal to another link when both the user and
 * the role are equal. It also carries a flag telling whether the link still has to be inserted
 * into the database.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class UserRole implements Serializable, XMLConvert {

	private static final long serialVersionUID = 50000L;

	private User user;
	private Role role;

	/**
	 * Being transient, the flag is lost in serialization and reads as false after deserialization,
	 * even when true was set before.
	 */
	private transient boolean isNewToDatabase = false;

	public UserRole(User user, Role role) {

		// Existing links default to not new.
		this(user, role, false);
	}
	
	public UserRole(User user, Role role, boolean isNewToDatabase) {

		this.user = user;
		this.role = role;

		this.isNewToDatabase = isNewToDatabase;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Role getRole() {
		return role;
	}

	@Override
	public boolean equals(Object o) {
		
		if (!(o instanceof UserRole)) {
			
			return false;
		} else {

			UserRole in = (UserRole)o;
			
			// Delegates to User.equals and to Role.equals, so role ids are compared without regard
			// to case.
			return (in.getUser().equals(this.user) && in.getRole().equals(this.role));
		}
	}
	
	public void setRole(Role role) {
		this.role = role;
	}

	@Override
	public boolean fromXML(String xml) {

		return false;
	}

	@Override
	public String toXML() {

		return "";
	}

	public boolean isNewToDatabase() {
		
		return isNewToDatabase;
	}
}
