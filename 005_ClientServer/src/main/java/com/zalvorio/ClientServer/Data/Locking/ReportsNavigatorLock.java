/*
 * Marks the single reports navigator lock. It has no per-instance data, all instances are equal,
 * hash alike and compare as 0, and the lock state comes from StandardLockable.
 */
package com.zalvorio.ClientServer.Data.Locking;

import java.io.Serializable;

public class ReportsNavigatorLock extends StandardLockable implements Serializable, Comparable
{
	private static final long serialVersionUID = 50000;

    public ReportsNavigatorLock()
    {
    }

    public void stripDataNotNeededForLock()
    {
    }

	public String getObjectType() 
	{
		return "NavigatorLock";
	}
	
	public String getObjectItem() 
	{
		// A single space, like the context; Lock compares these strings ignoring case.
		return " ";
	}

	public String getObjectId() 
	{
		return "ReportsNavigatorLock";
	}

	public String getObjectContext() 
	{
		return " ";
	}
	
	// every instance stands for the same single navigator lock
	public boolean equals(Object in)
	{
		if (in instanceof ReportsNavigatorLock)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// every instance hashes alike, matching equals
	public int hashCode()
	{
		return getObjectId().hashCode();
	}
	
	/**
	 * Any other type gets -1.
	 */
	public int compareTo(Object in)
	{
		if (in instanceof ReportsNavigatorLock)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

}
