package com.mirafen.ss;

import com.mirafen.CellException;

import filter.AutoFilterHandle;

import pivot.PivotSelection;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The API face of a range of cells on one or more sheets (MultiAreaRange hands one out, and the
 * hooks that take a range over implement it): its areas and sheets, header selection, the entry
 * and format of its cells, filters, and writing it out. Each call holds the book's lock.
 */
public interface RangeHandle
{
	void getLock();

	void releaseLock();

	int getRow1();

	int getCol1();

	int getRow2();

	int getCol2();

	int getAreaCount();

	RangeHandle getArea(int areaIndex) throws CellException;

	RangeHandle getArea(RangeHandle dst, int areaIndex) throws CellException;

	int addArea(int row1, int col1, int row2, int col2) throws CellException;

	void setArea(int row1, int col1, int row2, int col2) throws CellException;

	void removeArea(int areaIndex) throws CellException;

	int getContainingArea(int row, int col) throws CellException;

	boolean contains(int row, int col) throws CellException;

	boolean contains(Sheet sheet);

	int getSheetCount();

	Sheet getSheet(int index) throws CellException;

	void setSheet(Sheet sheet);

	void addSheet(Sheet sheet) throws CellException;

	void removeSheet(int sheetIndex) throws CellException;

	boolean isSheetProtected();

	boolean isColHeaderSelected();

	void setColHeaderSelected(boolean selected);

	boolean isRowHeaderSelected();

	void setRowHeaderSelected(boolean selected);

	boolean isTopLeftHeaderSelected();

	void setTopLeftHeaderSelected(boolean selected);

	String getEntry() throws CellException;

	int setEntry(String entry) throws CellException;

	CellFormat getCellFormat() throws CellException;

	CellFormat getCellFormat(int row, int col) throws CellException;

	void setCellFormat(CellFormat format) throws CellException;

	AutoFilterHandle autoFilter() throws CellException;

	void advancedFilter(RangeHandle listRange, boolean hasHeaders, boolean uniqueValuesOnly, RangeHandle copyToRange)
			throws CellException;

	PivotSelection getPivotRangeRange();

	void write(File file, FileFormat type) throws CellException, IOException;

	void write(OutputStream stream, FileFormat type) throws CellException, IOException;
}
