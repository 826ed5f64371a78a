/*
 * Returns a UserObjectSet as a serializable Response: the constructor stores the set once and
 * getUserObjectSet reads it back, while isError always answers false and getIdentifier names the
 * class.
 */
package com.zalvorio.ClientServer.RequestResponse.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.UserObjectSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetUserObjectsResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;
	/**
	 * Stored as given, so a null passed to the constructor is returned unchanged.
	 */
	private UserObjectSet userObjectSet;
	
	public GetUserObjectsResponse(UserObjectSet userObjectSet)
	{
		this.userObjectSet = userObjectSet;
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
		return "GetUserObjectsResponse";
	}
	public String toXML()
	{
		return "";
	}
	public boolean fromXML(String xmlString)
	{
		return false;
	}
	/**
	 * @return the userObjectSet
	 */
	public UserObjectSet getUserObjectSet() {
		return userObjectSet;
	}
}
