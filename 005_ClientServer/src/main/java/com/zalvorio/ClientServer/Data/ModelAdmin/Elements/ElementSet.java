/*
 * Bundles the elements of one session with the security and tree data needed to edit them, keeping
 * viewable, non-viewable and deleted elements in separate lists. The class only holds state: each
 * getter hands out the live Vector and each setter replaces the reference without copying. A list
 * changed through a getter therefore changes this set, and anyone else holding that Vector sees
 * the change too. Being Serializable, the whole bundle can be sent as one object.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Elements;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * Contains an element and all related meta data
 */
public class ElementSet implements Serializable, XMLConvert
{
	/**
	 * Java serialization checks this fixed id, so changing it stops instances written with the old
	 * value from being read back.
	 */
	private static final long serialVersionUID = 50000L;
	private Vector<Element> elements = new Vector();
	/**
	 * Mirrors the viewable/non-viewable split that Element uses for its items; code wanting every
	 * element must combine this list with elements, as Element.getAllElementItems does for items.
	 */
	private Vector<Element> nonViewableElements = new Vector();
	private Vector<Element> deletedElements = new Vector();
	private Vector<Tree> treesForElementRels = new Vector();	//these are the trees that we possibly might want to show an element as a dim element of
	//we need all roles and users for assigning relationships and the like  
	private Vector<Role> allRoles = new Vector();
	private Vector<User> allUsers = new Vector();
	//we need to be able to find the users in a role
	private Vector<UserRole> userRoles = new Vector();
	/**
	 * Holds per-role security records applied to elements by default, alongside allRoles and
	 * userRoles, which are used to find the users in each role.
	 */
	private Vector<ObjectSecurity> defaultRoleSecurityElements = new Vector();	//default role security for elements
	/**
	 * Starts false, so a set whose flag is never set denies element creation until
	 * setCanCreateElements(true) is called.
	 */
	private boolean canCreateElements = false;
	
	/**
	 * Every list field is already an empty Vector, so a new set can be filled with add calls
	 * without any null checks.
	 */
	public ElementSet() {}

	/*********************************************************************************************************************************
	 * XMLConvert methods
	 **********************************************************************************************************************************
	 */
	public boolean fromXML(String xml)
	{
		return false;
	}
	
	public String toXML()
	{
		
		return "";
	}
	
	/*********************************************************************************************************************************
	 * Get and set methods
	 **********************************************************************************************************************************
	 */
	
	public Vector<Element> getElements() {
		return elements;
	}

	public void setElements(Vector<Element> elements) {
		this.elements = elements;
	}

	public Vector<Element> getNonViewableElements() {
		return nonViewableElements;
	}

	public void setNonViewableElements(Vector<Element> nonViewableElements) {
		this.nonViewableElements = nonViewableElements;
	}

	public Vector<Element> getDeletedElements() {
		return deletedElements;
	}

	public void setDeletedElements(Vector<Element> deletedElements) {
		this.deletedElements = deletedElements;
	}

	public Vector<Tree> getTreesForElementRels() {
		return treesForElementRels;
	}

	public void setTreesForElementRels(Vector<Tree> treesForElementRels) {
		this.treesForElementRels = treesForElementRels;
	}

	public boolean canCreateElements() {
		return canCreateElements;
	}

	public void setCanCreateElements(boolean canCreateElements) {
		this.canCreateElements = canCreateElements;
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

	public Vector<ObjectSecurity> getDefaultRoleSecurityElements() {
		return defaultRoleSecurityElements;
	}

	public void setDefaultRoleSecurityElements(
			Vector<ObjectSecurity> defaultRoleSecurityElements) {
		this.defaultRoleSecurityElements = defaultRoleSecurityElements;
	}
}
