package com.mirafen.util;

/**
 * An entry of a shared table that is copied through the hinted copy framework (a pivot cache item,
 * a cache field, a number format). Before a table is compacted or written its entries are marked
 * unused; the ones still referred to are marked used, and each used entry is then given its index
 * in the written table (its legacy new index). An entry can also be marked uninitialized: kept,
 * but not yet filled from its source.
 */
public abstract class ValueNode extends HintedBase
{
	/** New index of an entry nothing refers to. */
	public static final int UNUSED_INDEX = -1;
	/** New index of an entry that is used but not yet numbered. */
	public static final int USED_INDEX = -2;
	/** New index of an entry that is kept but not yet initialized. */
	public static final int UNINITIALIZED_INDEX = -3;

	private int legacyNewIndex = USED_INDEX;

	public ValueNode()
	{
	}

	protected ValueNode(ValueNode source, CopyContext context)
	{
		super(source, context);
		legacyNewIndex = source.legacyNewIndex;
	}

	public final int getLegacyNewIndex()
	{
		return legacyNewIndex;
	}

	public final void setLegacyNewIndex(int index)
	{
		legacyNewIndex = index;
	}

	public final boolean isUnusedIndexFlag()
	{
		return legacyNewIndex == UNUSED_INDEX;
	}

	public final void setUnusedIndexFlag()
	{
		legacyNewIndex = UNUSED_INDEX;
	}

	/** True when the entry is used, numbered or not. */
	public final boolean isUsedIndexFlag()
	{
		return legacyNewIndex != UNUSED_INDEX && legacyNewIndex != UNINITIALIZED_INDEX;
	}

	/** Marks the entry used, keeping a number it already has. */
	public final void setUsedIndexFlag()
	{
		if (legacyNewIndex == UNUSED_INDEX || legacyNewIndex == UNINITIALIZED_INDEX)
			legacyNewIndex = USED_INDEX;
	}

	public final boolean isUninitializedIndexFlag()
	{
		return legacyNewIndex == UNINITIALIZED_INDEX;
	}

	public final void setUninitializedIndexFlag()
	{
		legacyNewIndex = UNINITIALIZED_INDEX;
	}

	/** Marks the entry, and what it refers to, as used. */
	public void setUsed()
	{
		setUsedIndexFlag();
	}

	/** Marks the entry used or unused, as a file records it. */
	public void setUsed(boolean used)
	{
		if (used)
			setUsed();
		else
			setUnusedIndexFlag();
	}
}
