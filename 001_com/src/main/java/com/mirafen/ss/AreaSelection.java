package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FileRecoverable;
import com.mirafen.util.HintedBase;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ThreadLocale;

/**
 * An AreaSelection represents one or more areas on one or more sheets.
 */
public abstract class AreaSelection extends HintedBase implements BaseOperator
{
	// kinds of area change passed to notifyAreaChange.
	final int	AREAS_RESET			= 0;
	/**
	 * These codes are instance fields, not static ones, because they are declared without static.
	 */
	final int	AREA_CHANGED		= 1;
	final int	AREA_ADDED			= 2;
	final int	AREA_REMOVED		= 3;

	/**
	 * Area order matters: every notification refers to an area by its index in this list.
	 */
	private final TArea.Array			areas			= new TArea.Array();

	private boolean					colHeaderSelected						= false;
	private boolean					rowHeaderSelected						= false;
	private boolean					topLeftHeaderSelected					= false;
	
	private final ThreadLocale						sheetGroup;
	
	/**
	 * The first element is the most recently added sheet. _add() always puts the sheet at the
	 * front.
	 */
	private final Sheet.Array						sheets							= new Sheet.Array();
	


	protected AreaSelection(final ThreadLocale aSheetGroup)
	{
		this.sheetGroup = aSheetGroup;
	}


	protected AreaSelection(final AreaSelection aSrc, final CopyContext aCC)
	{
		super(aSrc, aCC);
		// The areas, the sheets and the header flags are not copied here; sharedCopy() copies
		// them.
		this.sheetGroup = (ThreadLocale)aSrc.sheetGroup.getDstCopy(aCC);
	}
	
  /**
   * Get sheet group.
   * @return sheet group
   */
	public ThreadLocale getGroup() { return sheetGroup; }
	

	public void getLock()
	{
		this.sheetGroup.getLock();
	}

	/**
	 * Convenience function.
	 */
	public void releaseLock()
	{
		this.sheetGroup.releaseLock();
	}

	@Override
	protected void sharedCopy(final BufferKey pIn, final CopyContext lCC)
	{
		final AreaSelection	lAS = (AreaSelection)pIn;
		
		this.areas.copy(lAS.areas, lCC);
		this.colHeaderSelected = lAS.colHeaderSelected;
		this.rowHeaderSelected = lAS.rowHeaderSelected;
		this.topLeftHeaderSelected = lAS.topLeftHeaderSelected;
			
		// The areas and flags are copied before super.sharedCopy(), and the sheets after it.
		super.sharedCopy(pIn, lCC);

		// This is a shallow copy, so the same Sheet objects are shared with the source selection.
		this.sheets.shallowCopy(lAS.sheets, lCC);
		
	}	
	
	/**
	 * Called after the areas changed; does nothing here.
	 */
	void notifyAreaChange(final int aWhichRegion, final int aAreaIndex)
	{
	}


	protected abstract void checkNeedsHooked();

	/**
	 * Invalidates cached state.
	 */
	protected abstract void invalidate();


	/**
	 * Adding any area removes every header selection, so areas and headers never stay selected
	 * together.
	 */
	public TArea newArea()
	{
		topLeftHeaderSelected = false;
		rowHeaderSelected = false;
		colHeaderSelected = false;
		TArea area = new TArea();
		areas.add(area);
		return area;
	}
	

	private boolean moveSheetToFront(final Sheet aSheet)
	{
		int	size = this.sheets.getSize();
		// Searches from the back. If the sheet is found, entries 0 to size-1 shift up by one and
		// the sheet goes into slot 0. For example, [A,B,C] with C becomes [C,A,B].
		while (size-- > 0)
			if (this.sheets.get(size) == aSheet)
			{
				this.sheets.move(0, 1, size);
				this.sheets.setObject(0, aSheet);
				
				return true;
			}
		
		return false;
	}

	/**
	 * Add one cell.
	 */
	public void add(final int aRow, final int aCol)
	{
		checkNeedsHooked();
		this.newArea().set(aRow, aCol);
		notifyAreaChange(AREA_ADDED, this.areas.getSize() - 1);
		invalidate();
	}


	/**
	 * Add a cell area.
	 */
	public void add(final int aStartRow, final int aStartCol, final int aEndRow, final int aEndCol)
	{
		checkNeedsHooked();
		this.newArea().set(aStartRow, aStartCol, aEndRow, aEndCol);
		notifyAreaChange(AREA_ADDED, this.areas.getSize() - 1);
		invalidate();
	}


	public void add(final TArea.Array aAreas)
	{
		checkNeedsHooked();
		final int	size = this.areas.getSize();
		final int	lCount = aAreas.getSize();
		for (int ii = 0; ii < lCount; ++ii)
			this.newArea().copy(aAreas.get(ii));
		// One notification covers the whole batch and carries the index of the first new area. For
		// example, with 2 existing areas plus 3 added, the index is 2.
		notifyAreaChange(AREA_ADDED, size);
		invalidate();
	}


	/**
	 * Add a sheet.
	 * 
	 * @param aSheet	sheet to add.
	 */
	public void add(final Sheet aSheet)
	{
		checkNeedsHooked();
		// Sheet changes send no notifyAreaChange, only invalidate().
		_add(aSheet);
		invalidate();
	}


	/**
	 * Put the sheet first, moving it there if it is already present.
	 */
	public void _add(final Sheet aSheet)
	{
		// Adding a sheet that is already present reorders the list instead of duplicating the
		// entry.
		if (!moveSheetToFront(aSheet))
			this.sheets.insert(aSheet, 0);
	}

	public void add(final CellPosition aCellPosition)
	{
		checkNeedsHooked();
		this.newArea().set(aCellPosition);
		notifyAreaChange(AREA_ADDED, this.areas.getSize() - 1);
		invalidate();
	}


	public void add(final CellPosition aCellPosition, final CellPosition aCellPosition2)
	{
		checkNeedsHooked();
		this.newArea().set(aCellPosition, aCellPosition2);
		notifyAreaChange(AREA_ADDED, this.areas.getSize() - 1);
		invalidate();
	}


	/**
	 * Add an area to this region.
	 * 
	 * @param aCellRegion
	 */
	public void add(final TAreaConst aCellRegion)
	{
		checkNeedsHooked();
		this.newArea().copy(aCellRegion);
		notifyAreaChange(AREA_ADDED, this.areas.getSize() - 1);
		invalidate();
	}
	

	public CharBuffer areasToText(final LocaleSettings aLS)
	{
		return areasToText(aLS, false, false, null);
	}


	/**
	 * Gets the areas as text, such as "A1:B30,D1:D30".
	 */
	public CharBuffer areasToText(final LocaleSettings aLS, final boolean useSheetsNames, final boolean aUseBracketsForSheetNames,
																	final String sheetsSeperatorText)
	{
		checkNeedsHooked();
		final CharBuffer buffer = new CharBuffer();
		Region.areasToText(this.areas, buffer, useSheetsNames, aUseBracketsForSheetNames, null, aLS, sheetsSeperatorText);
		return buffer;
	}


	public CharBuffer areasToText(final LocaleSettings aLS, final String sheetsSeperatorText)
	{
		return areasToText(aLS, false, false, sheetsSeperatorText);
	}


	/**
	 * Clear all sheets, areas and header selections.
	 */
	@Override
	public void clear()
	{
		checkNeedsHooked();
		_clear();
		notifyAreaChange(AREAS_RESET, -1);
		invalidate();
	}


	public void _clear()
	{
		this.sheets.clear();
		this.areas.clear();
		this.topLeftHeaderSelected = this.rowHeaderSelected = this.colHeaderSelected = false;
	}


	public void clearAreas()
	{
		checkNeedsHooked();
		this.areas.clear();
		notifyAreaChange(AREAS_RESET, -1);
		invalidate();
	}


	/**
	 * pBook is never used. Unlike the public add methods, this one skips checkNeedsHooked().
	 */
	protected void addAreaAndNotify(final int aStartRow, final int aStartCol, final int aEndRow, final int aEndCol, final FileRecoverable pBook)
	{
		this.newArea().set(aStartRow, aStartCol, aEndRow, aEndCol);
		notifyAreaChange(AREA_ADDED, this.areas.getSize() - 1);
		invalidate();
	}


	protected void resetAreasAndNotify(final FileRecoverable pBook)
	{
		this.areas.clear();
		notifyAreaChange(AREAS_RESET, -1);
		invalidate();
	}


	/**
	 * Clear any header selections; returns whether any was selected.
	 */
	public boolean clearHeaders()
	{
		checkNeedsHooked();
		// Uses the non-short-circuit | so all three flags are read and then all are reset.
		final boolean rc = this.colHeaderSelected | this.rowHeaderSelected | this.topLeftHeaderSelected;
		this.rowHeaderSelected = this.colHeaderSelected = this.topLeftHeaderSelected = false;
		invalidate();
		return rc;
	}


	/**
	 * Clears all sheets in this selection.
	 */
	public void clearSheets()
	{
		checkNeedsHooked();
		this.sheets.clear();
		invalidate();
	}


	/**
	 * Copy the sheet and areas of a region into this.
	 * 
	 * @param aCR
	 */
	public void copy(final Region aCR)
	{
		checkNeedsHooked();
		_clear();
		// When the region has no sheet, the sheet list is left empty. Areas copied here trigger a
		// single reset notification rather than one add per area.
		if (aCR.m_sheet != null)
			_add(aCR.m_sheet);

		final int size = aCR.getAreaCount();

		for (int i = 0; i < size; ++i)
		{
			this.newArea().copy(aCR.getAreaConst(i));
		}
		notifyAreaChange(AREAS_RESET, -1);
		invalidate();
	}


	/**
	 * Get the area at the given index.
	 * 
	 * @param aArea area index.
	 */
	public TAreaConst getAreaConst(int aArea)
	{
		checkNeedsHooked();
		return this.areas.get(aArea);
	}

	/**
	 * Copy the area at the given index into out_aRef.
	 * 
	 * @param out_aRef
	 */
	public void getArea(int aArea, TArea out_aRef)
	{
		checkNeedsHooked();
		out_aRef.copy(this.areas.get(aArea));
	}

	/**
	 * Fill a range, created if null, with the sheets of this selection and the area at the given index.
	 */
	public MultiAreaRange getArea(MultiAreaRange r, int aArea)
	{
		checkNeedsHooked();
		if (r == null) r = new MultiAreaRange(this.getGroup());
		r._clear();

		int size = this.sheets.getSize();
		// Adds the sheets from last to first. Since _add() puts each one at the front, r ends up
		// in the same order as this selection.
		while (size-- > 0)
			r._add(this.sheets.get(size));

		r.newArea().copy(this.areas.get(aArea));
		r.invalidate();
		return r;
	}

	/**
	 * Get number of areas in this region.
	 */
	public int getAreaCount()
	{
		checkNeedsHooked();
		return this.areas.getSize();
	}
	
	/*
	 * @return the areas
	 */
	public TArea.Array getAreas()
	{
		checkNeedsHooked();
		// Returns the live list, so a caller that changes it bypasses both the notifications and
		// invalidate().
		return this.areas;
	}

	/**
	 * Get a copy of the sheets of this selection.
	 */
	public Sheet[] getSheets()
	{
		// This is a copy of the array, so changes to it do not reach this selection.
		final Sheet[] lSheets = new Sheet[this.getSheetCount()];
		System.arraycopy(this.sheets.getObjects(), 0, lSheets, 0, lSheets.length);
		return lSheets;
	}


	/**
	 * Get the nth sheet.
	 * @param aSheetIndex
	 */
	public Sheet getSheet(int aSheetIndex)
	{
		checkNeedsHooked();
		return this.sheets.get(aSheetIndex);
	}

	/**
	 * Get number of sheets in this region.
	 */
	public int getSheetCount()
	{
		checkNeedsHooked();
		return this.sheets.getSize();
	}


	/**
	 * Check whether any header is selected.
	 */
	public boolean isAnyHeaderSelected()
	{
		return this.colHeaderSelected | this.rowHeaderSelected | this.topLeftHeaderSelected;
	}


	public boolean isColHeaderSelected()
	{
		return this.colHeaderSelected;
	}


	/**
	 * Check whether row header is selected.
	 */
	public boolean isRowHeaderSelected()
	{
		return this.rowHeaderSelected;
	}


	/**
	 * Check whether top left header is selected.
	 */
	public boolean isTopLeftHeaderSelected()
	{
		return this.topLeftHeaderSelected;
	}


	/**
	 * Remove an area from this region.
	 * 
	 * @param aIndex
	 *            index of the area to remove.
	 */
	public void removeArea(int aIndex)
	{
		checkNeedsHooked();
		// Like the other changes, removal calls invalidate().
		this.areas.delete(aIndex, 1);
		notifyAreaChange(AREA_REMOVED, aIndex);
		invalidate();
	}


	/**
	 * Removes a sheet from this selection.
	 * 
	 * @param aSheetIndex
	 */
	public void removeSheet(final int aSheetIndex)
	{
		checkNeedsHooked();
		// Sends no notification and does not call invalidate().
		this.sheets.delete(aSheetIndex, 1);
	}

	/**
	 * Replace all areas with the given one.
	 * @param aCR
	 */
	public void set(final TAreaConst aCR)
	{
		checkNeedsHooked();
		this.areas.clear();
		this.newArea().copy(aCR);
		notifyAreaChange(AREAS_RESET, -1);
		invalidate();
	}

	/**
	 * Set area.
	 * 
	 * @param aIndex area index.
	 * @param aCellAddress a point.
	 */
	public void setArea(int aIndex, CellAddress aCellAddress)
	{
		checkNeedsHooked();
		// An index equal to the area count appends a new area, and any higher index throws.
		// Appending a single cell also clears the header flags, through newArea().
		if (aIndex == this.getAreaCount())
		{
			this.newArea().set(aCellAddress.getRow(), aCellAddress.getCol(), aCellAddress.getRow(), aCellAddress.getCol());
			notifyAreaChange(AREA_ADDED, aIndex);
		}
		else
		{
			this.areas.get(aIndex).set(aCellAddress.getRow(), aCellAddress.getCol(), aCellAddress.getRow(), aCellAddress.getCol());
			notifyAreaChange(AREA_CHANGED, aIndex);
		}
		invalidate();
	}

	/**
	 * Set the area at the given index, adding it if the index is the area count.
	 * 
	 * @param aArea area index.
	 * @param aRow1 row1 position.
	 * @param aCol1 column1 position.
	 * @param aRow2 row2 position.
	 * @param aCol2 column2 position.
	 */
	public void setArea(int aArea, int aRow1, int aCol1, int aRow2, int aCol2)
	{
		checkNeedsHooked();
		if (aArea == this.getAreaCount())
		{
			this.newArea().set(aRow1, aCol1, aRow2, aCol2);
			notifyAreaChange(AREA_ADDED, aArea);
		}
		else
		{
			this.areas.get(aArea).set(aRow1, aCol1, aRow2, aCol2);
			notifyAreaChange(AREA_CHANGED, aArea);
		}
		invalidate();
	}


	/**
	 * Set area.
	 * 
	 * @param aArea area index.
	 * @param aR area.
	 */
	public void setArea(int aArea, TAreaConst aR)
	{
		checkNeedsHooked();
		if (aArea == this.getAreaCount())
		{
			this.newArea().copy(aR);
			notifyAreaChange(AREA_ADDED, aArea);
		}
		else
		{
			this.areas.get(aArea).copy(aR);
			notifyAreaChange(AREA_CHANGED, aArea);
		}
		invalidate();
	}


	/**
	 * 
	 * @param aColHeader
	 */
	public void setColHeaderSelected(final boolean aColHeader)
	{
		checkNeedsHooked();
		// Selecting a header first clears every area, but clearing a header leaves the areas
		// alone.
		if (aColHeader)
			clearAreas();
		this.colHeaderSelected = aColHeader;
		invalidate();
	}
	

	/**
	 * Set header selection.
	 * 
	 * @param aTopLeft top left header selected.
	 * @param aRowHeader row header selected.
	 * @param aColHeader col header selected.
	 */
	public void setHeadersSelected(final boolean aTopLeft, final boolean aRowHeader, final boolean aColHeader)
	{
		checkNeedsHooked();

		// When nothing changes, there is no clear and no invalidate.
		if (this.topLeftHeaderSelected != aTopLeft || this.rowHeaderSelected != aRowHeader || this.colHeaderSelected != aColHeader)
		{
			if (aTopLeft || aRowHeader || aColHeader)
				clearAreas();

			this.topLeftHeaderSelected = aTopLeft;
			this.rowHeaderSelected = aRowHeader;
			this.colHeaderSelected = aColHeader;

			invalidate();
		}
	}


	/**
	 * 
	 * @param aRowHeader
	 */
	public void setRowHeaderSelected(final boolean aRowHeader)
	{
		checkNeedsHooked();
		if (aRowHeader)
			clearAreas();
		this.rowHeaderSelected = aRowHeader;
		invalidate();
	}


	/**
	 * 
	 * @param aTopLeft
	 */
	public void setTopLeftHeaderSelected(final boolean aTopLeft)
	{
		checkNeedsHooked();
		if (aTopLeft)
			clearAreas();
		this.topLeftHeaderSelected = aTopLeft;
		invalidate();
	}
	
}
