/*
 * Sends one User to the server to update the user table, with a flag that marks the update as a
 * change of the caller's own password. The flag picks both the role requirement and the
 * application areas, so one request class is checked in two ways. The one-argument constructor
 * leaves the flag false.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * A user wishes to update an entry in the
 * system user table.
 *
 */
public class UpdateUserRequest implements Request, Serializable 
{
	private static final long serialVersionUID = 50000L;
	
	public RequestBatch batch;
	
	private User user;
	/**
	 * Has no setter, so it keeps its constructor value; getMajorRoleRequirement and
	 * getApplicationAreas both read it.
	 */
	private boolean updateOwnPassword = false;
	
	public UpdateUserRequest(User user)
	{
		this.user = user;
		this.updateOwnPassword = false;
	}
	
	public UpdateUserRequest(User user, boolean updateOwnPassword)
	{
		this.user = user;
		this.updateOwnPassword = updateOwnPassword;
	}
	
	public User getUser()
	{
		return this.user;
	}
	
	@Override
	public String getResponderClass() 
	{
		return "com.zalvorio.Server.Responders." + "SystemAdmin" + ".UpdateUserResponder";
	}

	@Override
	public RequestBatch getRequestBatch() 
	{
		return this.batch;
	}

	@Override
	public void setRequestBatch(RequestBatch requestBatch) 
	{
		this.batch = requestBatch;
	}

	@Override
	public boolean requireValidSession() 
	{
		return true;
	}

	@Override
	public boolean requireValidUser() 
	{
		return true;
	}

	@Override
	public int getMajorRoleRequirement() 
	{
		// An own-password update asks for major role 4 instead of 1. For example, new
		// UpdateUserRequest(user, true) reports 4, while new UpdateUserRequest(user) reports 1.
		if(isUpdateOwnPassword())
		{
			return 4;
		}
		
		return 1;
	}
	
	@Override
	public int[] getApplicationAreas() 
	{
		// The same flag picks the areas: true gives {0} and false gives {1, 2}, so the role and
		// area checks always change together.
		if(isUpdateOwnPassword())
		{
			return new int[]{ 0 };
		}
		
		return new int[]{ 1, 2 };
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

	public boolean isUpdateOwnPassword() {
		return updateOwnPassword;
	}

}
