package com.mirafen.ss;

import com.mirafen.CellException;

/**
 * Reads the records of one feature of a workbook file (hyperlinks, pivot tables) for the
 * BiffWorkbookReader, which hands it each record it does not read itself.
 */
public interface SubReader
{
	/** Reads the record in the reader's buffer if it is one of this reader's; returns whether it was. */
	boolean read(int recordType, Sheet sheet) throws Exception;

	/** Called when the whole book is read. */
	void onBookFinished() throws CellException;
}
