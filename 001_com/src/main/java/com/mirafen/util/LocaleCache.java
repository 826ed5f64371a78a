package com.mirafen.util;

/**
 * A small cache of locale objects of one kind, keyed by format and UI locale. When it is full the
 * entry used longest ago is dropped. Callers synchronize on the cache.
 */
public class LocaleCache
{
	protected final LocaleBase[] entries;
	protected int count;

	public LocaleCache(int capacity)
	{
		entries = new LocaleBase[Math.max(1, capacity)];
	}

	public LocaleBase get(int lcidFormat, int lcidUI)
	{
		for (int i = 0; i < count; i++)
		{
			LocaleBase entry = entries[i];
			if (entry.m_lcidFormat == lcidFormat && entry.m_lcidUI == lcidUI)
			{
				return moveToFront(i);
			}
		}
		return null;
	}

	protected final LocaleBase moveToFront(int index)
	{
		LocaleBase entry = entries[index];
		System.arraycopy(entries, 0, entries, 1, index);
		entries[0] = entry;
		return entry;
	}

	public void add(LocaleBase entry)
	{
		if (count < entries.length)
		{
			count++;
		}
		System.arraycopy(entries, 0, entries, 1, count - 1);
		entries[0] = entry;
	}
}
