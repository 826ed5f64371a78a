/*
 * Holds no fields beyond the serial version; its presence as a Response, with isError always false
 * and a fixed identifier, is the whole reply.
 */
package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateRolesResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;

	/** Default constructor. */
	public UpdateRolesResponse()
	{
	}
	public String toString()
	{
		return "";
	}

	public boolean isError()
	{
		return false;
	}

	public String getIdentifier()
	{
		return "UpdateRolesResponse";
	}
	public String toXML()
	{
		return "";
	}
	public boolean fromXML(String xmlString)
	{
		return false;
	}
}
