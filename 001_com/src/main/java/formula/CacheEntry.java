package formula;

import com.mirafen.util.BufferBase;

/**
 * An entry of one of the calc engine's shared tables (formulas, linked books, extern sheet
 * references, names). Before a table is compacted or written every entry is marked unused; the
 * entries that are still referred to are then marked used (setUsed), and each used entry is given
 * its index in the written table (setLegacyNewIndex). The hit flag marks entries that refer to
 * something being changed.
 */
public class CacheEntry extends BufferBase {
	/** New index of an entry nothing refers to. */
	public static final int UNUSED_INDEX = -1;
	/** New index of an entry that is used but not yet numbered. */
	public static final int USED_INDEX = -2;

	public boolean m_bHit;
	private int legacyNewIndex = USED_INDEX;

	public final boolean isHit() {
		return m_bHit;
	}

	public final void setHit(boolean hit) {
		m_bHit = hit;
	}

	/** Recomputes the hit flag; entries that refer to nothing are never hit. */
	public void checkHit() {
		m_bHit = false;
	}

	public final boolean isUnusedIndexFlag() {
		return legacyNewIndex == UNUSED_INDEX;
	}

	public final void setUnusedIndexFlag() {
		legacyNewIndex = UNUSED_INDEX;
	}

	/** Marks the entry used, keeping a number it already has. */
	public void setUsedIndexFlag() {
		if (legacyNewIndex == UNUSED_INDEX)
			legacyNewIndex = USED_INDEX;
	}

	/** Marks the entry and what it refers to as used. */
	public void setUsed() {
		setUsedIndexFlag();
	}

	/** True once the entry is marked used (numbered or not). */
	public final boolean isUsedIndexFlag() {
		return legacyNewIndex != UNUSED_INDEX;
	}

	/** True when the entry has its index in the written table. */
	public final boolean isLegacyNewIndexDefined() {
		return legacyNewIndex >= 0;
	}

	public final int getLegacyNewIndex() {
		return legacyNewIndex;
	}

	public final void setLegacyNewIndex(int index) {
		legacyNewIndex = index;
	}
}
