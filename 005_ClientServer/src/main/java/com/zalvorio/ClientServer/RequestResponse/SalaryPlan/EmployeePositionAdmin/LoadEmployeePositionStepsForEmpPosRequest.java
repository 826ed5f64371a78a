/*
 * Requests employee and position data for one salary plan year and version, narrowed by a
 * LoadEmployeePositionParameter, and names its responder through a class-name string. The three
 * inputs are stored as given and read back by the getters. Access needs a valid user and session,
 * role level 3 and area 6, and the batch stays null until setRequestBatch assigns it.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class LoadEmployeePositionStepsForEmpPosRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	private RequestBatch batch;
	private SalaryPlanYear year;
	private SalaryPlanVersion version;
	/**
	 * LoadEmployeesRequest and LoadPositionsRequest take the same parameter type, so one parameter
	 * object can be passed to all three requests.
	 */
	private LoadEmployeePositionParameter parameter;
	
	
	
	public LoadEmployeePositionStepsForEmpPosRequest(SalaryPlanYear year, SalaryPlanVersion version, LoadEmployeePositionParameter parameter)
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
		// A new array is built on each call, so a caller that edits the returned array does not
		// affect later calls.
		return new int[] {6};
	}


	
	@Override
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." + "SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosResponder";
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
