/*
 * Marks the single versions navigator lock. Instances carry no data of their own, all are equal,
 * hash alike and compare as 0, and the lock state is handled by StandardLockable.
 */
package com.zalvorio.ClientServer.Data.Locking;

import java.io.Serializable;

public class VersionsNavigatorLock extends StandardLockable implements Serializable, Comparable
{
	private static final long serialVersionUID = 50000;

    public VersionsNavigatorLock()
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
		// Item and context are one space each; Lock compares them ignoring case, after type and
		// id.
		return " ";
	}

	public String getObjectId() 
	{
		return "VersionsNavigatorLock";
	}

	public String getObjectContext() 
	{
		return " ";
	}
	
	// every instance stands for the same single navigator lock
	public boolean equals(Object in)
	{
		if (in instanceof VersionsNavigatorLock)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// equal instances must share one hash code
	public int hashCode()
	{
		return getObjectId().hashCode();
	}
	
	public int compareTo(Object in)
	{
		if (in instanceof VersionsNavigatorLock)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

}
