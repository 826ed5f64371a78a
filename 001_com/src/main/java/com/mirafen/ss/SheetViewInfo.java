package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.paint.IntPoint;
import com.mirafen.util.FileRecoverable;

/**
 * How one view shows one sheet: zoom, the four panes with their top rows, left columns and
 * selections, frozen panes or a split, fixed (title) rows and columns, the limits of the
 * viewable range, what is shown (headings, grid lines, formulas, zeros, scroll bars) and what the
 * user may do (edit in cells, resize, move ranges, select objects).
 */
public class SheetViewInfo
{
	/** panes: 0 lower right, 1 upper right, 2 lower left, 3 upper left */
	public static final int PANE_LOWER_RIGHT = 0, PANE_UPPER_RIGHT = 1, PANE_LOWER_LEFT = 2, PANE_UPPER_LEFT = 3;

	private final Sheet sheet;
	private final BookViewInfo bookViewInfo;
	private final Selection[] selections = new Selection[4];
	private final int[] topRow = new int[4];
	private final int[] leftCol = new int[4];
	private int activePane = PANE_UPPER_LEFT;

	private int scale = 100;
	private short pageLayoutZoom = 100;
	private boolean pageLayoutView, pageBreakPreview;
	private boolean frozen, frozenWithoutSplit;
	private int frozenRow, frozenCol;
	private int splitX, splitY;
	private int fixedRow1, fixedRows, fixedCol1, fixedCols;
	private int minRow, minCol, maxRow = Sheet.MAX_ROW, maxCol = Sheet.MAX_COL;

	private boolean showFormulas, showGridLines = true, showRowHeading = true, showColHeading = true, showZeroValues = true,
			showOutline = true, showPageBreaks, rightToLeft, selected;
	private short showHScrollbar = 2, showVScrollbar = 2, showSelections = 2;
	private int backColor = -1, extraColor = -1, gridColor = -1;
	private boolean allowArrows = true, allowAutoFill = true, allowDelete = true, allowEditHeaders, allowFillRange = true,
			allowFormulas = true, allowInCellEditing = true, allowMoveRange = true, allowObjectSelections = true,
			allowResize = true, allowSelections = true, allowTabs = true, enterMovesDown = true, rowMode;
	private int windowWidth, windowHeight;
	private int noNotifyDepth;
	private boolean changedWhileNoNotify;
	private int modifiedCount;

	public SheetViewInfo(Sheet sheet, BookViewInfo bookViewInfo)
	{
		this.sheet = sheet;
		this.bookViewInfo = bookViewInfo;
		for (int i = 0; i < 4; i++)
			selections[i] = new Selection(bookViewInfo, sheet);
	}

	public Sheet getSheet()
	{
		return sheet;
	}

	public BookViewInfo getBookViewInfo()
	{
		return bookViewInfo;
	}

	/**
	 * Takes the view state of src (kept for an undo step) back: what copy copies.
	 */
	public void copyViewState(SheetViewInfo src, SheetCopyInfo sci)
	{
		copy(src);
	}

	public void copy(SheetViewInfo src)
	{
		for (int i = 0; i < 4; i++)
		{
			selections[i].copy(src.selections[i]);
			topRow[i] = src.topRow[i];
			leftCol[i] = src.leftCol[i];
		}
		syncFrom(src);
	}

	/**
	 * Takes over the display settings of src (not the selections).
	 */
	public void syncFrom(SheetViewInfo src)
	{
		activePane = src.activePane;
		scale = src.scale;
		frozen = src.frozen;
		frozenWithoutSplit = src.frozenWithoutSplit;
		frozenRow = src.frozenRow;
		frozenCol = src.frozenCol;
		splitX = src.splitX;
		splitY = src.splitY;
		fixedRow1 = src.fixedRow1;
		fixedRows = src.fixedRows;
		fixedCol1 = src.fixedCol1;
		fixedCols = src.fixedCols;
		minRow = src.minRow;
		minCol = src.minCol;
		maxRow = src.maxRow;
		maxCol = src.maxCol;
		showFormulas = src.showFormulas;
		showGridLines = src.showGridLines;
		showRowHeading = src.showRowHeading;
		showColHeading = src.showColHeading;
		showZeroValues = src.showZeroValues;
		showOutline = src.showOutline;
		showHScrollbar = src.showHScrollbar;
		showVScrollbar = src.showVScrollbar;
		showSelections = src.showSelections;
		backColor = src.backColor;
		extraColor = src.extraColor;
		modified();
	}

	// ----------------------------------------------------------------------------- notification

	public void beginNoNotify()
	{
		noNotifyDepth++;
	}

	public void endNoNotify(boolean notify)
	{
		if (--noNotifyDepth <= 0)
		{
			noNotifyDepth = 0;
			if (notify && changedWhileNoNotify)
				modified();
			changedWhileNoNotify = false;
		}
	}

	/**
	 * Records a change of the view settings (the book saves them with the file).
	 */
	public void modified()
	{
		if (noNotifyDepth > 0)
		{
			changedWhileNoNotify = true;
			return;
		}
		modifiedCount++;
		if (sheet != null)
			sheet.m_book.modified(true);
	}

	public int getModifiedCount()
	{
		return modifiedCount;
	}

	/**
	 * The view no longer shows the sheet: drawn-object selections end.
	 */
	public void deactivate()
	{
		for (Selection selection : selections)
			selection.destroyDrawingSelection();
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected, boolean notify)
	{
		this.selected = selected;
		if (notify)
			modified();
	}

	// ---------------------------------------------------------------------------------- panes

	public int getActivePane()
	{
		return activePane;
	}

	public void setPane(int pane)
	{
		activePane = pane & 3;
	}

	public Selection getSelection()
	{
		return selections[activePane];
	}

	public Selection getSelection(int pane)
	{
		return selections[pane & 3];
	}

	public Selection getSelectionDirect(int pane)
	{
		return selections[pane & 3];
	}

	public int getTopRowInPane(int pane)
	{
		return topRow[pane & 3];
	}

	/**
	 * Scrolls the pane to row, kept within the view's row limits.
	 *
	 * @return whether the pane's top row changed
	 */
	public boolean setTopRowInPane(int pane, int row)
	{
		row = Math.max(minRow, Math.min(maxRow, row));
		boolean changed = topRow[pane & 3] != row;
		topRow[pane & 3] = row;
		return changed;
	}

	public int getLeftColInPane(int pane)
	{
		return leftCol[pane & 3];
	}

	/**
	 * Scrolls the pane to col, kept within the view's column limits.
	 *
	 * @return whether the pane's left column changed
	 */
	public boolean setLeftColInPane(int pane, int col)
	{
		col = Math.max(minCol, Math.min(maxCol, col));
		boolean changed = leftCol[pane & 3] != col;
		leftCol[pane & 3] = col;
		return changed;
	}

	public int getTopRowInUpperPane()
	{
		return topRow[PANE_UPPER_LEFT];
	}

	public void setTopRowInUpperPane(int row)
	{
		topRow[PANE_UPPER_LEFT] = topRow[PANE_UPPER_RIGHT] = row;
	}

	public int getTopRowInLowerPane()
	{
		return topRow[PANE_LOWER_LEFT];
	}

	public void setTopRowInLowerPane(int row)
	{
		topRow[PANE_LOWER_LEFT] = topRow[PANE_LOWER_RIGHT] = row;
	}

	public int getLeftColInLeftPane()
	{
		return leftCol[PANE_UPPER_LEFT];
	}

	public void setLeftColInLeftPane(int col)
	{
		leftCol[PANE_UPPER_LEFT] = leftCol[PANE_LOWER_LEFT] = col;
	}

	public int getLeftColInRightPane()
	{
		return leftCol[PANE_UPPER_RIGHT];
	}

	public void setLeftColInRightPane(int col)
	{
		leftCol[PANE_UPPER_RIGHT] = leftCol[PANE_LOWER_RIGHT] = col;
	}

	public int getTopRowInActivePane()
	{
		return topRow[activePane];
	}

	public int getLeftColInActivePane()
	{
		return leftCol[activePane];
	}

	/**
	 * Frozen panes or a split as a file gives them: with frozen, xSplit and ySplit are the
	 * numbers of frozen columns and rows, else the split position in twips.
	 */
	public void setPane(boolean frozen, boolean frozenWithoutSplit, int xSplit, int ySplit, int paneTopRow, int paneLeftCol,
			int activePane)
	{
		this.frozen = frozen;
		this.frozenWithoutSplit = frozen && frozenWithoutSplit;
		if (frozen)
		{
			frozenCol = xSplit;
			frozenRow = ySplit;
			splitX = splitY = 0;
		}
		else
		{
			splitX = xSplit;
			splitY = ySplit;
		}
		topRow[PANE_LOWER_LEFT] = topRow[PANE_LOWER_RIGHT] = paneTopRow;
		leftCol[PANE_UPPER_RIGHT] = leftCol[PANE_LOWER_RIGHT] = paneLeftCol;
		setPane(activePane);
	}

	public void setPane(int xSplit, int ySplit, int paneTopRow, int paneLeftCol, int activePane, BiffWorkbookReader reader)
	{
		setPane(frozen, frozenWithoutSplit, xSplit, ySplit, paneTopRow, paneLeftCol, activePane);
	}

	public boolean isFrozenPanes()
	{
		return frozen;
	}

	public boolean isFrozenWithoutSplit()
	{
		return frozen && frozenWithoutSplit;
	}

	public int getFrozenRow()
	{
		return frozenRow;
	}

	public int getFrozenCol()
	{
		return frozenCol;
	}

	/**
	 * Freezes the rows above row and the columns left of col (0 and 0 unfreeze).
	 */
	public void setFrozen(int row, int col, boolean withoutSplit)
	{
		frozenRow = row;
		frozenCol = col;
		frozen = row > 0 || col > 0;
		frozenWithoutSplit = frozen && withoutSplit;
		if (frozen)
			splitX = splitY = 0;
		modified();
	}

	public boolean allowConvertFrozenToSplit()
	{
		return frozen && !frozenWithoutSplit;
	}

	public IntPoint getSplit()
	{
		return new IntPoint(splitX, splitY);
	}

	public int getSplitX()
	{
		return splitX;
	}

	public int getSplitY()
	{
		return splitY;
	}

	public boolean isSplitX()
	{
		return frozen ? frozenCol > 0 : splitX > 0;
	}

	public boolean isSplitY()
	{
		return frozen ? frozenRow > 0 : splitY > 0;
	}

	public boolean isSplit()
	{
		return isSplitX() || isSplitY();
	}

	public void setSplit(int x, int y)
	{
		splitX = Math.max(0, x);
		splitY = Math.max(0, y);
		frozen = false;
		frozenWithoutSplit = false;
		modified();
	}

	public void clearSplit()
	{
		splitX = splitY = 0;
		frozen = false;
		frozenWithoutSplit = false;
		frozenRow = frozenCol = 0;
		activePane = PANE_UPPER_LEFT;
		modified();
	}

	// ------------------------------------------------------------------------ fixed rows, limits

	public int getFixedRow1()
	{
		return fixedRow1;
	}

	public void setFixedRow1(int row)
	{
		fixedRow1 = row;
	}

	public int getFixedRows()
	{
		return fixedRows;
	}

	public void setFixedRows(int rows)
	{
		fixedRows = rows;
	}

	public int getFixedCol1()
	{
		return fixedCol1;
	}

	public void setFixedCol1(int col)
	{
		fixedCol1 = col;
	}

	public int getFixedCols()
	{
		return fixedCols;
	}

	public void setFixedCols(int cols)
	{
		fixedCols = cols;
	}

	public int getMinRow()
	{
		return minRow;
	}

	public void setMinRow(int row)
	{
		minRow = row;
	}

	public int getMinCol()
	{
		return minCol;
	}

	public void setMinCol(int col)
	{
		minCol = col;
	}

	public int getMaxRow()
	{
		return maxRow;
	}

	public void setMaxRow(int row)
	{
		maxRow = row;
	}

	public int getMaxCol()
	{
		return maxCol;
	}

	public void setMaxCol(int col)
	{
		maxCol = col;
	}

	// ------------------------------------------------------------------------------ display

	public int getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		this.scale = Math.max(10, Math.min(400, scale));
		modified();
	}

	public void setZoom(short zoom, FileRecoverable recover)
	{
		if (zoom >= 10 && zoom <= 400)
			scale = zoom;
	}

	public void setZoom(short zoom, BiffWorkbookReader reader)
	{
		if (zoom >= 10 && zoom <= 400)
			scale = zoom;
	}

	public void setPageBreakPreview(boolean on, boolean preview)
	{
		pageBreakPreview = on && preview;
	}

	public void setPageLayoutZoom(short zoom, boolean pageLayout)
	{
		pageLayoutZoom = zoom;
		pageLayoutView = pageLayout;
	}

	public boolean isShowFormulas()
	{
		return showFormulas;
	}

	public void setShowFormulas(boolean show)
	{
		showFormulas = show;
		modified();
	}

	public boolean isShowGridLines()
	{
		return showGridLines;
	}

	public void setShowGridLines(boolean show)
	{
		showGridLines = show;
		modified();
	}

	public boolean isShowRowHeading()
	{
		return showRowHeading;
	}

	public void setShowRowHeading(boolean show)
	{
		showRowHeading = show;
		modified();
	}

	public boolean isShowColHeading()
	{
		return showColHeading;
	}

	public void setShowColHeading(boolean show)
	{
		showColHeading = show;
		modified();
	}

	public boolean isShowZeroValues()
	{
		return showZeroValues;
	}

	public void setShowZeroValues(boolean show)
	{
		showZeroValues = show;
		modified();
	}

	public boolean isShowOutlines()
	{
		return showOutline;
	}

	public short getShowHScrollbar()
	{
		return showHScrollbar;
	}

	public void setShowHScrollbar(short show)
	{
		showHScrollbar = show;
		modified();
	}

	public short getShowVScrollbar()
	{
		return showVScrollbar;
	}

	public void setShowVScrollbar(short show)
	{
		showVScrollbar = show;
		modified();
	}

	public short getShowSelections()
	{
		return showSelections;
	}

	public void setShowSelections(short show)
	{
		showSelections = show;
		modified();
	}

	/** background color (-1 for the system color) */
	public int getBackColor()
	{
		return backColor;
	}

	public void setBackColor(int color)
	{
		backColor = color;
		modified();
	}

	/** color of the area beyond the viewable range */
	public int getExtraColor()
	{
		return extraColor;
	}

	public void setExtraColor(int color)
	{
		extraColor = color;
		modified();
	}

	/**
	 * The display flags of a sheet's window record.
	 */
	public void setWindowFlags(boolean showFormulas, boolean showGridLines, boolean showHeadings, boolean showZeros,
			boolean showOutline, boolean frozen, boolean frozenWithoutSplit, boolean selected, boolean showPageBreaks,
			boolean rightToLeft, int topRow, int leftCol, BiffWorkbookReader reader)
	{
		this.showFormulas = showFormulas;
		this.showGridLines = showGridLines;
		this.showRowHeading = this.showColHeading = showHeadings;
		this.showZeroValues = showZeros;
		this.showOutline = showOutline;
		this.frozen = frozen;
		this.frozenWithoutSplit = frozen && frozenWithoutSplit;
		this.selected = selected;
		this.showPageBreaks = showPageBreaks;
		this.rightToLeft = rightToLeft;
		this.topRow[PANE_UPPER_LEFT] = this.topRow[PANE_UPPER_RIGHT] = topRow;
		this.leftCol[PANE_UPPER_LEFT] = this.leftCol[PANE_LOWER_LEFT] = leftCol;
	}

	/**
	 * The same flags in the report format, which has no headings flag.
	 */
	public void setReportWindowFlags(boolean showFormulas, boolean showGridLines, boolean showZeros, boolean showOutline,
			boolean frozen, boolean frozenWithoutSplit, boolean selected, boolean showPageBreaks, boolean rightToLeft,
			int topRow, int leftCol, BiffWorkbookReader reader)
	{
		setWindowFlags(showFormulas, showGridLines, showRowHeading, showZeros, showOutline, frozen, frozenWithoutSplit,
				selected, showPageBreaks, rightToLeft, topRow, leftCol, reader);
	}

	/**
	 * The sheet view of an xlsx file.
	 */
	public void init(boolean showFormulas, boolean showGridLines, boolean showHeadings, boolean frozen, boolean showZeros,
			boolean defaultGridColor, boolean rightToLeft, boolean showOutline, boolean showPageBreaks, boolean selected,
			int topRow, int leftCol, FileRecoverable recover)
	{
		setWindowFlags(showFormulas, showGridLines, showHeadings, showZeros, true, frozen, false, selected,
				showPageBreaks, rightToLeft, topRow, leftCol, null);
		if (defaultGridColor)
			gridColor = -1;
	}

	/**
	 * The view of a sheet that a file did not describe (a chart or macro sheet).
	 */
	public void initDefaultView(BiffWorkbookReader reader)
	{
		scale = 100;
		clearSplit();
		showGridLines = showRowHeading = showColHeading = showZeroValues = true;
	}

	public void setReportColors(int gridColor, int backColor, BiffWorkbookReader reader)
	{
		this.gridColor = gridColor;
		this.backColor = backColor;
	}

	public void setReportOptions(boolean allowInCellEditing, boolean allowResize, boolean allowSelections,
			BiffWorkbookReader reader)
	{
		this.allowInCellEditing = allowInCellEditing;
		this.allowResize = allowResize;
		this.allowSelections = allowSelections;
	}

	public void setReportWindowSize(int width, int height, BiffWorkbookReader reader)
	{
		windowWidth = width;
		windowHeight = height;
	}

	/**
	 * The display record of the report format: colors, limits, scroll bar and selection modes,
	 * then the show and allow flags.
	 */
	public void setReportDisplay(int gridColor, int backColor, int maxCol, int maxRow, short hScrollMode,
			short vScrollMode, short selectionMode, boolean rowHeading, boolean colHeading, boolean gridLines,
			boolean formulas, boolean zeros, boolean arrows, boolean tabs, boolean editHeaders, boolean fillRange,
			boolean moveRange, boolean inCellEditing, boolean autoFill, boolean delete, BiffWorkbookReader reader)
	{
		this.gridColor = gridColor;
		this.backColor = backColor;
		this.maxCol = maxCol;
		this.maxRow = maxRow;
		showHScrollbar = hScrollMode;
		showVScrollbar = vScrollMode;
		showSelections = selectionMode;
		showRowHeading = rowHeading;
		showColHeading = colHeading;
		showGridLines = gridLines;
		showFormulas = formulas;
		showZeroValues = zeros;
		allowArrows = arrows;
		allowTabs = tabs;
		allowEditHeaders = editHeaders;
		allowFillRange = fillRange;
		allowMoveRange = moveRange;
		allowInCellEditing = inCellEditing;
		allowAutoFill = autoFill;
		allowDelete = delete;
	}

	// ------------------------------------------------------------------------------ allowances

	public void checkAllowInCellEditing() throws CellException
	{
		if (!allowInCellEditing)
			throw new ProtectionException(ProtectionException.eSheetIsProtected);
	}

	public boolean isAllowArrows()
	{
		return allowArrows;
	}

	public void setAllowArrows(boolean allow)
	{
		allowArrows = allow;
	}

	public boolean isAllowAutoFill()
	{
		return allowAutoFill;
	}

	public void setAllowAutoFill(boolean allow)
	{
		allowAutoFill = allow;
	}

	public boolean isAllowDelete()
	{
		return allowDelete;
	}

	public void setAllowDelete(boolean allow)
	{
		allowDelete = allow;
	}

	public boolean isAllowEditHeaders()
	{
		return allowEditHeaders;
	}

	public void setAllowEditHeaders(boolean allow)
	{
		allowEditHeaders = allow;
	}

	public boolean isAllowFillRange()
	{
		return allowFillRange;
	}

	public void setAllowFillRange(boolean allow)
	{
		allowFillRange = allow;
	}

	public boolean isAllowFormulas()
	{
		return allowFormulas;
	}

	public void setAllowFormulas(boolean allow)
	{
		allowFormulas = allow;
	}

	public boolean isAllowInCellEditing()
	{
		return allowInCellEditing;
	}

	public void setAllowInCellEditing(boolean allow)
	{
		allowInCellEditing = allow;
	}

	public boolean isAllowMoveRange()
	{
		return allowMoveRange;
	}

	public void setAllowMoveRange(boolean allow)
	{
		allowMoveRange = allow;
	}

	public boolean isAllowObjectSelections()
	{
		return allowObjectSelections;
	}

	public void setAllowObjectSelections(boolean allow)
	{
		allowObjectSelections = allow;
	}

	public boolean isAllowResize()
	{
		return allowResize;
	}

	public void setAllowResize(boolean allow)
	{
		allowResize = allow;
	}

	public boolean isAllowSelections()
	{
		return allowSelections;
	}

	public void setAllowSelections(boolean allow)
	{
		allowSelections = allow;
	}

	public boolean isAllowTabs()
	{
		return allowTabs;
	}

	public void setAllowTabs(boolean allow)
	{
		allowTabs = allow;
	}

	public boolean isEnterMovesDown()
	{
		return enterMovesDown;
	}

	public void setEnterMovesDown(boolean down)
	{
		enterMovesDown = down;
	}

	public boolean isRowMode()
	{
		return rowMode;
	}

	public void setRowMode(boolean rowMode)
	{
		this.rowMode = rowMode;
	}

	// ------------------------------------------------------------------------------ API

	private API api;

	/**
	 * The API object of these view settings.
	 */
	public SheetViewApi getAPI()
	{
		if (api == null)
			api = new API();
		return api;
	}

	/**
	 * The implementation of SheetViewApi: each call holds the book's lock.
	 */
	private class API implements SheetViewApi
	{
		public Sheet getSheet()
		{
			return sheet;
		}

		public int getScale()
		{
			sheet.getBook().getLock();
			try
			{
				return SheetViewInfo.this.getScale();
			}
			finally
			{
				sheet.getBook().releaseLock();
			}
		}

		public void setScale(int scale)
		{
			sheet.getBook().getLock();
			try
			{
				SheetViewInfo.this.setScale(scale);
			}
			finally
			{
				sheet.getBook().releaseLock();
			}
		}
	}
}
