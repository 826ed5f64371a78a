/*
 * A field-free, serializable Response: every instance reports isError as false and returns the
 * identifier string below, so a receiver can tell it apart only by that identifier or its type.
 */
package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class UpdateUserOrRoleElementItemsResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;

	/** Default constructor. */
	public UpdateUserOrRoleElementItemsResponse()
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
		return "UpdateUserOrRoleElementItemsResponse";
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
