/*
 * Acknowledges an add-in update with no payload. The response carries only its identifier and
 * never signals an error. It has no XML form: toXML returns an empty string and fromXML returns
 * false.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * The server acknowledges an update of an addIn.
 *
 */
public class UpdateAddInResponse implements Response, Serializable 
{	
	private static final long serialVersionUID = 50000L;
	
	public UpdateAddInResponse()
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
		return "UpdateAddInResponse";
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
