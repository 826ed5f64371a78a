/*
 * Adapts a PrintInfo to PrintSettings and PrintPageProvider for one ComponentView. The constructor
 * gets a preview or print job from the adapter. It then asks each of the view's overlays for a
 * printer and stores the results under the same indexes. Margin and paper accessors convert
 * between points and the PrintInfo units (inches for margins, twips for paper) while holding the
 * view's lock. print runs each stored overlay in index order. The page range and modified flag are
 * kept in fields here, not in PrintInfo.
 */
package com.mirafen.mvc;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.util.BufferBase;
import com.mirafen.util.PrintException;

public abstract class PrintableDocument
    extends BufferBase
    implements PrintSettings, PrintPageProvider {
    /**
     * filePrint treats a null job as an error and throws PrintException.
     */
    private PrintJob printJob;
    private int endPage;
    private int startPage;
    private ComponentView view;
   private boolean modified;
    /**
     * A sparse array indexed by the view's overlay index; null slots are skipped by overlayIter,
     * and addOverlay grows the array when needed.
     */
    PrintableView[] overlays= new PrintableView[8];
    /**
     * Assigned only at the end of the constructor; overlay printers are built from the printInfo
     * argument, not this field.
     */
    protected PrintInfo printInfo;

    /**
     * Constructor for PrintableDocument.
     */
    public PrintableDocument(
    		ViewComponent adapter,
        ComponentView view,
        PrintInfo printInfo,
        boolean preview,
        Object pdp) {

        // A preview job ignores pdp; only the print job is given it.
        if (preview) {
            printJob = adapter.createPreviewJob(this);
        } else {
            printJob = adapter.createPrintJob(this, pdp);
        }
        this.view= view;
        this.view.createOverlaysForPrinter();
		// Walks the view's overlays with overlayIter until it returns -1. A null printer leaves
		// its slot empty, so indexes here stay aligned with the view's.
		for (int i= view.overlayIter(); i >= 0; i= view.overlayIter(i))
			{
			PrintableView overlay= view.getOverlay(i).createPrinter(printInfo, preview, pdp, this);
			if (overlay != null)				
				addOverlay(i, overlay);			
			} 
        // Starting the range at -1 lets PrintJob.applyDefaults treat it as unset and fill it.
        endPage = -1;
        startPage = -1;
        this.printInfo = printInfo;
    }

    public void filePrint(boolean pageSetup, boolean infiniteVolume)
        throws CellException {
        if (printJob == null) {
            throw new PrintException();
        }

        // No attribute set is passed, so the job gets null.
        printJob.filePrint(pageSetup, infiniteVolume, null);
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#finished(java.lang.Throwable)
     */
    public void finished(Throwable e) {
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#getBottomMargin()
     */
    public double getBottomMargin() {
        getLock();
        // PrintInfo keeps margins in inches; for example, 0.5 inches reads as 36 points.
        double result = convertInchesToPoints(printInfo.getBottomMargin());
        releaseLock();
        return result;
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#getLeftMargin()
     */
    public double getLeftMargin() {
        getLock();
        double result = convertInchesToPoints(printInfo.getLeftMargin());
        releaseLock();
        return result;
    }

	/**
	 * Every accessor here brackets its PrintInfo access with getLock and releaseLock, and both
	 * delegate to the view's lock.
	 */
	public void getLock() {
		view.getLock();		
	}
    /**
     * @see com.mirafen.mvc.PrintSettings#getNumCopies()
     */
    public int getNumCopies() {
        getLock();
        int result = printInfo.getNumCopies();
        releaseLock();
        return result;
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#getOrientation()
     */
    public int getOrientation() {
        getLock();
        // Landscape maps to 1 and portrait to 0; setOrientation treats only 1 as landscape, so any
        // other value sets portrait.
        int result = printInfo.isLandscape() ? 1 : 0;
        releaseLock();
        return result;
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#getPaperHeight()
     */
    public double getPaperHeight() {
        getLock();
        // Paper size is kept in twips, 20 per point; for example, 15840 twips reads as 792 points.
        double result = convertTwipsToPoints(printInfo.getPaperHeight());
        releaseLock();
        return result;
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#getPaperWidth()
     */
    public double getPaperWidth() {
        getLock();
        double result = convertTwipsToPoints(printInfo.getPaperWidth());
        releaseLock();
        return result;
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#getRightMargin()
     */
    public double getRightMargin() {
        getLock();
        double result = convertInchesToPoints(printInfo.getRightMargin());
        releaseLock();
        return result;
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#getTopMargin()
     */
    public double getTopMargin() {
        getLock();
        double result = convertInchesToPoints(printInfo.getTopMargin());
        releaseLock();
        return result;
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#isModified()
     */
    public boolean isModified() {
        // Reports only the local flag, not PrintInfo's state.
        return modified;
    }


    /**
     * @see com.mirafen.mvc.PrintSettings#print(DeviceContext, int)
     */
    public void print(DeviceContext dc,  int pageNo) {
		this.getLock();
		// Every stored overlay receives the same page number, in ascending index order, while the
		// view is locked.
		for (int index= overlayIter(); index >= 0; index= overlayIter(index))
			getOverlay(index).print(dc, pageNo);
        this.releaseLock();
    }

    public void releaseLock() {
        view.releaseLock();
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#setBottomMargin(double)
     */
    public void setBottomMargin(double bm) {
        getLock();
        printInfo.setBottomMargin(convertPointsToInches(bm));
        releaseLock();

    }

    /**
	 * @see com.mirafen.mvc.PrintSettings#setModified(boolean)
	 */
	public void setModified(boolean value) {
        getLock();
		modified = value;
		// PrintInfo's flag is kept as the inverse, so setModified(false) from applyDefaults sets
		// m_bNew to true.
		printInfo.m_bNew = !value;
        releaseLock();
	}

    /**
     * @see com.mirafen.mvc.PrintSettings#setLeftMargin(double)
     */
    public void setLeftMargin(double lm) {

        getLock();
        printInfo.setLeftMargin(convertPointsToInches(lm));
        releaseLock();
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#setNumCopies(int)
     */
    public void setNumCopies(int nc) {
        getLock();
        printInfo.setNumCopies(nc);
        releaseLock();

    }

    /**
     * @see com.mirafen.mvc.PrintSettings#setOrientation(int)
     */
    public void setOrientation(int orientation) {
        getLock();
        printInfo.setLandscape(orientation == 1);
        releaseLock();
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#setPaperHeight(double)
     */
    public void setPaperHeight(double val) throws CellException {
        getLock();
        // The current width is kept in twips and the new height is rounded to twips; for example,
        // 792.0 points becomes 15840.
        printInfo.setPaperSize(printInfo.getPaperWidth(),convertPointstoTwips(val));
        releaseLock();
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#setPaperWidth(double)
     */
    public void setPaperWidth(double val) throws PrintException, CellException {
        getLock();
        printInfo.setPaperSize(convertPointstoTwips(val), printInfo.getPaperHeight());
        releaseLock();
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#setRightMargin(double)
     */
    public void setRightMargin(double rm) {
        getLock();
        printInfo.setRightMargin(convertPointsToInches(rm));
        releaseLock();
    }

    /**
     * @see com.mirafen.mvc.PrintSettings#setTopMargin(double)
     */
    public void setTopMargin(double tm) {
        getLock();
        printInfo.setTopMargin(convertPointsToInches(tm));
        releaseLock();
    }

    /**
	 * @see com.mirafen.mvc.PrintSettings#getEndPage()
	 */
	public int getEndPage() {
		// The page range is kept in fields here, read and written without the lock.
		return endPage;
	}

	/**
	 * @see com.mirafen.mvc.PrintSettings#getStartPage()
	 */
	public int getStartPage() {
		return startPage;
	}

	/**
	 * @see com.mirafen.mvc.PrintSettings#setEndPage(int)
	 */
	public void setEndPage(int page) {
		endPage= page;
	}

	/**
	 * @see com.mirafen.mvc.PrintSettings#setStartPage(int)
	 */
	public void setStartPage(int page) {
		startPage= page;
	}



    /**Inches to points */
    public static final double convertInchesToPoints(double in) {
        return in * 72.0;
    }

    /** Points to inches */
    public static final double convertPointsToInches(double pt) {
        return pt / 72.0;
    }

    /** Twips to points */
    public static final double convertTwipsToPoints(double tw) {
        return tw / 20.0;
    }
    /** Points to twips */
    public static final int convertPointstoTwips(double pt) {
        // Adding 0.5 before the int cast rounds positive values half up; for example, 10.03 points
        // gives 200.6 + 0.5 = 201.1, so 201 twips.
        return (int)(pt * 20.0 + 0.5);
    }

    /**Convert points to device coordinates. */
    public static final int pts2Dev(int ndevres, double pts) {
        // Scales points by device units per 72 points and rounds; for example, resolution 300 and
        // 36 points gives 150.0 + 0.5, so 150.
        return (int)(ndevres * pts / 72.0 + .5);
    }

    public static final int pts2DevX(DeviceContext dc, double pts) {
        return pts2Dev(dc.getActualPixelsX(), pts);
    }

    public static final int pts2DevY(DeviceContext dc, double pts) {
        return pts2Dev(dc.getActualPixelsY(), pts);
    }
    
	public static final int inch2DevX(DeviceContext dc, double pts)
		{
		// The argument is multiplied straight by the device resolution with no division by 72; for
		// example, 0.5 at 600 gives 300.
		return (int)(dc.getActualPixelsX() * pts + .5);
		}

	public static final int inch2DevY(DeviceContext dc, double pts)
		{
		return (int)(dc.getActualPixelsY() * pts + .5);
		}


    public void addOverlay(int index, PrintableView overlay)
    	{    	    	
	    // Grows to index + 4 when the index is past the end; for example, index 10 with length 8
	    // makes a new array of length 14. An occupied slot is overwritten.
	    if (index >= overlays.length)
	    	{
	    	PrintableView[] resize= new PrintableView[index + 4];
	    	System.arraycopy(overlays, 0, resize, 0, overlays.length);
	    	overlays= resize;
	    	}    	
		overlays[index]= overlay;
    	}

	public final int overlayIter() {
		return overlayIter(-1);
		}
	
	/**
	 * Returns the next non-null slot after index, or -1 when none remains. With overlays at 0 and
	 * 3, overlayIter() gives 0, overlayIter(0) gives 3 and overlayIter(3) gives -1.
	 */
	public final int overlayIter(int index) {	
		while (true)
			{
			++index;			
			if (index >= overlays.length)
				return  -1;
			if (overlays[index] != null)
				break;
			}
		return index;
	}
	
	public final PrintableView getOverlay(int i) {
		// There is no bounds check; indexes obtained from overlayIter are always in range.
		return overlays[i];
	}		

}
