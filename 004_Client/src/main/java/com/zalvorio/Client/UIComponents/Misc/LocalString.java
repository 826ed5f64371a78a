package com.zalvorio.Client.UIComponents.Misc;

import com.zalvorio.Client.Application;

/**
 * A string key shown under its local name.
 */
public class LocalString extends LocalObject
{
	public LocalString(Application application, String key)
	{
		super(application,key);
	}

	public LocalString(String key, Application application)
	{
		super(application,key);
	}

	@Override
	public String getKey()
	{
		return (String)super.getKey();
	}
}
