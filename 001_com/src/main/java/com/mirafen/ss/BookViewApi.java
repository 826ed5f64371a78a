package com.mirafen.ss;

import com.mirafen.CellException;

/**
 * The API face of a book's view settings (BookViewInfo.getAPI): which sheets are selected and
 * active, and the view settings of each sheet. Each call holds the book's lock.
 */
public interface BookViewApi
{
	void getLock();

	void releaseLock();

	int getSelectedSheetCount();

	Sheet getActiveSheet();

	SheetViewApi getActiveSheetView();

	Book getBook();

	SheetViewApi getSheetView(Sheet sheet) throws CellException;

	SheetViewApi getSheetView(int sheetIndex) throws CellException;

	void selectAllSheets();

	void ungroupSheets();
}
