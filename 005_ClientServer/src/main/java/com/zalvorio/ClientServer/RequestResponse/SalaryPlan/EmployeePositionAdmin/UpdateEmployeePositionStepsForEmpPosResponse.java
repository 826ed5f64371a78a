/*
 * Sent back after position steps are updated; it has no fields, so apart from its fixed identifier
 * it tells the client nothing, and isError returns false in every case.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateEmployeePositionStepsForEmpPosResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;


	@Override
	public String getIdentifier ()
	{
		return "UpdateEmployeePositionStepsForEmpPosResponse";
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
