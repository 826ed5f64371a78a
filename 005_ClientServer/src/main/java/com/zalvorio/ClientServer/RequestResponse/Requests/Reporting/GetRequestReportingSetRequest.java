/*
 * Wraps a set of report load parameters in a request that needs a valid user and session, role
 * level 3 and area 10, and names its responder by a class-name string. The parameters are held by
 * reference as given, and the batch slot stays null until setRequestBatch fills it.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetRequestReportingSetRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	private RequestBatch batch;
	/**
	 * Stored as passed, including null, and serialized with the request, so the parameter type
	 * must itself be serializable.
	 */
	private CapitalProjectReportInfoLoadParams params;



	public GetRequestReportingSetRequest(CapitalProjectReportInfoLoadParams params)
	{
		this.params = params;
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
		return "com.zalvorio.Server.Responders." + "Requests.Reporting.GetRequestReportingSetResponder";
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



	public CapitalProjectReportInfoLoadParams getParams()
	{
		return this.params;
	}
}
