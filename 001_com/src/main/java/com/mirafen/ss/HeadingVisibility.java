package com.mirafen.ss;

/**
 * Says whether the row and column headings of a pane of a sheet view are shown, so the header
 * sizes of that pane count them or not.
 */
public interface HeadingVisibility
{
	boolean isShowColHeading(int pane);

	boolean isShowRowHeading(int pane);
}
