/*
 * Wraps a model data set in a request that the client submits, and names its server-side handler
 * through a class-name string. The access methods ask for a valid user and session, role level 3
 * and area 10. The batch slot starts empty and is filled only through setRequestBatch.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateModelRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	/**
	 * Null until setRequestBatch is called, so getRequestBatch returns null on a freshly built
	 * request.
	 */
	private RequestBatch batch;
	private RequestModelDataSet modelDataSet;



	public UpdateModelRequest(RequestModelDataSet modelDataSet)
	{
		this.modelDataSet = modelDataSet;
	}



	@Override
	public boolean requireValidUser()
	{
		return true;
	}
	@Override
	public boolean requireValidSession()
	{
		return true;
	}
	@Override
	public int getMajorRoleRequirement()
	{
		return 3;
	}
	@Override
	public int[] getApplicationAreas()
	{
		return new int[] {10};
	}



	@Override
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." + "Requests.Administration.UpdateModelResponder";
	}



	@Override
	public RequestBatch getRequestBatch()
	{
		return this.batch;
	}

	@Override
	public void setRequestBatch(RequestBatch batch)
	{
		this.batch = batch;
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



	public RequestModelDataSet getModelDataSet()
	{
		return this.modelDataSet;
	}
}
