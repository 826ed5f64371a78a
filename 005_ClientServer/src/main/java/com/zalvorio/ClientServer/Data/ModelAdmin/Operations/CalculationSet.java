/*
 * Serializable container that carries calculations between client and server together with the
 * reference data needed to edit them. Calculations are held in three separate lists: viewable,
 * non-viewable and deleted. getAllCalculations joins the first two into a fresh list. Every getter
 * returns the stored Vector itself and every setter keeps the caller's reference, so changes made
 * through either side are visible to the other. The navigator lock is created once per instance
 * with the label "Calculation" and can only be read, never replaced.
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

import java.io.Serializable;
import java.util.Vector;

public class CalculationSet implements Serializable {



	public boolean fromXML( String xmlString ) {
		return false;  
	}


	public String toXML() {
		return "";
	}

	public CalculationSet() {
		super();


	}


	/**
	 * Calculations the receiver may see; getAllCalculations lists these ahead of the non-viewable
	 * ones.
	 */
	private Vector<Calculation> calculations = new Vector<Calculation>();
	
	private Vector<Calculation> nonViewableCalculations = new Vector<Calculation>();
	
	/**
	 * Kept apart from both other lists and not included in getAllCalculations.
	 */
	private Vector<Calculation> deletedCalculations = new Vector<Calculation>();

	private Vector<ClassOutline> allClasses = new Vector<ClassOutline>();

	private Vector<Year> allYears = new Vector<Year>();

	private Vector<Version> allVersions= new Vector<Version>();

	private Vector<Tree> trees = new Vector<Tree>();

	private Vector<Role> allRoles = new Vector<Role>();

	private Vector<User> allUsers = new Vector<User>();

	private Vector<UserRole> userRoles = new Vector<UserRole>();

	/**
	 * Role security entries applied by default to calculations, stored and returned exactly as
	 * given.
	 */
	private Vector<ObjectSecurity> defaultRoleSecurityCalculations = new Vector<ObjectSecurity>();
	/**
	 * Starts false, so creation is refused until setCanCreateCalculations(true) is called.
	 */
	private boolean canCreateCalculations = false;
	/**
	 * Starts as a NavigatorTree built with an empty string, so the field is non-null even before
	 * setNavigatorTree runs.
	 */
	private NavigatorTree navigatorTree = new NavigatorTree("");
	
	
	/**
	 * There is no setter, so the lock built here with the label "Calculation" stays with this
	 * instance for its whole life.
	 */
	private OperationsNavigatorLock navigatorLock = new OperationsNavigatorLock( "Calculation" );

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 50000L;



	public Vector<Calculation> getCalculations() {
		return calculations;
	}

	public void setCalculations(Vector<Calculation> calculations) {
		this.calculations = calculations;
	}

	public Vector<Calculation> getNonViewableCalculations() {
		return nonViewableCalculations;
	}

	/**
	 * Builds a new Vector on each call, with viewable calculations first and non-viewable ones
	 * after. Adding to or removing from the result leaves the stored lists unchanged, but the
	 * Calculation objects are shared. Entries are not deduplicated: with 3 viewable and 2
	 * non-viewable calculations the result has 5 entries.
	 */
	public Vector<Calculation> getAllCalculations() {
		Vector<Calculation> allCalculations = new Vector<Calculation>();
		allCalculations.addAll(getCalculations());
		allCalculations.addAll(getNonViewableCalculations());
		return allCalculations;
	}

	public void setNonViewableCalculations(Vector<Calculation> nonViewableCalculations) {
		this.nonViewableCalculations = nonViewableCalculations;
	}

	public Vector<Calculation> getDeletedCalculations() {
		return deletedCalculations;
	}

	public void setDeletedCalculations(Vector<Calculation> deletedCalculations) {
		this.deletedCalculations = deletedCalculations;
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

	public Vector<ObjectSecurity> getDefaultRoleSecurityCalculations() {
		return defaultRoleSecurityCalculations;
	}

	public void setDefaultRoleSecurityCalculations(
			Vector<ObjectSecurity> defaultRoleSecurityCalculations) {
		this.defaultRoleSecurityCalculations = defaultRoleSecurityCalculations;
	}

	public boolean canCreateCalculations() {
		return canCreateCalculations;
	}

	public void setCanCreateCalculations(boolean canCreateCalculations) {
		this.canCreateCalculations = canCreateCalculations;
	}

	public Vector<Tree> getTrees() {
		return trees;
	}

	public void setTrees(Vector<Tree> trees) {
		this.trees = trees;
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
