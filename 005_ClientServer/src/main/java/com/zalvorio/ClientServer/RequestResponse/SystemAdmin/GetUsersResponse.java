/*
 * Returns the matching users as a raw Vector plus the maximum number of named users, both fixed by
 * the constructor. The lock owner and flag start as an empty string and false and are filled
 * through setters. isError always reports false, toString and toXML yield empty strings, and
 * fromXML returns false without reading its input.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

/**
 * The server responds with a list of users which match the criteria
 * of the client's request.
 *
 */
public class GetUsersResponse implements Response, Serializable 
{	
	/**
	 * Passed through as given with no range check, so zero or a negative value reaches the client
	 * unchanged.
	 */
	private int maxNamedUsers;
	
	private Vector users;
	
	private String lockedBy = "";
	private boolean isLocked = false;
	
	private static final long serialVersionUID = 50000L;
	
	public GetUsersResponse(Vector users, int maxNamedUsers)
	{
		this.users = users;
		this.maxNamedUsers = maxNamedUsers;
	}
	
	public int getMaxNamedUsers()
	{
		return this.maxNamedUsers;
	}
	
	public Vector getUsers()
	{
		return this.users;
	}
	
	public void setLockedBy(String lockedBy){ this.lockedBy = lockedBy; }
	public void setLocked(boolean isLocked){ this.isLocked = isLocked; }
	
	public String getLockedBy(){ return this.lockedBy; }
	public boolean isLocked(){ return this.isLocked; }

	@Override
	public String toString() 
	{
		return "";
	}

	@Override
	public boolean isError() 
	{
		return false;
	}

	@Override
	public String getIdentifier() 
	{
		return "GetUsersResponse";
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
}
