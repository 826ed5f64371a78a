package com.zalvorio.ClientServer.Data.SecurityAdmin;

import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;
import java.util.Vector;

/**
 * Carries users, roles and the links between them, with the links queued for deletion.
 */
public class UserRoleSet implements Serializable {

	private static final long serialVersionUID = 50000L;

	private Vector<User> users = new Vector<User>();
	private Vector<Role> roles = new Vector<Role>();
	private Vector<UserRole> userRoles = new Vector<UserRole>();
	private Vector<UserRole> userRoleDeletes = new Vector<UserRole>();

	public Vector<User> getUsers() {
		return users;
	}

	public void setUsers(Vector<User> users) {
		this.users = users;
	}

	public Vector<Role> getRoles() {
		return roles;
	}

	public void setRoles(Vector<Role> roles) {
		this.roles = roles;
	}

	public Vector<UserRole> getUserRoles() {
		return userRoles;
	}

	public void setUserRoles(Vector<UserRole> userRoles) {
		this.userRoles = userRoles;
	}

	public Vector<UserRole> getUserRoleDeletes() {
		return userRoleDeletes;
	}
}
