/*
 * Holds a fixed pair of short values, m_fridNew and m_fridOld, set once by the constructor; copy
 * only runs BufferBase's copy.
 */
package com.mirafen.drawing;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

public class ShapeIdChange extends BufferBase {
	public ShapeIdChange(short fridNew, short fridOld) {
		m_fridNew = fridNew;
		m_fridOld = fridOld;
	}
	public final short m_fridNew;
	public final short m_fridOld;
	//
	// Cloneable
	//
	@Override
	public void copy(BufferKey source, CopyContext copyInfo) {
		super.copy(source, copyInfo);
	}
}
