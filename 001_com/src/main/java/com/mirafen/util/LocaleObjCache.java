package com.mirafen.util;

/**
 * A cache of locale objects of any kind, keyed by kind, format locale and UI locale.
 */
public class LocaleObjCache extends LocaleCache
{
	public LocaleObjCache(int capacity)
	{
		super(capacity);
	}

	public synchronized LocaleBase get(int objType, int lcidFormat, int lcidUI)
	{
		for (int i = 0; i < count; i++)
		{
			if (entries[i].matches(objType, lcidFormat, lcidUI))
			{
				return moveToFront(i);
			}
		}
		return null;
	}

	@Override
	public synchronized LocaleBase get(int lcidFormat, int lcidUI)
	{
		return super.get(lcidFormat, lcidUI);
	}

	@Override
	public synchronized void add(LocaleBase entry)
	{
		super.add(entry);
	}
}
