package com.mirafen.util;

import java.util.ArrayList;

/**
 * A list that holds only objects of one type.
 */
public class TypedList
{
	private final Class type;
	private final ArrayList<Object> items = new ArrayList<Object>();

	public TypedList(Class type)
	{
		this.type = type;
	}

	public void add(Object item)
	{
		items.add(type.cast(item));
	}

	public boolean remove(Object item)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i) == item)
			{
				items.remove(i);
				return true;
			}
		}
		return false;
	}

	public int getSize()
	{
		return items.size();
	}

	public Object get(int index)
	{
		return items.get(index);
	}
}
