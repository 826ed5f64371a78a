/*
 * Returns a UserRoleSet as a serializable Response; the constructor stores the set and
 * getUserRoleSet hands back that same reference. isError always answers false, so callers treat
 * each instance as a success.
 */
package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRoleSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetUserRolesResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;
	private UserRoleSet userRoleSet;
	
	public GetUserRolesResponse(UserRoleSet userRoleSet)
	{
		this.userRoleSet = userRoleSet;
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
		// Fixed text matching the simple class name.
		return "GetUserRolesResponse";
	}
	public String toXML()
	{
		return "";
	}
	public boolean fromXML(String xmlString)
	{
		return false;
	}
	public UserRoleSet getUserRoleSet()
	{
		return userRoleSet;
	}
}
