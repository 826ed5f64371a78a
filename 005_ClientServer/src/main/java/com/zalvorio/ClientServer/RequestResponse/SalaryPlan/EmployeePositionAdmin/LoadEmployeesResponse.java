/*
 * Returns the employees found as one Vector, stored by reference and handed back unchanged by
 * getEmployees.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class LoadEmployeesResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;
	/**
	 * Not copied on the way in or out, so a null or later-modified Vector passes straight through;
	 * each Employee must be serializable for the response to serialize.
	 */
	private Vector<Employee> employees;
	
	
	
	public LoadEmployeesResponse(Vector<Employee> employees)
	{
		this.employees = employees;
	}
	
	
	
	@Override
	public String toString()
	{
		return "";
	}
	@Override
	public boolean isError()
	{
		return false;
	}
	@Override
	public String getIdentifier()
	{
		return "LoadEmployeesResponse";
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
	
	
	
	public Vector<Employee> getEmployees()
	{
		return this.employees;
	}
}
