package com.zalvorio.Server.Managers;

import com.zalvorio.ClientServer.Data.Locking.Lock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/* 
 * Manage locks on the server
 */
public class LockManager
{
  private TreeMapSet<Lock> locks = new TreeMapSet<>();
  private Application application;

  public LockManager(Application application)
  {
    this.application = application;
  }
  
  public TreeMapSet<Lock> getLocks()
  {
    return locks;
  }
  
  /**
   * Reports whether any session holds a lock on the object. The probe lock carries a placeholder
   * session, so only the locked object takes part in the check.
   */
  public boolean isObjectLocked(Lockable lock)
  {
    synchronized (this)
    {
      Lock testLock = new Lock(new Session(0, new User("", "")), lock);
      if(locks.contains(testLock))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * Scans every lock in turn and returns the stored locked object, not the argument, when one
   * equals the given lockable. Returns null when no lock matches.
   */
  public Lockable locateLock(Lockable lockable)
  {
    synchronized (this)
    {
      for(Lock lock : getLocks().values())
      {
        if(lock.getLockedObject().equals(lockable))
        {
          return lock.getLockedObject();
        }
      }
      return null;
    }
  }
  
  public boolean isObjectLockedBySession(Lockable lock, Session session)
  {
    synchronized (this)
    {
      Lock testLock = new Lock(session, lock);
      if(!locks.contains(testLock))
      {
        return false;
      }
      // The lock found in the set replaces the probe, so the session compared below is the owner's
      // and not the caller's.
      testLock = locks.get(testLock);
      if(testLock.getSession().equals(session))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }
  
  public boolean isObjectLockedByAnotherSession(Lockable lock, Session thisSession)
  {
    synchronized (this)
    {
      // Returns false both when the object is unlocked and when this session holds it. Only a lock
      // owned by a different session gives true.
      Lock testLock = new Lock(thisSession, lock);
      if(!locks.contains(testLock))
      {
        return false;
      }
      testLock = locks.get(testLock);
      if(testLock.getSession().equals(thisSession))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
  }
  
  public boolean createObjectLock(Lockable lockable, Session session, boolean stripDataNotNeededForLock)
  {
    synchronized (this)
    {
      // Returns true when a new lock is created and false when the object is already locked. In
      // the false case the caller's lockable is stamped with the owner's session. For example, if
      // session A holds X and session B asks for X, B's copy of X is marked with A's session and
      // the call returns false.
      Lock lock = new Lock(session, lockable);
      // Is the object already locked?
      if(locks.contains(lock))
      {
        // Yes a lock exists so locate it and return info
        Lock foundLock = locks.get(lock);
        lock.setSession(foundLock.getSession());
        lock.getLockedObject().setLock(lock.getSession());
        return false;
      }
      // Create a lock for the object
      locks.add(lock);
      // The lock date is set only for new locks. Stripping happens after setLock, so the lock mark
      // is put on the object before data is removed.
      lock.setDateLocked(new Date());
      lock.getLockedObject().setLock(lock.getSession());
      if(stripDataNotNeededForLock)
      {
        lock.getLockedObject().stripDataNotNeededForLock();
      }
      return true;
    }
  }
  
  
  public void createObjectLocks(List<Lockable> inLocks, Session session, boolean stripDataNotNeededForLock)
  {
    // Holding the monitor across the loop makes the whole batch one step for other callers. The
    // nested synchronized calls re-enter the same monitor. The per-object results are discarded.
    synchronized (this)
    {
      for(Lockable lockable : inLocks)
      {
        createObjectLock(lockable, session, stripDataNotNeededForLock);
      }
    }
  }
  
  public void releaseLocks()
  {
    synchronized (this)
    {
      // Empties the set without calling releaseLock on the locked objects.
      locks.clear();
    }
  }
  
  public boolean releaseLock(Lockable lockable)
  {
    synchronized (this)
    {
      // Releases the lock whichever session owns it. The return value is true whether or not a
      // lock existed.
      Lock lock = new Lock(new Session(0, new User("", "")), lockable);
      if(locks.contains(lock))
      {
        Lock foundLock = locks.get(lock);
        lock.setSession(foundLock.getSession());
        lock.getLockedObject().releaseLock();
        locks.remove(lock);
        return true;
      }
      else
      {
        // No lock found so just return true
        return true;
      }
    }
  }
  
  public boolean releaseLock(Lockable lockable, Session session)
  {
    synchronized (this)
    {
      // Returns false only when another session owns the lock. An unlocked object and a successful
      // release both give true.
      Lock lock = new Lock(session, lockable);
      if(locks.contains(lock))
      {
        Lock foundLock = locks.get(lock);
        if(!session.equals(foundLock.getSession()))
        {
          return false;
        }
        lock.setSession(foundLock.getSession());
        lock.getLockedObject().releaseLock();
        locks.remove(lock);
      }
      else
      {
        // No lock found so just return true
        return true;
      }
      return true;
    }
  }
  
  public void releaseLocks(Session session)
  {
    synchronized (this)
    {
      // Matching locks are gathered first and removed after the loop over values() ends. Unlike
      // releaseLock, removeAll does not call releaseLock on the locked objects.
      Vector<Lock> releaseLocks = new Vector<>();
      for(Lock lock : locks.values())
      {
        if(lock.getSession().equals(session))
        {
          releaseLocks.addElement(lock);
        }
      }
      if(releaseLocks.size() <= 0)
        return;
      removeAll(releaseLocks);
    }
  }
  
  public void releaseLocks(Session session, String lockableType)
  {
    synchronized (this)
    {
      Vector<Lock> releaseLocks = new Vector<>();
      for(Lock lock : locks.values())
      {
        if(lock.getSession().equals(session) && lock.getLockedObject().getObjectType().equals(lockableType))
        {
          releaseLocks.addElement(lock);
        }
      }
      if(releaseLocks.size() <= 0)
        return;
      removeAll(releaseLocks);
    }
  }
  
  public void releaseLocks(Session session, String type, String objectId, String context, String objectItem)
  {
    synchronized (this)
    {
      Vector<Lock> releaseLocks = new Vector<>();
      for(Lock lock : locks.values())
      {
        Lockable lockable = lock.getLockedObject();
        // "*" in any of the four fields matches every value of that field. For example, type "Doc"
        // with "*" for the other three fields releases all of this session's Doc locks.
        if(lock.getSession().equals(session) && 
          (lockable.getObjectType().equals(type) || type.equals("*")) &&
          (lockable.getObjectId().equals(objectId) || objectId.equals("*")) &&
          (lockable.getObjectContext().equals(context) || context.equals("*")) &&
          (lockable.getObjectItem().equals(objectItem) || objectItem.equals("*")))
        {
          releaseLocks.addElement(lock);
        }
      }
      if(releaseLocks.size() <= 0)
        return;
      removeAll(releaseLocks);
    }
  }
  
  /**
   * Removes each given lock from the set. This method has no synchronization of its own and is
   * called only from inside synchronized blocks.
   */
  private void removeAll(Collection<Lock> keys)
  {
    for(Lock lock : keys)
    {
      locks.remove(lock);
    }
  }
}
