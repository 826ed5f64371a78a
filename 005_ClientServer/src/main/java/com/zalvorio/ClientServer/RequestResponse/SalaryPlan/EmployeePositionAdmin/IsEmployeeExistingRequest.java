/*
 * Asks whether an employee exists for a given salary plan year and version, and carries the three
 * values unchanged to the responder named by getResponderClass. Access needs a valid user and
 * session, role level 3 and area 6. The batch field remains null until setRequestBatch is called.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, Java derives one from the class structure, so adding or
 * renaming members changes it and older serialized instances no longer load.
 */
public class IsEmployeeExistingRequest implements Request, Serializable
{
	private RequestBatch batch;
	/**
	 * Year, version and employee are stored without null checks, and the getters return exactly
	 * the objects the constructor received.
	 */
	private SalaryPlanYear year;
	private SalaryPlanVersion version;
	private Employee employee;
	
	
	public IsEmployeeExistingRequest(SalaryPlanYear year, SalaryPlanVersion version, Employee employee)
	{
		this.year = year;
		this.version = version;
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
		return "com.zalvorio.Server.Responders." + "SalaryPlan.EmployeePositionAdmin.IsEmployeeExistingResponder";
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
	public Employee getEmployee()
	{
		return this.employee;
	}
}
