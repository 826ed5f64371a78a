package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.drawing.ClientPainter;
import com.mirafen.drawing.ViewContext;
import com.mirafen.mvc.PrintableDocument;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;
import com.mirafen.util.PrintException;

/**
 * Prints the active sheet of a view: the used cells are cut into pages at the page's printable
 * size (paper less margins), at the page setup's scale or fitted to the pages it asks for, and
 * at the sheet's manual page breaks; each page is painted with SSView.draw, drawn objects
 * included. Pages run down first, or across first when the page setup says so.
 */
public class FilePrinter extends PrintableDocument implements ViewContext
{
	private final SSView view;
	private final Sheet sheet;
	private final PrintInfo info;
	private final boolean preview;
	private final TArea area = new TArea();
	/** first row of each band of pages down and first column of each band across */
	private int[] rowStarts = new int[0], colStarts = new int[0];
	private int[] rowCounts = new int[0], colCounts = new int[0];
	private int scale = 100;
	private final Rect printRect = new Rect();
	private PaintInfo paintInfo;

	public FilePrinter(SSView view, boolean preview, Object printJob)
	{
		super(view.getAdapter(), view, view.getSheet().printInfo, preview, printJob);
		this.view = view;
		this.sheet = view.getSheet();
		this.info = sheet.printInfo;
		this.preview = preview;
	}

	/** Prints all pages; with showDialog the platform's print dialog is shown first. */
	public void filePrint(boolean showDialog) throws PrintException
	{
		try
		{
			filePrint(showDialog, false);
		}
		catch (PrintException e)
		{
			throw e;
		}
		catch (CellException e)
		{
			throw new PrintException(e);
		}
	}

	public ClientPainter getClientPainter()
	{
		return view.getPainter(3);
	}

	/** The printable part of the page (paper less margins) in the device's units. */
	private void pageRect(DeviceContext dc)
	{
		int paperWidth = info.isLandscape() ? info.getPaperHeight() : info.getPaperWidth();
		int paperHeight = info.isLandscape() ? info.getPaperWidth() : info.getPaperHeight();
		int left = inch2DevX(dc, info.getLeftMargin()), top = inch2DevY(dc, info.getTopMargin());
		int right = paperWidth * dc.getLogPixelsX() / 1440 - inch2DevX(dc, info.getRightMargin());
		int bottom = paperHeight * dc.getLogPixelsY() / 1440 - inch2DevY(dc, info.getBottomMargin());
		printRect.set(left, top, right, bottom);
	}

	public Rect getPrintRect()
	{
		return printRect;
	}

	public Rect getPrintClipRect()
	{
		return printRect;
	}

	/**
	 * Cuts the used cells into pages: each band of rows (columns) is as many as SSView.draw fits
	 * on a page, stopping at a manual page break.
	 */
	public int getNumPages(DeviceContext dc)
	{
		pageRect(dc);
		int lastRow = sheet.getLastRow(), lastCol = sheet.getLastCol();
		if (lastRow < 0 || lastCol < 0 || printRect.getWidth() <= 0 || printRect.getHeight() <= 0)
			return 0;
		area.set(0, 0, lastRow, lastCol);
		scale = info.m_sScale > 0 ? info.m_sScale : 100;
		paintInfo = view.getPaintInfo(paintInfo, new int[1], new int[1], true, preview, info.m_bPrintGridLines);
		// the pages are cut on a device of the same resolution that nobody sees
		dc.saveClip(0, 0, 1, 1);
		DeviceContext measure = dc.createBufferedImageDC();
		dc.restoreClip();
		measure.setPrinting(true);
		try
		{
			bands(measure, true);
			bands(measure, false);
			if (info.m_bFitToPage && (rowStarts.length > Math.max(1, info.m_iFitHeight)
					|| colStarts.length > Math.max(1, info.m_iFitWidth)))
			{
				// shrink until the cells fit on the pages asked for (at least 10 percent)
				while (scale > 10 && (rowStarts.length > Math.max(1, info.m_iFitHeight)
						|| colStarts.length > Math.max(1, info.m_iFitWidth)))
				{
					scale = Math.max(10, scale * 9 / 10);
					bands(measure, true);
					bands(measure, false);
				}
			}
		}
		catch (CellException e)
		{
			return 0;
		}
		finally
		{
			measure.dispose();
		}
		return rowStarts.length * colStarts.length;
	}

	private void bands(DeviceContext dc, boolean rows) throws CellException
	{
		int first = rows ? area.getRow1() : area.getCol1(), last = rows ? area.getRow2() : area.getCol2();
		int n = 0;
		int[] starts = new int[8], counts = new int[8];
		for (int rc = first; rc <= last; n++)
		{
			paintInfo.rowCount[0] = 0;
			paintInfo.colCount[0] = 0;
			draw(dc, rows ? rc : area.getRow1(), rows ? area.getCol1() : rc);
			int count = Math.max(1, Math.min(last - rc + 1, rows ? paintInfo.rowCount[0] : paintInfo.colCount[0]));
			if (n == starts.length)
			{
				starts = java.util.Arrays.copyOf(starts, n * 2);
				counts = java.util.Arrays.copyOf(counts, n * 2);
			}
			starts[n] = rc;
			counts[n] = count;
			rc += count;
		}
		if (rows)
		{
			rowStarts = java.util.Arrays.copyOf(starts, n);
			rowCounts = java.util.Arrays.copyOf(counts, n);
		}
		else
		{
			colStarts = java.util.Arrays.copyOf(starts, n);
			colCounts = java.util.Arrays.copyOf(counts, n);
		}
	}

	private void draw(DeviceContext dc, int row, int col) throws CellException
	{
		view.draw(dc, printRect.left, printRect.top, printRect.getWidth(), printRect.getHeight(), row, col,
				paintInfo.rowCount, paintInfo.colCount, area.getRow1(), area.getRow2(), area.getCol1(), area.getCol2(),
				paintInfo.printing, paintInfo.preview, paintInfo.gridlines, scale, info.m_bHCenter, info.m_bVCenter,
				false);
	}

	/** Paints page pageNo (1 is the first). */
	@Override
	public void print(DeviceContext dc, int pageNo)
	{
		getLock();
		try
		{
			if (paintInfo == null || rowStarts.length == 0)
				getNumPages(dc);
			else
				pageRect(dc);
			int pages = rowStarts.length * colStarts.length;
			int page = pageNo - 1;
			if (page < 0 || page >= pages)
				return;
			int down, across;
			if (info.m_bLeftToRight)
			{
				down = page / colStarts.length;
				across = page % colStarts.length;
			}
			else
			{
				across = page / rowStarts.length;
				down = page % rowStarts.length;
			}
			paintInfo.rowCount[0] = rowCounts[down];
			paintInfo.colCount[0] = colCounts[across];
			draw(dc, rowStarts[down], colStarts[across]);
		}
		catch (CellException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			releaseLock();
		}
	}
}
