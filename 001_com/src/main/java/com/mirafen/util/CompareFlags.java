package com.mirafen.util;

import java.text.Normalizer;

/**
 * Collation weights for one locale. The parse weight of a character folds case, so tokens match
 * whatever their case; the compare weight keeps the base letter, the accent and the case apart,
 * and getCompareMask picks which of them a comparison looks at. Subclasses name the character
 * ranges they cover in initCharRanges; weights listed for a range or for single characters
 * replace the computed ones.
 */
public class CompareFlags extends LocaleBase
{
	private static final int objType = nextObjType();

	/** Bits of a compare weight that hold the case. */
	private static final int CASE_MASK = 0x1;
	/** Bits of a compare weight that hold the accent. */
	private static final int ACCENT_MASK = 0xFFFE;

	private final short[] parseWeights = new short[0x10000];
	private boolean initialized;

	public CompareFlags()
	{
		super(objType, 0, 0);
	}

	public static int getObjType()
	{
		return objType;
	}

	/**
	 * The mask for comparing compare weights: the base letter always, the accent and the case on
	 * request.
	 */
	public static int getCompareMask(boolean caseSensitive, boolean accentSensitive)
	{
		int mask = 0xFFFF0000;
		if (caseSensitive)
		{
			mask |= CASE_MASK;
		}
		if (accentSensitive)
		{
			mask |= ACCENT_MASK;
		}
		return mask;
	}

	public void init(int locale)
	{
		m_lcidFormat = locale;
		m_lcidUI = locale;
		if (!initialized)
		{
			for (int c = 0; c < parseWeights.length; c++)
			{
				parseWeights[c] = defaultParseWeight((char) c);
			}
			initCharRanges();
			initialized = true;
		}
	}

	/**
	 * Names the character ranges of the locale; the base covers all of them with computed
	 * weights.
	 */
	protected void initCharRanges()
	{
	}

	/**
	 * Sets the parse weights of the characters from first to last from weights, one char a
	 * character; characters past the end of weights keep the computed ones.
	 */
	protected void addRange(char first, char last, String weights)
	{
		for (int c = first, i = 0; c <= last && i < weights.length(); c++, i++)
		{
			parseWeights[c] = (short) weights.charAt(i);
		}
	}

	/**
	 * Sets single parse weights, given as pairs of character and weight.
	 */
	protected void addChars(String pairs)
	{
		for (int i = 0; i + 1 < pairs.length(); i += 2)
		{
			parseWeights[pairs.charAt(i)] = (short) pairs.charAt(i + 1);
		}
	}

	/**
	 * Sets extra parse weights, given as pairs like addChars.
	 */
	protected void addExtra(String pairs)
	{
		addChars(pairs);
	}

	private static short defaultParseWeight(char c)
	{
		if (c < 97)
		{
			return (short) c;
		}
		return (short) Character.toUpperCase(c);
	}

	public short getParseWeight(char c)
	{
		return initialized ? parseWeights[c] : defaultParseWeight(c);
	}

	/**
	 * Compare weight: base letter in the upper half, accent above bit 0, case in bit 0.
	 */
	public int getCompareWeight(char c)
	{
		char base = c;
		int accent = 0;
		if (c >= 0x80)
		{
			String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
			if (decomposed.length() > 1)
			{
				base = decomposed.charAt(0);
				accent = decomposed.charAt(1) & 0x7FFF;
			}
		}
		char upper = Character.toUpperCase(base);
		int caseBit = (upper != base) ? 1 : 0;
		return (upper << 16) | (accent << 1) | caseBit;
	}

	/**
	 * True when both weights are upper case or both are not.
	 */
	public boolean isSameCase(short first, short second)
	{
		return Character.isUpperCase((char) first) == Character.isUpperCase((char) second);
	}

	public boolean isDigit(short weight)
	{
		return Character.isDigit((char) weight);
	}

	public boolean isLetter(short weight)
	{
		return Character.isLetter((char) weight);
	}

	public boolean isLetterOrDigit(short weight)
	{
		return Character.isLetterOrDigit((char) weight);
	}

	/**
	 * True for the characters that make up words and names: letters, digits and combining marks.
	 */
	public boolean isSymbol(short weight)
	{
		return Character.isLetterOrDigit((char) weight) || isCombiningChar(weight);
	}

	public boolean isCombiningChar(short weight)
	{
		int type = Character.getType((char) weight);
		return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
				|| type == Character.ENCLOSING_MARK;
	}

	/**
	 * A character needs quotes in a name when it is not a letter, digit, underscore or period.
	 */
	public boolean needsQuotes(short weight)
	{
		return !(isLetterOrDigit(weight) || weight == '_' || weight == '.');
	}

	public boolean needsQuotes(CharSequence name)
	{
		if (name.length() == 0)
		{
			return true;
		}
		for (int i = 0; i < name.length(); i++)
		{
			if (needsQuotes(getParseWeight(name.charAt(i))))
			{
				return true;
			}
		}
		return isDigit(getParseWeight(name.charAt(0)));
	}
}
