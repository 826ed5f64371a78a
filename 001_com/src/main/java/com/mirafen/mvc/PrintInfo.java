package com.mirafen.mvc;

/**
 * The page setup of a printable view: paper, orientation, margins (in inches), copies, scaling
 * and the first page number. m_bNew stays set until the setup is changed.
 */
public class PrintInfo
{
	public static final short kPaperLetter = 1;
	public static final short kPaperLegal = 5;
	public static final short kPaperA3 = 8;
	public static final short kPaperA4 = 9;
	public static final short kPaperA5 = 11;

	public boolean m_bNew = true;
	public short m_sPaperSize = kPaperLetter;
	/** paper width and height in twips, for a custom size (paper size 0) */
	private int paperWidth = 12240, paperHeight = 15840;
	public boolean m_bLandscape;
	public double m_dLeftMargin = 0.75, m_dRightMargin = 0.75, m_dTopMargin = 1.0, m_dBottomMargin = 1.0;
	public double m_dHeaderMargin = 0.5, m_dFooterMargin = 0.5;
	public int m_iNumCopies = 1;
	public short m_sScale = 100;
	public boolean m_bFitToPage;
	public int m_iFitWidth = 1, m_iFitHeight = 1;
	public int m_iPageStart = 1;
	public boolean m_bAutoPageNumbering = true;
	public boolean m_bHCenter, m_bVCenter;

	public void copy(PrintInfo src)
	{
		m_bNew = src.m_bNew;
		m_sPaperSize = src.m_sPaperSize;
		paperWidth = src.paperWidth;
		paperHeight = src.paperHeight;
		m_bLandscape = src.m_bLandscape;
		m_dLeftMargin = src.m_dLeftMargin;
		m_dRightMargin = src.m_dRightMargin;
		m_dTopMargin = src.m_dTopMargin;
		m_dBottomMargin = src.m_dBottomMargin;
		m_dHeaderMargin = src.m_dHeaderMargin;
		m_dFooterMargin = src.m_dFooterMargin;
		m_iNumCopies = src.m_iNumCopies;
		m_sScale = src.m_sScale;
		m_bFitToPage = src.m_bFitToPage;
		m_iFitWidth = src.m_iFitWidth;
		m_iFitHeight = src.m_iFitHeight;
		m_iPageStart = src.m_iPageStart;
		m_bAutoPageNumbering = src.m_bAutoPageNumbering;
		m_bHCenter = src.m_bHCenter;
		m_bVCenter = src.m_bVCenter;
	}

	public void setModified(boolean modified)
	{
		m_bNew = !modified;
	}

	public boolean isModified()
	{
		return !m_bNew;
	}

	private void changed()
	{
		m_bNew = false;
	}

	public short getPaperSize()
	{
		return m_sPaperSize;
	}

	/**
	 * Chooses a standard paper by its code (1 letter, 5 legal, 8 A3, 9 A4, 11 A5, ...).
	 */
	public void setPaperSize(short code)
	{
		m_sPaperSize = code;
		int[] size = paperTwips(code);
		if (size != null)
		{
			paperWidth = size[0];
			paperHeight = size[1];
		}
		changed();
	}

	/**
	 * A paper of the given width and height in twips; a standard paper of that size takes its
	 * code, any other size is custom (code 0).
	 */
	public void setPaperSize(int width, int height)
	{
		paperWidth = width;
		paperHeight = height;
		m_sPaperSize = 0;
		for (short code = 1; code <= 70; code++)
		{
			int[] size = paperTwips(code);
			if (size != null && Math.abs(size[0] - width) < 20 && Math.abs(size[1] - height) < 20)
			{
				m_sPaperSize = code;
				break;
			}
		}
		changed();
	}

	/** paper width in twips, portrait */
	public int getPaperWidth()
	{
		return paperWidth;
	}

	/** paper height in twips, portrait */
	public int getPaperHeight()
	{
		return paperHeight;
	}

	/**
	 * Width and height in twips of the standard papers.
	 */
	static int[] paperTwips(int code)
	{
		switch (code)
		{
		case 1: // letter 8.5 x 11 in
		case 2:
			return new int[] { 12240, 15840 };
		case 3: // tabloid 11 x 17 in
			return new int[] { 15840, 24480 };
		case 4: // ledger 17 x 11 in
			return new int[] { 24480, 15840 };
		case 5: // legal 8.5 x 14 in
			return new int[] { 12240, 20160 };
		case 6: // statement 5.5 x 8.5 in
			return new int[] { 7920, 12240 };
		case 7: // executive 7.25 x 10.5 in
			return new int[] { 10440, 15120 };
		case 8: // A3 297 x 420 mm
			return mm(297, 420);
		case 9: // A4 210 x 297 mm
		case 10:
			return mm(210, 297);
		case 11: // A5 148 x 210 mm
			return mm(148, 210);
		case 12: // B4 250 x 354 mm
			return mm(250, 354);
		case 13: // B5 182 x 257 mm
			return mm(182, 257);
		default:
			return null;
		}
	}

	private static int[] mm(int width, int height)
	{
		return new int[] { (int) Math.round(width * 1440 / 25.4), (int) Math.round(height * 1440 / 25.4) };
	}

	public boolean isLandscape()
	{
		return m_bLandscape;
	}

	public void setLandscape(boolean landscape)
	{
		m_bLandscape = landscape;
		changed();
	}

	public double getLeftMargin()
	{
		return m_dLeftMargin;
	}

	public void setLeftMargin(double inches)
	{
		m_dLeftMargin = inches;
		changed();
	}

	public double getRightMargin()
	{
		return m_dRightMargin;
	}

	public void setRightMargin(double inches)
	{
		m_dRightMargin = inches;
		changed();
	}

	public double getTopMargin()
	{
		return m_dTopMargin;
	}

	public void setTopMargin(double inches)
	{
		m_dTopMargin = inches;
		changed();
	}

	public double getBottomMargin()
	{
		return m_dBottomMargin;
	}

	public void setBottomMargin(double inches)
	{
		m_dBottomMargin = inches;
		changed();
	}

	public double getHeaderMargin()
	{
		return m_dHeaderMargin;
	}

	public void setHeaderMargin(double inches)
	{
		m_dHeaderMargin = inches;
		changed();
	}

	public double getFooterMargin()
	{
		return m_dFooterMargin;
	}

	public void setFooterMargin(double inches)
	{
		m_dFooterMargin = inches;
		changed();
	}

	public int getNumCopies()
	{
		return m_iNumCopies;
	}

	public void setNumCopies(int copies)
	{
		m_iNumCopies = copies;
		changed();
	}

	public int getScale()
	{
		return m_sScale;
	}

	public void setScale(int percent)
	{
		m_sScale = (short) percent;
		changed();
	}

	public boolean isFitToPage()
	{
		return m_bFitToPage;
	}

	public void setFitToPage(boolean fit)
	{
		m_bFitToPage = fit;
		changed();
	}

	public int getFitWidth()
	{
		return m_iFitWidth;
	}

	public void setFitWidth(int pages)
	{
		m_iFitWidth = pages;
		changed();
	}

	public int getFitHeight()
	{
		return m_iFitHeight;
	}

	public void setFitHeight(int pages)
	{
		m_iFitHeight = pages;
		changed();
	}

	public int getStartPageNumber()
	{
		return m_iPageStart;
	}

	public void setStartPageNumber(int page)
	{
		m_iPageStart = page;
		changed();
	}

	public boolean isAutoPageNumbering()
	{
		return m_bAutoPageNumbering;
	}

	public void setAutoPageNumbering(boolean auto)
	{
		m_bAutoPageNumbering = auto;
		changed();
	}

	public boolean isHCenter()
	{
		return m_bHCenter;
	}

	public void setHCenter(boolean center)
	{
		m_bHCenter = center;
		changed();
	}

	public boolean isVCenter()
	{
		return m_bVCenter;
	}

	public void setVCenter(boolean center)
	{
		m_bVCenter = center;
		changed();
	}
}
