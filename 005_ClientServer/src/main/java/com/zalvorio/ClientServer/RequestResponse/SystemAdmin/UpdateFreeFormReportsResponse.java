/*
 * Acknowledges an update of free form reports with no payload and no fields. Only getIdentifier
 * returns a non-empty string; isError is always false and fromXML returns false.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * The server acknowledges an update of the free form reports.
 *
 */
public class UpdateFreeFormReportsResponse implements Response, Serializable 
{	
	public UpdateFreeFormReportsResponse()
	{
		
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
		return "UpdateFreeFormReportsResponse";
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
}
