/*
 * Returns a single yes-or-no answer, set once by the constructor and read back through isExisting.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, Java computes one from the class shape, so any change to its
 * members alters that value.
 */
public class IsPositionExistingResponse implements Response, Serializable
{
	private boolean existing;
	
	
	public IsPositionExistingResponse(boolean existing)
	{
		this.existing = existing;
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
		return "IsPositionExistingResponse";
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
	
	
	
	public boolean isExisting()
	{
		return this.existing;
	}
}
