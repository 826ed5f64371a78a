package com.zalvorio.Client.UIComponents.Misc;

import com.zalvorio.Client.Application;

/**
 * A key shown to the user under its local name: toString gives the translation of the key, while
 * equality and hashing go by the key itself.
 */
public class LocalObject
{
	private Application application;
	private Object key;

	public LocalObject(Application application, Object key)
	{
		this.application=application;
		this.key=key;
	}

	public Object getKey()
	{
		return key;
	}

	public Application getApplication()
	{
		return application;
	}

	@Override
	public String toString()
	{
		if (key==null) return "";
		return application.getLocalName(key.toString());
	}

	@Override
	public boolean equals(Object o)
	{
		if (o==this) return true;
		if (o==null || o.getClass()!=getClass()) return false;
		Object k=((LocalObject)o).key;
		return key==null ? k==null : key.equals(k);
	}

	@Override
	public int hashCode()
	{
		return key==null ? 0 : key.hashCode();
	}
}
