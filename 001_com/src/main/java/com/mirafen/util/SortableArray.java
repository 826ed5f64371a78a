package com.mirafen.util;

import java.util.Comparator;

/**
 * A typed array sorted by compareItems (by default the elements' own compare with the options),
 * ascending or descending, and compacted by dropping the empty places from a position on.
 * Subclasses keep a typed view of the store through setData.
 */
public class SortableArray extends Array
{
	private final CompareOptions options = new CompareOptions();

	public SortableArray(Class elementType)
	{
		super(elementType);
	}

	@Override
	protected void setArray(Object[] array)
	{
		super.setArray(array);
		setData(array);
	}

	/** Tells a subclass that keeps a typed view of the store that it was replaced. */
	protected void setData(Object[] data)
	{
	}

	/** The order of two elements: below 0 when first comes before second. */
	protected int compareItems(BufferKey first, BufferKey second, CompareOptions compareOptions)
	{
		return first.compare(second, compareOptions);
	}

	/** Sorts by compareItems; with descending the last in that order comes first. */
	@Override
	public void sort(final boolean descending)
	{
		sort(new Comparator()
		{
			public int compare(Object first, Object second)
			{
				if (first == null || second == null)
					return (first == null) ? ((second == null) ? 0 : 1) : -1;
				int order = compareItems((BufferKey) first, (BufferKey) second, options);
				return descending ? -order : order;
			}
		});
	}

	@Override
	public void sort()
	{
		sort(false);
	}

	/** Drops the empty places from position from on; the others close up in order. */
	public void compact(int from)
	{
		int target = from;
		for (int i = from; i < getSize(); i++)
		{
			Object element = getObject(i);
			if (element != null)
				setObject(target++, element);
		}
		setSize(target, false);
	}
}
