package com.mirafen.ss;

/**
 * A hyperlink of a sheet as the spreadsheet API hands it out: its type, target, tool tip and the
 * cells it covers. Each read takes the sheet's lock.
 */
public interface HyperlinkInfo
{
	void getLock();

	void releaseLock();

	/** the link type (0 file, 1 URL, 2 place in the book, 3 mail address) */
	int getType();

	String getLinkString();

	String getToolTipString();

	/** the cells the link covers, as A1 text */
	String getRange();
}
