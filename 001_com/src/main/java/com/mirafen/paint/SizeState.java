/*
 * Records width, height, font height and scale as shorts for one font; compare and copy work only
 * on those four values and leave the font reference out.
 */
package com.mirafen.paint;

public class SizeState {
	public short m_sWidth;
	public short m_sHeight;
	public short m_sFontHeight;
	public short m_sScale;
	public Font m_font;

	SizeState(Font pFont) {
		m_font = pFont;
	}

	public int compare(SizeState pSizeState) {
		return ((m_sWidth == pSizeState.m_sWidth)
				&& (m_sHeight == pSizeState.m_sHeight)
				&& (m_sFontHeight == pSizeState.m_sFontHeight) && (m_sScale == pSizeState.m_sScale)) ? 0
				: 1;
	}

	public void copy(SizeState pSizeState) {
		m_sWidth = pSizeState.m_sWidth;
		m_sHeight = pSizeState.m_sHeight;
		m_sFontHeight = pSizeState.m_sFontHeight;
		m_sScale = pSizeState.m_sScale;
	}

	public void init() {
		m_sWidth = 0;
		m_sHeight = 0;
		// The font's height is narrowed to short here.
		m_sFontHeight = (short) m_font.m_nHeight;
		m_sScale = 0;
	}

	/**
	 * True once width or height is non-zero.
	 */
	public boolean isSizeBasisEstablished() {
		return (0 != m_sWidth || 0 != m_sHeight);
	}
}
