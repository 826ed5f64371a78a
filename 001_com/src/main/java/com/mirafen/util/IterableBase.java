package com.mirafen.util;

import java.util.NoSuchElementException;

/**
 * A list of strings read by index. Its Iterator walks it from the first element: position is the
 * index of the next element, current the element last returned; a subclass for a given list adds
 * remove().
 */
interface IterableBase
{
	int getSize();

	String getString(int index);

	abstract class Iterator implements java.util.Iterator<String>
	{
		IterableBase list;
		String current;
		int position;

		@Override
		public boolean hasNext()
		{
			return position < list.getSize();
		}

		@Override
		public String next()
		{
			if (!hasNext())
				throw new NoSuchElementException();
			current = list.getString(position++);
			return current;
		}
	}
}
