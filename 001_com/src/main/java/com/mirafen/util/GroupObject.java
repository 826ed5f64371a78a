package com.mirafen.util;

/**
 * An object that belongs to one group (ThreadLocale); its public view (API) works under the
 * group's lock.
 */
public class GroupObject extends BufferBase
{
	private final ThreadLocale group;

	public GroupObject(ThreadLocale group)
	{
		this.group = group;
	}

	public ThreadLocale getGroup()
	{
		return group;
	}

	/** The public view of the object: its methods take the group's lock around their work. */
	public class API
	{
		public void getLock()
		{
			group.getLock();
		}

		public void releaseLock()
		{
			group.releaseLock();
		}
	}
}
