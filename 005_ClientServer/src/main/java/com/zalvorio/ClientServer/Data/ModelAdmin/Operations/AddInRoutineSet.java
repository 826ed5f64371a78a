/*
 * Carries the add-in routines, split into viewable, non-viewable and deleted lists, as one
 * serializable payload. Alongside them it holds reference data (classes, years, versions, routine
 * add-ins, trees, roles, users, user-role links and default role security), a create flag, a
 * navigator tree and a navigator lock. Lists start empty; getters return the stored objects and
 * setters replace them by reference. getAllAddInRoutines is the one method that builds a new list.
 * The navigator lock can be read but has no setter.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Data.Locking.OperationsNavigatorLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.io.Serializable;
import java.util.Vector;

public class AddInRoutineSet implements Serializable{
	private static final long serialVersionUID = 50000;

	public boolean fromXML(String xml){
		return false;
	}

	public String toXML(){
		return "";
	}

	/**
	 * Routines visible to the caller; getAllAddInRoutines lists these first.
	 */
	private Vector<AddInRoutine> addInRoutines = new Vector<AddInRoutine>();
	private Vector<AddInRoutine> nonViewableAddInRoutines = new Vector<AddInRoutine>();
	/**
	 * Kept apart from the other two routine lists and left out of getAllAddInRoutines.
	 */
	private Vector<AddInRoutine> deletedAddInRoutines = new Vector<AddInRoutine>();
	private Vector<ClassOutline> allClasses = new Vector<ClassOutline>();
	private Vector<Year> allYears = new Vector<Year>();
	private Vector<Version> allVersions = new Vector<Version>();
	private Vector<AddIn> routineAddIns = new Vector<AddIn>();
	private Vector<Tree> trees = new Vector<Tree>();
	private Vector<Role> allRoles = new Vector<Role>();
	private Vector<User> allUsers = new Vector<User>();
	private Vector<UserRole> userRoles = new Vector<UserRole>();
	private Vector<ObjectSecurity> defaultRoleSecurityAddInRoutines = new Vector<ObjectSecurity>();
	/**
	 * False until set; read through canCreateAddInRoutines.
	 */
	private boolean canCreateAddInRoutines = false;
	/**
	 * Non-null by default; setNavigatorTree replaces it by reference.
	 */
	private NavigatorTree navigatorTree = new NavigatorTree("");
	/**
	 * Built here with the label "AddInRoutine"; with no setter, it stays this same object for the
	 * life of the set.
	 */
	private OperationsNavigatorLock navigatorLock = new OperationsNavigatorLock("AddInRoutine");
	
	public AddInRoutineSet() {
		super();
	}

	public Vector<AddInRoutine> getAddInRoutines() {
		return addInRoutines;
	}

	public void setAddInRoutines(Vector<AddInRoutine> addInRoutines) {
		this.addInRoutines = addInRoutines;
	}

	public Vector<AddInRoutine> getNonViewableAddInRoutines() {
		return nonViewableAddInRoutines;
	}

	public Vector<AddInRoutine> getAllAddInRoutines() {
		// Builds a fresh vector per call, viewable routines first and then non-viewable; 4 and 1
		// entries give 5. Changing the result does not touch the stored lists, but the
		// AddInRoutine objects are shared, and a routine held in both lists appears twice.
		Vector<AddInRoutine> allAddInRoutines = new Vector<AddInRoutine>();
		allAddInRoutines.addAll(getAddInRoutines());
		allAddInRoutines.addAll(getNonViewableAddInRoutines());
		// Callers get a snapshot, so routines added to either list afterwards need a new call to
		// show up.
		return allAddInRoutines;
	}
	
	public void setNonViewableAddInRoutines(Vector<AddInRoutine> nonViewableAddInRoutines) {
		this.nonViewableAddInRoutines = nonViewableAddInRoutines;
	}

	public Vector<AddInRoutine> getDeletedAddInRoutines() {
		return deletedAddInRoutines;
	}

	public void setDeletedAddInRoutines(Vector<AddInRoutine> deletedAddInRoutines) {
		this.deletedAddInRoutines = deletedAddInRoutines;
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

	public Vector<ObjectSecurity> getDefaultRoleSecurityAddInRoutines() {
		return defaultRoleSecurityAddInRoutines;
	}

	public void setDefaultRoleSecurityAddInRoutines(Vector<ObjectSecurity> defaultRoleSecurityAddInRoutines) {
		this.defaultRoleSecurityAddInRoutines = defaultRoleSecurityAddInRoutines;
	}

	public boolean canCreateAddInRoutines() {
		return canCreateAddInRoutines;
	}

	public void setCanCreateAddInRoutines(boolean canCreateAddInRoutines) {
		this.canCreateAddInRoutines = canCreateAddInRoutines;
	}

	public Vector<Tree> getTrees() {
		return trees;
	}

	public void setTrees(Vector<Tree> trees) {
		this.trees = trees;
	}

	public Vector<AddIn> getRoutineAddIns() {
		return routineAddIns;
	}

	public void setRoutineAddIns(Vector<AddIn> routineAddIns) {
		this.routineAddIns = routineAddIns;
	}

	public NavigatorTree getNavigatorTree() {
		return navigatorTree;
	}

	public void setNavigatorTree(NavigatorTree navigatorTree) {
		this.navigatorTree = navigatorTree;
	}
	public OperationsNavigatorLock getNavigatorLock() {
		return navigatorLock;
	}
}
