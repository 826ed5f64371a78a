package com.mirafen.util;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A value kept once per group (ThreadLocale): made by initialValue the first time a group asks
 * for it, then the same object for that group until the group is gone.
 */
public abstract class ThreadLocalValue
{
	private final Map<ThreadLocale, Object> values = new WeakHashMap<ThreadLocale, Object>();

	/** Makes the value of a group that has none yet. */
	protected abstract Object initialValue(ThreadLocale group);

	public synchronized Object get(ThreadLocale group)
	{
		Object value = values.get(group);
		if (value == null && !values.containsKey(group))
		{
			value = initialValue(group);
			values.put(group, value);
		}
		return value;
	}
}
