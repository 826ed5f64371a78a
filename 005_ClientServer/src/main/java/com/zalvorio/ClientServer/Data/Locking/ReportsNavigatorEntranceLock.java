package com.zalvorio.ClientServer.Data.Locking;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;

/**
 * One entrance lock per session into the reports navigator; instances are told apart by session,
 * not by the object id, which is fixed.
 */
public class ReportsNavigatorEntranceLock extends StandardLockable implements Serializable, Comparable
{
	private static final long serialVersionUID = 50000;
	private Session session;
	private boolean allowNavigatorUpdates = true;
	/**
	 * Default placeholder session with number 0 and an empty user, so getChangeLockSession never
	 * returns null until it is set to null.
	 */
	private Session changeLockSession = new Session(0, new User());

    public ReportsNavigatorEntranceLock(Session session)
    {
        this.session = session;
    }

    public void stripDataNotNeededForLock()
    {
    }

	public String getObjectType() 
	{
		return "NavigatorLock";
	}
	
	/**
	 * The session number is the item, so each session's entrance sorts as a separate entry under
	 * Lock.compareTo; throws if the session is null.
	 */
	public String getObjectItem() 
	{
		return getSession().getSessionNo() + "";
	}

	public String getObjectId() 
	{
		return "ReportsNavigatorEntranceLock";
	}

	public String getObjectContext() 
	{
		return "";
	}
	
	/**
	 * Equal when both sessions are equal, regardless of update flags or change-lock session.
	 */
	public boolean equals(Object in)
	{
		if (! (in instanceof ReportsNavigatorEntranceLock))
			return false;
		ReportsNavigatorEntranceLock il = (ReportsNavigatorEntranceLock)in;
		return getSession().equals(il.getSession());
	}
	
	/**
	 * Ordering follows Session's own ordering; any other type sorts as smaller.
	 */
	public int compareTo(Object in)
	{
		if (! (in instanceof ReportsNavigatorEntranceLock))
			return -1;
		ReportsNavigatorEntranceLock il = (ReportsNavigatorEntranceLock)in;
		return getSession().compareTo(il.getSession());
	}

	/**
	 * @return the session
	 */
	public Session getSession() 
	{
		return session;
	}

	/**
	 * Method checks if updates can be made to any navigators.
	 * @return boolean if any updates can be made
	 */
	public boolean isAllowNavigatorUpdates() 
	{
		return allowNavigatorUpdates;
	}

	/**
	 * Method is the setter for if the navigator can be updated
	 * @param allowNavigatorUpdates the mark if update will be allowed
	 */
	public void setAllowNavigatorUpdates(boolean allowNavigatorUpdates)
	{
		this.allowNavigatorUpdates = allowNavigatorUpdates;
	}

	/**
	 * @return the changeLockSession
	 */
	public Session getChangeLockSession() 
	{
		return changeLockSession;
	}

	/**
	 * @param changeLockSession the changeLockSession to set
	 */
	public void setChangeLockSession(Session changeLockSession)
	{
		this.changeLockSession = changeLockSession;
	}
	
}
