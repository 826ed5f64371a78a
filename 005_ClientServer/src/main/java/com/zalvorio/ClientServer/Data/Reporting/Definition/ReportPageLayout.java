/*
 * Holds the layout settings of one report page: header, footer and column-header heights, how
 * notes and charts are placed, the page-title option and the count of fixed columns. Most members
 * just store and return a value. The chart size and charts-per-row getters replace a non-positive
 * value on read. The fixed-column getters clamp their value against the column count of the owning
 * page's report definition and sum those columns' widths, so they need a report page whose
 * definition is reachable.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Arrays;

public class ReportPageLayout implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000L; 

	/**
	 * Owning page; getNoFixedColumns and getFixedColumnsTotalWidth reach the report definition
	 * through it, so it must be non-null before they are called.
	 */
	private ReportPage reportPage;
	
	private int headerHeight = 75;
	private int footerHeight = 30;
	/**
	 * One height per column-header row, so there are three rows; the constructor sets each to 20,
	 * giving a default total of 60.
	 */
	private int [] columnHeaderHeights = new int[3];

	private boolean displayNotes = false;
	private boolean allNotesYears = false;
	private boolean runTimeNotesYear = true;
	private Year notesYear = new Year("XXXX");
	
	private boolean runTimeNotesVersion = true;
	private Version notesVersion = new Version("");
	private boolean displayNotesAbove = false;
	private boolean pageBreakForNotes = true;
	
	public static final int REPORT_PAGE_HEADER_DESCRIPTION_ONLY	= 0;
	public static final int REPORT_PAGE_HEADER_ID_AND_DESCRIPTION = 1;
	private int pageTitleOption = REPORT_PAGE_HEADER_DESCRIPTION_ONLY;
	private String titleMask = "";
	
	private boolean displayCharts = true;
	private boolean displayChartsAbove = false;
	private boolean pageBreakForCharts = true;
	private int chartHeight = 400;
	private int chartWidth = 600;
	private int noChartsPerRow = 2;
	
	private boolean chartToExcelAsImages = true;
	
	private int noFixedColumns = 0; // no of columns to keep on the page
	
	public ReportPageLayout( ReportPage reportPage ) {
		setReportPage( reportPage );
		// Fills the three header heights after the page is set, so getColumnHeaderTotalHeight
		// starts at 20 + 20 + 20 = 60.
		Arrays.fill( getColumnHeaderHeights(), 20 );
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

	public int getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public int getFooterHeight() {
		return footerHeight;
	}

	public void setFooterHeight(int footerHeight) {
		this.footerHeight = footerHeight;
	}

	/**
	 * Returns the stored array itself, so a caller that writes into it changes this layout
	 * directly.
	 */
	public int [] getColumnHeaderHeights() {
		return columnHeaderHeights;
	}
	
	/**
	 * header must be 0, 1 or 2; any other index throws ArrayIndexOutOfBoundsException and changes
	 * nothing.
	 */
	public void setColumnHeaderHeights( int header, int height ) {
		getColumnHeaderHeights()[header] = height;
	}
	
	/**
	 * Adds up every row height; a null array counts as 0, and the defaults give 60.
	 */
	public int getColumnHeaderTotalHeight() {
		int [] hh = getColumnHeaderHeights();
		if ( hh == null )
			return 0;
		int h = 0;
		for ( int i=0; i<hh.length; i++ ) {
			h += hh[i];
		}
		return h;
	}

	public boolean isDisplayNotes() {
		return displayNotes;
	}

	public void setDisplayNotes(boolean displayNotes) {
		this.displayNotes = displayNotes;
	}

	public boolean isAllNotesYears() {
		return allNotesYears;
	}

	public void setAllNotesYears(boolean allNotesYears) {
		this.allNotesYears = allNotesYears;
	}

	public Year getNotesYear() {
		return notesYear;
	}

	public void setNotesYear(Year notesYear) {
		this.notesYear = notesYear;
	}

	public Version getNotesVersion() {
		return notesVersion;
	}

	public void setNotesVersion(Version notesVersion) {
		this.notesVersion = notesVersion;
	}

	public int getPageTitleOption() {
		return pageTitleOption;
	}

	public void setPageTitleOption(int pageTitleOption) {
		this.pageTitleOption = pageTitleOption;
	}

	public String getTitleMask() {
		return titleMask;
	}

	public void setTitleMask(String titleMask) {
		this.titleMask = titleMask;
	}

	public boolean isDisplayNotesAbove() {
		return displayNotesAbove;
	}

	public void setDisplayNotesAbove(boolean displayNotesAbove) {
		this.displayNotesAbove = displayNotesAbove;
	}

	public boolean isRunTimeNotesVersion() {
		return runTimeNotesVersion;
	}

	public void setRunTimeNotesVersion(boolean runTimeNotesVersion) {
		this.runTimeNotesVersion = runTimeNotesVersion;
	}

	public boolean isRunTimeNotesYear() {
		return runTimeNotesYear;
	}

	public void setRunTimeNotesYear(boolean runTimeNotesYear) {
		this.runTimeNotesYear = runTimeNotesYear;
	}

	public boolean isPageBreakForNotes() {
		return pageBreakForNotes;
	}

	public void setPageBreakForNotes(boolean pageBreakForNotes) {
		this.pageBreakForNotes = pageBreakForNotes;
	}

	public boolean isDisplayCharts() {
		return displayCharts;
	}

	public void setDisplayCharts(boolean displayCharts) {
		this.displayCharts = displayCharts;
	}

	public boolean isDisplayChartsAbove() {
		return displayChartsAbove;
	}

	public void setDisplayChartsAbove(boolean displayChartsAbove) {
		this.displayChartsAbove = displayChartsAbove;
	}

	public boolean isPageBreakForCharts() {
		return pageBreakForCharts;
	}

	public void setPageBreakForCharts(boolean pageBreakForCharts) {
		this.pageBreakForCharts = pageBreakForCharts;
	}

	/**
	 * A zero or negative height is replaced by 400 and written back, so later reads also return
	 * 400.
	 */
	public int getChartHeight() {
		if ( chartHeight <= 0 )
			chartHeight = 400;
		return chartHeight;
	}

	public void setChartHeight(int chartHeight) {
		this.chartHeight = chartHeight;
	}

	/**
	 * A zero or negative width is replaced by 400 and written back; this differs from the field's
	 * starting value of 600.
	 */
	public int getChartWidth() {
		if ( chartWidth <= 0 )
			chartWidth = 400;
		return chartWidth;
	}

	public void setChartWidth(int chartWidth) {
		this.chartWidth = chartWidth;
	}
	
	/**
	 * A zero or negative count is reset to 2 and stored, so callers can divide by the result.
	 */
	public int getNoChartsPerRow() {
		if ( noChartsPerRow <= 0 )
			noChartsPerRow = 2;
		return noChartsPerRow;
	}

	public void setNoChartsPerRow( int noChartsPerRow ) {
		this.noChartsPerRow = noChartsPerRow;
	}

	public boolean isChartToExcelAsImages() {
		return chartToExcelAsImages;
	}

	public void setChartToExcelAsImages(boolean chartToExcelAsImages) {
		this.chartToExcelAsImages = chartToExcelAsImages;
	}

	/**
	 * Clamps the stored count to the range 0 to columnCount - 1. With 5 columns, a stored 7 gives
	 * 4, and with 0 columns the result is 0. A negative count returns 0 before the report page is
	 * touched.
	 */
	public int getNoFixedColumns() {
		if ( noFixedColumns < 0 )
			return 0;
		if (noFixedColumns > getReportPage().getReportDefinition().getColumnCount()-1 )
			return Math.max( 0, getReportPage().getReportDefinition().getColumnCount()-1 );
		return noFixedColumns;
	}

	public void setNoFixedColumns(int noFixedColumns) {
		this.noFixedColumns = noFixedColumns;
	}

	/**
	 * Adds up the widths of the fixed columns, skipping past zero-width columns so that the sum
	 * still covers the fixed count.
	 */
	public int getFixedColumnsTotalWidth() {
		int fc = getNoFixedColumns();
		int hidden = 0;
		// Counts the zero-width columns among the first fc columns.
		for ( int c=0; c<fc; c++ ){
			int w = getReportPage().getReportDefinition().getReportColumn(c).getColumnWidth();
			if ( w == 0 )
				hidden++;
		}			
		// Placed after the loop above, which runs no passes when fc is zero or less.
		if ( fc <= 0 )
			return 0;
		int w = 0;
		// Widens the range by the number of zero-width columns. With fc 2 and column 1 of width 0,
		// columns 0, 1 and 2 are summed.
		for ( int c=0; c<(fc+hidden); c++ ){
			w += getReportPage().getReportDefinition().getReportColumn(c).getColumnWidth();
		}			
		return w;		
	}
}
