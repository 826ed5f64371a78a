package com.zalvorio.ClientServer.Interfaces;

import com.zalvorio.ClientServer.Data.Session.Session;

/**
 * This interface is used by all classes for which locks can be set on, i.e. they can potentially be concurrently updated by a user and other users.
 * They need to be implemented to return the various lock information.
 *
 */
public interface Lockable extends Comparable
{
	// Return those attributes required to determine whether a lock is needed. e.g. if the ObjectSecurity class
	// for a Scheme object allows no users/roles access levels other than browse, then lock is not needed, as a lock
	// is needed to supercede all concurrent changes by other users.
	public boolean needLock();
	//  See if locked by a specific session
	public boolean isLockedBy(Session session);
	//  See if locked
	public boolean isLocked();
	//  Get the lock session
	public Session whoHasLock();
	//  Set a lock
	public void setLock(Session session);
	//  Release a lock
	public void releaseLock();

	// This method will 'strip' all data that would normally be associated
	// with an object when it is locked.
	public void stripDataNotNeededForLock();
	
	// Stuff to support storing in ObjectCache
	public boolean 	equals(Object obj);
	/**
	 * Ordering and equality must agree, because cached objects are looked up by both.
	 */
	public int 		compareTo(Object obj);
	// This method returns a string containing the object's Type.  This makes the object return unique for storage in the object cache.
	// and allows Lockable variables to be returned in a request.
	public String getObjectType();
	/**
	 * Together with the type, these values identify a locked object and where it lives.
	 */
	public String getObjectId();
	public String getObjectContext();
	public String getObjectItem();
}
