/*
 * Carries the server's list of SystemUpdate entries back to the client as a serialized Response
 * that never reports an error. The list is set only by the constructor, and getUpdates returns
 * that same reference, so changes made through it show in the response.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.SystemAdmin.SystemUpdate;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

/**
 * The server responds with a list of system updates.
 *
 */
public class GetUpdatesResponse implements Response, Serializable 
{
	private List<SystemUpdate> updates;
	
	private static final long serialVersionUID = 50000L;
	
	public GetUpdatesResponse(List<SystemUpdate> updates)
	{
		this.updates = updates;
	}
	
	public List<SystemUpdate> getUpdates()
	{
		return updates;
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
		return "GetUpdatesResponse";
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
