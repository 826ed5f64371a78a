package com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;
import java.util.Vector;

/**
 * Users for the Capital Plan
 */
public class Users implements Serializable
{
	private static final long serialVersionUID = 50000L;

	private Vector<User> users;
	
	private Vector<CapitalPlanUser> capitalPlanUsers;
	
	private CapitalPlanUser currentUser;
	
	private boolean changed = false;
	
	public Users()
	{
		this.users = new Vector<User>();
		this.capitalPlanUsers = new Vector<CapitalPlanUser>();
		// The initial current user wraps a new User, so getCurrentUser is not null until a caller
		// sets it to null.
		this.currentUser = new CapitalPlanUser(new User());
	}

	public Vector<User> getUserList()
	{
		return users;
	}

	public void setUsers(Vector<User> users)
	{
		this.users = users;
	}

	public Vector<CapitalPlanUser> getCapitalPlanUsers()
	{
		return capitalPlanUsers;
	}

	public void setCapitalPlanUsers(Vector<CapitalPlanUser> capitalPlanUsers)
	{
		this.capitalPlanUsers = capitalPlanUsers;
	}

	public CapitalPlanUser getCurrentUser()
	{
		return currentUser;
	}

	public void setCurrentUser(CapitalPlanUser currentUser)
	{
		this.currentUser = currentUser;
	}
	
	/**
	 * Set the current user by seeking through the capital plan users for his details.  Discard
	 * the old details and setup for the new.
	 * @param user the user; ignored if null
	 */
	public void setCurrentUser(User user)
	{
		if (user == null)
			return;
		
		// When no match is found, the new wrapper becomes current but is not added to
		// capitalPlanUsers.
		CapitalPlanUser capitalPlanUser = new CapitalPlanUser(user);
		for (CapitalPlanUser cpu : getCapitalPlanUsers())
		{
			if (cpu.getUser().equals(user))
			{
				capitalPlanUser = cpu;
				break;
			}
		}
		setCurrentUser(capitalPlanUser);
	}
	
	/**
	 * Return the CapitalPlanUser object representing the user, or a new
	 * one if none exists in the system
	 * @param user the user
	 * @return the capital plan user, or null if user is null
	 */
	public CapitalPlanUser getCapitalPlanUser(User user)
	{
		if (user == null)
			return null;
		
		// On no match, a fresh wrapper is returned and not added to the list, so repeated calls
		// give separate objects.
		CapitalPlanUser capitalPlanUser = new CapitalPlanUser(user);
		for (CapitalPlanUser cpu : getCapitalPlanUsers())
		{
			if (cpu.getUser().equals(user))
			{
				capitalPlanUser = cpu;
				break;
			}
		}
		return capitalPlanUser;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}
}
