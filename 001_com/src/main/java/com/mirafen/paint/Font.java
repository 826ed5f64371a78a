package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FontSource;
import com.mirafen.util.ThreadLocale;

/**
 * A font as cells, charts and views use it: face name, height in twips (1/20 point), styles,
 * character set and text color. Fonts of a book are kept in the book's font table, which numbers
 * the used ones when the book is written (legacy new index).
 *
 * A chart font can have a basis: the height it had when the chart had its base size, so that it
 * can be scaled with the chart.
 */
public class Font extends BufferBase {
	public static final String DEFAULT_NAME = "Arial";
	/** 10 points. */
	public static final int DEFAULT_HEIGHT = 200;

	private static final int UNUSED_INDEX = -1;
	private static final int USED_INDEX = -2;

	public String m_name = DEFAULT_NAME;
	public int m_nHeight = DEFAULT_HEIGHT;
	public boolean m_bBold;
	public boolean m_bItalic;
	public boolean m_bUnderline;
	public boolean m_bStrikeout;
	public boolean m_bOutline;
	public boolean m_bShadow;
	public int m_iCharSet = 1;
	public BorderColor textColor = new BorderColor(-1);

	/** Height the font had at the chart's base size, or 0 without a basis. */
	private int basisHeight;
	private int legacyNewIndex = USED_INDEX;

	public Font() {
	}

	/** A default font; the source may be null. */
	public Font(FontSource source) {
	}

	/** A default font for the given locale group. */
	public Font(ThreadLocale group) {
	}

	public Font(Font font) {
		copy(font);
	}

	public Font(String name, int points, boolean bold, boolean italic) {
		m_name = name;
		m_nHeight = points * 20;
		m_bBold = bold;
		m_bItalic = italic;
	}

	/** A font of the given face and height in twips. */
	public Font(ThreadLocale group, String name, int height, boolean bold, boolean italic) {
		m_name = name;
		m_nHeight = height;
		m_bBold = bold;
		m_bItalic = italic;
	}

	protected Font(Font font, CopyContext context) {
		super(font, context);
		copy(font);
	}

	/** The sans serif face of the view's locale at the given height in twips. */
	public static Font getLocalSansSerif(com.mirafen.mvc.ViewComponent adapter, int height, boolean bold,
			boolean italic) {
		return new Font(adapter != null ? adapter.getGroup() : null, "SansSerif", height, bold, italic);
	}

	/**
	 * The height in twips that gives the wanted height for the locale group; Java's logical fonts
	 * need no correction, so the height is kept.
	 */
	public static int adjustHeight(int height, ThreadLocale group) {
		return height;
	}

	public void copy(Font font) {
		m_name = font.m_name;
		m_nHeight = font.m_nHeight;
		m_bBold = font.m_bBold;
		m_bItalic = font.m_bItalic;
		m_bUnderline = font.m_bUnderline;
		m_bStrikeout = font.m_bStrikeout;
		m_bOutline = font.m_bOutline;
		m_bShadow = font.m_bShadow;
		m_iCharSet = font.m_iCharSet;
		textColor = font.textColor;
		basisHeight = font.basisHeight;
	}

	@Override
	public void copy(BufferKey source, CopyContext context) {
		copy((Font) source);
	}

	/** Fonts are equal when face (ignoring case), height, styles, character set and color agree. */
	public boolean equals(Object other) {
		if (!(other instanceof Font))
			return false;
		Font font = (Font) other;
		return (m_name == null ? font.m_name == null : m_name.equalsIgnoreCase(font.m_name))
				&& m_nHeight == font.m_nHeight && m_bBold == font.m_bBold && m_bItalic == font.m_bItalic
				&& m_bUnderline == font.m_bUnderline && m_bStrikeout == font.m_bStrikeout
				&& m_bOutline == font.m_bOutline && m_bShadow == font.m_bShadow && m_iCharSet == font.m_iCharSet
				&& textColor.equals(font.textColor);
	}

	public int hashCode() {
		return (m_name == null ? 0 : m_name.toLowerCase().hashCode()) * 31 + m_nHeight;
	}

	@Override
	public int compare(BufferKey other, CopyContext context) {
		return equals((Object) other) ? 0 : 1;
	}

	public int getHeight() {
		return m_nHeight;
	}

	/** Sets the height in twips. */
	public void setSize(short height) {
		m_nHeight = height;
	}

	/**
	 * All settings of the font at once, as a file's font record gives them; color is a palette
	 * index.
	 */
	public void setFont(short height, boolean bold, boolean italic, boolean underline, boolean strikeout,
			boolean outline, boolean shadow, int color, String name, int charSet) {
		m_nHeight = height;
		m_bBold = bold;
		m_bItalic = italic;
		m_bUnderline = underline;
		m_bStrikeout = strikeout;
		m_bOutline = outline;
		m_bShadow = shadow;
		textColor = new BorderColor(color);
		m_name = name;
		m_iCharSet = charSet;
	}

	public void setFontName(String name) {
		m_name = name;
	}

	public void setCharSet(int charSet) {
		m_iCharSet = charSet;
	}

	public BorderColor getColor() {
		return textColor;
	}

	public void setColor(BorderColor color) {
		textColor = color;
	}

	// Chart font basis ---------------------------------------------------------------------

	public boolean isFontBasis() {
		return basisHeight != 0;
	}

	/** Gives the font a basis at its current height. */
	public void createFontBasis() {
		basisHeight = m_nHeight;
	}

	/** Moves an existing basis to the current height. */
	public void initFontBasis() {
		if (basisHeight != 0)
			basisHeight = m_nHeight;
	}

	public void clearFontBasis() {
		basisHeight = 0;
	}

	// Font table numbering -----------------------------------------------------------------

	public boolean isUnusedIndexFlag() {
		return legacyNewIndex == UNUSED_INDEX;
	}

	public void setUnusedIndexFlag() {
		legacyNewIndex = UNUSED_INDEX;
	}

	public void setUsedIndexFlag() {
		if (legacyNewIndex == UNUSED_INDEX)
			legacyNewIndex = USED_INDEX;
	}

	public int getLegacyNewIndex() {
		return legacyNewIndex;
	}

	public void setLegacyNewIndex(int index) {
		legacyNewIndex = index;
	}

	public String toString() {
		return "Font[" + m_name + "," + m_nHeight + (m_bBold ? ",bold" : "") + (m_bItalic ? ",italic" : "") + "]";
	}
}
