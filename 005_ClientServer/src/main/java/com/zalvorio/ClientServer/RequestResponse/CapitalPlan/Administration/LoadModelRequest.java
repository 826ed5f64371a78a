/*
 * Asks for a model load with no payload of its own: the request carries only its batch and fixed
 * requirements. The server-side handler is named as a string. The user, session, role and area
 * values are constants for every instance.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class LoadModelRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;

	/**
	 * Null until setRequestBatch is called, because no constructor takes it.
	 */
	private RequestBatch batch = null;

	// ---------------------------------
	// Interface methods
	// ---------------------------------
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." +
			"CapitalPlan.Administration.LoadModelResponder";
	}

	public RequestBatch getRequestBatch()
	{
		return batch;
	}

	public void setRequestBatch(RequestBatch batch)
	{
		this.batch = batch;
	}

	public boolean requireValidUser()
	{
		return true;
	}

	public boolean requireValidSession()
	{
		return true;
	}

	public int getMajorRoleRequirement()
	{
		return 3;
	}

	public int[] getApplicationAreas()
	{
		// A new array is built on each call, so a caller that alters the returned array does not
		// affect later calls.
		int[] results = {7};
		return results;
	}

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String sXML)
	{
		return false;
	}
}
