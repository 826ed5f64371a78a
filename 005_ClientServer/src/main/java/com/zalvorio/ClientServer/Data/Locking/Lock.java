package com.zalvorio.ClientServer.Data.Locking;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;

/**
 * Record of one session holding one lockable object, stamped with the time it was created.
 */
public class Lock implements Serializable, XMLConvert, Comparable
{
	private static final long serialVersionUID = 50000;
	private Session session;
	private Lockable lockedObject;
	private Date dateLocked;
	private boolean releaseLock = false;
	
	/**
	 * Method is the constructor for the lock class
	 * @param session - session that set the lock
	 * @param lockObject - lockable object
	 */
	public Lock(Session session, Lockable lockObject)
	{
		this.session = session;
		this.lockedObject = lockObject;
		this.dateLocked = new Date();
	}
	
	/**
	 * Method is the equals method for the lock class
	 * @param in - the lock to check against
	 * @return true if the locked objects are equal
	 */
	public boolean equals(Object in)
	{
		if (!(in instanceof Lock))
			return false;
		Lock il = (Lock) in;
		Lockable in2 = il.lockedObject;
		return in2.equals(lockedObject);
	}
	
	/**
	 * Method is the compare method for the lock class
	 * @param in - the lock to check against
	 * @return an int 0 if the locks are the same
	 */
	public int compareTo(Object in)
	{
		if (!(in instanceof Lock))
			return -1;
		Lock il = (Lock) in;
		Lockable in2 = il.lockedObject;
		Lockable t = getLockedObject();
		// Type comes first so locks of one kind group together in sorted collections.
		int i = t.getObjectType().compareToIgnoreCase(in2.getObjectType());
		if (i != 0)
			return i;

		i = t.getObjectId().compareToIgnoreCase(in2.getObjectId());
		if (i != 0)
			return i;

		i = t.getObjectContext().compareToIgnoreCase(in2.getObjectContext());
		if (i != 0)
			return i;
		
		i = t.getObjectItem().compareToIgnoreCase(in2.getObjectItem());
		return i;
	}

	/**
	 * Gets the xml string representation of the lock
	 * @return an empty string
	 */
	public String toXML() 
	{
		return "";
	}

	/**
	 * Does not read anything from the xml.
	 * @return always false
	 */
	public boolean fromXML(String xml) 
	{
		return false;
	}

	/**
	 * Gets the session that set the lock
	 * @return session or null
	 */
	public Session getSession() 
	{
		return session;
	}

	/**
	 * Sets the session
	 * @param session - the session to set
	 */
	public void setSession(Session session) 
	{
		this.session = session;
	}

	/**
	 * Gets the object that is locked by this lock.
	 * @return lockable object
	 */
	public Lockable getLockedObject()
	{
		return lockedObject;
	}

	/**
	 * Gets the date and time the lock was placed on the object.
	 * @return Date
	 */
	public Date getDateLocked() 
	{
		return dateLocked;
	}

	/**
	 * Method checks to see if the lock is marked for releasing.
	 * @return boolean if the lock should release the lock
	 */
	public boolean isReleaseLock()
	{
		return releaseLock;
	}

	/**
	 * Sets the date the locked object was locked.
	 * @param dateLocked - the date to set
	 */
	public void setDateLocked(Date dateLocked)
	{
		this.dateLocked = dateLocked;
	}

	/**
	 * Method marks whether the lock on the object should be released.
	 * @param releaseLock the boolean if the lock should be released
	 */
	public void setReleaseLock(boolean releaseLock) 
	{
		this.releaseLock = releaseLock;
	}
}
