/*
 * Requests the employees for one salary plan year and version, filtered by a
 * LoadEmployeePositionParameter, and names its responder through a class-name string. The inputs
 * are stored without checks and returned unchanged by the getters. Access needs a valid user and
 * session, role level 3 and area 6. The batch is null until setRequestBatch sets it.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class LoadEmployeesRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	private RequestBatch batch;
	private SalaryPlanYear year;
	private SalaryPlanVersion version;
	/**
	 * The same parameter type drives LoadPositionsRequest and
	 * LoadEmployeePositionStepsForEmpPosRequest, and it must be serializable for this request to
	 * serialize.
	 */
	private LoadEmployeePositionParameter parameter;
	
	
	
	public LoadEmployeesRequest(SalaryPlanYear year, SalaryPlanVersion version, LoadEmployeePositionParameter parameter)
	{
		this.year = year;
		this.version = version;
		this.parameter = parameter;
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
		// Builds a new one-element array on every call, so editing the result has no effect on
		// this request.
		return new int[] {6};
	}


	
	@Override
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." + "SalaryPlan.EmployeePositionAdmin.LoadEmployeesResponder";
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
	
	
	
	public SalaryPlanYear getYear()
	{
		return this.year;
	}
	public SalaryPlanVersion getVersion()
	{
		return this.version;
	}
	public LoadEmployeePositionParameter getParameter()
	{
		return this.parameter;
	}
}
