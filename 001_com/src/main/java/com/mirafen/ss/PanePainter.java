package com.mirafen.ss;

import com.mirafen.drawing.ClientAnchor;
import com.mirafen.drawing.ClientPainter;
import com.mirafen.drawing.PenFillGraphics;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.BorderStyle;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.EmuRect;
import com.mirafen.paint.FallbackMeasure;
import com.mirafen.paint.Font;
import com.mirafen.paint.Palette;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.TextSink;
import com.mirafen.util.ValueFormat;

/**
 * Lays out and paints one pane of a sheet view through a DeviceContext: the row and column
 * layouts (m_rowList lays rows out top to bottom, m_colList columns left to right), the headers,
 * the cells' fills, gridlines, values and borders, and the selection. Positions are view pixels;
 * the pane covers m_bounds. SSView keeps four of them (bit 1 of the index is the upper row band,
 * bit 2 the left column band) and makes a fresh one to print or draw a range.
 */
public class PanePainter implements ClientPainter, HeadingVisibility
{
	// palette entries past the workbook palette are the platform's colors (GraphicsDeviceContext)
	private static final int COLOR_WINDOW = Palette.SIZE + 1;
	private static final int COLOR_CONTROL = Palette.SIZE + 2;
	private static final int COLOR_CONTROL_SHADOW = Palette.SIZE + 3;
	private static final int COLOR_CONTROL_DK_SHADOW = Palette.SIZE + 4;
	private static final int COLOR_CONTROL_TEXT = Palette.SIZE + 5;
	/** black, palette entry 0 */
	private static final int COLOR_BLACK = 0;
	/** gridline grey, palette entry 22 (C0C0C0) */
	private static final int COLOR_GRID = 22;

	final int m_pane;
	/** the SSView.kCheck* bits done since the last invalidate */
	int m_checkedFlags;
	Book m_book;
	Sheet m_sheet;
	Palette m_palette;
	SSView view;
	boolean m_printing;
	boolean m_printGridlines;
	int m_scale;
	int m_pixelsPerInchX;
	int m_pixelsPerInchY;
	int m_lineWidth = 1;
	int m_lineHeight = 1;
	final Rect m_bounds = new Rect();
	final ViewLayout m_rowList = new ViewLayout();
	final ViewLayout m_colList = new ViewLayout();
	HeaderSizeCalculator rowLayout;
	HeaderSizeCalculator colLayout;
	/** which bands show the outline gutter (1 rows, 2 columns); the gutter is not painted, so none */
	int outlineFlags;
	/** the text the cells are formatted into while painting; made when a device is set */
	TextSink m_paintCache;
	final ChartSheetScroller m_chartPainter = new ChartSheetScroller();
	private DeviceContext dc;
	private boolean redraw = true;
	/** the pane's top row and left column as last taken into the view settings */
	private int syncedRow = -1, syncedCol = -1;
	private final Rect scratch = new Rect();

	public PanePainter()
	{
		this(SheetViewInfo.PANE_UPPER_LEFT);
	}

	public PanePainter(int pane)
	{
		m_pane = pane;
	}

	/**
	 * Binds the painter to a sheet; the layouts start again from the pane's top row and left
	 * column. A printing painter stops its layout at page breaks and never touches the view.
	 */
	void init(Sheet sheet, BookViewInfo bookViewInfo, SSView view, ViewComponent adapter, boolean printing,
			boolean preview)
	{
		m_sheet = sheet;
		m_book = sheet.getBook();
		this.view = printing ? null : view;
		m_printing = printing;
		m_palette = m_book.getPalette();
		SheetViewInfo svi = getViewInfo();
		m_scale = svi.getScale();
		m_printGridlines = printing ? sheet.printInfo.m_bPrintGridLines : svi.isShowGridLines();
		rowLayout = new HeaderSizeCalculator(m_pane);
		colLayout = new HeaderSizeCalculator(m_pane);
		m_rowList.setup(this, true, printing, TArea.MAX_ROW, svi.isShowOutlines());
		m_colList.setup(this, false, printing, TArea.MAX_COL, svi.isShowOutlines());
		m_rowList.setFirst(svi.getTopRowInPane(m_pane));
		m_colList.setFirst(svi.getLeftColInPane(m_pane));
		syncedRow = svi.getTopRowInPane(m_pane);
		syncedCol = svi.getLeftColInPane(m_pane);
		m_checkedFlags = 0;
		redraw = true;
		// the sizes are there before any device is given (positions are asked for outside paints)
		measure(svi);
	}

	SheetViewInfo getViewInfo()
	{
		return view != null ? view.getSheetViewInfo() : m_sheet.getHeadlessSheetViewInfo();
	}

	/** Starts the layout over, as after init, keeping the painter's scale and bounds. */
	void reset()
	{
		m_checkedFlags = 0;
		m_rowList.setFirst(m_rowList.getFirst());
		m_colList.setFirst(m_colList.getFirst());
		redraw = true;
	}

	/** m_scale was changed: the sizes are measured again. */
	void scaleChanged()
	{
		m_checkedFlags &= ~(SSView.kCheckRowLayout | SSView.kCheckColLayout);
		if (dc != null)
			measure(getViewInfo());
		m_rowList.invalidateSizes();
		m_colList.invalidateSizes();
		redraw = true;
	}

	void setBounds(SizedRect bounds)
	{
		if (m_bounds.left != bounds.x || m_bounds.top != bounds.y || m_bounds.right != bounds.right()
				|| m_bounds.bottom != bounds.bottom())
		{
			m_bounds.set(bounds);
			m_colList.m_origin = bounds.x;
			m_colList.m_limit = bounds.right();
			m_rowList.m_origin = bounds.y;
			m_rowList.m_limit = bounds.bottom();
			m_rowList.invalidateSizes();
			m_colList.invalidateSizes();
			redraw = true;
		}
	}

	void setDevice(DeviceContext dc)
	{
		this.dc = dc;
		if (m_paintCache == null)
			m_paintCache = new TextSink();
		if (m_sheet != null)
			measure(getViewInfo());
	}

	void releaseDevice()
	{
		dc = null;
	}

	boolean isReady()
	{
		return m_sheet != null && m_checkedFlags != 0 && m_rowList.spans != null && m_colList.spans != null;
	}

	boolean needsRedraw()
	{
		return redraw;
	}

	void markDirty()
	{
		redraw = true;
	}

	/** Everything is measured and laid out again at the next check. */
	void invalidate()
	{
		m_checkedFlags = 0;
		redraw = true;
	}

	void invalidateSelection()
	{
		redraw = true;
	}

	boolean needsCheck(int mask)
	{
		return (mask & ~m_checkedFlags) != 0 || m_rowList.isChanged() || m_colList.isChanged();
	}

	/**
	 * Brings the painter up to date for the checks in mask: the resolution at the scale, the
	 * header and row/column sizes, the pane's row and column limits (frozen panes split the
	 * sheet between the bands) and the layouts. Needs a device.
	 */
	void check(int mask)
	{
		if (m_sheet == null || dc == null)
			return;
		SheetViewInfo svi = getViewInfo();
		if (view != null && svi.getScale() != m_scale)
		{
			m_scale = svi.getScale();
			m_checkedFlags = 0;
		}
		measure(svi);
		if (!m_printing)
		{
			int minRow = svi.getMinRow(), maxRow = svi.getMaxRow();
			int minCol = svi.getMinCol(), maxCol = svi.getMaxCol();
			if (svi.isFrozenPanes())
			{
				if (svi.isSplitY())
				{
					int split = svi.getTopRowInUpperPane() + svi.getFrozenRow();
					if ((m_pane & 1) != 0)
					{
						minRow = svi.getTopRowInUpperPane();
						maxRow = split - 1;
					}
					else
						minRow = Math.max(minRow, split);
				}
				if (svi.isSplitX())
				{
					int split = svi.getLeftColInLeftPane() + svi.getFrozenCol();
					if ((m_pane & 2) != 0)
					{
						minCol = svi.getLeftColInLeftPane();
						maxCol = split - 1;
					}
					else
						minCol = Math.max(minCol, split);
				}
			}
			setLimits(m_rowList, minRow, maxRow);
			setLimits(m_colList, minCol, maxCol);
			// the view settings scrolled this pane (scroll bar, setTopRow): the layouts follow
			if (svi.getTopRowInPane(m_pane) != syncedRow)
				m_rowList.setFirst(svi.getTopRowInPane(m_pane));
			if (svi.getLeftColInPane(m_pane) != syncedCol)
				m_colList.setFirst(svi.getLeftColInPane(m_pane));
		}
		m_rowList.layout();
		m_colList.layout();
		if (view != null)
			syncViewInfo(svi);
		m_checkedFlags |= mask | SSView.kCheckRowLayout | SSView.kCheckColLayout;
	}

	/**
	 * The resolution at the painter's scale (the device's, or the screen's when there is none),
	 * and the header and row/column sizes measured at it when it changed or the sizes were dropped.
	 */
	private void measure(SheetViewInfo svi)
	{
		// without a device, the screen's resolution
		int resX = dc != null ? dc.getLogPixelsX() : view != null ? view.getScreenResX() : FallbackMeasure.LOG_PIXELS;
		int resY = dc != null ? dc.getLogPixelsY() : view != null ? view.getScreenResY() : FallbackMeasure.LOG_PIXELS;
		int ppiX = resX * m_scale / 100;
		int ppiY = resY * m_scale / 100;
		if (ppiX != m_pixelsPerInchX || ppiY != m_pixelsPerInchY)
		{
			m_pixelsPerInchX = ppiX;
			m_pixelsPerInchY = ppiY;
			m_checkedFlags = 0;
		}
		if ((m_checkedFlags & (SSView.kCheckRowLayout | SSView.kCheckColLayout)) == 0)
		{
			FallbackMeasure measure = new FallbackMeasure();
			measure.setFont(m_book.getDefaultFont(), m_book.getGroup(), m_scale, resX);
			int charWidth = measure.width('0');
			measure.releaseFont();
			rowLayout.init(m_sheet, svi, this, ppiX, ppiY, charWidth, true, m_printing || view == null);
			colLayout.init(m_sheet, svi, this, ppiX, ppiY, charWidth, false, m_printing || view == null);
			m_lineWidth = Math.max(1, ppiX / 96);
			m_lineHeight = Math.max(1, ppiY / 96);
			m_rowList.invalidateSizes();
			m_colList.invalidateSizes();
			m_checkedFlags |= SSView.kCheckRowLayout | SSView.kCheckColLayout;
		}
	}

	/** The view settings take the pane's first row and column. */
	private void syncViewInfo(SheetViewInfo svi)
	{
		svi.setTopRowInPane(m_pane, m_rowList.getFirst());
		svi.setLeftColInPane(m_pane, m_colList.getFirst());
		syncedRow = svi.getTopRowInPane(m_pane);
		syncedCol = svi.getLeftColInPane(m_pane);
	}

	private static void setLimits(ViewLayout list, int min, int max)
	{
		if (list.topRC != min)
			list.setMinRC(min);
		if (list.m_lastRC != max)
			list.setLast(max);
	}

	int getTopRow()
	{
		return m_rowList.getFirst();
	}

	int getLeftCol()
	{
		return m_colList.getFirst();
	}

	/**
	 * The scroll worked out by getScrollDelta is done: the view settings take the new top row and
	 * left column.
	 */
	void commitScroll()
	{
		if (view != null)
			syncViewInfo(getViewInfo());
		redraw = true;
	}

	/**
	 * Around a recalculation: with layout, row heights and column widths may have changed, so
	 * the layouts are made again; the cells of the part (scrolling or frozen rows and columns)
	 * are repainted.
	 */
	void relayout(SSView view, boolean layout, boolean rowsScrolling, boolean colsScrolling)
	{
		if (layout)
		{
			m_rowList.invalidateSizes();
			m_colList.invalidateSizes();
		}
		int top = rowsScrolling ? m_rowList.m_headerEnd + 1 : m_rowList.m_lineEnd + 1;
		int bottom = rowsScrolling ? m_rowList.m_extent : m_rowList.m_headerEnd;
		int left = colsScrolling ? m_colList.m_headerEnd + 1 : m_colList.m_lineEnd + 1;
		int right = colsScrolling ? m_colList.m_extent : m_colList.m_headerEnd;
		if (bottom >= top && right >= left)
			view.invalidate(left, top, right - left + 1, bottom - top + 1);
	}

	// ------------------------------------------------------------------ positions

	/**
	 * The pixel rectangle of the cells row1..row2, col1..col2 in the scrolling (true) or frozen
	 * part of the rows and of the columns, clipped to the pane's cell area; false when nothing of
	 * it is in the pane.
	 */
	boolean rangeToRect(int row1, int col1, int row2, int col2, Rect rect, boolean rowsScrolling,
			boolean colsScrolling)
	{
		m_rowList.calcPos(row1, row2, rowsScrolling);
		long top = m_rowList.getPosStart(), bottom = m_rowList.getPosEnd();
		m_colList.calcPos(col1, col2, colsScrolling);
		long left = m_colList.getPosStart(), right = m_colList.getPosEnd();
		int minX = m_colList.m_lineEnd + 1, minY = m_rowList.m_lineEnd + 1;
		rect.set((int) Math.max(left, minX - 8), (int) Math.max(top, minY - 8),
				(int) Math.min(right + 1, m_bounds.right + 8), (int) Math.min(bottom + 1, m_bounds.bottom + 8));
		return right >= left && bottom >= top && rect.right > minX && rect.bottom > minY && rect.left < m_bounds.right
				&& rect.top < m_bounds.bottom;
	}

	/** rangeToRect as a status: 1 when the range shows in the pane, else 0. */
	int rangeToPixels(int row1, int col1, int row2, int col2, Rect rect, boolean rowsScrolling, boolean colsScrolling)
	{
		return rangeToRect(row1, col1, row2, col2, rect, rowsScrolling, colsScrolling) ? 1 : 0;
	}

	/** The pixel rectangle of an object given in cell units; 1 when it shows in the pane. */
	int rangeToPos(ObjectPos pos, Rect rect)
	{
		rect.set(toPixel(m_colList, pos.x1), toPixel(m_rowList, pos.y1), toPixel(m_colList, pos.x2),
				toPixel(m_rowList, pos.y2));
		return rect.intersects(m_colList.m_lineEnd + 1, m_rowList.m_lineEnd + 1, m_bounds.right, m_bounds.bottom) ? 1 : 0;
	}

	/**
	 * The pixel rectangle from row1, col1 to row2, col2, each with an offset into its row (in 256ths
	 * of its height) and column (in 1024ths of its width), as anchors give them; 1 when it shows.
	 */
	public int rangeToPos(int row1, short dy1, int col1, short dx1, int row2, short dy2, int col2, short dx2, Rect rect)
	{
		ObjectPos pos = new ObjectPos();
		pos.set(col1 + dx1 / 1024.0, row1 + dy1 / 256.0, col2 + dx2 / 1024.0, row2 + dy2 / 256.0);
		return rangeToPos(pos, rect);
	}

	private static int toPixel(ViewLayout list, double units)
	{
		int rc = (int) Math.floor(units);
		list.calcPos(rc, rc, true);
		long start = list.getPosStart();
		return (int) (start + (units - rc) * (list.getPosEnd() - start + 1) + 0.5);
	}

	/**
	 * The cell under the pixel x, y into ph; a position beyond the cells gives the neighbour of
	 * the first or last one shown when rowsToEdge / colsToEdge are set. True when both were found.
	 */
	boolean pixelsToRC(int x, int y, CellPosition ph, boolean rowsToEdge, boolean colsToEdge)
	{
		boolean row = m_rowList.posToRC(y, ph, rowsToEdge);
		boolean col = m_colList.posToRC(x, ph, colsToEdge);
		return row && col;
	}

	/** The part of the pane that shows cells. */
	void getClientRect(Rect rect)
	{
		rect.set(m_colList.m_lineEnd + 1, m_rowList.m_lineEnd + 1, m_bounds.right, m_bounds.bottom);
	}

	/**
	 * The part of the pane that drawn objects and their editors show in: the scrolling cells, not
	 * the headers nor the fixed rows and columns.
	 */
	void getDrawingClipRect(Rect rect)
	{
		rect.set(m_colList.m_headerEnd + 1, m_rowList.m_headerEnd + 1, m_bounds.right, m_bounds.bottom);
	}

	// ------------------------------------------------------------------ ClientPainter

	public ClientAnchor getClientAnchor(ClientAnchor anchor, long left, long top, long right, long bottom)
	{
		ClientAnchorImpl a = anchor instanceof ClientAnchorImpl ? (ClientAnchorImpl) anchor : new ClientAnchorImpl();
		m_colList.calcRCFromLPos(left, (short) 1024);
		int col1 = m_colList.getRCFromLPosRC();
		a.m_nC1 = m_colList.getRCFromLPosOffset();
		m_colList.calcRCFromLPos(right, (short) 1024);
		int col2 = m_colList.getRCFromLPosRC();
		a.m_nC2 = m_colList.getRCFromLPosOffset();
		m_rowList.calcRCFromLPos(top, (short) 256);
		int row1 = m_rowList.getRCFromLPosRC();
		a.m_nR1 = m_rowList.getRCFromLPosOffset();
		m_rowList.calcRCFromLPos(bottom, (short) 256);
		int row2 = m_rowList.getRCFromLPosRC();
		a.m_nR2 = m_rowList.getRCFromLPosOffset();
		a.set(row1, col1, row2, col2);
		return a;
	}

	public void getRect(ClientAnchor anchor, EmuRect rect)
	{
		ClientAnchorImpl a = (ClientAnchorImpl) anchor;
		rect.set(toPixel(m_colList, a.getCol1() + a.m_nC1 / 1024.0), toPixel(m_rowList, a.getRow1() + a.m_nR1 / 256.0),
				toPixel(m_colList, a.getCol2() + a.m_nC2 / 1024.0), toPixel(m_rowList, a.getRow2() + a.m_nR2 / 256.0));
	}

	public void getCurrentRect(EmuRect rect)
	{
		Selection selection = getViewInfo().getSelection();
		int row = selection.getActiveRow(), col = selection.getActiveCol();
		rangeToRect(row, col, row, col, scratch, true, true);
		rect.set(scratch.left, scratch.top, scratch.right, scratch.bottom);
	}

	public void getDocBounds(EmuRect bounds)
	{
		getClientRect(scratch);
		bounds.set(scratch.left, scratch.top, scratch.right, scratch.bottom);
	}

	/** A rotated object is taken at the bounds of its rotated rectangle. */
	public boolean isInView(ClientAnchor anchor, int margin, double rotation)
	{
		EmuRect rect = new EmuRect();
		getRect(anchor, rect);
		long grow = margin;
		if (rotation != 0)
		{
			double w = rect.getWidth(), h = rect.getHeight(), a = Math.toRadians(rotation);
			double rw = Math.abs(w * Math.cos(a)) + Math.abs(h * Math.sin(a));
			double rh = Math.abs(w * Math.sin(a)) + Math.abs(h * Math.cos(a));
			grow += (long) (Math.max(rw - w, rh - h) / 2 + 1);
		}
		getClientRect(scratch);
		return rect.left - grow < scratch.right && rect.right + grow > scratch.left && rect.top - grow < scratch.bottom
				&& rect.bottom + grow > scratch.top;
	}

	public void paintTextbox(PenFillGraphics g, ClientTextData text, Rect rect)
	{
		g.drawText(text.text, rect, 0L);
	}

	public boolean isShowColHeading(int pane)
	{
		if (m_printing)
			return m_sheet.printInfo.m_bPrintColHeadings;
		return getViewInfo().isShowColHeading() && (pane & 1) != 0;
	}

	public boolean isShowRowHeading(int pane)
	{
		if (m_printing)
			return m_sheet.printInfo.m_bPrintRowHeadings;
		return getViewInfo().isShowRowHeading() && (pane & 2) != 0;
	}

	// ------------------------------------------------------------------ painting

	/** Inverts a 3 pixel frame around the range, the feedback of a range being dragged. */
	void invertDropRange(TArea area)
	{
		Rect rect = new Rect();
		if (rangeToRect(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), rect, true, true))
			invertDropRect(rect);
	}

	void invertDropRect(Rect rect)
	{
		dc.setNullPen();
		dc.setFill(COLOR_BLACK);
		int w = rect.getWidth(), h = rect.getHeight();
		if (w <= 6 || h <= 6)
		{
			dc.invert(rect.left, rect.top, w, h);
			return;
		}
		dc.invert(rect.left, rect.top, w, 3);
		dc.invert(rect.left, rect.bottom - 3, w, 3);
		dc.invert(rect.left, rect.top + 3, 3, h - 6);
		dc.invert(rect.right - 3, rect.top + 3, 3, h - 6);
	}

	/**
	 * Paints the part x, y, width, height of the pane: headers, then the cells of each part
	 * (frozen and scrolling rows and columns), then the selection.
	 */
	void paint(int x, int y, int width, int height)
	{
		if (dc == null || !isReady())
			return;
		redraw = false;
		Rect clip = new Rect(x, y, x + width, y + height);
		if (!clip.intersect(m_bounds))
			return;
		SheetViewInfo svi = getViewInfo();
		// the background of the pane; the area past the last cell in the extra color
		dc.setNullPen();
		int back = svi.getBackColor() >= 0 ? svi.getBackColor() : COLOR_WINDOW;
		dc.setFill(back);
		dc.fillRect(clip.left, clip.top, clip.getWidth(), clip.getHeight());
		int extra = svi.getExtraColor();
		if (extra >= 0 && !m_printing)
		{
			dc.setFill(extra);
			if (m_colList.m_extent + 1 < m_bounds.right)
				dc.fillRect(m_colList.m_extent + 1, m_bounds.top, m_bounds.right - m_colList.m_extent - 1,
						m_bounds.getHeight());
			if (m_rowList.m_extent + 1 < m_bounds.bottom)
				dc.fillRect(m_bounds.left, m_rowList.m_extent + 1, m_bounds.getWidth(),
						m_bounds.bottom - m_rowList.m_extent - 1);
		}
		dc.saveClip(clip);
		paintCells(clip, svi);
		if (!m_printing)
			paintEdit();
		if (!m_printing && svi.getShowSelections() != 0)
			paintSelection(svi.getSelection());
		paintHeaders(clip, svi);
		// frozen panes: a dark line under and right of the frozen rows and columns
		if (!m_printing && svi.isFrozenPanes())
		{
			dc.setPen(COLOR_CONTROL_DK_SHADOW);
			if ((m_pane & 1) != 0 && svi.isSplitY())
				dc.line(m_bounds.left, m_bounds.bottom - 1, m_bounds.right, m_bounds.bottom - 1);
			if ((m_pane & 2) != 0 && svi.isSplitX())
				dc.line(m_bounds.right - 1, m_bounds.top, m_bounds.right - 1, m_bounds.bottom);
		}
		dc.restoreClip();
	}

	private void paintCells(Rect clip, SheetViewInfo svi)
	{
		int rows = m_rowList.visibleSpanCount, cols = m_colList.visibleSpanCount;
		CellRangeBounds[] rowSpans = m_rowList.spans, colSpans = m_colList.spans;
		if (rows == 0 || cols == 0)
			return;
		int left = colSpans[0].firstRow, right = colSpans[cols - 1].lastRow;
		int top = rowSpans[0].firstRow, bottom = rowSpans[rows - 1].lastRow;
		boolean grid = m_printing ? m_printGridlines : svi.isShowGridLines();
		java.util.ArrayList<TArea> merges = new java.util.ArrayList<TArea>();
		// fills
		for (int i = 0; i < rows; i++)
		{
			CellRangeBounds r = rowSpans[i];
			if (r.lastRow < clip.top || r.firstRow >= clip.bottom)
				continue;
			for (int j = 0; j < cols; j++)
			{
				CellRangeBounds c = colSpans[j];
				if (c.lastRow < clip.left || c.firstRow >= clip.right)
					continue;
				TArea merged = m_sheet.getMergedCell(r.firstCol, c.firstCol);
				if (merged != null)
				{
					if (!merges.contains(merged))
						merges.add(merged);
					continue;
				}
				ExtendedFormat format = formatAt(r.firstCol, c.firstCol);
				if (format.m_nFillPattern != 0)
				{
					dc.setFill(toColor(format.m_nFGColor));
					dc.fillRect(c.firstRow, r.firstRow, c.lastRow - c.firstRow + 1, r.lastRow - r.firstRow + 1);
				}
			}
		}
		// gridlines on the last pixel of each row and column
		if (grid)
		{
			dc.setPen(COLOR_GRID);
			for (int i = 0; i < rows; i++)
				dc.line(left, rowSpans[i].lastRow, right + 1, rowSpans[i].lastRow);
			for (int j = 0; j < cols; j++)
				dc.line(colSpans[j].lastRow, top, colSpans[j].lastRow, bottom + 1);
		}
		// merged cells cover the gridlines inside them
		for (int m = 0; m < merges.size(); m++)
		{
			TArea area = merges.get(m);
			Rect rect = new Rect();
			if (!mergeRect(area, rect))
				continue;
			ExtendedFormat format = formatAt(area.getRow1(), area.getCol1());
			dc.setNullPen();
			dc.setFill(format.m_nFillPattern != 0 ? toColor(format.m_nFGColor)
					: (svi.getBackColor() >= 0 ? svi.getBackColor() : COLOR_WINDOW));
			dc.fillRect(rect.left, rect.top, rect.getWidth() - 1, rect.getHeight() - 1);
			if (grid)
			{
				dc.setPen(COLOR_GRID);
				dc.line(rect.left, rect.bottom - 1, rect.right, rect.bottom - 1);
				dc.line(rect.right - 1, rect.top, rect.right - 1, rect.bottom);
			}
			paintValue(area.getRow1(), area.getCol1(), rect, rect, svi);
		}
		// values
		Rect cell = new Rect(), textClip = new Rect();
		for (int i = 0; i < rows; i++)
		{
			CellRangeBounds r = rowSpans[i];
			if (r.lastRow < clip.top || r.firstRow >= clip.bottom)
				continue;
			CellArray row = m_sheet.getRow(r.firstCol);
			if (row == null)
				continue;
			for (int j = 0; j < cols; j++)
			{
				CellRangeBounds c = colSpans[j];
				Cell value = m_sheet.getCell(r.firstCol, c.firstCol);
				if (value == null || value.isEmpty() || m_sheet.getMergedCell(r.firstCol, c.firstCol) != null)
					continue;
				cell.set(c.firstRow, r.firstRow, c.lastRow + 1, r.lastRow + 1);
				textClip.copy(cell);
				// text that is not a number runs on over the empty cells to its right
				if (value.isText() && alignmentOf(value) == 1 && !value.getFormat().m_bWrap)
				{
					for (int k = j + 1; k < cols; k++)
					{
						Cell next = m_sheet.getCell(r.firstCol, colSpans[k].firstCol);
						if (next != null && !next.isEmpty() || m_sheet.getMergedCell(r.firstCol, colSpans[k].firstCol) != null)
							break;
						textClip.right = colSpans[k].lastRow + 1;
					}
				}
				if (textClip.right < clip.left || textClip.left >= clip.right)
					continue;
				paintValue(r.firstCol, c.firstCol, cell, textClip, svi);
			}
		}
		// borders
		for (int i = 0; i < rows; i++)
		{
			CellRangeBounds r = rowSpans[i];
			if (r.lastRow < clip.top || r.firstRow >= clip.bottom)
				continue;
			for (int j = 0; j < cols; j++)
			{
				CellRangeBounds c = colSpans[j];
				if (c.lastRow < clip.left || c.firstRow >= clip.right)
					continue;
				ExtendedFormat format = formatAt(r.firstCol, c.firstCol);
				paintBorders(format.m_border, c.firstRow - 1, r.firstRow - 1, c.lastRow, r.lastRow);
			}
		}
		// the line after the frozen rows and columns
		dc.setPen(COLOR_CONTROL_DK_SHADOW);
		if (m_rowList.spanCount > 0)
			dc.line(left, m_rowList.m_headerEnd, right + 1, m_rowList.m_headerEnd);
		if (m_colList.spanCount > 0)
			dc.line(m_colList.m_headerEnd, top, m_colList.m_headerEnd, bottom + 1);
	}

	/**
	 * The text of the cell being edited in the view, over the cell (wider as the text needs) with
	 * the caret at its end.
	 */
	private void paintEdit()
	{
		if (view == null || !(view.getController() instanceof Controller))
			return;
		Controller controller = (Controller) view.getController();
		CellEdit edit = controller.m_activeEdit != null ? controller.m_activeEdit : controller.m_cellEdit;
		if (edit == null || !edit.isEditing() || edit.getSheet() != m_sheet)
			return;
		int row = edit.getEditCell().getRow(), col = edit.getEditCell().getCol();
		Rect cell = new Rect();
		if (!rangeToRect(row, col, row, col, cell, true, true))
			return;
		ExtendedFormat format = formatAt(row, col);
		Font font = format.m_font != null ? format.m_font : m_book.getDefaultFont();
		dc.setFont(font, m_scale, dc.getLogPixelsY());
		TextSink text = m_paintCache;
		text.clear();
		text.init(edit.getText().toString());
		int pad = Math.max(1, 2 * m_pixelsPerInchX / 96);
		int textWidth = dc.getTextExtentX(text);
		int right = Math.max(cell.right, cell.left + textWidth + 3 * pad);
		dc.setNullPen();
		dc.setFill(COLOR_WINDOW);
		dc.fillRect(cell.left, cell.top, right - cell.left - 1, cell.getHeight() - 1);
		dc.setTextColor(toColor(font.textColor));
		Rect textRect = new Rect(cell.left + pad, cell.top, right - pad, cell.bottom - 1);
		dc.drawText(text, textRect, DeviceContext.LEFT | DeviceContext.VCENTER | DeviceContext.SINGLELINE);
		dc.setFill(COLOR_BLACK);
		dc.fillRect(cell.left + pad + textWidth, cell.top + 2, 1, cell.getHeight() - 5);
	}

	/** The format of the cell, or the one its row or column gives an empty place. */
	private ExtendedFormat formatAt(int row, int col)
	{
		Cell cell = m_sheet.getCell(row, col);
		return cell != null && cell.getFormat() != null ? cell.getFormat() : m_sheet.getTmpFormat(row, col, 0);
	}

	/** The rectangle of a merged area, wherever its corners lie (frozen or scrolling part). */
	private boolean mergeRect(TArea area, Rect rect)
	{
		boolean rowsScrolling = m_rowList.m_frozenCount == 0 || area.getRow2() >= m_rowList.getFirst();
		boolean colsScrolling = m_colList.m_frozenCount == 0 || area.getCol2() >= m_colList.getFirst();
		m_rowList.calcPos(area.getRow1(), area.getRow2(), rowsScrolling);
		m_colList.calcPos(area.getCol1(), area.getCol2(), colsScrolling);
		long top = m_rowList.getPosStart(), bottom = m_rowList.getPosEnd();
		long left = m_colList.getPosStart(), right = m_colList.getPosEnd();
		if (bottom < top || right < left)
			return false;
		rect.set((int) Math.max(left, -32768), (int) Math.max(top, -32768), (int) Math.min(right + 1, 65535),
				(int) Math.min(bottom + 1, 65535));
		return true;
	}

	/**
	 * The horizontal alignment a cell shows with: the General alignment puts numbers right, truth
	 * values and errors in the middle and text left (1 left, 2 center, 3 right).
	 */
	private static int alignmentOf(Cell cell)
	{
		int align = cell.getFormat().getHorizontalAlignment();
		switch (align)
		{
		case 1:
		case 2:
		case 3:
			return align;
		case 6:
			return 2;
		case 0:
			if (cell.isNumber())
				return 3;
			if (cell.isLogical() || cell.isError())
				return 2;
			return 1;
		default:
			return 1;
		}
	}

	/**
	 * Formats and draws the value of row, col in cell (text may run on into clip): font, color of
	 * the font or of the number format, alignment, wrap, rotation and indent of the cell's format;
	 * a number too wide for its cell shows as #.
	 */
	private void paintValue(int row, int col, Rect cell, Rect clip, SheetViewInfo svi)
	{
		Cell value = m_sheet.getCell(row, col);
		if (value == null || value.isEmpty())
			return;
		ExtendedFormat format = value.getFormat();
		TextSink text = m_paintCache;
		text.clear();
		if (svi.isShowFormulas() && value.isFormula())
			m_sheet.getCellText(row, col, true, text);
		else
		{
			if (value.isNumber() && value.isZero() && !svi.isShowZeroValues())
				return;
			ValueFormat vf = format.m_valueFormat;
			if (vf == null || !vf.format(m_book.m_formatContext, value, text))
				text.init(m_sheet.getFormattedText(row, col));
		}
		if (text.m_nLength == 0)
			return;
		Font font = format.m_font != null ? format.m_font : m_book.getDefaultFont();
		dc.setFont(font, m_scale, dc.getLogPixelsY());
		int color = text.m_iColor != 0 && text.m_bIsColorIndex ? text.m_iColor : toColor(font.textColor);
		dc.setTextColor(color);
		int align = alignmentOf(value);
		long flags = align == 2 ? DeviceContext.CENTER : align == 3 ? DeviceContext.RIGHT : DeviceContext.LEFT;
		flags |= format.m_eVAlignment == 0 ? DeviceContext.TOP : format.m_eVAlignment == 1 ? DeviceContext.VCENTER
				: DeviceContext.BOTTOM;
		flags |= format.m_bWrap ? DeviceContext.WORDBREAK : DeviceContext.SINGLELINE;
		int orientation = format.m_eOrientation;
		if (orientation > 0 && orientation <= 180)
			flags |= DeviceContext.getRotationValue(orientation <= 90 ? orientation : 90 - orientation);
		if (format.getIndent() > 0)
			flags |= DeviceContext.getIndentValue(format.getIndent());
		int pad = Math.max(1, 2 * m_pixelsPerInchX / 96);
		Rect textRect = new Rect(cell.left + pad, cell.top, cell.right - 1 - pad, cell.bottom - 1);
		if (clip != cell && align == 1)
			textRect.right = clip.right - 1 - pad;
		if (value.isNumber() && !format.m_bWrap && orientation == 0
				&& (text.m_bIsGeneral || format.m_valueFormat == null || format.m_valueFormat.getType() == 0
						|| format.m_valueFormat.getType() == 9)
				&& dc.getTextExtentX(text) > textRect.getWidth())
			shortenGeneral(text, Math.abs(value.m_nNumber), textRect.getWidth());
		if (value.isNumber() && !format.m_bWrap && orientation == 0
				&& dc.getTextExtentX(text) > textRect.getWidth())
		{
			int n = Math.max(1, textRect.getWidth() / Math.max(1, dc.getTextWidth('#')));
			text.clear();
			for (int i = 0; i < n; i++)
				text.append('#');
		}
		dc.saveClip(Math.max(clip.left, cell.left), cell.top, clip.right - 1 - Math.max(clip.left, cell.left),
				cell.getHeight() - 1);
		dc.drawText(text, textRect, flags, value.getTextRuns());
		dc.restoreClip();
	}

	/**
	 * A number in the General format that is too wide shows with fewer decimals, rounded, down to
	 * none.
	 */
	private void shortenGeneral(TextSink text, double value, int width)
	{
		String s = text.toString();
		// the formatter marks where it wrote the number; else the text is the number
		int start = text.m_bIsGeneral ? text.m_nGeneralStart : s.startsWith("-") ? 1 : 0;
		int end = text.m_bIsGeneral ? Math.min(text.m_nGeneralEnd, s.length()) : s.length();
		double generalValue = text.m_bIsGeneral ? text.m_nGeneralValue : value;
		String number = s.substring(start, end);
		int sep = 0;
		while (sep < number.length() && Character.isDigit(number.charAt(sep)))
			sep++;
		if (sep == number.length() || number.indexOf('E') >= 0 || number.indexOf('e') >= 0)
			return;
		char sepChar = number.charAt(sep);
		for (int decimals = number.length() - sep - 2; decimals >= 0; decimals--)
		{
			String r = new java.math.BigDecimal(generalValue)
					.setScale(decimals, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
			String candidate = s.substring(0, start) + r.replace('.', sepChar) + s.substring(end);
			if (dc.getTextExtentX(candidate) <= width || decimals == 0)
			{
				text.init(candidate);
				return;
			}
		}
	}

	/** The cell's borders around left, top .. right, bottom (the gridline pixels). */
	private void paintBorders(BorderStyle border, int left, int top, int right, int bottom)
	{
		paintBorder(border.m_nTopStyle, border.m_nTopColor, left, top, right, top, true);
		paintBorder(border.m_nBottomStyle, border.m_nBottomColor, left, bottom, right, bottom, true);
		paintBorder(border.m_nLeftStyle, border.m_nLeftColor, left, top, left, bottom, false);
		paintBorder(border.m_nRightStyle, border.m_nRightColor, right, top, right, bottom, false);
		if (border.m_nDiagonalStyle != BorderStyle.eNone)
		{
			dc.setPen(toColor(border.m_nDiagonalColor));
			if (border.m_bDiagonalDown)
				dc.line(left, top, right, bottom);
			if (border.m_bDiagonalUp)
				dc.line(left, bottom, right, top);
		}
	}

	private void paintBorder(int style, BorderColor color, int x1, int y1, int x2, int y2, boolean horizontal)
	{
		if (style == BorderStyle.eNone)
			return;
		int width = style == BorderStyle.eThick || style == BorderStyle.eDouble ? 3
				: BorderStyle.isWide(style) ? 2 : 1;
		dc.setPen(toColor(color));
		for (int i = 0; i < width; i++)
		{
			// a double line leaves its middle pixel out
			if (style == BorderStyle.eDouble && i == 1)
				continue;
			int d = i - width / 2;
			if (horizontal)
				dc.line(x1, y1 + d, x2 + 1, y2 + d);
			else
				dc.line(x1 + d, y1, x2 + d, y2 + 1);
		}
	}

	/** A format color: a palette index, or a marked RGB value. */
	private static int toColor(BorderColor color)
	{
		if (color == null)
			return -1;
		return color.isIndexOnly() ? color.getIndex() : 0xFF000000 | color.getRGB();
	}

	/**
	 * Inverts the selected areas but the active cell and frames the area holding the active cell
	 * with a 2 pixel line.
	 */
	private void paintSelection(Selection selection)
	{
		if (selection == null || !selection.isShowableSelection())
			return;
		Rect rect = new Rect(), active = new Rect();
		int activeRow = selection.getActiveRow(), activeCol = selection.getActiveCol();
		TArea merged = m_sheet.getMergedCell(activeRow, activeCol);
		boolean hasActive = merged != null ? mergeRect(merged, active)
				: rangeToRect(activeRow, activeCol, activeRow, activeCol, active, true, true);
		// inverting is drawing black in XOR mode; the frame is black
		dc.setNullPen();
		dc.setFill(COLOR_BLACK);
		for (int i = 0; i < selection.getAreaCount(); i++)
		{
			TArea area = selection.getArea(i);
			boolean single = area.getNrRows() == 1 && area.getNrCols() == 1 || merged != null && area.equals(merged);
			if (!rangeToRect(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), rect, true, true))
				continue;
			if (!single)
			{
				dc.invert(rect.left, rect.top, rect.getWidth() - 1, rect.getHeight() - 1);
				if (hasActive && area.contains(activeRow, activeCol))
					dc.invert(active.left, active.top, active.getWidth() - 1, active.getHeight() - 1);
			}
			if (area.contains(activeRow, activeCol) || selection.getAreaCount() == 1)
			{
				int w = rect.getWidth(), h = rect.getHeight();
				dc.fillRect(rect.left - 1, rect.top - 1, w + 1, 2);
				dc.fillRect(rect.left - 1, rect.bottom - 2, w + 1, 2);
				dc.fillRect(rect.left - 1, rect.top - 1, 2, h + 1);
				dc.fillRect(rect.right - 2, rect.top - 1, 2, h + 1);
			}
		}
	}

	/**
	 * The column headers above and the row headers left of the cells, and the corner box; the
	 * headers of selected rows and columns are shaded.
	 */
	private void paintHeaders(Rect clip, SheetViewInfo svi)
	{
		int rowTop = m_rowList.m_lineStart, rowBottom = m_rowList.m_lineEnd;
		int colLeft = m_colList.m_lineStart, colRight = m_colList.m_lineEnd;
		boolean colHeads = rowBottom >= rowTop, rowHeads = colRight >= colLeft;
		if (!colHeads && !rowHeads)
			return;
		Selection selection = m_printing ? null : svi.getSelection();
		TArea sel = null;
		if (selection != null && selection.getAreaCount() > 0)
		{
			sel = new TArea();
			selection.getArea(Math.max(0, Math.min(selection.getAreaCount() - 1, activeAreaOf(selection))), sel);
		}
		Font font = m_book.getDefaultFont();
		dc.setFont(font, m_scale, dc.getLogPixelsY());
		dc.setTextColor(m_printing ? 0 : COLOR_CONTROL_TEXT);
		TextSink text = m_paintCache;
		Rect textRect = new Rect();
		if (colHeads)
		{
			for (int j = 0; j < m_colList.visibleSpanCount; j++)
			{
				CellRangeBounds c = m_colList.spans[j];
				if (c.lastRow < clip.left || c.firstRow >= clip.right)
					continue;
				boolean selected = sel != null && c.firstCol >= sel.getCol1() && c.firstCol <= sel.getCol2();
				paintHeader(c.firstRow, rowTop, c.lastRow, rowBottom, selected);
				text.clear();
				text.init(m_sheet.getColText(c.firstCol));
				textRect.set(c.firstRow + 1, rowTop, c.lastRow, rowBottom);
				dc.drawText(text, textRect, DeviceContext.CENTER | DeviceContext.VCENTER | DeviceContext.SINGLELINE);
			}
		}
		if (rowHeads)
		{
			for (int i = 0; i < m_rowList.visibleSpanCount; i++)
			{
				CellRangeBounds r = m_rowList.spans[i];
				if (r.lastRow < clip.top || r.firstRow >= clip.bottom)
					continue;
				boolean selected = sel != null && r.firstCol >= sel.getRow1() && r.firstCol <= sel.getRow2();
				paintHeader(colLeft, r.firstRow, colRight, r.lastRow, selected);
				text.clear();
				text.init(m_sheet.getRowText(r.firstCol));
				textRect.set(colLeft + 1, r.firstRow, colRight, r.lastRow);
				dc.drawText(text, textRect, DeviceContext.CENTER | DeviceContext.VCENTER | DeviceContext.SINGLELINE);
			}
		}
		if (colHeads && rowHeads)
		{
			paintHeader(colLeft, rowTop, colRight, rowBottom, false);
			String corner = m_sheet.getTopLeftText();
			if (corner != null)
			{
				text.init(corner);
				textRect.set(colLeft + 1, rowTop, colRight, rowBottom);
				dc.drawText(text, textRect, DeviceContext.CENTER | DeviceContext.VCENTER | DeviceContext.SINGLELINE);
			}
		}
	}

	private static int activeAreaOf(Selection selection)
	{
		for (int i = 0; i < selection.getAreaCount(); i++)
			if (selection.getArea(i).contains(selection.getActiveRow(), selection.getActiveCol()))
				return i;
		return 0;
	}

	private void paintHeader(int left, int top, int right, int bottom, boolean selected)
	{
		dc.setNullPen();
		dc.setFill(m_printing ? COLOR_WINDOW : selected ? COLOR_CONTROL_SHADOW : COLOR_CONTROL);
		dc.fillRect(left, top, right - left + 1, bottom - top + 1);
		dc.setPen(m_printing ? 0 : COLOR_CONTROL_DK_SHADOW);
		dc.line(left, bottom, right + 1, bottom);
		dc.line(right, top, right, bottom + 1);
	}

	/**
	 * The scroll position of a chart sheet, whose chart may be larger than the window: values in
	 * scroll bar units, kept within the bar's range.
	 */
	static class ChartSheetScroller
	{
		int x, y;

		/**
		 * mode 0 and 8 step forward, 1 and 9 back, 2 and 3 a page (a tenth of the range) forward
		 * and back, 4 and 5 go to value.
		 */
		void scroll(boolean vertical, int mode, int value, int step, int min, int max)
		{
			int pos = vertical ? y : x;
			int page = Math.max(1, (max - min) / 10);
			switch (mode)
			{
			case 0:
			case 8:
				pos += Math.max(step, 1);
				break;
			case 1:
			case 9:
				pos -= Math.max(step, 1);
				break;
			case 2:
				pos += page;
				break;
			case 3:
				pos -= page;
				break;
			case 4:
			case 5:
				pos = value;
				break;
			default:
				break;
			}
			pos = Math.max(min, Math.min(max, pos));
			if (vertical)
				y = pos;
			else
				x = pos;
		}

		void syncScrollbars(app.controls.Scrollbar horizontal, app.controls.Scrollbar vertical)
		{
			if (horizontal != null)
				horizontal.setValues(x, horizontal.getVisibleAmount(), horizontal.getMinimum(), horizontal.getMaximum());
			if (vertical != null)
				vertical.setValues(y, vertical.getVisibleAmount(), vertical.getMinimum(), vertical.getMaximum());
		}
	}
}
