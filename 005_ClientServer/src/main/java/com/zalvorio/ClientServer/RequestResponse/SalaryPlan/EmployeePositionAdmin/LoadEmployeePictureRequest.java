/*
 * Requests the picture of one employee, passing the Employee object as given to the responder
 * named by getResponderClass. It uses the same access settings as the other requests in this
 * package: a valid user and session, role level 3 and area 6. The batch is null until
 * setRequestBatch runs.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class LoadEmployeePictureRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;
	private RequestBatch batch;
	/**
	 * Serialized with the request, so Employee must itself be serializable; a null employee is
	 * stored and returned unchanged.
	 */
	private Employee employee;
	
	
	
	public LoadEmployeePictureRequest(Employee employee)
	{
		this.employee = employee;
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
		return new int[] {6};
	}


	
	@Override
	public String getResponderClass()
	{
		return "com.zalvorio.Server.Responders." + "SalaryPlan.EmployeePositionAdmin.LoadEmployeePictureResponder";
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
	

	
	public Employee getEmployee()
	{
		return this.employee;
	}
}
