package com.mirafen.ss;

/**
 * The page setup of a sheet: the general page setup plus what is printed with the cells
 * (headings, grid lines, colors), header and footer text, title rows and columns, and the manual
 * page breaks.
 */
public class PrintInfo extends com.mirafen.mvc.PrintInfo
{
	public boolean m_bPrintRowHeadings, m_bPrintColHeadings, m_bPrintGridLines;
	public boolean m_bNoColor;
	public boolean m_bLeftToRight;
	/** printer resolution, horizontal and vertical, in dots per inch */
	public short m_sRes = 600, m_sVRes = 600;
	public String m_strTitleRows = "", m_strTitleCols = "";
	public final PageBreakList m_rowBreaks = new PageBreakList(this);
	public final PageBreakList m_colBreaks = new PageBreakList(this);
	private String header = "&A", footer = "Page &P";

	public void copy(PrintInfo src)
	{
		super.copy(src);
		m_bPrintRowHeadings = src.m_bPrintRowHeadings;
		m_bPrintColHeadings = src.m_bPrintColHeadings;
		m_bPrintGridLines = src.m_bPrintGridLines;
		m_bNoColor = src.m_bNoColor;
		m_bLeftToRight = src.m_bLeftToRight;
		m_sRes = src.m_sRes;
		m_sVRes = src.m_sVRes;
		m_strTitleRows = src.m_strTitleRows;
		m_strTitleCols = src.m_strTitleCols;
		m_rowBreaks.copy(src.m_rowBreaks);
		m_colBreaks.copy(src.m_colBreaks);
		header = src.header;
		footer = src.footer;
	}

	public PageBreakList getRowBreaks()
	{
		return m_rowBreaks;
	}

	public PageBreakList getColBreaks()
	{
		return m_colBreaks;
	}

	public void addRowBreak(int row)
	{
		m_rowBreaks.add(row);
		setModified(true);
	}

	public void addColBreak(int col)
	{
		m_colBreaks.add(col);
		setModified(true);
	}

	public String getHeader()
	{
		return header;
	}

	public void setHeader(String text)
	{
		header = text == null ? "" : text;
		setModified(true);
	}

	public String getFooter()
	{
		return footer;
	}

	public void setFooter(String text)
	{
		footer = text == null ? "" : text;
		setModified(true);
	}

	/**
	 * The header as a file stores it, with its &L, &C and &R sections.
	 */
	public void setFullHeaderString(String text)
	{
		setHeader(text);
	}

	public void setFullFooterString(String text)
	{
		setFooter(text);
	}

	public boolean isShowRowHeading()
	{
		return m_bPrintRowHeadings;
	}

	public void setShowRowHeading(boolean show)
	{
		m_bPrintRowHeadings = show;
		setModified(true);
	}

	public void setShowRowHeadings(boolean show)
	{
		setShowRowHeading(show);
	}

	public boolean isShowColHeading()
	{
		return m_bPrintColHeadings;
	}

	public void setShowColHeading(boolean show)
	{
		m_bPrintColHeadings = show;
		setModified(true);
	}

	public void setShowColHeadings(boolean show)
	{
		setShowColHeading(show);
	}

	public boolean isShowGridLines()
	{
		return m_bPrintGridLines;
	}

	public void setShowGridLines(boolean show)
	{
		m_bPrintGridLines = show;
		setModified(true);
	}

	public boolean isNoColor()
	{
		return m_bNoColor;
	}

	public void setNoColor(boolean noColor)
	{
		m_bNoColor = noColor;
		setModified(true);
	}

	public boolean isLeftToRight()
	{
		return m_bLeftToRight;
	}

	public void setLeftToRight(boolean leftToRight)
	{
		m_bLeftToRight = leftToRight;
		setModified(true);
	}

	/**
	 * Grid lines and headings as a report (sheet display options) asks for them.
	 */
	public void setReportPrintOptions(boolean showGrid, boolean showHeadings)
	{
		m_bPrintGridLines = showGrid;
		m_bPrintRowHeadings = m_bPrintColHeadings = showHeadings;
	}

	public void setLeftPageMargin(double inches)
	{
		setLeftMargin(inches);
	}

	public void setRightPageMargin(double inches)
	{
		setRightMargin(inches);
	}

	public void setTopPageMargin(double inches)
	{
		setTopMargin(inches);
	}

	public void setBottomPageMargin(double inches)
	{
		setBottomMargin(inches);
	}

	public void setHeaderPageMargin(double inches)
	{
		setHeaderMargin(inches);
	}

	public void setFooterPageMargin(double inches)
	{
		setFooterMargin(inches);
	}

	public void setHorizontalCentered(boolean center)
	{
		setHCenter(center);
	}

	public void setVerticalCentered(boolean center)
	{
		setVCenter(center);
	}

	public void setFitToWidth(int pages)
	{
		setFitWidth(pages);
	}

	public void setFitToHeight(int pages)
	{
		setFitHeight(pages);
	}

	public void setNumberOfCopies(int copies)
	{
		setNumCopies(copies);
	}

	public void setFirstPageNumber(int page)
	{
		setStartPageNumber(page);
		setAutoPageNumbering(false);
	}
}
