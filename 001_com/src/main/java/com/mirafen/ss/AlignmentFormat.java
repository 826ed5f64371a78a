package com.mirafen.ss;

import com.mirafen.paint.CellAlignment2;
import com.mirafen.util.PropertySet;

/**
 * The alignment of cells: the alignment of CellAlignment2 and what cells add to it (merging,
 * shrink to fit, indent, and the cell alignment codes 0 general, 4 fill, 6 center across
 * selection, 7 distributed, vertical 4 distributed).
 */
public interface AlignmentFormat extends CellAlignment2
{
	/**
	 * Keys of the cell alignment; their positions follow those of CellAlignment2's keys, since
	 * both are kept in one set.
	 */
	final class EProperty extends PropertySet.EProperty
	{
		private static int nextIndex = 16;

		@Override
		public int getNextPosition()
		{
			return nextIndex++;
		}
	}

	EProperty eMergeCells = new EProperty();
	EProperty eIndent = new EProperty();

	EHorizontal eHorizontalGeneral = new EHorizontal((short) 0);
	EHorizontal eHorizontalFill = new EHorizontal((short) 4);
	EHorizontal eHorizontalCenterAcrossCells = new EHorizontal((short) 6);
	EHorizontal eHorizontalDistributed = new EHorizontal((short) 7);
	EVertical eVerticalDistributed = new EVertical((short) 4);

	boolean isMergeCells();

	void setMergeCells(boolean merge);

	boolean isShrinkToFit();

	void setShrinkToFit(boolean shrink);

	int getIndent();

	void setIndent(int indent);
}
