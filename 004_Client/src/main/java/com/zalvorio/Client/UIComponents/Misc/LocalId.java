package com.zalvorio.Client.UIComponents.Misc;

import com.zalvorio.Client.Application;

/**
 * A numeric id with a name shown under its local name, as held in the lists of choices; two
 * entries are equal when their ids are.
 */
public class LocalId extends LocalObject
{
	private int id;

	public LocalId(Application application, int id, String name)
	{
		super(application,name);
		this.id=id;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * The name untranslated.
	 */
	public String getStandardString()
	{
		return (String)getKey();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o==this) return true;
		if (!(o instanceof LocalId)) return false;
		return ((LocalId)o).id==id;
	}

	@Override
	public int hashCode()
	{
		return id;
	}
}
