/*
 * Asks the server for the free form report list, optionally with a lock, and names the responder
 * that handles it by a fully qualified class name string. The request demands a valid session and
 * user and declares major role 0 and application area 1. It holds a RequestBatch that the caller
 * sets through setRequestBatch; until then getRequestBatch returns null.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * A user wishes to get the list of free form reports.
 *
 */
public class GetFreeFormReportsRequest implements Request, Serializable
{
	/**
	 * Whether the caller wants the report list locked; set at construction and changeable later
	 * through setRequestLock.
	 */
	private boolean requestLock = false;
	
	private RequestBatch batch;
	
	public GetFreeFormReportsRequest(boolean requestLock)
	{
		this.requestLock = requestLock;
	}
	
	@Override
	public String getResponderClass() 
	{
		return "com.zalvorio.Server.Responders." + "SystemAdmin" + ".GetFreeFormReportsResponder";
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

	public boolean isRequestLock() {
		return requestLock;
	}

	public void setRequestLock(boolean requestLock) {
		this.requestLock = requestLock;
	}

}
