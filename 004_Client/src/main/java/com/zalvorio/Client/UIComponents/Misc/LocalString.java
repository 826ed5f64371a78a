package com.zalvorio.Client.UIComponents.Misc;

import com.zalvorio.Client.Application;

/**
 * A string key shown under its local name.
 */
public class LocalString extends LocalObject
{
	private boolean translate=true;

	public LocalString(Application application, String key)
	{
		super(application,key);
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
		if (translate) return super.toString();
		return getKey()==null ? "" : getKey();
	}

	@Override
	public String getKey()
	{
		return (String)super.getKey();
	}
}
