package com.mirafen.ss;

/**
 * What SSView.draw is given to paint a range of a sheet on a page: the numbers of rows and
 * columns asked for (0 for as many as fit; draw writes back how many it painted), whether it
 * prints or previews, whether gridlines are drawn, and the view.
 */
public class PaintInfo
{
	int[] rowCount;
	int[] colCount;
	boolean printing;
	boolean preview;
	boolean gridlines;
	SSView view;

	void init(int[] rowCount, int[] colCount, boolean printing, boolean preview, boolean gridlines, SSView view)
	{
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.printing = printing;
		this.preview = preview;
		this.gridlines = gridlines;
		this.view = view;
	}
}
