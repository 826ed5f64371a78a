/*
 * Answer to an employees update request that carries no fields; getIdentifier returns a fixed
 * name, isError always returns false, and toString and toXML both return an empty string.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateEmployeesResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;

	@Override
	public String getIdentifier ()
	{
		return "UpdateEmployeesResponse";
	}

	@Override
	public boolean fromXML (String xml)
	{
		return false;
	}

	@Override
	public  boolean isError()
	{
		return false;
	}

	@Override
	public String toXML()
	{
		return "";
	}

	@Override
	public String toString()
	{
		return "";
	}
}
