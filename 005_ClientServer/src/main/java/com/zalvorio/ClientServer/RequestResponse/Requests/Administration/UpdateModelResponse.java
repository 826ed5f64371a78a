/*
 * Holds no data, so the only information it gives is its type and its fixed identifier string, and
 * isError reports no error for any instance.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateModelResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;

	
	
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
		return "UpdateModelResponse";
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
