package com.mirafen.mvc;

import com.mirafen.util.ArrayUtil;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CopyHintedObject;
import com.mirafen.util.GroupElement;
import com.mirafen.util.ThreadLocale;

/**
 * Locks and Unlocks objects in a group.
 */
public class GroupMember extends CopyHintedObject  implements
		LockableGroupMember, GroupElement
{
	private ThreadLocale group;

	/**
	 * Get the group for the receiver.
	 */
	public ThreadLocale getGroup()
	{
		return group;
	}

	/**
	 * Acquire the lock of the group in which this object belongs,
	 * retrying if the receiver's group changes meanwhile.
	 */
	public void getLock()
	{
		// The group may change while this thread waits for the lock, so the lock held must be the
		// current group's.
		while (true)
		{
			ThreadLocale g = getGroup();
			g.getLock();

			if (g == getGroup())
			{
				break;
			}

			else
			{
				// The wrong group's lock is released before retrying so no stale lock is kept.
				g.releaseLock();
			}
		}
	}

	/**
	 * Tests whether the current thread holds the lock of the
	 * receiver.
	 * Returns <code>true</code> if the current thread already holds the lock,
	 * <code>false</code> otherwise.
	 */
	public boolean hasLock()
	{
		return getGroup().hasLock();
	}

	/**
	 * Join a specified group, or a new one if none is given.
	 */
	public void joinGroup(ThreadLocale g)
	{
		if (g == null)
		{
			// A new group reaches only this member; nothing else holds a reference to it.
			g = new ThreadLocale();
		}

		// The group is locked while this member is added.
		g.getLock();
		g.add(this);
		g.releaseLock();
	}

	/**
	 * Leave the group.
	 */
	public void quitGroup()
	{
		group.remove(this);
	}

	/**
	 * Release the group lock.
	 */
	public void releaseLock()
	{
		getGroup().releaseLock();
	}

	/**
	 * Rewind the group lock, retrying if the receiver's group changes.
	 */
	public void rewindLock(int lb)
	{
		while (true)
		{
			ThreadLocale g = getGroup();
			g.rewindLock(lb);

			if (g == getGroup())
			{
				break;
			}

			else
			{
				// Undoes the rewind on the group that was left, mirroring the retry in getLock.
				g.unwindLock();
			}
		}
	}

	/**
	 * Set the group of the receiver.
	 */
	public void setGroup(ThreadLocale group)
	{
		this.group = group;
	}

	/**
	 * Unwind the group lock.
	 */
	public int unwindLock()
	{
		return getGroup().unwindLock();
	}

	public GroupMember()
	{
	}

	protected GroupMember(GroupMember toCopy,
			CopyContext context)
	{
		super(toCopy,context);
        ThreadLocale g = (ThreadLocale) ArrayUtil.getDstCopy(toCopy.group,
				context);
		// Joins only when the context has a copy of the source's group; otherwise the copy has no
		// group.
		if (g != null) joinGroup(g);
	}
}
