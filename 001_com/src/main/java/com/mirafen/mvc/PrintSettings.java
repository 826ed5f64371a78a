/*
 * Describes the page setup that a print job reads and fills in. Paper size and margins are
 * doubles. Page range, copy count and orientation are ints. There is also a modified flag, and
 * hooks to count pages, print from a page and report completion. PrintJob.applyDefaults reads any
 * negative getter value as unset. Only the paper width and height setters are declared to throw
 * CellException.
 */
package com.mirafen.mvc;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;

public interface PrintSettings  {
	
	
	void finished(Throwable e);

	
	double getBottomMargin();

	
	int getEndPage();

	
	double getLeftMargin();

	
	int getNumCopies();

	
	int getNumPages(DeviceContext dc);

	
	int getOrientation();

	
	double getPaperHeight();

	
	double getPaperWidth();

	
	double getRightMargin();

	
	int getStartPage();

	
	double getTopMargin();

	
	boolean isModified();

	
	void print(DeviceContext dc, int firstPage);

	
	void setBottomMargin(double value);

	
	void setEndPage(int i);

	
	void setLeftMargin(double value);

	
	void setNumCopies(int i);

	
	void setOrientation(int value);

	
	void setPaperHeight(double val) throws CellException;

	
	void setPaperWidth(double val) throws CellException;

	
	void setRightMargin(double value);

	
	void setStartPage(int i);

	
	void setTopMargin(double value);

	
	void setModified(boolean modified);

}
