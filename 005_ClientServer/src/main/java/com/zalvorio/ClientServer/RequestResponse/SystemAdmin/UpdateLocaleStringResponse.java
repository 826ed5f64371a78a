/*
 * Acknowledges a locale string update with an empty payload. getIdentifier names it and isError
 * always reports false, while toString and toXML return empty strings and fromXML returns false.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * The server acknowledges an update of a locale string.
 *
 */
public class UpdateLocaleStringResponse implements Response, Serializable 
{	
	private static final long serialVersionUID = 50000L;
	
	public UpdateLocaleStringResponse()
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
		return "UpdateLocaleStringResponse";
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
