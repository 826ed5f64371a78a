package com.zalvorio.ClientServer.Data.ModelAdmin.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * Holds the trees and related lists passed around as a group; every getter returns the live
 * Vector, so callers that change it change this set.
 */
public class TreeSet implements Serializable, XMLConvert {

    private static final long serialVersionUID = 50000L;
	

    private Vector<Tree> trees = new Vector<Tree>();
    // trees that are not viewable
    private Vector<Tree> nonViewableTrees = new Vector<Tree>();
    // deleted trees
    private Vector<Tree> deletedTrees = new Vector<Tree>();
    /**
     * Elements that can be related to trees, offered when tree element relationships are edited.
     */
    private Vector<Element> elementsForTreeRels = new Vector<Element>();
    private Vector<Role> allRoles = new Vector<Role>();
    private Vector<User> allUsers = new Vector<User>();
    private Vector<UserRole> userRoles = new Vector<UserRole>();
    /**
     * Default role security records, kept beside the role and user lists that are used to assign
     * access.
     */
    private Vector<ObjectSecurity> defaultRoleSecurityTrees = new Vector<ObjectSecurity>();
    /**
     * Defaults to true; callers turn it off to stop new trees from being created.
     */
    private boolean canCreateTrees = true;
    
    /**
     * @param String xml - The XML string
     * 
     * @return boolean - always false
     */
    public boolean fromXML(String xml) {
    	// XML conversion is not supported here: fromXML always reports failure and toXML returns
    	// an empty string.
    	return false;
    }
    
    public String toXML() {
		return "";
	}
    
	/**
	 * @return the trees
	 */
	public Vector<Tree> getTrees() {
		return trees;
	}

	/**
	 * @param trees the trees to set
	 */
	public void setTrees(Vector<Tree> trees) {
		this.trees = trees;
	}

	/**
	 * @return the nonViewableTrees
	 */
	public Vector<Tree> getNonViewableTrees() {
		return nonViewableTrees;
	}

	/**
	 * @param nonViewableTrees the nonViewableTrees to set
	 */
	public void setNonViewableTrees(Vector<Tree> nonViewableTrees) {
		this.nonViewableTrees = nonViewableTrees;
	}


	/**
	 * @return the deletedTrees
	 */
	public Vector<Tree> getDeletedTrees() {
		return this.deletedTrees;
	}

	/**
	 * @param deletedTrees the deletedTrees to set
	 */
	public void setDeletedTrees(Vector<Tree> deletedTrees) {
		this.deletedTrees = deletedTrees;
	}

	/**
	 * @return the elementsForTreeRels
	 */
	public Vector<Element> getElementsForTreeRels() {
		return elementsForTreeRels;
	}

	/**
	 * @param elementsForTreeRels the elementsForTreeRels to set
	 */
	public void setElementsForTreeRels(Vector<Element> elementsForTreeRels) {
		this.elementsForTreeRels = elementsForTreeRels;
	}

	/**
	 * @return the canCreateTrees
	 */
	public boolean canCreateTrees() {
		return this.canCreateTrees;
	}

	/**
	 * @param canCreateTrees the canCreateTrees to set
	 */
	public void setCanCreateTrees(boolean canCreateTrees) {
		this.canCreateTrees = canCreateTrees;
	}

	/**
	 * @return the allRoles
	 */
	public Vector<Role> getAllRoles() {
		return allRoles;
	}

	/**
	 * @param allRoles the allRoles to set
	 */
	public void setAllRoles(Vector<Role> allRoles) {
		this.allRoles = allRoles;
	}

	/**
	 * @return the allUsers
	 */
	public Vector<User> getAllUsers() {
		return allUsers;
	}

	/**
	 * @param allUsers the allUsers to set
	 */
	public void setAllUsers(Vector<User> allUsers) {
		this.allUsers = allUsers;
	}

	/**
	 * @return the userRoles
	 */
	public Vector<UserRole> getUserRoles() {
		return userRoles;
	}

	/**
	 * @param userRoles the userRoles to set
	 */
	public void setUserRoles(Vector<UserRole> userRoles) {
		this.userRoles = userRoles;
	}

	/**
	 * @return the defaultRoleSecurityTrees
	 */
	public Vector<ObjectSecurity> getDefaultRoleSecurityTrees() {
		return defaultRoleSecurityTrees;
	}

	/**
	 * @param defaultRoleSecurityTrees the defaultRoleSecurityTrees to set
	 */
	public void setDefaultRoleSecurityTrees(Vector<ObjectSecurity> defaultRoleSecurityTrees) {
		this.defaultRoleSecurityTrees = defaultRoleSecurityTrees;
	}
}
