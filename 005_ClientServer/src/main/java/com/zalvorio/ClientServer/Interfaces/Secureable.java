package com.zalvorio.ClientServer.Interfaces;

import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;

import java.util.Vector;

/**
 * This interface should be implemented by Serializable objects that want to store security information 
 * where this security information should be persisted down in the destination directory.  The framework
 * locks anything that returns security via getRoleSecurity and getUserSecurity in a group application.
 * <br><br> 
 * See com.zalvorio.Server.Common.Helpers.ObjectCache for an example.  This is applicable for the following:
 * <ul>
 * <li>Scheme
 * </ul>
 */
public interface Secureable extends Comparable
{
	/**
	 * Type, id and item identify the secured object, and equals and compareTo must agree with
	 * them.
	 */
	public String getObjectType();
	public String getObjectId();
	public void setObjectId(String objectId);
	public String getObjectItem();
	public boolean equals(Object s);
	public int compareTo(Object s);
	
	/**
	 * Role and user security lists are kept apart and are persisted with the object.
	 */
	public Vector<ObjectSecurity> getRoleSecurity();
	public Vector<ObjectSecurity> getUserSecurity();
	public void setRoleSecurity(Vector<ObjectSecurity> rosec);
	public void setUserSecurity(Vector<ObjectSecurity> usosec);
}
