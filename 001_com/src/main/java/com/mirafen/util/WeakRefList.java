package com.mirafen.util;

import java.lang.ref.WeakReference;

/**
 * A singly linked list of weak references.
 */
public class WeakRefList extends WeakReference
{
	public WeakRefList m_next;

	public WeakRefList(Object referent, WeakRefList next)
	{
		super(referent);
		m_next = next;
	}

	/**
	 * Unlinks the entries whose referents are gone and returns the new head.
	 */
	public static WeakRefList compact(WeakRefList list)
	{
		while (list != null && list.get() == null)
		{
			list = list.m_next;
		}
		for (WeakRefList entry = list; entry != null; entry = entry.m_next)
		{
			while (entry.m_next != null && entry.m_next.get() == null)
			{
				entry.m_next = entry.m_next.m_next;
			}
		}
		return list;
	}
}
