/*
 * Carries the lock state for the SQL component, where every instance counts as the same lock under
 * equals, hashCode and compareTo, so hash-based and sorted collections alike keep one entry. The
 * public isLocked and lockedBySession fields change together through setLock and releaseLock, and
 * isLockedBy needs both set before it compares sessions. Lock orders its locked objects by the
 * type, id, context and item strings returned here, ignoring case.
 */
package com.zalvorio.ClientServer.Data.Locking;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.io.Serializable;

public class SQLComponentLock implements Lockable, Serializable, Comparable
{
    private static final long serialVersionUID = 50000;

    public boolean isLocked = false;
    public Session lockedBySession;
    public boolean needLock = true;

    // every instance stands for the same single component lock
    @Override
    public boolean equals(Object in)
    {
    	if (in instanceof SQLComponentLock)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    
    // same hash for every instance, matching equals
    @Override
    public int hashCode()
    {
    	return getObjectId().hashCode();
    }

	public int compareTo(Object in)
	{
    	if (in instanceof SQLComponentLock)
    	{
    		return 0;
    	}
    	else
    	{
    		return -1;
    	}
	}

    public String getObjectId()
    {
        return "SQLComponentLock";
    }

    public String getObjectType()
    {
        return "ComponentLock";
    }
    
    public String getObjectContext()
    {
    	return "";
    }

    public String getObjectItem()
    {
    	return "";
    }


    public boolean isLockedBy(Session session)
    {
        // The session argument must be non-null whenever this condition passes.
        if ((lockedBySession != null) && isLocked)
        {
            if (session.equals(lockedBySession))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    public void stripDataNotNeededForLock()
    {
    }

    public boolean needLock()
    {
        return needLock;
    }

    public boolean isLocked()
    {
        return isLocked;
    }

    public Session whoHasLock()
    {
        return lockedBySession;
    }

    public void setLock(Session session)
    {
        // Takes the session as given, even null; StandardLockable.setLock treats null as a release
        // instead.
        isLocked = true;
        lockedBySession = session;
    }

    public void releaseLock()
    {
        isLocked = false;
        lockedBySession = null;
    }
}
