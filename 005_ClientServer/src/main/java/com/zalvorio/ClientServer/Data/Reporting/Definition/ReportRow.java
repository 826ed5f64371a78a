/*
 * Holds one row definition of a report level: its type, title, element ranges, optional formula,
 * display formatting and secondary limitations, ordered and identified by its level plus a
 * zero-based sequence number. Formatting attributes carry ...FromColumn flags, and while a flag is
 * set getFontAndColor copies the matching attribute from the shared standard font and colour into
 * the row's own object before returning it. Cloning gives the copy its own ranges, font and colour
 * object and limitations, and re-binds each limitation to the new row. The row can also be dragged
 * and dropped as itself through a single DataFlavor.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.FormulaAdjustable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ReportRow implements Serializable, XMLConvert, Comparable, ConvertStringArray, 
		 Cloneable, Transferable, FormulaAdjustable, ReportColumnRow {
	
	private static final long serialVersionUID = 50000L;

	private ReportLevel reportLevel;
	/**
	 * Zero-based position within the level; toString and toStringArray show it one-based, and
	 * together with the level it decides ordering and equality.
	 */
	private int seqNo;	
	
	// Possible row types
	public static final int REPORT_ROW_TYPE_DETAILED 		= 0;  
	public static final int REPORT_ROW_TYPE_CONSOLIDATED 	= 1;  
	public static final int REPORT_ROW_TYPE_CALCULATED		= 2;
	public static final int REPORT_ROW_TYPE_TITLE			= 3;
	public static final int REPORT_ROW_TYPE_BLANK			= 4;

	/**
	 * Holds one of the REPORT_ROW_TYPE_ constants; within this class only the blank type changes
	 * behaviour, by forcing left title alignment.
	 */
	private int type                  	= REPORT_ROW_TYPE_DETAILED;
	
	private boolean limitRange			= false;		// If we are limiting the range
	/**
	 * Ranges of elements the row covers, alongside the limitRange flag; clone gives the copy its
	 * own vector of cloned ranges.
	 */
	private Vector<Range> elementRanges			= new Vector<Range>();
	private boolean overrideColFormula 	= false;
	private String formula 				= "";
	private String rowTitle				= "";
	private String mask					= "";
	public static final int REPORT_TITLE_ALIGNMENT_LEFT 		=   2;
	public static final int REPORT_TITLE_ALIGNMENT_RIGHT 		= 	4;
	public static final int REPORT_TITLE_ALIGNMENT_CENTER 		=	0;
	private int	titleAlignment			= REPORT_TITLE_ALIGNMENT_LEFT;

	public static final int REPORT_TITLE_OPTION_ID_AND_DESC 	= 0;
	public static final int REPORT_TITLE_OPTION_DESC 			= 1;
	public static final int REPORT_TITLE_OPTION_ID				= 2;
	private int	titleOption 			= REPORT_TITLE_OPTION_ID_AND_DESC;
	
	// Colours which override the column if ...FromColumn is false
	private static final FontAndColor stdFontAndColor = new FontAndColor(ReportControl.DEFAULT_FONT, ReportControl.DEFAULT_BG_COLOR, ReportControl.DEFAULT_TEXT_COLOR);
	/**
	 * While true, getFontAndColor overwrites the row's font with the standard one; the two flags
	 * below do the same for text colour and background colour.
	 */
	private boolean fontFromColumn					= true;
	private boolean fontColorFromColumn				= true;
	private boolean backgroundColorFromColumn		= true;
	/**
	 * Starts as the row's own object holding the default values, so writing through getFontAndColor()
	 * changes this row only.
	 */
	private FontAndColor 	fontAndColor 				= new FontAndColor(ReportControl.DEFAULT_FONT, ReportControl.DEFAULT_BG_COLOR, ReportControl.DEFAULT_TEXT_COLOR);
	private boolean noDecimalsFromColumn			= true;
	private int noDecimals							= 0;
	private boolean currSymbolFromColumn			= true;
	private String currencySymbol					= "";
	private boolean reverseDisplayedSign			= false;
	private boolean underscore				= false;
	private boolean overscore				= false;
	private boolean doubleUnderscore		= false;
	
	/**
	 * Default height of 20, stored as given with no range check.
	 */
	private int rowHeight			= 20;
	public static final int REPORT_ROW_PAGE_BREAK_OFF = 10;
	public static final int REPORT_ROW_PAGE_BREAK_ON  = 11;
	/**
	 * Kept between the two constants by the clamping in setPageBreakOption.
	 */
	private int pageBreakOption	= REPORT_ROW_PAGE_BREAK_OFF;
	
	// Secondary limitations
	private boolean secondaryLimitations	= false;
	private int limitOperation				= 0;
	/**
	 * Starts as an ArrayList; setLimits, which clone uses, swaps in whatever list it is given,
	 * such as the Vector built by cloneLimitations.
	 */
	private List<ReportRowLimitation> 	secondaryLimits   	= new ArrayList<ReportRowLimitation>();	
	
	/**
	 * The level is held by reference and must be non-null for compareTo, equals, getMask and
	 * getTitleOption, which all call into it.
	 */
	public ReportRow(ReportLevel reportLevel, int seqNo) {
		this.reportLevel = reportLevel;
		setSeqNo(seqNo);
	}
	
	/*
	 * Returns a new ReportRow with cloned ranges
	 */
	public ReportRow clone() throws CloneNotSupportedException {
		
		// super.clone copies fields shallowly, so without the three replacements below the copy
		// would share the original's mutable members.
		ReportRow reportRow = (ReportRow) super.clone();
        reportRow.setElementRanges(cloneRanges());
        // getFontAndColor first applies the standard values for any flag that is set, so the copy
        // starts with those values already written in.
        reportRow.setFontAndColor(this.getFontAndColor().cloneFontAndColor());
        // Passing the new row makes each copied limitation point at the clone rather than at this
        // row.
        reportRow.setLimits(cloneLimitations(reportRow));
        return reportRow;
		
	}


	/**
	 * Orders by level first, then by sequence number; for example rows 3 and 7 on the same level
	 * give 3 - 7 = -4. Any argument that is not a ReportRow yields -1.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof ReportRow)) {
			return -1;
		}
		ReportRow in = (ReportRow) o;
		int i = getReportLevel().compareTo(in.getReportLevel());
		if (i != 0) {
			return i;
		}
		return this.getSeqNo() - in.getSeqNo();
	}
	
	
	/**
	 * Agrees with compareTo: two rows are equal when they share the level and the sequence number,
	 * whatever their titles or formatting.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ReportRow)) {
			return false;
		}
		ReportRow in = (ReportRow) o;
		return getReportLevel().equals(in.getReportLevel()) && this.getSeqNo() == in.getSeqNo();

	}

	/*
	 * Methods to convert from/to XML 
	 */
	public boolean fromXML(String xml) {
		return false;
	}
	public String toXML() {
		return "";
	}

	public ReportLevel getReportLevel() {
		return reportLevel;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}


	public int getRowType() {
		return type;
	}


	public void setRowType(int type) {
		this.type = type;
	}


	public boolean isLimitRange() {
		return limitRange;
	}


	public void setLimitRange(boolean limitRange) {
		this.limitRange = limitRange;
	}




	public Vector<Range> getElementRanges() {
		return elementRanges;
	}


	public void setElementRanges(Vector<Range> elementRanges) {
		this.elementRanges = elementRanges;
	}


	public boolean isOverrideColFormula() {
		return overrideColFormula;
	}


	public void setOverrideColFormula(boolean overrideColFormula) {
		this.overrideColFormula = overrideColFormula;
	}


	public String getRowTitle() {
		return rowTitle;
	}


	public void setRowTitle(String rowTitle) {
		this.rowTitle = rowTitle;
	}

	
	// Font and colours
	public static FontAndColor getStdFontAndColor() {
		// Returns the one static instance shared by all rows, so changing it changes the defaults
		// that every row copies in.
		return stdFontAndColor;
	}
	
	public boolean isFontFromColumn() {
		return fontFromColumn;
	}

	public void setFontFromColumn(boolean fontFromColumn) {
		this.fontFromColumn = fontFromColumn;
	}

	public boolean isFontColorFromColumn() {
		return fontColorFromColumn;
	}

	public void setFontColorFromColumn(boolean fontColorFromColumn) {
		this.fontColorFromColumn = fontColorFromColumn;
	}

	public boolean isBackgroundColorFromColumn() {
		return backgroundColorFromColumn;
	}

	
	public void setBackgroundColorFromColumn(boolean backgroundColorFromColumn) {
		this.backgroundColorFromColumn = backgroundColorFromColumn;
	}



	/**
	 * Mutates and returns the row's own object, not a copy. Each flag that is set replaces one
	 * attribute with the standard value, so only attributes whose flag is false keep values that
	 * callers wrote.
	 */
	public FontAndColor getFontAndColor() {
		if (isFontFromColumn() || isFontColorFromColumn() || isBackgroundColorFromColumn()) {	
			FontAndColor def = getStdFontAndColor();
			if (isFontFromColumn()) { fontAndColor.setFont(def.getFont()); }
			if (isFontColorFromColumn()) { fontAndColor.setTextColor(def.getTextColor()); }
			if (isBackgroundColorFromColumn()) { fontAndColor.setBackgroundColor(def.getBackgroundColor()); }
			return fontAndColor;
		} else {
			return fontAndColor;
		}
	}
	
	public void setFontAndColor(FontAndColor fontAndColor) {
		this.fontAndColor = fontAndColor;
	}
	
	// Other format fields
	public boolean isNoDecimalsFromColumn() {
		return noDecimalsFromColumn;
	}


	public void setNoDecimalsFromColumn(boolean noDecimalsFromColumn) {
		this.noDecimalsFromColumn = noDecimalsFromColumn;
	}


	public int getNoDecimals() {
		return noDecimals;
	}


	public void setNoDecimals(int noDecimals) {
		this.noDecimals = noDecimals;
	}

	
	public boolean isCurrSymbolFromColumn() {
		return currSymbolFromColumn;
	}


	public void setCurrSymbolFromColumn(boolean currSymbolFromColumn) {
		this.currSymbolFromColumn = currSymbolFromColumn;
	}


	public String getCurrencySymbol() {
		return currencySymbol;
	}


	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}


	public boolean isReverseDisplayedSign() {
		return reverseDisplayedSign;
	}

	public void setReverseDisplayedSign(boolean reverseDisplayedSign) {
		this.reverseDisplayedSign = reverseDisplayedSign;
	}

	public boolean isUnderscore() {
		return underscore;
	}
	public void setUnderscore(boolean underscore) {
		this.underscore = underscore;
	}
	public boolean isOverscore() {
		return overscore;
	}
	public void setOverscore(boolean overscore) {
		this.overscore = overscore;
	}
	public boolean isDoubleUnderscore() {
		return doubleUnderscore;
	}
	public void setDoubleUnderscore(boolean doubleUnderscore) {
		this.doubleUnderscore = doubleUnderscore;
	}

	public String getMask() {
		return reportLevel.getMask();  // From level, not row
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	
	public int getTitleAlignment() {
		// Blank rows always report left alignment, whatever value was stored.
		if (getRowType() == ReportRow.REPORT_ROW_TYPE_BLANK) {
			return ReportRow.REPORT_TITLE_ALIGNMENT_LEFT;
		} else {
			return titleAlignment;
		}
	}

	public void setTitleAlignment(int titleAlignment) {
		// Unknown codes fall back to left; for example 3 is stored as 2.
		if ( (titleAlignment == REPORT_TITLE_ALIGNMENT_LEFT) || 
			 (titleAlignment == REPORT_TITLE_ALIGNMENT_RIGHT) ||
			 (titleAlignment == REPORT_TITLE_ALIGNMENT_CENTER) ) {
			this.titleAlignment = titleAlignment;
		} else {
			this.titleAlignment = REPORT_TITLE_ALIGNMENT_LEFT;
		}
	}

	/*
	 * Seq no padded to three digits, followed by the row title
	 */
	public String toString() {
		String seq = "";
		// Adds one to the zero-based sequence and pads it to three digits: seqNo 0 gives "001", 41
		// gives "042", and 999 gives "1000" with no padding.
		if (this.getSeqNo() + 1 < 10) {
			seq = "00" + (this.getSeqNo() + 1);
		} else if (this.getSeqNo() + 1 < 100) {
			seq = "0" + (this.getSeqNo() + 1);
		} else {
			seq = Integer.toString(this.getSeqNo() + 1);
		}
		return seq + " " + this.getRowTitle();	
	}
	/*
	 * Seq No and Row Title
	 */
	public String[] toStringArray() {
		String[] out = new String[2];
		// Unpadded one-based number, unlike toString.
		out[0] = Integer.toString(getSeqNo() + 1);
		out[1] = getRowTitle();
		return out;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public int getTitleOption() {
		return reportLevel.getTitleOption();  // From level, not row
	}

	public void setTitleOption(int titleOption) {
		this.titleOption = titleOption;
	}

	// Helper methods to clone the individual sub-objects
	public Vector<Range> cloneRanges() {
		
		// Builds a fresh vector; a range whose clone fails is reported and left out, and the
		// remaining ranges are still copied.
		Vector<Range> ranges = new Vector<Range>();
		for (Range range : elementRanges) {
			try {
				ranges.add(range.clone());
			} catch (CloneNotSupportedException ex) {
				ex.printStackTrace();
			}
		}
        return ranges;
        
	}
	
	/*
	 * Methods related to implementation of dataFlavor to allow Drag and Drop
	 * 
	 */
	public static DataFlavor dataFlavor = new DataFlavor(ReportRow.class, "ReportRow");

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the class's own flavor is supported, which is the single one listed by
        // getTransferDataFlavors.
        if (flavor.equals(dataFlavor)) {
        	return true;
        }
        return false;
	    
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
		if (flavor.equals(dataFlavor)) {
			// Transfers this very row object, so a drop target receives the same instance rather
			// than a clone.
			return this;
		}
		return "";
	    
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor [] df = new DataFlavor[1];
		df[0] = dataFlavor;
		return df;
	}

	
	public String getFormula() {
		return formula;
	}


	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * Fixed token returned for FormulaAdjustable; it does not depend on any row state.
	 */
	public String getFormulaCellToken() {
		return "R";
	}

	
	public int getPageBreakOption() {
		return pageBreakOption;
	}


	public void setPageBreakOption(int pageBreakOption) {
		// Clamps values outside the two constants to the nearer one: 5 becomes 10 and 12 becomes
		// 11.
		this.pageBreakOption = pageBreakOption;
		if (this.pageBreakOption < REPORT_ROW_PAGE_BREAK_OFF) {
			this.pageBreakOption = REPORT_ROW_PAGE_BREAK_OFF;
		}
		if (this.pageBreakOption > REPORT_ROW_PAGE_BREAK_ON) {
			this.pageBreakOption = REPORT_ROW_PAGE_BREAK_ON;
		}
		
	}

	/**
	 * True only for the ON constant; setPageBreak maps a boolean back onto the two constants.
	 */
	public boolean isPageBreak() {
		return (getPageBreakOption() == REPORT_ROW_PAGE_BREAK_ON);
	}
	
	public void setPageBreak(boolean br) {
		setPageBreakOption(br ? REPORT_ROW_PAGE_BREAK_ON : REPORT_ROW_PAGE_BREAK_OFF);
	}

	
	public int getLimitOperation() {
		return limitOperation;
	}


	public void setLimitOperation(int limitOperation) {
		this.limitOperation = limitOperation;
	}


	/**
	 * This flag is kept apart from the limits list, so the list may hold entries while the flag is
	 * false.
	 */
	public boolean isLimited() {
		return secondaryLimitations;
	}


	public void setLimited(boolean limited) {
		this.secondaryLimitations = limited;
	}

	
	public List<ReportRowLimitation> getLimits() {
		return secondaryLimits;
	}

	
	// ReportRow is always a data row
	public boolean isDataColumnRow() {
		return true;
	}

	
	
	// Helper method to clone the limits
	public Vector<ReportRowLimitation> cloneLimitations(ReportRow reportRow) {
		Vector<ReportRowLimitation> llimits = new Vector<ReportRowLimitation>();
		// The try encloses the whole loop, so the first failed clone ends copying and a partial
		// list is returned, unlike cloneRanges, which skips only the failed item.
		try {
			for (ReportRowLimitation limit : secondaryLimits) {
				llimits.addElement( limit.clone(reportRow) );
			}
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
        return llimits;
	}


	// Helper method to set the limits
	public void setLimits(List<ReportRowLimitation> limits) {
		// Stores the given list itself, so later changes made through that list show up in this
		// row.
		this.secondaryLimits = limits;
	}

}
