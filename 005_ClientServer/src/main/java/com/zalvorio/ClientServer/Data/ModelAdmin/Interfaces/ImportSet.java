/*
 * Bundles the import definitions, split into viewable, non-viewable and deleted lists, into one
 * serializable object. It also carries the reference lists that go with them (classes, years,
 * versions, add-ins, roles, users, user-role links and default role security) and a
 * create-permission flag. Every list starts empty and non-null. Each getter returns the stored
 * vector itself and each setter replaces it by reference, so a caller that modifies a returned
 * vector changes this set. getAllImports is the only method that builds a new list.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class ImportSet implements Serializable, XMLConvert{
	private static final long serialVersionUID = 50000;

	public boolean fromXML(String xml){
		return false;
	}

	public String toXML(){
		return "";
	}

	/**
	 * Imports the caller may see; getAllImports puts these ahead of nonViewableImports.
	 */
	private Vector<Import> imports = new Vector<Import>();
	private Vector<Import> nonViewableImports = new Vector<Import>();
	/**
	 * Kept apart from the other two import lists, and getAllImports does not include it.
	 */
	private Vector<Import> deletedImports = new Vector<Import>();
	private Vector<ClassOutline> allClasses = new Vector<ClassOutline>();
	private Vector<Year> allYears = new Vector<Year>();
	private Vector<Version> allVersions = new Vector<Version>();
	private Vector<AddIn> importAddIns = new Vector<AddIn>();
	private Vector<Role> allRoles = new Vector<Role>();
	private Vector<User> allUsers = new Vector<User>();
	private Vector<UserRole> userRoles = new Vector<UserRole>();
	private Vector<ObjectSecurity> defaultRoleSecurityImports = new Vector<ObjectSecurity>();
	/**
	 * False until set; read through canCreateImports rather than an is-prefixed getter.
	 */
	private boolean canCreateImports = false;

	public ImportSet() {
		super();
	}

	public Vector<Import> getImports() {
		return imports;
	}

	public void setImports(Vector<Import> imports) {
		// Stores the given vector itself; a null argument would make getAllImports throw when it
		// passes this list to addAll.
		this.imports = imports;
	}

	public Vector<Import> getNonViewableImports() {
		return nonViewableImports;
	}

	public Vector<Import> getAllImports() {
		// Builds a fresh vector on each call: viewable imports first, then non-viewable, with
		// duplicates kept. With 3 and 2 entries the result holds 5. Adding to or removing from the
		// result leaves both stored lists unchanged, though the Import objects themselves are
		// shared.
		Vector<Import> allImports = new Vector<Import>();
		allImports.addAll(getImports());
		allImports.addAll(getNonViewableImports());
		return allImports;
	}
	
	public void setNonViewableImports(Vector<Import> nonViewableImports) {
		this.nonViewableImports = nonViewableImports;
	}

	public Vector<Import> getDeletedImports() {
		return deletedImports;
	}

	public void setDeletedImports(Vector<Import> deletedImports) {
		this.deletedImports = deletedImports;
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

	public Vector<AddIn> getImportAddIns() {
		return importAddIns;
	}

	public void setImportAddIns(Vector<AddIn> importAddIns) {
		this.importAddIns = importAddIns;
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

	public Vector<ObjectSecurity> getDefaultRoleSecurityImports() {
		return defaultRoleSecurityImports;
	}

	public void setDefaultRoleSecurityImports(
			Vector<ObjectSecurity> defaultRoleSecurityImports) {
		this.defaultRoleSecurityImports = defaultRoleSecurityImports;
	}

	public boolean canCreateImports() {
		return canCreateImports;
	}

	public void setCanCreateImports(boolean canCreateImports) {
		this.canCreateImports = canCreateImports;
	}

}
