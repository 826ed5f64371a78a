/*
 * Holds one font's attributes together with per-property define flags kept by CellStyleBase, and
 * moves them to and from Font objects. Each setter stores its value and marks the matching
 * FontProperties property through setDefineProp. set copies a whole Font, add merges further fonts
 * so that a property stays defined only while the fonts agree, and get writes back only the
 * defined properties. combine overlays another instance's defined properties, copy and compare
 * serve the buffer machinery, and colors are resolved through the palette from getPalette.
 */
package com.mirafen.paint;

import com.mirafen.CellException;
import com.mirafen.util.PropertySet;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CopyContext;

/**
 * This class allows you to set the Font attributes such as name, size, color and so forth.
 */
public class FontAttributes extends CellStyleBase implements FontProperties {
	/** point font, name size and color. */
	private String name;
	/**
	 * Size in twips, 20 per point; setSizeTwips rejects negative values, so it is only set to zero
	 * or more through the setters.
	 */
	private int sizeTwips;
	/**
	 * Holds an RGB value whose top byte setColor forces to 0xFF, or a palette index from
	 * setColorIndex, where -1 marks the automatic color.
	 */
	private int colorValue;
	/**
	 * Switched on by setColorAuto or by setColorIndex(-1), switched off by setColor or any other
	 * index.
	 */
	private boolean colorAuto;

	/** italic bold underline strikethrough outline shadow. */
	private boolean bold;
	private boolean italic;
	private boolean strikethrough;
	private EUnderline underline;
	private boolean outline;
	private boolean shadow;

	/** character set. */
	private int charSet;

	/** subscript or superscript */
	private boolean subscript;
	private boolean superscript;

	protected FontAttributes(FontAttributes fontAttributes, CopyContext pContext) {
		super(fontAttributes, pContext);
	}

	public FontAttributes(CellContext context) {
		super(context);
	}

	/**
	 * Underline starts as eUnderlineNone rather than null once the base initialisation has run.
	 */
	@Override
	public void init() {
		super.init();
		this.underline = eUnderlineNone;
	}

	/**
	 * Resolves the stored colorValue through getRGB instead of returning it raw.
	 */
	public int getColor() {
		return this.getRGB(this.colorValue);
	}

	public int getColorIndex() {
		Palette palette = this.getPalette();
		return palette.asPaletteIndex(this.colorValue);
	}

	public String getName() {
		return name;
	}

	/**
	 * Example: 240 twips gives 240 / 20.0 = 12.0 points.
	 */
	public double getSizePoints() {
		return sizeTwips / 20.0;
	}

	public int getSizeTwips() {
		return sizeTwips;
	}

	@Override
	public EUnderline getUnderline() {
		return underline;
	}

	@Override
	public boolean isBold() {
		return bold;
	}

	@Override
	public boolean isColorAuto() {
		return this.colorAuto;
	}

	@Override
	public boolean isColorIndex() {
		this.getPalette();
		return Palette.isPaletteColor(this.colorValue);
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isOutline() {
		return outline;
	}

	public boolean isShadow() {
		return shadow;
	}

	public boolean isStrikethrough() {
		return strikethrough;
	}

	public boolean isSubscript() {
		return subscript;
	}

	public boolean isSuperscript() {
		return superscript;
	}

	public void setBold(boolean flag) {
		this.bold = flag;
		this.setDefineProp(eBold, true);
	}

	/**
	 * Example: 0x336699 is stored as 0xFF336699; the top byte is forced to 0xFF whatever the
	 * caller passed.
	 */
	public void setColor(int color) {
		this.colorValue = (color | 0xFF000000);
		this.colorAuto = false;
		this.setDefineProp(eColor, true);
	}

	public void setColorAuto() {
		this.colorAuto = true;
		this.setDefineProp(eColor, true);
	}

	/**
	 * The index is stored unchanged; -1 also turns colorAuto on, any other value turns it off.
	 */
	public void setColorIndex(int colorIndex) {
		this.colorValue = colorIndex;
		this.colorAuto = (colorIndex == -1);
		this.setDefineProp(eColor, true);
	}

	public void setItalic(boolean flag) {
		this.italic = flag;
		this.setDefineProp(eItalic, true);
	}

	/**
	 * A null name clears the define flag instead of setting it.
	 */
	public void setName(String name) {
		this.name = name;
		this.setDefineProp(eName, name != null);
	}

	public void setOutline(boolean flag) {
		this.outline = flag;
		this.setDefineProp(eOutline, true);
	}

	public void setShadow(boolean flag) {
		this.shadow = flag;
		this.setDefineProp(eShadow, true);
	}

	/**
	 * Converts to twips rounding half up: 10.53 points gives 210.6 + 0.5 = 211.1, truncated to
	 * 211.
	 */
	public void setSizePoints(double pointSize) throws CellUtilException {
		this.setSizeTwips((int) (pointSize * 20.0 + 0.5f));
	}

	/**
	 * A negative size throws CellUtilException before anything is stored; zero is accepted.
	 */
	public void setSizeTwips(int twips) throws CellUtilException {
		if (twips < 0) {
			throw new CellUtilException();
		}
		this.sizeTwips = twips;
		this.setDefineProp(eSize, true);
	}

	public void setStrikethrough(boolean flag) {
		this.strikethrough = flag;
		this.setDefineProp(eStrikethrough, true);
	}

	public void setSubscript(boolean flag) {
		this.subscript = flag;
		this.setDefineProp(eSubscript, true);
	}

	public void setSuperscript(boolean flag) {
		this.superscript = flag;
		this.setDefineProp(eSuperscript, true);
	}

	@Override
	public void setUnderline(EUnderline underline) {
		this.underline = underline;
		this.setDefineProp(eUnderline, true);
	}

	/**
	 * Merges one more font into these attributes. For each property, when isUseProp already
	 * reports it in use, the define flag survives only if it was defined and the font's value
	 * matches; otherwise the font's value is taken through the setter. Example: bold true followed
	 * by a non-bold font leaves eBold no longer defined. Underline matches single against a true
	 * font flag and none against false.
	 */
	public void add(Font font) {
		// Any exception, such as a negative height rejected by setSizeTwips, is swallowed and the
		// properties after it are skipped.
		try {
			if (this.isUseProp(eName)) {
				this.setDefineProp(eName, this.isDefineProp(eName) && (font.m_name != null) && this.name.equals(font.m_name));
			} else
				this.setName(font.m_name);

			if (this.isUseProp(eSize))
				this.setDefineProp(eSize, this.isDefineProp(eSize) && (this.sizeTwips == font.m_nHeight));
			else
				this.setSizeTwips(font.m_nHeight);

			// The font color's palette index is compared with colorValue directly, without
			// resolving either to RGB.
			if (this.isUseProp(eColor))
				this.setDefineProp(eColor, this.isDefineProp(eColor) && (this.colorValue == font.getColor().getIndex()));
			else
				this.setColorIndex(font.getColor().getIndex());

			if (this.isUseProp(eBold))
				this.setDefineProp(eBold, this.isDefineProp(eBold) && (this.bold == font.m_bBold));
			else
				this.setBold(font.m_bBold);

			if (this.isUseProp(eItalic))
				this.setDefineProp(eItalic, this.isDefineProp(eItalic) && (this.italic == font.m_bItalic));
			else
				this.setItalic(font.m_bItalic);

			if (this.isUseProp(eUnderline))
				this.setDefineProp(eUnderline,
						this.isDefineProp(eUnderline) && (font.m_bUnderline ? (this.underline == eUnderlineSingle) : (this.underline == eUnderlineNone)));
			else
				this.setUnderline(font.m_bUnderline ? eUnderlineSingle : eUnderlineNone);

			if (this.isUseProp(eStrikethrough))
				this.setDefineProp(eStrikethrough, this.isDefineProp(eStrikethrough) && (this.strikethrough == font.m_bStrikeout));
			else
				this.setStrikethrough(font.m_bStrikeout);

			if (this.isUseProp(eOutline))
				this.setDefineProp(eOutline, this.isDefineProp(eOutline) && (this.outline == font.m_bOutline));
			else
				this.setOutline(font.m_bOutline);

			if (this.isUseProp(eShadow))
				this.setDefineProp(eShadow, this.isDefineProp(eShadow) && (this.shadow == font.m_bShadow));
			else
				this.setShadow(font.m_bShadow);

			if (this.isUseProp(eCharSet))
				this.setDefineProp(eCharSet, this.isDefineProp(eCharSet) && (this.charSet == font.m_iCharSet));
			else
				this.setCharSet(font.m_iCharSet);
		} catch (Throwable pThrowable) {
		}
	}

	/**
	 * With no runs the single font s is merged if non-null; otherwise each run font is merged in
	 * order and s is ignored.
	 */
	public void add(Font s, FontRuns fontRuns) {
		if ((fontRuns == null) || fontRuns.getNumFonts() < 1) {
			if (s != null)
				this.add(s);
		} else {
			Font pFontBk;
			for (int i = 0; i < fontRuns.getNumFonts(); i++) {
				pFontBk = fontRuns.getFont(i);
				this.add(pFontBk);
			}
		}
	}

	public int getCharSet() {
		return this.charSet;
	}

	/**
	 * Overwrites every property except subscript and superscript from the font, marking each
	 * defined; an exception stops the copy at that point without being reported.
	 */
	public void set(Font font) {
		try {
			this.setName(font.m_name);
			this.setSizeTwips(font.m_nHeight);
			this.setColorIndex(font.getColor().getIndex());
			this.setBold(font.m_bBold);
			this.setItalic(font.m_bItalic);
			this.setUnderline(font.m_bUnderline ? eUnderlineSingle : eUnderlineNone);
			this.setStrikethrough(font.m_bStrikeout);
			this.setOutline(font.m_bOutline);
			this.setShadow(font.m_bShadow);
			this.setCharSet(font.m_iCharSet);
		} catch (Throwable pThrowable) {
		}
	}

	/**
	 * The first run font replaces the attributes and later runs are merged, so a property ends
	 * defined only where all runs agree.
	 */
	public void set(Font s, FontRuns fontRuns) {
		if ((fontRuns == null) || fontRuns.getNumFonts() < 1) {
			if (s != null)
				this.set(s);
		} else {
			this.set(fontRuns.getFont(0));
			for (int i = 1; i < fontRuns.getNumFonts(); i++) {
				Font pFontBk = fontRuns.getFont(i);
				this.add(pFontBk);
			}
		}
	}

	/**
	 * Covers character positions startPos to endPos inclusive: the run at startPos is set, then
	 * the run for each later position is merged, so a run spanning several positions is merged
	 * once per position. With endPos at or below startPos only the start run counts, and a single
	 * run is used whole whatever the positions.
	 */
	public void set(Font s, FontRuns fontRuns, int startPos, int endPos) {
		if ((fontRuns == null) || fontRuns.getNumFonts() < 1) {
			if (s != null)
				this.set(s);
		} else {
			if (fontRuns.getNumFonts() == 1)
				this.set(fontRuns.getFont(0));
			else {
				int startIdx = fontRuns.findFontForPos(startPos);
				Font pFont = fontRuns.getFont(startIdx);
				this.set(pFont);
				for (int pos = startPos + 1; pos <= endPos; pos++) {
					int idx = fontRuns.findFontForPos(pos);
					pFont = fontRuns.getFont(idx);
					this.add(pFont);
				}
			}
		}
	}

	public void setCharSet(int charSet) {
		this.charSet = charSet;
		this.setDefineProp(eCharSet, true);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public void validateProperty(PropertySet.EProperty pEProperty) throws CellUtilException {
		// Accepts only FontProperties properties; any other kind, such as
		// CellAlignment2.EProperty, throws CellUtilException.
		if ((pEProperty instanceof FontProperties.EProperty) == true) {
			return;
		}
		throw new CellUtilException();
	}

	public void values2Indexes() {
		Palette palette = this.getPalette();
		// Turns an RGB value into a palette index, with 0 passed as the extra argument; the
		// automatic color (-1) stays.
		if (this.colorValue != -1)
			this.colorValue = palette.asPaletteIndex(this.colorValue, 0);
	}

	/**
	 * Writes into the font only the properties isDefined reports, leaving its other fields as they
	 * were; nothing is written when isUsed is false.
	 */
	public void get(Font p_font) {
		if (this.isUsed() == false)
			return;

		if (this.isDefined(eName))
			p_font.m_name = name;

		if (this.isDefined(eSize))
			p_font.m_nHeight = sizeTwips;

		// the automatic color (-1, as a font gives it) stays automatic
		if (this.isDefined(eColor))
			p_font.setColor(new BorderColor(this.colorAuto ? -1 : this.getPalette().asPaletteIndex(this.colorValue)));

		if (this.isDefined(eBold))
			p_font.m_bBold = bold;

		if (this.isDefined(eItalic))
			p_font.m_bItalic = italic;

		// Single and double underline both become the font's true flag.
		if (this.isDefined(eUnderline))
			p_font.m_bUnderline = (this.underline != eUnderlineNone);

		if (this.isDefined(eStrikethrough))
			p_font.m_bStrikeout = strikethrough;

		if (this.isDefined(eOutline))
			p_font.m_bOutline = outline;

		if (this.isDefined(eShadow))
			p_font.m_bShadow = shadow;

		if (this.isDefined(eCharSet))
			p_font.m_iCharSet = charSet;
	}

	@Override
	public CloneableNode newInstance(CopyContext pContext) {
		return new FontAttributes(this, pContext);
	}

	/**
	 * Copies every field, subscript and superscript included, from the source, which must be a
	 * FontAttributes or the cast fails, then lets the base class copy its own state.
	 */
	@Override
	public void copy(BufferKey pBufferKey, CopyContext pContext) {
		FontAttributes pFontAttributes = (FontAttributes) pBufferKey;
		this.name = pFontAttributes.name;
		this.sizeTwips = pFontAttributes.sizeTwips;
		this.colorValue = pFontAttributes.colorValue;
		this.colorAuto = pFontAttributes.colorAuto;

		this.bold = pFontAttributes.bold;
		this.italic = pFontAttributes.italic;
		this.strikethrough = pFontAttributes.strikethrough;
		this.underline = pFontAttributes.underline;
		this.outline = pFontAttributes.outline;
		this.shadow = pFontAttributes.shadow;

		this.charSet = pFontAttributes.charSet;

		this.subscript = pFontAttributes.subscript;
		this.superscript = pFontAttributes.superscript;
		super.copy(pBufferKey, pContext);
	}

	/**
	 * Overlays the other instance's defined properties through the setters, so each copied
	 * property becomes defined here; properties undefined there leave this instance unchanged.
	 */
	public void combine(FontAttributes pFontAttributes) throws CellException {
		if (pFontAttributes.isDefined() == false) {
			return;
		}

		if (pFontAttributes.isDefined(eName)) {
			this.setName(pFontAttributes.name);
		}

		if (pFontAttributes.isDefined(eSize)) {
			this.setSizeTwips(pFontAttributes.sizeTwips);
		}

		// An indexed color stays an index and an RGB color is copied as RGB.
		if (pFontAttributes.isDefined(eColor)) {
			if (pFontAttributes.isColorIndex()) {
				this.setColorIndex(pFontAttributes.getColorIndex());
			} else
				this.setColor(pFontAttributes.getColor());
		}

		if (pFontAttributes.isDefined(eBold)) {
			this.setBold(pFontAttributes.bold);
		}

		if (pFontAttributes.isDefined(eItalic)) {
			this.setItalic(pFontAttributes.italic);
		}

		if (pFontAttributes.isDefined(eUnderline)) {
			this.setUnderline(pFontAttributes.underline);
		}

		if (pFontAttributes.isDefined(eStrikethrough)) {
			this.setStrikethrough(pFontAttributes.strikethrough);
		}

		if (pFontAttributes.isDefined(eOutline)) {
			this.setOutline(pFontAttributes.outline);
		}

		if (pFontAttributes.isDefined(eShadow)) {
			this.setShadow(pFontAttributes.shadow);
		}

		if (pFontAttributes.isDefined(eCharSet)) {
			this.setCharSet(pFontAttributes.charSet);
		}
	}

	/**
	 * Two automatic colors match; otherwise both must be non-automatic and resolve to the same
	 * RGB, so an index and an RGB value giving the same color count as equal.
	 */
	private boolean sameColor(FontAttributes pFontAttributes) {
		return (this.colorAuto == pFontAttributes.colorAuto)
				&& (this.colorAuto || (this.getRGB(this.colorValue) == pFontAttributes.getRGB(pFontAttributes.colorValue)));
	}

	/**
	 * Returns 0 for equal and 1 for different after the base comparison, so it gives no ordering.
	 * Names match when both null or equal, colors through sameColor, underline by identity.
	 */
	@Override
	public int compare(BufferKey pBufferKey, CopyContext pContext) {
		int result = super.compare(pBufferKey, pContext);
		if (result != 0) {
			return result;
		}
		FontAttributes pFontAttributes = (FontAttributes) pBufferKey;

		return (((this.name == pFontAttributes.name) || ((this.name != null) && this.name.equals(pFontAttributes.name)))
				&& (this.sizeTwips == pFontAttributes.sizeTwips) && this.sameColor(pFontAttributes) && (this.bold == pFontAttributes.bold)
				&& (this.italic == pFontAttributes.italic) && (this.strikethrough == pFontAttributes.strikethrough)
				&& (this.underline == pFontAttributes.underline) && (this.outline == pFontAttributes.outline)
				&& (this.shadow == pFontAttributes.shadow) && (this.charSet == pFontAttributes.charSet)
				&& (this.subscript == pFontAttributes.subscript) && (this.superscript == pFontAttributes.superscript))
				? 0
				: 1;
	}
}
