package com.mirafen.util;

/**
 * Tests on strings that may be null.
 */
public final class TextUtil
{
	private TextUtil()
	{
	}

	/**
	 * True when text is null or empty; with trim, text of only white space counts as empty.
	 */
	public static boolean isNullOrEmpty(String text, boolean trim)
	{
		return text == null || (trim ? text.trim().length() == 0 : text.length() == 0);
	}

	public static boolean isNotNullOrEmpty(String text, boolean trim)
	{
		return !isNullOrEmpty(text, trim);
	}
}
