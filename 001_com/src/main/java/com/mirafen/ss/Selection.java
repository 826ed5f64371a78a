package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.drawing.SelectionGroup;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleSettings;

/**
 * The selection of a sheet pane: its areas, the active cell, whether whole headers are selected,
 * the text selected while a cell is edited and the drawn objects that are selected.
 */
public class Selection extends Region
{
	/** the view settings of the book the selection belongs to */
	public BookViewInfo owner;
	/** the selected characters of the edited cell's text, textStart..textEnd */
	public int textStart, textEnd;
	/** set while the user drags the selection */
	public boolean dragging;
	private int activeRow, activeCol, activeArea;
	private boolean rowHeaderSelected, colHeaderSelected, topLeftHeaderSelected;
	private SelectionGroup drawingSelection;
	private int editMode;

	public Selection(BookViewInfo owner, Sheet sheet)
	{
		super(sheet);
		this.owner = owner;
		add(0, 0);
	}

	public int getActiveRow()
	{
		return activeRow;
	}

	public int getActiveCol()
	{
		return activeCol;
	}

	public CellPosition getActiveCellConst()
	{
		return new CellPosition(activeRow, activeCol);
	}

	/**
	 * The active cell as a one-area range (the whole merged cell when it is merged).
	 */
	public Region getActiveCellRange()
	{
		Region range = new Region(m_sheet);
		TArea merged = m_sheet != null ? m_sheet.getMergedCell(activeRow, activeCol) : null;
		if (merged != null)
			range.add(merged);
		else
			range.add(activeRow, activeCol);
		return range;
	}

	public void getArea(int index, TArea area)
	{
		area.copy(getArea(index));
	}

	/**
	 * Moves the active cell; when it leaves the selection, the selection becomes that cell.
	 */
	public void setActiveCell(int row, int col) throws CellException
	{
		Helpers.checkRowAndCol(row, col);
		for (int i = 0; i < getAreaCount(); i++)
		{
			if (getArea(i).contains(row, col))
			{
				activeArea = i;
				activeRow = row;
				activeCol = col;
				return;
			}
		}
		setSelection(row, col, row, col);
	}

	/**
	 * The active cell as a file stores it: row, column and the index of its area.
	 */
	public void setActiveCell(int row, int col, int areaIndex, BiffWorkbookReader reader)
	{
		activeRow = row;
		activeCol = col;
		activeArea = Math.max(0, Math.min(areaIndex, getAreaCount() - 1));
	}

	public void setActive(int row, int col)
	{
		activeRow = row;
		activeCol = col;
	}

	/**
	 * One area, with the active cell at its first corner.
	 */
	public void setSelection(int row1, int col1, int row2, int col2)
	{
		setSelection(row1, col1, row2, col2, row1, col1, 0, 0);
	}

	/**
	 * One area row1..row2, col1..col2 with the given active cell; the last two arguments are the
	 * anchor offsets of an extended selection and do not change the area.
	 */
	public boolean setSelection(int row1, int col1, int row2, int col2, int activeRow, int activeCol, int anchorRow,
			int anchorCol)
	{
		boolean changed = getAreaCount() != 1 || this.activeRow != activeRow || this.activeCol != activeCol
				|| !getArea(0).equals(new TArea(row1, col1, row2, col2));
		clearAreas();
		add(row1, col1, row2, col2);
		this.activeRow = activeRow;
		this.activeCol = activeCol;
		activeArea = 0;
		rowHeaderSelected = colHeaderSelected = topLeftHeaderSelected = false;
		return changed;
	}

	/** The single cell row, col. */
	public void setSelection(int row, int col)
	{
		setSelection(row, col, row, col);
	}

	/**
	 * The areas of region, the active cell at the first corner of its first area.
	 */
	public void setSelection(Region region)
	{
		if (region.getAreaCount() == 0)
			return;
		clearAreas();
		for (int i = 0; i < region.getAreaCount(); i++)
			add(region.getAreaConst(i));
		TArea first = region.getArea(0);
		activeRow = first.getRow1();
		activeCol = first.getCol1();
		activeArea = 0;
		rowHeaderSelected = colHeaderSelected = topLeftHeaderSelected = false;
	}

	/**
	 * The selected characters start..end of the edited text of the sheet's active cell.
	 */
	public void setTextSelection(Sheet sheet, int start, int end)
	{
		if (sheet == m_sheet)
		{
			textStart = start;
			textEnd = end;
		}
	}

	/**
	 * A copy of this selection for another pane of the same sheet view.
	 */
	public Selection clone(SheetViewInfo info)
	{
		Selection copy = new Selection(info.getBookViewInfo(), m_sheet);
		copy.copy(this);
		return copy;
	}

	public void clear()
	{
		clearAreas();
		activeArea = 0;
	}

	public CharBuffer areasToText(LocaleSettings locale)
	{
		TArea.Array areas = new TArea.Array();
		for (int i = 0; i < getAreaCount(); i++)
			areas.add(getArea(i));
		CharBuffer buffer = new CharBuffer();
		Region.areasToText(areas, buffer, false, false, m_sheet, locale, null);
		return buffer;
	}

	public boolean isRowHeaderSelected()
	{
		return rowHeaderSelected;
	}

	public void setRowHeaderSelected(boolean selected)
	{
		rowHeaderSelected = selected;
	}

	public boolean isColHeaderSelected()
	{
		return colHeaderSelected;
	}

	public void setColHeaderSelected(boolean selected)
	{
		colHeaderSelected = selected;
	}

	public boolean isTopLeftHeaderSelected()
	{
		return topLeftHeaderSelected;
	}

	public void setTopLeftHeaderSelected(boolean selected)
	{
		topLeftHeaderSelected = selected;
	}

	public void setHeadersSelected(boolean topLeft, boolean row, boolean col)
	{
		topLeftHeaderSelected = topLeft;
		rowHeaderSelected = row;
		colHeaderSelected = col;
	}

	/**
	 * Whether part of the edited text of the sheet's active cell is selected.
	 */
	public boolean hasTextSelection(Sheet sheet)
	{
		return editMode != 0 && sheet == m_sheet && textEnd > textStart;
	}

	/**
	 * 0 when no cell of the sheet is being edited, else the edit mode (1 typing, 2 editing).
	 */
	public int getEditMode(Sheet sheet)
	{
		return sheet == m_sheet ? editMode : 0;
	}

	public void setEditMode(int mode)
	{
		editMode = mode;
		if (mode == 0)
			textStart = textEnd = 0;
	}

	/**
	 * A selection that the view can show: it has an area on a sheet that is not hidden.
	 */
	public boolean isShowableSelection()
	{
		return getAreaCount() > 0 && (m_sheet == null || m_sheet.getHiddenState() == 0);
	}

	/**
	 * Keeps the areas and the active cell inside the sheet after rows or columns went away.
	 */
	public void refresh()
	{
		for (int i = 0; i < getAreaCount(); i++)
		{
			TArea area = getArea(i);
			area.set(Math.min(area.getRow1(), Sheet.MAX_ROW), Math.min(area.getCol1(), Sheet.MAX_COL),
					Math.min(area.getRow2(), Sheet.MAX_ROW), Math.min(area.getCol2(), Sheet.MAX_COL));
		}
		if (getAreaCount() == 0)
			add(activeRow, activeCol);
		if (activeArea >= getAreaCount())
			activeArea = 0;
	}

	/**
	 * Refuses a selection of locked cells when the sheet's protection does not allow selecting
	 * them.
	 */
	public void checkProtection() throws CellException
	{
		if (m_sheet == null || !m_sheet.isProtected())
			return;
		if (!m_sheet.isAllowed(Sheet.ALLOW_SELECT_LOCKED))
		{
			for (int i = 0; i < getAreaCount(); i++)
			{
				TAreaConst a = getAreaConst(i);
				m_sheet.checkLocked(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), (short) 0);
			}
		}
	}

	public SelectionGroup getDrawingSelection()
	{
		return drawingSelection;
	}

	public void setDrawingSelection(SelectionGroup selection)
	{
		drawingSelection = selection;
	}

	public void destroyDrawingSelection()
	{
		drawingSelection = null;
	}

	public void copy(Selection src)
	{
		super.copy(src);
		activeRow = src.activeRow;
		activeCol = src.activeCol;
		activeArea = src.activeArea;
		rowHeaderSelected = src.rowHeaderSelected;
		colHeaderSelected = src.colHeaderSelected;
		topLeftHeaderSelected = src.topLeftHeaderSelected;
	}
}
