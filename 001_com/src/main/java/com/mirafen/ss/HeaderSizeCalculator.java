/*
 * Converts row or column sizes to pixels for one axis of a sheet view, rows when vertical is set
 * and columns otherwise. Row sizes in twips are scaled by the resolution kept in defaultHeight
 * over 1440. Column sizes are either twips scaled by horzResolution or 1/256-character units
 * scaled by charWidth, depending on the book. The measuring constructor takes charWidth from the
 * width of '0' in the default font and then calls init, which the other methods rely on.
 */
package com.mirafen.ss;

import com.mirafen.paint.FallbackMeasure;

public class HeaderSizeCalculator {

	private Sheet sheet;

	private SheetViewInfo viewInfo;

	private HeadingVisibility headings;

	private int horzResolution;

	int defaultHeight;

	int charWidth;

	private boolean vertical;

	int index;

	/**
	 * When the flag is set, width is multiplied by the ratio of pixels per 1/256 character to
	 * pixels per twip; otherwise it is multiplied by the inverse. The result is rounded half up:
	 * with charWidth 7 and horzResolution 96, 2560 gives 1050 and 1050 gives 2560.
	 */
	public int convertColWidth(final int width, final boolean pixelsToChar) {
		return pixelsToChar ? (int) (charWidth / 256.0
				/ (horzResolution / 1440.0) * width + 0.5)
				: (int) (horzResolution / 1440.0 / (charWidth / 256.0) * width + 0.5);
	}

	int headerSize() {
		if (headings == null || sheet == null) {
			return 0;
		}
		// Rows check the column heading flag and columns check the row heading flag; a hidden
		// heading gives 0.
		if ((vertical ? !headings
				.isShowColHeading(index) : !headings
				.isShowRowHeading(index))) {
			return 0;
		}
		if (vertical) {
			return sheet.getHeaderHeight() * defaultHeight / 1440;
		}
		return sheet.getBook().isColWidthInTwips() ? sheet.getHeaderWidth()
				* horzResolution / 1440 : sheet.getHeaderWidth()
				* charWidth / 256;
	}

	RowColInfo headerInfo(final int index) {
		return vertical ? sheet.getRowInfo(index) : sheet
				.getColInfo(index);
	}

	int measureSize(final int index) {
		if (sheet == null) {
			return 0;
		}
		if (vertical) {
			return sheet.getRowInfo(index).getSize() * defaultHeight
					/ 1440;
		}
		final RowColInfo colInfo = sheet.getColInfo(index);
		int measureSize = sheet.getBook()
				.isColWidthInTwips() ? colInfo.getSize() * horzResolution
				/ 1440 : colInfo.getSize() * charWidth / 256;
		// Showing formulas doubles every column's pixel width.
		if (viewInfo.isShowFormulas()) {
			measureSize *= 2;
		}
		return measureSize;
	}

	/** The size in pixels of a row or column that has the default size. */
	int getDefaultSize() {
		if (sheet == null) {
			return 0;
		}
		if (vertical) {
			return sheet.m_rowInfo.getDefaultSize() * defaultHeight / 1440;
		}
		final int size = sheet.m_colInfo.getDefaultSize();
		return sheet.getBook().isColWidthInTwips() ? size * horzResolution / 1440 : size * charWidth / 256;
	}

	int edgeIndex(final int n, final boolean b) {
		final RowColInfo rowColInfo = vertical ? sheet
				.getRowInfo(n) : sheet.getColInfo(n);
		// The index just past the run ending at lastRC, or just before the run starting at
		// firstRC.
		return b ? (rowColInfo.lastRC + 1) : (rowColInfo.firstRC - 1);
	}

	void init(final Sheet sheet, final SheetViewInfo viewInfo, final HeadingVisibility headings,
			final int horzResolution, final int rowHeight, final int charWidth, final boolean vertical, final boolean b) {
		this.sheet = sheet;
		this.viewInfo = viewInfo;
		this.headings = headings;
		this.horzResolution = horzResolution;
		defaultHeight = rowHeight;
		this.charWidth = charWidth;
		this.vertical = vertical;
		// Unless b is set, the sheet receives the same character width and resolutions.
		if (!b) {
			sheet.setSizingInfo(charWidth, horzResolution, rowHeight);
		}
	}

	HeaderSizeCalculator(final int index) {
		this.index = index;
	}

	HeaderSizeCalculator(final int index, final Sheet book, final SheetViewInfo colInfo, final HeadingVisibility defaultFont,
			final boolean vertical, final FallbackMeasure fallbackMeasure) {
		this.index = index;
		final Book book2 = book.getBook();
		int width = 0;
		// Only columns need a character width; for rows, or without a measurer, it stays 0, so
		// character-unit widths measure 0 pixels.
		if (!vertical && fallbackMeasure != null) {
			fallbackMeasure.setFont(book2.getDefaultFont(),
					book2.getGroup(), colInfo.getScale());
			width = fallbackMeasure.width('0');
			fallbackMeasure.releaseFont();
		}
		init(book, colInfo, defaultFont, book2.getHorzResolution(), book2
				.getVertResolution(), width, vertical, false);
	}

}
