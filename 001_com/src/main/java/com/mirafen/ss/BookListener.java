package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.paint.FallbackMeasure;
import com.mirafen.paint.Palette;
import com.mirafen.util.CharBuffer;

/**
 * A book listener receives callbacks from a book for certain events.
 */
public interface BookListener extends FileSettings
{
    /**
     * No-op implementation of every callback, so a listener can override only the events it needs.
     */
    class Adapter implements BookListener
	{
		public void bookInited()
		{}

		public void bookUpdate(boolean force) throws InterruptedException
		{}

		/**
		 * Returning null leaves the book without a text-rendering engine from this listener.
		 */
		public FallbackMeasure createTextLayout()
		{return null;}

		public Palette createPalette()
		{
			return null;
		}

		public void endClipboard()
		{}

		public void endRecalc(boolean modified)
		{}

		public void modified(int row, int col)
		{}

		public void modified(int tab1, int row1, int col1, int tab2, int row2, int col2, int mt1, int mt2)
		{}

		public void showError(String mess)
		{}
		
		public void objectValueChanged(GRObject obj)
		{}

		public void startRecalc()
		{}

		/**
		 * Echoes the incoming validation type, so the failure is handled as the book already
		 * specified.
		 */
		public short validationFailed(Sheet sheet, int row, int col, short vType, CharBuffer vMess1, CharBuffer vMess2)
		{
			return vType;
		}

		/**
		 * Returning false reports that no column auto fit was performed by this listener.
		 */
		public boolean setColumnWidthAuto(Sheet sheet, int row1, int col1, int ncol, int startIndent, boolean all) throws CellException
		{return false;}

		/**
		 * Returning false reports that no row auto fit was performed by this listener.
		 */
		public boolean setRowHeightAuto(Sheet sheet, int col1, int row1, int nrow, int startIndent, boolean all) throws CellException
		{return false;}

		public void setColumnWidthAuto(Sheet sheet, MultiAreaRange ranges) throws CellException
		{}

        public Object getBookModel()
        {
            return null;
        }
	}

	Object getBookModel();

	void bookUpdate(boolean force) throws InterruptedException;

	/** Calculation is beginning. */
	void startRecalc();

	/** Calculation has ended. */
	void endRecalc(boolean force);

	/** The supplied rectangle, expressed relative to the tab or sheet, needs to be updated. */
	void modified(int startTabIndex, int startRow, int startCol, int endTabIndex, int endRow, int endCol, int level1, int level2);

	/**
	 * Single-cell form of the rectangle update notification.
	 */
	void modified(int row, int col);

	/** An error has occurred which should be notified to the user. */
	void showError(String errorMessage);
	
	/** The graphic object has an updated value. */
	void objectValueChanged(GRObject obj);
	
	/** Data validation has failed. Returns the validation type to apply. */
	short validationFailed(Sheet sheet, int row, int col, short vType, CharBuffer vMess1, CharBuffer vMess2);

	/** The specified column should be autofitted. The returned value should be true only
	 * if the call performed a column auto fit operation. */
	boolean setColumnWidthAuto(Sheet sheet, int row, int col, int count, int perRowIndent, boolean checkEmptiness) throws CellException;

	/** The specified row should be autofitted. The returned value should be true only
	 * if the call performed a row auto fit operation. */
	boolean setRowHeightAuto(Sheet sheet, int col, int row, int count, int indent, boolean checkEmptiness) throws CellException;

	/** The specified columns should be autofitted. */
	void setColumnWidthAuto(Sheet sheet, MultiAreaRange ranges) throws CellException;

	/** Creates a text-rendering engine for the book. */
	FallbackMeasure createTextLayout();

	/** Creates a palette for the book. */
	Palette createPalette();

    /** The book finished being initialized. */
    void bookInited();

    /**
     * Called when a clipboard operation has finished.
     */
    void endClipboard();
}
