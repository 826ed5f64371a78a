package com.zalvorio.Client.UIComponents.Misc;

import com.zalvorio.Client.Application;

/**
 * A key shown to the user under its local name: toString gives the translation of the key, or the
 * key itself when it is not to be translated, while
 * equality and hashing go by the key itself.
 */
public class LocalObject
{
	private Application application;
	private Object key;
	private boolean translate=true;

	public LocalObject(Application application, Object key)
	{
		this.application=application;
		this.key=key;
	}

	public Object getKey()
	{
		return key;
	}

	/**
	 * Whether the key is shown translated, as it is unless this is set false.
	 */
	public void setTranslate(boolean translate)
	{
		this.translate=translate;
	}

	@Override
	public String toString()
	{
		if (key==null) return "";
		return translate ? application.getLocalName(key.toString()) : key.toString();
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
