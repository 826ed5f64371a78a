package com.mirafen.util;

/**
 * A table of shared entries (fonts, formats, names, references) that is compacted before a save
 * or a garbage collection: setNewIndexToUnused marks every entry unused, makeNewIndex gives each
 * entry still in use its index in the compacted table, and compact drops the others.
 * makeNew returns the entry equal to a new one if the table already holds it, so equal entries
 * are stored once.
 */
public class IndexedTable extends Array
{
	private int[] newIndex = new int[0];
	private int nextNewIndex;

	public IndexedTable()
	{
		super();
	}

	public IndexedTable(Class elementType)
	{
		super(elementType);
	}

	protected IndexedTable(IndexedTable source, CopyContext context)
	{
		super(source, context);
	}

	private void ensureIndexes()
	{
		if (newIndex.length < getSize())
		{
			int[] grown = new int[Math.max(getSize(), newIndex.length * 2)];
			System.arraycopy(newIndex, 0, grown, 0, newIndex.length);
			for (int i = newIndex.length; i < grown.length; i++)
				grown[i] = i;
			newIndex = grown;
		}
	}

	/**
	 * The position of an entry equal to item, or -1.
	 */
	public int findEqual(Object item)
	{
		for (int i = 0; i < getSize(); i++)
		{
			Object entry = getObject(i);
			if (entry == item)
				return i;
			if (entry != null && item != null)
			{
				if (entry instanceof BufferKey && item instanceof BufferKey)
				{
					if (((BufferKey) entry).equals((BufferKey) item))
						return i;
				}
				else if (entry.equals(item))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the stored entry equal to item, adding item when there is none.
	 */
	public Object makeNew(Object item)
	{
		int index = findEqual(item);
		if (index >= 0)
			return getObject(index);
		add(item);
		ensureIndexes();
		newIndex[getSize() - 1] = getSize() - 1;
		return item;
	}

	public Object intern(Object item)
	{
		return makeNew(item);
	}

	/**
	 * Marks every entry unused; the compacted indexes are then handed out by makeNewIndex.
	 */
	public void setNewIndexToUnused()
	{
		ensureIndexes();
		for (int i = 0; i < getSize(); i++)
			newIndex[i] = -1;
		nextNewIndex = 0;
		for (int i = 0; i < getSize(); i++)
		{
			Object entry = getObject(i);
			if (entry instanceof formula.CacheEntry)
				((formula.CacheEntry) entry).setUnusedIndexFlag();
			else if (entry instanceof ValueNode)
				((ValueNode) entry).setUnusedIndexFlag();
			else if (entry instanceof com.mirafen.paint.Font)
				((com.mirafen.paint.Font) entry).setUnusedIndexFlag();
		}
	}

	/**
	 * Every entry keeps its place.
	 */
	public void setNewIndexToIdentity()
	{
		ensureIndexes();
		for (int i = 0; i < getSize(); i++)
		{
			newIndex[i] = i;
			numberNode(i);
		}
		nextNewIndex = getSize();
	}

	/** A ValueNode, CacheEntry or Font entry learns its place in the table. */
	private void numberNode(int index)
	{
		Object entry = getObject(index);
		if (entry instanceof ValueNode)
			((ValueNode) entry).setLegacyNewIndex(index);
		else if (entry instanceof formula.CacheEntry)
			((formula.CacheEntry) entry).setLegacyNewIndex(index);
		else if (entry instanceof com.mirafen.paint.Font)
			((com.mirafen.paint.Font) entry).setLegacyNewIndex(index);
	}

	/**
	 * Returns the index in the table of the entry equal to item, adding item when there is none,
	 * and marks that entry used (its compacted index is handed out by setNewUsedIndexes). The
	 * entry's legacy index is set to its place in the table, as the callers record it.
	 */
	public int makeNewIndex(Object item)
	{
		int index = findEqual(item);
		if (index < 0)
		{
			add(item);
			index = getSize() - 1;
		}
		ensureIndexes();
		if (newIndex[index] < 0)
			newIndex[index] = nextNewIndex++;
		Object entry = getObject(index);
		if (entry instanceof formula.CacheEntry)
			((formula.CacheEntry) entry).setLegacyNewIndex(index);
		else if (entry instanceof ValueNode)
			((ValueNode) entry).setLegacyNewIndex(index);
		else if (entry instanceof com.mirafen.paint.Font)
			((com.mirafen.paint.Font) entry).setLegacyNewIndex(index);
		return index;
	}

	/**
	 * Numbers the entries marked used (by makeNewIndex or their own used flag) in table order,
	 * starting at first; the others are left unused. Returns the number of used entries.
	 */
	public int setNewUsedIndexes(int first)
	{
		ensureIndexes();
		nextNewIndex = first;
		for (int i = 0; i < getSize(); i++)
		{
			Object entry = getObject(i);
			boolean used;
			if (entry instanceof formula.CacheEntry)
				used = !((formula.CacheEntry) entry).isUnusedIndexFlag();
			else if (entry instanceof ValueNode)
				used = ((ValueNode) entry).isUsedIndexFlag();
			else if (entry instanceof com.mirafen.paint.Font)
				used = !((com.mirafen.paint.Font) entry).isUnusedIndexFlag();
			else
				used = newIndex[i] >= 0;
			newIndex[i] = used ? nextNewIndex++ : -1;
			if (entry instanceof formula.CacheEntry)
				((formula.CacheEntry) entry).setLegacyNewIndex(newIndex[i]);
			else if (entry instanceof ValueNode)
				((ValueNode) entry).setLegacyNewIndex(newIndex[i]);
			else if (entry instanceof com.mirafen.paint.Font)
				((com.mirafen.paint.Font) entry).setLegacyNewIndex(newIndex[i]);
		}
		return nextNewIndex - first;
	}

	/**
	 * Drops the entries not in use (by makeNewIndex or their own used flag), numbering the rest
	 * from first.
	 */
	public void compact(int first)
	{
		setNewUsedIndexes(first);
		compact();
	}

	/**
	 * The compacted index of the entry at index, -1 when it is unused.
	 */
	public int getNewIndex(int index)
	{
		ensureIndexes();
		return newIndex[index];
	}

	/**
	 * Drops the unused entries and orders the rest by their compacted index.
	 */
	public void compact()
	{
		ensureIndexes();
		int size = getSize();
		Object[] kept = new Object[size];
		int count = 0;
		for (int i = 0; i < size; i++)
		{
			Object entry = getObject(i);
			boolean unused = newIndex[i] < 0
					|| (entry instanceof formula.CacheEntry && ((formula.CacheEntry) entry).isUnusedIndexFlag());
			if (!unused && newIndex[i] < size)
			{
				kept[newIndex[i]] = entry;
				count = Math.max(count, newIndex[i] + 1);
			}
		}
		clear();
		for (int i = 0; i < count; i++)
			if (kept[i] != null)
				add(kept[i]);
		newIndex = new int[getSize()];
		for (int i = 0; i < newIndex.length; i++)
		{
			newIndex[i] = i;
			numberNode(i);
		}
		nextNewIndex = newIndex.length;
	}

	@Override
	public int add(Object value)
	{
		int index = super.add(value);
		ensureIndexes();
		newIndex[index] = index;
		numberNode(index);
		return index;
	}
}
