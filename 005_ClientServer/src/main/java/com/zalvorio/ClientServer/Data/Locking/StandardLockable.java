/*
 * Base for locks that carry only identity strings. It keeps the holder and the locked flag
 * privately and gives subclasses setLock, releaseLock and the queries over them. Subclasses supply
 * the four identity strings and stripDataNotNeededForLock. Under these methods isLocked is true
 * exactly when lockedBySession is non-null, since both start cleared and every write sets them as
 * a pair.
 */
package com.zalvorio.ClientServer.Data.Locking;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.io.Serializable;

public abstract class StandardLockable implements Serializable, Lockable
{
	private static final long serialVersionUID = 50000;
    
	private boolean isLocked = false;
    private Session lockedBySession;
    /**
     * Private and never changed in this class, so needLock() returns true.
     */
    private boolean needLock = true;

	public abstract String getObjectType();
	public abstract String getObjectId();
	public abstract String getObjectContext();
	public abstract String getObjectItem();

    public boolean isLockedBy(Session session)
    {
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

    public abstract void stripDataNotNeededForLock();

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

    // a null session clears the lock
    public void setLock(Session session)
    {
        if (session == null)
        {
            isLocked = false;
            lockedBySession = null;
            return;
        }
        isLocked = true;
        lockedBySession = session;
    }
    /**
     * Method gets the session that holds the lock
     * @return Session or null
     */
    public Session getLockedBySession()
    {
        // Returns the same field as whoHasLock.
        return lockedBySession;
    }
    
	public void releaseLock()
    {
        isLocked = false;
        lockedBySession = null;
    }

}
