package com.mirafen.util;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Copying arrays of copyable items. */
public class CopyableItemTest {

	/** An empty slot in the source stays empty in the copy. */
	@Test
	public void anEmptySlotIsCopiedAsEmpty() {
		FontItem[] dst = new FontItem[1];
		CopyableItem.s_arrayStrategy.copyElements(new CopyableItem[] { null }, dst, 1, null);
		assertNull(dst[0]);
	}
}
