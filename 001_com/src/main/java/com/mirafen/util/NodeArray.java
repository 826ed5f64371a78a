package com.mirafen.util;

import java.util.Comparator;

/**
 * A typed array of table nodes (ValueNode entries): sorted by compareItems, numbered by
 * setNewIndexToIdentity, and compacted after setNewIndexToUnused by dropping the empty places and
 * the entries nobody marked used again.
 */
public class NodeArray extends ObjectArray
{
	private final CompareOptions options = new CompareOptions();

	public NodeArray(Class elementType)
	{
		super(elementType);
	}

	/** The order of two elements: below 0 when first comes before second; by default their own compare. */
	protected int compareItems(BufferKey first, BufferKey second, CompareOptions compareOptions)
	{
		return first.compare(second);
	}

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

	public void insert(Object value, int index)
	{
		insert(index, value);
	}

	public void preAllocate(int count)
	{
		growSize(count);
	}

	/** Every entry learns its position as its index. */
	public void setNewIndexToIdentity()
	{
		for (int i = 0; i < getSize(); i++)
		{
			Object entry = getObject(i);
			if (entry instanceof ValueNode)
				((ValueNode) entry).setLegacyNewIndex(i);
		}
	}

	/** Marks every entry unused; the entries still in use mark themselves used again. */
	public void setNewIndexToUnused()
	{
		for (int i = 0; i < getSize(); i++)
		{
			Object entry = getObject(i);
			if (entry instanceof ValueNode)
				((ValueNode) entry).setUnusedIndexFlag();
		}
	}

	/** Drops the empty places and the unused entries from position from on; the others close up in order. */
	public void compact(int from)
	{
		int target = from;
		for (int i = from; i < getSize(); i++)
		{
			Object entry = getObject(i);
			if (entry != null && !(entry instanceof ValueNode && ((ValueNode) entry).isUnusedIndexFlag()))
				setObject(target++, entry);
		}
		setSize(target, false);
	}
}
