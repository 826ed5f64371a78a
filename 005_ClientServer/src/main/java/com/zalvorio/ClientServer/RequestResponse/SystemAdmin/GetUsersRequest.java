/*
 * Asks the server for the user list, with two flags chosen at construction: whether to lock the
 * table and whether passwords are included. getResponderClass names the responder, and access
 * needs a valid session and user and major role 2. getApplicationAreas, the Request method, lists
 * areas 1, 2 and 3; the separate getApplicationArea returns 3 alone.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * A user wishes to get a list of all the 
 * valid users in the system.
 *
 */
public class GetUsersRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	
	public GetUsersRequest(boolean lockTable,boolean includePasswords)
	{
		this.lock = lockTable;
		this.includePasswords = includePasswords;
	}
	
	/**
	 * Declared public, so code can set it directly as well as through setRequestBatch.
	 */
	public RequestBatch batch;
	
	/**
	 * Field initializers run before the constructor body, so both defaults here are always
	 * overwritten by the constructor's arguments.
	 */
	private boolean lock = false;
	private boolean includePasswords = false;
	
	@Override
	public String getResponderClass() 
	{
		return "com.zalvorio.Server.Responders." + "SystemAdmin" + ".GetUsersResponder";
	}

	@Override
	public RequestBatch getRequestBatch() 
	{
		return batch;
	}

	@Override
	public void setRequestBatch(RequestBatch requestBatch) 
	{
		this.batch = requestBatch;
	}

	@Override
	public boolean requireValidSession() 
	{
		return true;
	}

	@Override
	public boolean requireValidUser() 
	{
		return true;
	}

	@Override
	public int getMajorRoleRequirement() 
	{
		return 2;
	}
	
	public int getApplicationArea() 
	{
		return 3;
	}

	@Override
	public int[] getApplicationAreas() 
	{
		return new int[]{ 1, 2, 3 };
	}

	@Override
	public String toXML()
	{
		return "";
	}

	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	/**
	 * Only a getter exists, so includePasswords stays as the constructor set it.
	 */
	public boolean isIncludePasswords() {
		return includePasswords;
	}

	
}
