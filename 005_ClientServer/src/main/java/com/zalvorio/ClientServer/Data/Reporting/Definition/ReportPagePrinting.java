/*
 * Holds the print settings of one report page: the page-break mode, fit-to-page flags,
 * orientation, horizontal alignment, margins and the flags for automatic print, distribute and
 * store. Margins are always stored in inches, in a four-element array ordered left, top, right,
 * bottom. The per-side margin accessors convert through the current marginUnit at 25.4 mm per
 * inch, while getMargins and setMargins take the unit as an argument. The alignment and
 * margin-unit setters replace an unknown code with the left or inches default, and the orientation
 * getter reports portrait for any stored value other than portrait or landscape.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.print.PageFormat;
import java.io.Serializable;

public class ReportPagePrinting implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000L; 

	private ReportPage reportPage;

	public static final int PAGE_BREAK_BY_SELECTION = 0;
	public static final int PAGE_BREAK_PRINT_CONTINUOUS = 1;
	public static final int PAGE_BREAK_EACH_ROW = 2;
	/**
	 * setPageBreakOption stores any int without checking it against the three constants.
	 */
	private int pageBreakOption = PAGE_BREAK_BY_SELECTION;
	
	private boolean fitWidthToPage = true;
	private boolean fitHeightToPage = false;
	
	/**
	 * Uses the java.awt.print.PageFormat orientation codes.
	 */
	private int defaultOrientation = PageFormat.LANDSCAPE;
	
	public static final int HORZ_ALIGNMENT_LEFT		= 0;
	public static final int HORZ_ALIGNMENT_CENTER 	= 1;
	public static final int HORZ_ALIGNMENT_RIGHT	= 2;
	private int horzAlignment = HORZ_ALIGNMENT_LEFT;
	
	private boolean stretchNotesAcrossPage = true;
	
	public static final int MARGIN_UNIT_INCHES	= 0;
	public static final int MARGIN_UNIT_MM		= 1;

	/**
	 * Chooses the unit used by the per-side margin getters and setters only; the stored values
	 * stay in inches.
	 */
	private int marginUnit = MARGIN_UNIT_INCHES;
	
	/**
	 * Index 0 is left, 1 top, 2 right, 3 bottom, each half an inch by default.
	 */
	private float [] marginsInches = {0.5f, 0.5f, 0.5f, 0.5f };
	
	private boolean printAutomatically = false;
	private boolean distibuteAutomatically = false;
	private boolean storeAutomatically = false;
	
	public ReportPagePrinting(ReportPage reportPage) {
		setReportPage(reportPage);
	}
	
	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	public ReportPage getReportPage() {
		return reportPage;
	}

	public void setReportPage(ReportPage reportPage) {
		this.reportPage = reportPage;
	}

	public boolean isFitWidthToPage() {
		return fitWidthToPage;
	}

	public void setFitWidthToPage(boolean fitWidthToPage) {
		this.fitWidthToPage = fitWidthToPage;
	}

	public boolean isFitHeightToPage() {
		return fitHeightToPage;
	}

	public void setFitHeightToPage(boolean fitHeightToPage) {
		this.fitHeightToPage = fitHeightToPage;
	}

	public int getDefaultOrientation() {
		// Any stored code that is neither portrait nor landscape is read as portrait.
		if ( defaultOrientation != PageFormat.PORTRAIT && defaultOrientation != PageFormat.LANDSCAPE )
			return PageFormat.PORTRAIT;
		return defaultOrientation;
	}

	public void setDefaultOrientation(int defaultOrientation) {
		// An invalid code is printed to standard output but still stored, and the getter then
		// reads it as portrait.
		if ( defaultOrientation != PageFormat.PORTRAIT && defaultOrientation != PageFormat.LANDSCAPE )
			System.out.println("Invalid print orientation");
		this.defaultOrientation = defaultOrientation;
	}

	public int getPageBreakOption() {
		return pageBreakOption;
	}

	public void setPageBreakOption(int pageBreakOption) {
		this.pageBreakOption = pageBreakOption;
	}
	
	public boolean isPrintAutomatically() {
		return printAutomatically;
	}

	public void setPrintAutomatically(boolean printAutomatically) {
		this.printAutomatically = printAutomatically;
	}

	public boolean isDistributeAutomatically() {
		return distibuteAutomatically;
	}

	public void setDistributeAutomatically(boolean distibuteAutomatically) {
		this.distibuteAutomatically = distibuteAutomatically;
	}

	public boolean isStoreAutomatically() {
		return storeAutomatically;
	}

	public void setStoreAutomatically(boolean storeAutomatically) {
		this.storeAutomatically = storeAutomatically;
	}

	public int getHorzAlignment() {
		return horzAlignment;
	}

	public void setHorzAlignment(int horzAlignment) {
		// Any code outside the three alignment constants falls back to left.
		if ( horzAlignment == HORZ_ALIGNMENT_LEFT || horzAlignment == HORZ_ALIGNMENT_CENTER || horzAlignment == HORZ_ALIGNMENT_RIGHT )
			this.horzAlignment = horzAlignment;
		else
			this.horzAlignment = HORZ_ALIGNMENT_LEFT;
	}

	public int getMarginUnit() {
		return marginUnit;
	}

	public void setMarginUnit(int marginUnit) {
		// Any code other than inches or millimetres falls back to inches.
		if ( marginUnit == MARGIN_UNIT_INCHES || marginUnit == MARGIN_UNIT_MM )
			this.marginUnit = marginUnit;
		else
			this.marginUnit = MARGIN_UNIT_INCHES;
	}

	public float [] getMargins( int unit ) {
		// For millimetres a new array is built, so 0.5 inches becomes 12.7 mm. Any other unit gets
		// the stored inch array itself.
		if ( unit == MARGIN_UNIT_MM ) {
			float [] marginMM = new float[ 4 ]; 
			for ( int i=0; i<=3; i++ )
				marginMM[ i ] = getMarginsInches()[i] * 25.4f;
			return marginMM;
		}
		return getMarginsInches();
	}

	public float[] getMarginsInches() {
		// Replaces a null or wrong-length array with four half-inch margins, so indexes 0 to 3 are
		// always valid.
		if ( marginsInches == null || marginsInches.length != 4 )
			marginsInches = new float[]{0.5f, 0.5f, 0.5f, 0.5f };
		return marginsInches;
	}

	public void setMargins(int unit, float left, float top, float right, float bottom) {
		/* Need to store margin as inches */
		marginsInches = new float[ 4 ];
		if ( unit == MARGIN_UNIT_MM ) {
			marginsInches[0] = left / 25.4f;
			marginsInches[1] = top / 25.4f;
			marginsInches[2] = right / 25.4f;
			marginsInches[3] = bottom / 25.4f;
		}
		else {
			marginsInches[0] = left;
			marginsInches[1] = top;
			marginsInches[2] = right;
			marginsInches[3] = bottom;			
		}
	}

	public void setMarginLeft( float m ) {
		setMargin(0,m);
	}
	
	public void setMarginTop( float m ) {
		setMargin(1,m);
	}
	
	public void setMarginRight( float m ) {
		setMargin(2,m);
	}
	
	public void setMarginBottom( float m ) {
		setMargin(3,m);

	}
	
	private void setMargin( int loc, float m ) {
		// Reads m in the current marginUnit, not in a passed unit. In millimetre mode, 12.7 is
		// stored as 0.5.
		getMarginsInches()[loc] = getMarginUnit() == MARGIN_UNIT_INCHES ? m : m / 25.4f;				
	}
	
	public float getMarginLeft() {
		return getMargin(0);
	}
	
	public float getMarginTop() {
		return getMargin(1);
	}
	
	public float getMarginRight() {
		return getMargin(2);
	}
	
	public float getMarginBottom() {
		return getMargin(3);
	}
	
	private float getMargin(int loc) {
		// Converts back the same way as setMargin, so in millimetre mode a stored 0.5 reads as
		// 12.7.
		return getMarginUnit() == MARGIN_UNIT_INCHES ? getMarginsInches()[loc] : getMarginsInches()[loc] * 25.4f;		
	}

	public boolean isStretchNotesAcrossPage() {
		return stretchNotesAcrossPage;
	}

	public void setStretchNotesAcrossPage(boolean stretchNotesAcrossPage) {
		this.stretchNotesAcrossPage = stretchNotesAcrossPage;
	}
}
