package com.mirafen.ss;

/**
 * The API face of one sheet's view settings (SheetViewInfo.getAPI): the sheet shown and its zoom.
 * Each call holds the book's lock.
 */
public interface SheetViewApi
{
	Sheet getSheet();

	int getScale();

	void setScale(int scale);
}
