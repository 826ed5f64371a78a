/*
 * Returns two separate results together, a Vector of employees and a Vector of positions, each
 * held by reference exactly as passed in.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

public class LoadEmployeePositionStepsForEmpPosResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;
	/**
	 * Neither Vector is copied: the getters return the objects the constructor got, so changes
	 * made by a receiver show up in this response, and either one may be null.
	 */
	private Vector<Employee> employeesForEmpPos;
	/**
	 * Vector is serializable, but its elements must be too for the response to serialize.
	 */
	private Vector<Position> positionsForEmpPos;
	
	
	
	public LoadEmployeePositionStepsForEmpPosResponse(Vector<Employee> employeesForEmpPos, Vector<Position> positionsForEmpPos)
	{
		this.employeesForEmpPos = employeesForEmpPos;
		this.positionsForEmpPos = positionsForEmpPos;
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
		return "LoadEmployeePositionStepsForEmpPosResponse";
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
	
	
	
	public Vector<Employee> getEmployeesForEmpPos()
	{
		return this.employeesForEmpPos;
	}
	public Vector<Position> getPositionsForEmpPos()
	{
		return this.positionsForEmpPos;
	}
}
