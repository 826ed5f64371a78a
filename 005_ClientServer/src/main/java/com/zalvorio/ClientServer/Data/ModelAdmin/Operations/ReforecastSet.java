/*
 * Serializable container passing reforecasts between client and server, along with the classes,
 * years, versions, trees, roles, users and user-role links needed to edit them. Reforecasts sit in
 * three lists: viewable, non-viewable and deleted. getAllReforecasts joins the first two into a
 * fresh Vector. Getters hand out the stored Vectors and setters keep the caller's reference, so
 * the set and its callers share the same list objects.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;
import java.util.Vector;

public class ReforecastSet implements Serializable {

	
	
	public boolean fromXML( String xmlString ) {
		return false;  
	}


	public String toXML() {
		return "";
	}

	public ReforecastSet() {
		super();


	}


	/**
	 * Viewable reforecasts, read and written through getReforecasts and setReforecasts;
	 * getAllReforecasts lists them before the non-viewable ones.
	 */
	private Vector<Reforecast> Reforecasts = new Vector<Reforecast>();
	
	private Vector<Reforecast> nonViewableReforecasts = new Vector<Reforecast>();
	
	/**
	 * Held apart from the other two lists and left out of getAllReforecasts.
	 */
	private Vector<Reforecast> deletedReforecasts = new Vector<Reforecast>();

	private Vector<ClassOutline> allClasses = new Vector<ClassOutline>();

	private Vector<Year> allYears = new Vector<Year>();

	private Vector<Version> allVersions= new Vector<Version>();

	private Vector<Tree> trees = new Vector<Tree>();

	private Vector<Role> allRoles = new Vector<Role>();

	private Vector<User> allUsers = new Vector<User>();

	private Vector<UserRole> userRoles = new Vector<UserRole>();

	/**
	 * Default role security entries for reforecasts, stored and returned unchanged.
	 */
	private Vector<ObjectSecurity> defaultRoleSecurityReforecasts = new Vector<ObjectSecurity>();
	/**
	 * Starts false, so canCreateReforecasts reports no permission until it is explicitly set.
	 */
	private boolean canCreateReforecasts = false;

	/**
	 * Changing this value breaks deserialization of instances written with the current one.
	 */
	private static final long serialVersionUID = 50000L;



	public Vector<Reforecast> getReforecasts() {
		return Reforecasts;
	}

	public void setReforecasts(Vector<Reforecast> Reforecasts) {
		this.Reforecasts = Reforecasts;
	}

	public Vector<Reforecast> getNonViewableReforecasts() {
		return nonViewableReforecasts;
	}

	/**
	 * Builds a new Vector on each call, with viewable reforecasts first and non-viewable ones
	 * after. Changing the result does not touch the stored lists, though the Reforecast objects
	 * are shared. Entries are not deduplicated: with 4 viewable and 1 non-viewable the result
	 * holds 5.
	 */
	public Vector<Reforecast> getAllReforecasts() {
		Vector<Reforecast> allReforecasts = new Vector<Reforecast>();
		allReforecasts.addAll(getReforecasts());
		allReforecasts.addAll(getNonViewableReforecasts());
		return allReforecasts;
	}

	public void setNonViewableReforecasts(Vector<Reforecast> nonViewableReforecasts) {
		this.nonViewableReforecasts = nonViewableReforecasts;
	}

	public Vector<Reforecast> getDeletedReforecasts() {
		return deletedReforecasts;
	}

	public void setDeletedReforecasts(Vector<Reforecast> deletedReforecasts) {
		this.deletedReforecasts = deletedReforecasts;
	}

	public Vector<ClassOutline> getAllClasses() {
		return allClasses;
	}

	public void setAllClasses(Vector<ClassOutline> allClasses) {
		this.allClasses = allClasses;
	}

	public Vector<Year> getAllYears() {
		return allYears;
	}

	public void setAllYears(Vector<Year> allYears) {
		this.allYears = allYears;
	}

	public Vector<Version> getAllVersions() {
		return allVersions;
	}

	public void setAllVersions(Vector<Version> allVersions) {
		this.allVersions = allVersions;
	}

	public Vector<Role> getAllRoles() {
		return allRoles;
	}

	public void setAllRoles(Vector<Role> allRoles) {
		this.allRoles = allRoles;
	}

	public Vector<User> getAllUsers() {
		return allUsers;
	}

	public void setAllUsers(Vector<User> allUsers) {
		this.allUsers = allUsers;
	}

	public Vector<UserRole> getUserRoles() {
		return userRoles;
	}

	public void setUserRoles(Vector<UserRole> userRoles) {
		this.userRoles = userRoles;
	}

	public Vector<ObjectSecurity> getDefaultRoleSecurityReforecasts() {
		return defaultRoleSecurityReforecasts;
	}

	public void setDefaultRoleSecurityReforecasts(
			Vector<ObjectSecurity> defaultRoleSecurityReforecasts) {
		this.defaultRoleSecurityReforecasts = defaultRoleSecurityReforecasts;
	}

	public boolean canCreateReforecasts() {
		return canCreateReforecasts;
	}

	public void setCanCreateReforecasts(boolean canCreateReforecasts) {
		this.canCreateReforecasts = canCreateReforecasts;
	}

	public Vector<Tree> getTrees() {
		return trees;
	}

	public void setTrees(Vector<Tree> trees) {
		this.trees = trees;
	}

}
