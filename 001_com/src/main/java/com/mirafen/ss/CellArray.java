/*
 * A growable array of Cell objects indexed by column and tied to a sheet, which is told the new
 * storage length whenever the storage is replaced. Undo goes through applyUndo. With preallocation
 * it first grows this array to the source size. It then copies, clones or restores cells,
 * depending on whether the context is an undo region, a rollback or a plain copy. On a save it
 * keeps the source cells in savedCells for a later rollback that reads them from the source.
 * Lookups treat any index past the size as empty.
 */
package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class CellArray extends com.mirafen.util.Array
{
	/**
	 * Same array as the base storage, kept in step by setArray.
	 */
	public Cell[] m_cells;
	/**
	 * Cells kept by an undo save and read back from the source array on rollback; sized to the
	 * storage length but filled only up to the size.
	 */
	private Object[] savedCells;
	private final Sheet sheet;

	public CellArray(Sheet sheet)
	{
		super(Cell.class);
		this.sheet = sheet;
	}

	@Override
	public CloneableNode newInstance(CopyContext ctx)
	{
		return new CellArray((Sheet) sheet.getDstCopy(ctx));
	}

	@Override
	protected boolean wantsPreallocateForUndo(CopyContext ctx)
	{
		// Preallocation is wanted for every context except a SheetCopyInfo that marks an undo
		// region.
		return (!(ctx instanceof SheetCopyInfo) || !((SheetCopyInfo)ctx).isUndoRegion());
	}

	@Override
	protected void applyUndo(BufferKey dataSrc, CopyContext ctx, boolean preallocate)
	{
		CellArray src = ((CellArray)dataSrc);

		if (!preallocate)
		{
			super.applyUndo(dataSrc, ctx, preallocate);
		}
		else
		{
			SheetCopyInfo info = (SheetCopyInfo)ctx;

			final int newSize = src.getSize();

			Cell[] oldBuf = src.m_cells;

			// grow happens first. That way, the undo region will already exist.
			setSize(newSize, preallocate);

			Cell[] newBuf = m_cells;

			if (info.isUndoRegion())
			{
				if (info.isUndoRollback())
				{
					// in a rollback of a region, first replace whole region with save.
					if (newSize > 0)
					{
						// The saved snapshot first replaces every slot up to the size. Then only
						// columns inside the undo region's areas, bounded by newSize, copy the
						// source cell state into the restored cell objects.
						System.arraycopy(src.savedCells, 0, newBuf, 0, getSize());

						MultiAreaRange ranges = info.getUndoRegion();
						for (int i = 0; i < ranges.getAreaCount(); i++)
						{
							TAreaConst gc = ranges.getAreaConst(i);
							for (int iRet = gc.getCol1(); (iRet <= gc.getCol2() && iRet < newSize); iRet++)
							{
								Cell srcCell = oldBuf[iRet];
								Cell dstCell = newBuf[iRet];
								if (srcCell != null)
								{
									if (dstCell != null)
									{
										dstCell.copy(srcCell, ctx);
										// The source slot is cleared once its state has moved into
										// the restored cell.
										oldBuf[iRet] = null;
									}
								}
							}
						}

					}
				}
				else
				{
					// Outside a rollback, region cells are only cloned into slots that are still
					// empty, so cells already in this array are left as they are.
					MultiAreaRange ranges = info.getUndoRegion();
					for (int i = 0; i < ranges.getAreaCount(); i++)
					{
						TAreaConst gc = ranges.getAreaConst(i);
						for (int iRet = gc.getCol1(); (iRet <= gc.getCol2() && iRet < newSize); iRet++)
						{
							Cell srcCell = oldBuf[iRet];
							if (srcCell != null && newBuf[iRet] == null)
								newBuf[iRet] = (Cell)srcCell.clone(ctx);
						}
					}
				}
			}
			else
			{
				// Whole-array case: each slot follows the source. A source value cell over an
				// existing formula cell is cloned afresh, while matching formula and matrix flags
				// let the existing object take the copy in place; a null source clears the slot.
				for (int i = 0; i < newSize; i++)
				{
					Cell srcCell = oldBuf[i];
					Cell dstCell = newBuf[i];

					if (srcCell != null)
					{
						// On rollback the saved cell object is put back in the slot before it
						// receives the source state, so the earlier object is kept.
						if (ctx.isUndoRollback())
						{
							Cell savedCell = (Cell)src.savedCells[i];
							dstCell = savedCell;
							newBuf[i] = dstCell;
							if (dstCell != null)
								dstCell.copy(srcCell, ctx);
						}
						else if (dstCell != null &&
								srcCell.isFormula() == dstCell.isFormula() &&
								srcCell.isMatrix() == dstCell.isMatrix())
						{
							dstCell.copy(srcCell, ctx);
						}
						else
						{
							newBuf[i] = (Cell)srcCell.clone(ctx);
						}
					}
					else
					{
						newBuf[i] = null;
					}
				}
			}

			// A save keeps the source cells as this array's snapshot; a later rollback passes this
			// array as the source and reads them from src.savedCells.
			if (ctx.isUndoSave() && getSize() > 0)
			{
				savedCells = new CloneableNode[m_cells.length];
				System.arraycopy(oldBuf, 0, savedCells, 0, getSize());
			}
		}
	}

	public final Cell getCell(int nrow)
	{
		// An index at or past the size gives null rather than an array exception.
		return nrow >= getSize() ? null : m_cells[nrow];
	}

	public final int getCell1()
	{
		return getFirst();
	}

	public final int getCell2()
	{
		// Last stored index, or -1 when the array is empty.
		return getSize() - 1;
	}

	public final int getColCount()
	{
		return getSize();
	}

	public void growCells(int nEndRow, boolean formulasOnly)
	{
		// Only grows, and the flag is passed on to setSize. For example, nEndRow 9 with size 5
		// sets the size to 10, while a smaller index leaves the array unchanged.
		if (nEndRow >= getSize())
			setSize(nEndRow + 1, formulasOnly);
	}

	public void growCells(int nEndRow)
	{
		if (nEndRow >= getSize())
			setSize(nEndRow + 1, false);
	}

	@Override
	protected void setArray(Object[] data)
	{
		super.setArray(data);
		// Keeping m_cells in step here lets the typed accessors index the storage directly; the
		// sheet is told the new length, or 0 for null.
		this.m_cells = (Cell[])data;
		if (sheet != null)
			sheet.cellArrayResized(data != null ? data.length : 0);
	}

	/**
	 * True when a cell is stored in one of the columns col1..col2.
	 */
	public boolean hasCellsIn(int col1, int col2)
	{
		// The end is clipped to the last stored index, so a range running past the size checks
		// only the slots that exist.
		for (int col = col1, end = Math.min(col2, getSize() - 1); col <= end; col++)
			if (m_cells[col] != null)
				return true;
		return false;
	}

	/**
	 * Grows the array so that the given index is in range.
	 */
	void ensureCell(int nrow)
	{
		if (nrow >= getSize())
			setSize(nrow + 1, false);
	}

	/**
	 * Stores a cell at an index which is known to be in range.
	 */
	void setCell(int nrow, Cell mc)
	{
		m_cells[nrow] = mc;
	}

	boolean isInRange(int col, int row)
	{
		// Only the column is compared with the size; the row is not consulted.
		return col < getSize();
	}

	int findLastValueIndex()
	{
		int cCount = getSize();
		// Scans down from the last index and returns -1 when no stored cell reports isValue;
		// findFirstValueIndex does the same scanning upward.
		while (--cCount >= 0)
		{
			Cell cell = m_cells[cCount];
			if (cell != null && cell.isValue())
				return cCount;
		}
		return -1;
	}

	int findFirstValueIndex()
	{
		int cCell = -1;
		for (; ;)
		{
			cCell++;
			if (cCell >= getSize())
				return -1;

			Cell cell = m_cells[cCell];
			if (cell != null && cell.isValue())
				break;
		}
		return cCell;
	}

	/**
	 * Array of CellArray objects with the same undo preallocation rule; items mirrors the storage
	 * so get is typed.
	 */
	public static class Array extends com.mirafen.util.Array
	{
		private CellArray items[];

		@Override
		public CloneableNode newInstance(CopyContext ctx)
		{
			return new Array();
		}

		@Override
		protected boolean wantsPreallocateForUndo(CopyContext ctx)
		{
			return (!(ctx instanceof SheetCopyInfo) || !((SheetCopyInfo)ctx).isUndoRegion());
		}

		@Override
		protected void setArray(Object[] data)
		{
			super.setArray(data);
			items = (CellArray[])data;
		}

		public CellArray get(int index)
		{
			return items[index];
		}

		public Array()
		{
			super(CellArray.class);
		}
	}
}
