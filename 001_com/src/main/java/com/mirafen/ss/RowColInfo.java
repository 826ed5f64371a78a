/*
 * Holds the display settings for a range of rows or columns, firstRC to lastRC: size, visibility,
 * auto-size, outline level, collapse state and cell format. Records link into a doubly linked
 * chain through next and prev, which EntryChainCloner reaches via the Entry methods; copying goes
 * through newInstance and copy with a CopyContext.
 */
package com.mirafen.ss;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.EntryChainCloner;

public class RowColInfo extends BufferBase implements Cloneable, EntryChainCloner.Entry {
	/**
	 * Chain links, not set by copy or copyFieldsFrom.
	 */
	transient RowColInfo next;
	transient RowColInfo prev;

	int firstRC;
	int lastRC;
	int size;
	boolean visible;
	boolean autoSize;
	boolean collapsed;
	boolean hidden;
	byte outlineLevel;
	ExtendedFormat format;

	RowColInfo(RowColInfo source, CopyContext si) {
		super(source, si);
	}

	@Override
	public CloneableNode newInstance(CopyContext si) {
		return new RowColInfo(this, si);
	}

	@Override
	public void copy(BufferKey sibling, CopyContext si) {
		RowColInfo rci = (RowColInfo) sibling;
		firstRC = rci.firstRC;
		lastRC = rci.lastRC;
		size = rci.size;
		visible = rci.visible;
		autoSize = rci.autoSize;
		collapsed = rci.collapsed;
		hidden = rci.hidden;
		outlineLevel = rci.outlineLevel;
		super.copy(sibling, si);
		// With a CopyContext the format is mapped to its counterpart in the copy; without one the
		// same format object is shared.
		format = (si != null ? (ExtendedFormat) Helpers.getDstCopy(rci.format, si) : rci.format);
	}

	@Override
	public String toString() {
		return super.toString();

	}

	/**
	 * firstRC keeps its default of 0 here; the record starts visible, unhidden and uncollapsed at
	 * outline level 0.
	 */
	RowColInfo(int newLastRC, int newSize, boolean newAutoSize,
			ExtendedFormat newFormat) {
		lastRC = newLastRC;
		initFields(newSize, newAutoSize, newFormat);
	}

	void copyFieldsFrom(RowColInfo rci) {
		firstRC = rci.firstRC;
		lastRC = rci.lastRC;
		size = rci.size;
		visible = rci.visible;
		autoSize = rci.autoSize;
		collapsed = rci.collapsed;
		hidden = rci.hidden;
		outlineLevel = rci.outlineLevel;
		format = rci.format;
	}

	void initFields(int newSize, boolean newAutoSize, ExtendedFormat newFormat) {
		size = newSize;
		autoSize = newAutoSize;
		visible = true;
		format = newFormat;
		hidden = false;
		collapsed = false;
		outlineLevel = 0;
	}

	/**
	 * A size of 0 hides the range but keeps the stored size, so unhiding restores it: size 300
	 * then setValues(0, ...) leaves size 300 and getSize 0. A negative size changes neither.
	 */
	void setValues(int newSize, boolean newVisible, boolean newAutoSize) {
		hidden = (newSize == 0);
		if (newSize > 0) {
			size = newSize;
		}
		visible = newVisible;
		autoSize = newAutoSize;
	}

	/**
	 * Returns 0 when every setting matches and 1 otherwise; the range bounds are ignored and
	 * formats are compared by reference.
	 */
	int diff(RowColInfo rc2) {
		return ((size == rc2.size) && (format == rc2.format)
				&& (visible == rc2.visible) && (autoSize == rc2.autoSize)
				&& (outlineLevel == rc2.outlineLevel)
				&& (collapsed == rc2.collapsed)
				&& (hidden == rc2.hidden)) ? 0 : 1;
	}


	public final ExtendedFormat getFormat() {
		return format;
	}

	public final int getFirstRC() {
		return firstRC;
	}

	public final int getLastRC() {
		return lastRC;
	}

	public final RowColInfo getNext() {
		return next;
	}

	public final RowColInfo getPrev() {
		return prev;
	}

	public final int getSize() {
		return (hidden ? 0 : size);
	}

	public final boolean isAutoSize() {
		return autoSize;
	}

	public final boolean isHidden() {
		return (hidden || size == 0);
	}

	public final boolean isCollapsed() {
		return collapsed;
	}

	public final int getOutlineLevel() {
		return outlineLevel;
	}

	//Entry interface

	public com.mirafen.util.EntryChainCloner.Entry getNextEntry() {
		return next;
	}

	public com.mirafen.util.EntryChainCloner.Entry setNextEntry(Object next2) {
		return next = (RowColInfo) next2;
	}

	public void setPrevEntry(com.mirafen.util.EntryChainCloner.Entry entry) {
		prev = (RowColInfo) entry;
	}

}
