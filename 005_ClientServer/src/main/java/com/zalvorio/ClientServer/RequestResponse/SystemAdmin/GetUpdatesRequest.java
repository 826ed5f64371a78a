/*
 * Asks the server for the list of system updates and carries no parameters beyond the RequestBatch
 * it is attached to. The server side is named by a fixed responder class string. The request
 * requires a valid session and user, major role 0 and application area 1. Call setRequestBatch
 * before relying on getRequestBatch, which otherwise returns null.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * A user wishes to get a list of system updates.
 *
 */
public class GetUpdatesRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	
	private RequestBatch batch;
	
	@Override
	public String getResponderClass() 
	{
		return "com.zalvorio.Server.Responders.SystemAdmin.GetUpdatesResponder";
	}

	@Override
	public RequestBatch getRequestBatch() 
	{
		return this.batch;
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
		return 0;
	}
	
	@Override
	public int[] getApplicationAreas() 
	{
		return new int[]{ 1 };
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
