package com.mirafen.ss;

import com.mirafen.paint.RTree;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * A merged area of a sheet, kept in the sheet's anchor tree as an eMergedCell anchor; while it is
 * in the tree the sheet lists it among its merged cells.
 */
public class ItemEntry extends SheetAnchor
{
	public ItemEntry(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		super(sheet, row1, col1, row2, col2, eMergedCell, 0);
	}

	protected ItemEntry(ItemEntry src, CopyContext context)
	{
		super(src, context);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new ItemEntry(this, context);
	}

	@Override
	public void rtOnAdd(RTree owner)
	{
		super.rtOnAdd(owner);
		if (getSheet2() != null && owner == getSheet2().m_anchors)
			getSheet2().addMergedArea(this);
	}

	@Override
	public void rtOnRemove(RTree owner)
	{
		super.rtOnRemove(owner);
		if (getSheet2() != null && owner == getSheet2().m_anchors)
			getSheet2().removeMergedArea(this);
	}
}
