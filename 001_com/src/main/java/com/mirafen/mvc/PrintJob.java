/*
 * Holds the print settings, view adapter and ThreadLocale page factory for a subclass that does
 * the actual printing. applyDefaults fills every setting that reads negative with the caller's
 * default value. It then checks that the margins fit the paper and asks the subclass for a page
 * count, and each failure on the way is passed to cleanup. The int fields start at -1 to mean not
 * yet set; applyDefaults assigns numPages and numCopies.
 */
package com.mirafen.mvc;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.util.PrintException;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.BufferBase;

import javax.print.attribute.PrintRequestAttributeSet;

public abstract class PrintJob extends BufferBase {

	protected PrintSettings settings;
	protected DeviceContext dc;
	protected ViewComponent adapter;
	protected ThreadLocale pageFactory;
	/**
	 * firstPage, lastPage and pageOrientation keep their -1 here until a subclass assigns them.
	 */
	protected int firstPage = -1;
	protected int numPages = -1;
	protected int numCopies = -1;
	protected int lastPage = -1;
	protected int pageOrientation = -1;

	/**
	 * Constructor for PrintJob.
	 */
	public PrintJob(PrintSettings settings, ViewComponent adapter, ThreadLocale pageFactory) {
		super();
		this.settings = settings;
		this.adapter = adapter;
		this.pageFactory = pageFactory;
	}

	public abstract void filePrint(boolean pageSetup, boolean infinteVolume, PrintRequestAttributeSet pras) throws CellException;


	protected abstract void cleanup(Throwable e) throws PrintException;

	protected abstract int getNumPages();

	/**
	 * A negative reading marks a setting as unset, so a value of 0, such as a zero margin, is kept
	 * as a real value. The filling must come before the margin check, which compares the filled
	 * values.
	 */
	protected void applyDefaults(
			double cxPaper,
			double cyPaper,
			double xLeftMargin,
			double yTopMargin,
			double xRightMargin,
			double yBottomMargin,
			int firstPage,
			int lastPage,
			int numCopies,
			int pageOrientation)
		throws CellException {

		boolean modified = settings.isModified();

		if (settings.getPaperWidth() < 0.0) {
			settings.setPaperWidth(cxPaper);
		}

		if (settings.getPaperHeight() < 0.0) {
			settings.setPaperHeight(cyPaper);
		}

		if (settings.getLeftMargin() < 0.0) {
			settings.setLeftMargin(xLeftMargin);
		}

		if (settings.getTopMargin() < 0.0) {
			settings.setTopMargin(yTopMargin);
		}

		if (settings.getRightMargin() < 0.0) {
			settings.setRightMargin(xRightMargin);
		}

		if (settings.getBottomMargin() < 0.0) {
			settings.setBottomMargin(yBottomMargin);
		}

		if (settings.getStartPage() < 0) {
			settings.setStartPage(firstPage);
		}

		if (settings.getEndPage() < 0) {
			settings.setEndPage(lastPage);
		}

		if (settings.getNumCopies() < 0) {
			settings.setNumCopies(numCopies);
		}

		if (settings.getOrientation() < 0) {
			settings.setOrientation(pageOrientation);
		}

		// Equality counts as not fitting. For example, paper width 612 with left margin 72 and
		// right 540 gives 612 >= 612, so it is rejected.
		if (settings.getLeftMargin() + settings.getRightMargin()
			>= settings.getPaperWidth()
			|| settings.getTopMargin() + settings.getBottomMargin()
				>= settings.getPaperHeight()) {
			cleanup(new PrintException(PrintException.eMarginsDontFit));
		}

		// Catching Throwable hands any failure from getNumPages, errors included, to cleanup.
		try {
			this.numPages = this.getNumPages();
		}
		catch (Throwable t) {
			cleanup(t);
		}

		if (this.numPages <= 0) {
			cleanup(new PrintException(PrintException.eNothingToPrint));
		}

		this.numCopies = settings.getNumCopies();

		// A copy count of zero or less from the settings becomes 1.
		if (this.numCopies <= 0) {
			this.numCopies = 1;
		}

		// If the settings were unmodified on entry, filling in the defaults does not leave them
		// marked modified. A flag that was already set on entry stays set.
		if (!modified && settings.isModified()) {
			settings.setModified(false);
		}
	}

}
