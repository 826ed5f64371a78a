/*
 * Removes the current string from its StringList and steps the position back.
 */
package com.mirafen.util;

class StringListIterator extends IterableBase.Iterator
{

	StringList stringList;

	@Override
	public void remove()
	{
		if (current == null)
			throw new IllegalStateException();

		stringList.remove(current);
		current = null;
		position--;
	}
}
