package com.zalvorio.ClientServer.Data.General.SimpleReport;

import com.zalvorio.ClientServer.Data.General.FontAndColor;

import java.io.Serializable;

/**
 * <p>
 * Describes format used for numerics
 * </p>
 */
public class CellFormat
		implements Serializable {

	private static final long serialVersionUID = 0x0000c350;
	private FontAndColor	fontAndColor;
	//Amount fields
	private String			currsign;
	private int				noDecimals;
	private boolean lineAbove;
	private boolean lineBelow;
	/**
	 * Only used once setAlignment is called; until then useStandardAlignment stays true and
	 * callers are expected to pick their own.
	 */
	private int alignment = 2;
	private boolean useStandardAlignment = true;

	public CellFormat(FontAndColor fontAndColor, String currsign, int noDecimals,
	                  boolean lineAbove, boolean lineBelow) {
		this.fontAndColor = fontAndColor;
		this.currsign = currsign;
		this.noDecimals = noDecimals;
		this.lineAbove = lineAbove;
		this.lineBelow = lineBelow;
	}

	/**
	 * Gets the fontAndColor
	 *@return FontAndColor
	 */
	public FontAndColor getFontAndColor() {
		return fontAndColor;
	}

	/**
	 * Sets the fontAndColor
	 *@param fontAndColor
	 */
	public void setFontAndColor(FontAndColor fontAndColor) {
		this.fontAndColor = fontAndColor;
	}

	/**
	 * Gets the currsign
	 *@return String
	 */
	public String getCurrsign() {
		return currsign;
	}

	/**
	 * Sets the currsign
	 *@param currsign
	 */
	public void setCurrsign(String currsign) {
		this.currsign = currsign;
	}

	/**
	 * Gets the noDecimals
	 *@return int
	 */
	public int getNoDecimals() {
		return noDecimals;
	}

	/**
	 * Sets the noDecimals
	 *@param noDecimals
	 */
	public void setNoDecimals(int noDecimals) {
		this.noDecimals = noDecimals;
	}

	/**
	 * Gets the lineAbove
	 *@return boolean
	 */
	public boolean isLineAbove() {
		return lineAbove;
	}

	/**
	 * Sets the lineAbove
	 *@param lineAbove
	 */
	public void setLineAbove(boolean lineAbove) {
		this.lineAbove = lineAbove;
	}

	/**
	 * Gets the lineBelow
	 *@return boolean
	 */
	public boolean isLineBelow() {
		return lineBelow;
	}

	/**
	 * Sets the lineBelow
	 *@param lineBelow
	 */
	public void setLineBelow(boolean lineBelow) {
		this.lineBelow = lineBelow;
	}

	/**
	 * Gets the alignment
	 *@return int
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * Sets the alignment
	 *@param alignment
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		// Setting any explicit alignment, even the default of 2, switches off standard alignment;
		// switch it back with setUseStandardAlignment(true).
		setUseStandardAlignment(false);
	}

	/**
	 * Gets the useStandardAlignment
	 *@return boolean
	 */
	public boolean isUseStandardAlignment() {
		return useStandardAlignment;
	}

	/**
	 * Sets the useStandardAlignment
	 *@param useStandardAlignment
	 */
	public void setUseStandardAlignment(boolean useStandardAlignment) {
		this.useStandardAlignment = useStandardAlignment;
	}

}//END CELLFORMT
