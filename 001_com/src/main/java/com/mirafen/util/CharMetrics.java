package com.mirafen.util;

public class CharMetrics {

	public char m_cChar;
	/**
	 * Width of m_cChar alone.
	 */
	public int m_nCharWidth;

	/* width of the string up to and not including this 
	 * character
	 */
	public int m_nWidthOfStringBefore;
	
	public int m_nPos;  //position in the string

}
