/*
 * Returned after an employee picture update; it has no fields, names itself with a fixed
 * identifier string, and isError always answers false, so the response carries no result data.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateEmployeePictureResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;

	@Override
	public String getIdentifier ()
	{
		return "UpdateEmployeePictureResponse";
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
