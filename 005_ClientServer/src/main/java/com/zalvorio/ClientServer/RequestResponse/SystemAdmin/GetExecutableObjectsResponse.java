/*
 * Carries a Vector of executable objects from server to client, along with lock status, as a
 * serialized Response. The constructor fills the list. The lock owner and flag keep their defaults
 * until the setters run, so a responder sets them after construction. isError always reports
 * false, toXML yields an empty string and fromXML returns false.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

/**
 * The server responds with a list of executable objects.
 *
 */
public class GetExecutableObjectsResponse implements Response, Serializable 
{
	/**
	 * Starts as an empty Vector, but the constructor replaces it with the caller's instance, so a
	 * null argument leaves this null.
	 */
	private Vector executableObjects = new Vector();
	
	private String lockedBy = "";
	private boolean isLocked = false;
	
	private static final long serialVersionUID = 50000L;
	
	public GetExecutableObjectsResponse(Vector executableObjects)
	{
		this.executableObjects = executableObjects;
	}
	
	public Vector getExecutableObjects()
	{
		return this.executableObjects;
	}
	
	public void setLockedBy(String lockedBy){ this.lockedBy = lockedBy; }
	public void setLocked(boolean isLocked){ this.isLocked = isLocked; }	
	public String getLockedBy(){ return this.lockedBy; }
	public boolean isLocked(){ return this.isLocked; }
	
	@Override
	public String getIdentifier() 
	{
		return "GetExecutableObjectsResponse";
	}

	@Override
	public boolean isError() 
	{
		return false;
	}

	@Override
	public String toString() 
	{
		return "GetExecutableObjectsResponse";
	}

	@Override
	public boolean fromXML(String xml) 
	{
		return false;
	}

	@Override
	public String toXML() 
	{
		return "";
	}

}
