package com.mirafen.util;

import java.text.Collator;
import java.util.Locale;

/**
 * Compares text in the collation order of a locale. Ignoring case compares base letters and
 * accents; otherwise case counts too.
 */
public class StringComparator
{
	private final Collator caseSensitive;
	private final Collator caseInsensitive;
	private final Locale locale;

	public StringComparator(Locale locale)
	{
		this.locale = locale;
		caseSensitive = Collator.getInstance(locale);
		caseSensitive.setStrength(Collator.TERTIARY);
		caseInsensitive = Collator.getInstance(locale);
		caseInsensitive.setStrength(Collator.SECONDARY);
	}

	public Locale getLocale()
	{
		return locale;
	}

	private static int sign(int value)
	{
		return (value < 0) ? -1 : ((value > 0) ? 1 : 0);
	}

	public int compare(String first, String second, boolean ignoreCase)
	{
		Collator collator = ignoreCase ? caseInsensitive : caseSensitive;
		int result;
		synchronized (collator)
		{
			result = collator.compare(first, second);
		}
		return sign(result);
	}

	public int compare(char[] first, int firstLength, char[] second, int secondLength, boolean ignoreCase)
	{
		return compare(first, 0, firstLength, second, 0, secondLength, ignoreCase);
	}

	/**
	 * Compares first[firstStart..firstEnd) with second[secondStart..secondEnd).
	 */
	public int compare(char[] first, int firstStart, int firstEnd, char[] second, int secondStart, int secondEnd,
			boolean ignoreCase)
	{
		return compare(new String(first, firstStart, firstEnd - firstStart),
				new String(second, secondStart, secondEnd - secondStart), ignoreCase);
	}

	/**
	 * Compares up to the given level: 0 base letters only, 1 also accents, 2 also case (unless
	 * case is ignored).
	 */
	public int multiPassCompare(int maxLevel, char[] first, int firstLength, char[] second, int secondLength,
			boolean ignoreCase)
	{
		int strength = (maxLevel <= 0) ? Collator.PRIMARY
				: ((maxLevel == 1 || ignoreCase) ? Collator.SECONDARY : Collator.TERTIARY);
		Collator collator = Collator.getInstance(locale);
		collator.setStrength(strength);
		return sign(collator.compare(new String(first, 0, firstLength), new String(second, 0, secondLength)));
	}
}
