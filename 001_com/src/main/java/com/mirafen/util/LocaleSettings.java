/*
 * Holds a locale's date, time, number and currency conventions and turns the currency and sign
 * settings into number-format fragments. The get* builders return new CharBuffers of format code,
 * in which '_' pads by the width of the next character, a backslash escapes a literal, and '* ' is
 * added for accounting layouts. The append* builders write plain symbol and sign text into the
 * caller's buffer. Index 0 of the two currency arrays describes positive values and index 1
 * negative ones, so both arrays need at least two entries before any builder runs.
 */
package com.mirafen.util;

import java.util.Arrays;

public class LocaleSettings extends LocaleBase {

	protected LocaleSettings(int nLCID, int objType, int localeInfoMask) {
		super(nLCID, objType, localeInfoMask);
	}

	/**
	 * Tags the instance with this class's objType, which nextObjType() assigns once when the class
	 * loads.
	 */
	public LocaleSettings(int nLCIDFallback, int localeInfoMask) {
		super(objType, nLCIDFallback, localeInfoMask);
	}


	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof LocaleSettings))
			return false;
		LocaleSettings other = (LocaleSettings) o;
		// Compares the LocaleBase part first, then every field, with arrays compared by content;
		// this object's token and string fields must be non-null because equals is called on them.
		return (super.equals(o) && m_ctDateSeparator.equals(other.m_ctDateSeparator) && 
				m_eDateOrder == other.m_eDateOrder && 
				m_eDateTimeType == other.m_eDateTimeType && 
				m_bDateSeparatorMismatch == other.m_bDateSeparatorMismatch
				&& m_stAM.equals(other.m_stAM) && 
				m_stPM.equals(other.m_stPM) && 
				m_stAMPM.equals(other.m_stAMPM) &&
				m_ctTimeSeparator.equals(other.m_ctTimeSeparator)
				&& m_stCurrencySymbol.equals(other.m_stCurrencySymbol) &&
				m_ctDecimalSeparator.equals(other.m_ctDecimalSeparator) &&
				m_ctThousandsSeparator.equals(other.m_ctThousandsSeparator) &&
				m_nCurrencyDecimalPlaces == other.m_nCurrencyDecimalPlaces &&
				Arrays.equals(m_currencySymbolOnRight, other.m_currencySymbolOnRight) &&
				Arrays.equals(m_currencySymbolSeparated, other.m_currencySymbolSeparated) &&
				m_bCurrencySymbolOutsideNegative == other.m_bCurrencySymbolOutsideNegative &&
				m_bNegativeOnRight == other.m_bNegativeOnRight &&
				m_bNegativeParentheses == other.m_bNegativeParentheses &&
				m_bPercentSignSeparated == other.m_bPercentSignSeparated &&
				m_nColor == other.m_nColor &&
				m_ctUserEscape.equals(other.m_ctUserEscape) &&
				m_ctAutoFillSeparator.equals(other.m_ctAutoFillSeparator) &&
				m_ctListSeparator.equals(other.m_ctListSeparator) &&
				Arrays.equals(m_listSepAsArray, other.m_listSepAsArray) &&
				m_ctArrayColSeparator.equals(other.m_ctArrayColSeparator) &&
				m_ctArrayRowSeparator.equals(other.m_ctArrayRowSeparator) &&
				m_bA4Paper == other.m_bA4Paper &&
				m_bMetric == other.m_bMetric);
	}

	public int hashCode() {
		// XORs the field hashes, mapping each boolean to its own bit from 0 to 8 so that two true
		// flags do not cancel each other; m_listSepAsArray is left out, and hashes still agree for
		// any objects that equals accepts.
		return (super.hashCode() ^
				m_ctDateSeparator.hashCode() ^
				m_eDateOrder ^ 
				m_eDateTimeType ^
				bitValue(m_bDateSeparatorMismatch, 0)
				^ m_stAM.hashCode() ^ 
				m_stPM.hashCode() ^ 
				m_stAMPM.hashCode() ^
				m_ctTimeSeparator.hashCode()
				^ m_stCurrencySymbol.hashCode() ^
				m_ctDecimalSeparator.hashCode() ^
				m_ctThousandsSeparator.hashCode() ^
				m_nCurrencyDecimalPlaces ^
				hashFlags(m_currencySymbolOnRight, 1) ^
				hashFlags(m_currencySymbolSeparated, 2) ^
				bitValue(m_bCurrencySymbolOutsideNegative, 3) ^
				bitValue(m_bNegativeOnRight,4) ^ 
				bitValue(m_bNegativeParentheses,5) ^ 
				bitValue(m_bPercentSignSeparated,6) ^ 
				m_nColor ^
				m_ctUserEscape.hashCode() ^ 
				m_ctAutoFillSeparator.hashCode() ^
				m_ctListSeparator.hashCode() ^
				m_ctArrayColSeparator.hashCode() ^
				m_ctArrayRowSeparator.hashCode() ^
				bitValue(m_bA4Paper, 7) ^
				bitValue(m_bMetric, 8));
	}
	
	private int bitValue(boolean flag, int bit) {
		// Example: bitValue(true, 3) is 8 and bitValue(false, 3) is 0.
		return flag ? 1 << bit : 0;
	}
	
	private int hashFlags(boolean[] flags, int shift) {
		// Starts from the array length, then flips bit (i + shift) mod 32 for each true entry; for
		// example, {false, true} with shift 2 gives 2 ^ (1 << 3) = 10.
		int hash = flags.length;
		for (int i = 0; i < flags.length; i++) {
			boolean isSet = flags[i];
			if (isSet)
				hash ^= (1 << ((i + shift) % Integer.SIZE));
		}
		return hash;
	}
	
	// space placeholders ('_' escapes) as wide as the given currency symbol
	protected final CharBuffer appendCurrencyPrefix(CharArrayView stripped) {
		CharBuffer sbBuf = new CharBuffer();
		// A '_' goes before every character of the whole m_chars array, so a symbol whose
		// characters are E and U yields _E_U.
		for (int i = 0; i < stripped.m_chars.length; i++) {
			sbBuf.append('_');
			sbBuf.append(stripped.m_chars[i]);
		}
		return sbBuf;
	}

	// currency symbol, either quoted or as a [$symbol-n] code
	protected final void appendCurrencySuffix(CharBuffer sbBuf) {
		// Examples with symbol $: m_nColor -1 gives "$", 0 gives [$$], and 5 gives [$$-5]; the -n
		// part appears only for positive values.
		if (m_nColor < 0) {
			sbBuf.append('\"');
		} else {
			sbBuf.append("[$");
		}
		sbBuf.append(m_stCurrencySymbol);
		if (m_nColor < 0) {
			sbBuf.append('\"');
		} else {
			if (m_nColor> 0) {
				sbBuf.append('-');
				sbBuf.append(m_nColor);
			}
			sbBuf.append(']');
		}
	}

	public final CharBuffer getAccountingAlignPrefix()
	{
		// Picks the pad that lines a positive value up with the negative form. It returns "_("
		// when parentheses are used and the negative symbol is on the left. It returns "_ " when
		// the symbol stays outside the sign on the sign's side, or when parentheses are used with
		// a right-hand symbol. Otherwise it returns "_-".
		return new CharBuffer((m_bNegativeParentheses && !m_currencySymbolOnRight[1]) ? "_(" : (m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1] || m_bNegativeParentheses) ? "_ " : "_-");
	}

	public final CharBuffer getAccountingAlignSuffix()
	{
		// Mirrors the prefix for the trailing side, with "_)" in place of "_(".
		return new CharBuffer((m_bNegativeParentheses && !m_currencySymbolOnRight[1]) ? "_)" : (m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1] || m_bNegativeParentheses) ? "_ " : "_-");
	}

	public final CharBuffer getCurrencyPrefix(int i)
	{
		CharBuffer sbBuf = new CharBuffer();
		// The buffer stays empty unless the symbol for sign index i is on the left; in that case
		// the coded symbol is written, plus an escaped space if separated.
		if (!m_currencySymbolOnRight[i])
		{
			appendCurrencySuffix(sbBuf);
			if (m_currencySymbolSeparated[i])
				sbBuf.append("\\ ");
		}
		return sbBuf;
	}

	public final CharBuffer appendCurrencyPrefix(CharBuffer sbBuf, int i) {
		// Plain-text variant that appends the raw symbol and an unescaped space, with no quotes or
		// [$ ] code, and returns the same buffer it was given.
		if (!m_currencySymbolOnRight[i]) {
			sbBuf.append(m_stCurrencySymbol);
			if (m_currencySymbolSeparated[i])
				sbBuf.append(' ');
		}
		return sbBuf;
	}

	public final CharBuffer getCurrencySuffix(int i, boolean bAccounting, boolean bPadOnly)
	{
		CharBuffer sbBuf = new CharBuffer();
		// There are three cases. A right-hand symbol for i is written, or only its width when
		// bPadOnly is set. With bAccounting and a left-hand symbol, the code pads for the other
		// sign's right-hand symbol. Anything else yields an empty buffer.
		if (m_currencySymbolOnRight[i]) {
			if (m_currencySymbolSeparated[i])
				sbBuf.append("\\ ");
			if (bPadOnly) 
				sbBuf.append(appendCurrencyPrefix(m_stCurrencySymbol));
			else
				appendCurrencySuffix(sbBuf);
		} else if (bAccounting) {
			// (i + 1) & 1 picks the other sign index, so 0 gives 1 and 1 gives 0.
			int j = i + 1 & 1;
			if (m_currencySymbolOnRight[j]) {
				if (m_currencySymbolSeparated[j]) {
					sbBuf.append("_ ");
				}
				sbBuf.append(appendCurrencyPrefix(m_stCurrencySymbol));
			}
		} 
		return sbBuf;
	}

	public final CharBuffer appendCurrencySuffix(CharBuffer sbBuf, int i) {
		if (m_currencySymbolOnRight[i]) {
			if (m_currencySymbolSeparated[i]) {
				sbBuf.append(' ');
			}
			sbBuf.append(m_stCurrencySymbol);
		} 
		return sbBuf;
	}

	public final CharBuffer getNegPrefix(boolean bAccounting, boolean bCurrency)
	{
		CharBuffer sbBuf = new CharBuffer();
		// True when the sign goes between the symbol and the number, that is, when the symbol
		// stays outside the sign on the sign's side, or for accounting with parentheses; the other
		// three sign builders use the same test.
		boolean bShowCurrency = (m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1] || bAccounting && m_bNegativeParentheses);
		if (bShowCurrency) {
			if (bAccounting)
				sbBuf.append((m_bNegativeParentheses && !m_currencySymbolOnRight[1]) ? "_(" : "_ ");
		} else if (m_bNegativeParentheses) {
			sbBuf.append("\\(");
		} else if (!m_bNegativeOnRight) {
			sbBuf.append("\\-");
		} else {
			if (bAccounting) {
				sbBuf.append("_-");
			}
		}
		
		// The order is: leading pad or sign, then the symbol, then the '* ' fill, then the sign if
		// bShowCurrency. For example, accounting with parentheses, a left-hand $ that is not
		// separated, and m_nColor -1 gives _("$"* \(.
		if (bCurrency)
			sbBuf.append(getCurrencyPrefix(1));
		
		if (bAccounting)
			sbBuf.append("* "); 
		
		if (bShowCurrency)  {
			if (m_bNegativeParentheses) {
				sbBuf.append("\\(");
			} else if (!m_bNegativeOnRight) {
				sbBuf.append("\\-");
			} 
		} 
		return sbBuf;
	}

	public final CharBuffer appendNegPrefix(CharBuffer sbBuf, boolean bAccounting) {
		// When the symbol is outside the sign it comes first (as in $-); otherwise it follows the
		// sign (as in -$). The symbol appears only for bAccounting and only when it is on the
		// left.
		if (bAccounting && m_bCurrencySymbolOutsideNegative)
			appendCurrencyPrefix(sbBuf, 1);

		if (m_bNegativeParentheses) {
			sbBuf.append('(');
		} else if (!m_bNegativeOnRight) {
			sbBuf.append('-');
		} 
		
		if (bAccounting && !m_bCurrencySymbolOutsideNegative)
			appendCurrencyPrefix(sbBuf, 1);
		return sbBuf;
	}

	public final CharBuffer getNegSuffix(boolean bAccounting, boolean bCurrency)
	{
		CharBuffer sbBuf = new CharBuffer();
		boolean bShowCurrency = (m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1]
		                         || bAccounting && m_bNegativeParentheses);
		// Mirrors getNegPrefix: first a closing sign inside the symbol, then the symbol or its
		// padding, then a trailing pad or sign.
		if (bShowCurrency) {
			if (m_bNegativeParentheses) {
				sbBuf.append("\\)");
			} else if (m_bNegativeOnRight) {
				sbBuf.append("\\-");
			} 
		} 
		// Passing !bCurrency turns on pad-only mode, so a suffix without a currency still reserves
		// the width of a right-hand symbol.
		sbBuf.append(getCurrencySuffix(1, bAccounting, !bCurrency));
		if (bShowCurrency) {
			if (bAccounting) {
				if (m_currencySymbolOnRight[1] || !m_bNegativeParentheses){
					sbBuf.append("_ ");
				} 
			} 
		} else if (m_bNegativeParentheses) {
			sbBuf.append("\\)");
		} else if (m_bNegativeOnRight) {
			sbBuf.append("\\-");
		} else if (bAccounting) {
			sbBuf.append("_-");
		} 

		return sbBuf;
	}

	public final CharBuffer appendNegSuffix(CharBuffer sbBuf, boolean bAccounting) {
		// Reverses appendNegPrefix: a symbol inside the sign is written before it (as in 5$-), and
		// one outside is written after it (as in 5-$).
		if (bAccounting && !m_bCurrencySymbolOutsideNegative)
			appendCurrencySuffix(sbBuf, 1);

		if (m_bNegativeParentheses) {
			sbBuf.append(')');
		} else if (m_bNegativeOnRight) {
			sbBuf.append('-');
		} 
		if (bAccounting && m_bCurrencySymbolOutsideNegative)
			appendCurrencySuffix(sbBuf, 1);
		return sbBuf;
	}

	public final CharBuffer getPosPrefix(boolean bAccounting, boolean bCurrency)
	{
		CharBuffer sbBuf = new CharBuffer();
		boolean bShowCurrency = (m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1]
		                         || bAccounting && m_bNegativeParentheses);
		if (bAccounting) {
			// The leading pad matches the negative's first character: "_(" for parentheses with a
			// left-hand symbol, "_ " for parentheses with a right-hand symbol or when
			// bShowCurrency is true, and "_-" otherwise.
			sbBuf.append(m_bNegativeParentheses ? ( m_currencySymbolOnRight[1] ? "_ ": "_(") : bShowCurrency ? "_ " : "_-");
		} 
		if (bCurrency)  
			sbBuf.append(getCurrencyPrefix(0));

		if (bAccounting)
			sbBuf.append("* ");
		return sbBuf;
	}

	public final CharBuffer getPosSuffix(boolean bAccounting, boolean bCurrency)
	{
		CharBuffer sbBuf = new CharBuffer();
		boolean bShowCurrency = (m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1]
		                         || bAccounting && m_bNegativeParentheses);
		// Uses the same layout as getNegSuffix, but each sign character becomes a '_' pad, so
		// positives take the negatives' width without showing a sign.
		if (bShowCurrency) {
			if (m_bNegativeParentheses) {
				sbBuf.append("_)");
			} else if (m_bNegativeOnRight) {
				sbBuf.append("_-");
			} 
		} 
		sbBuf.append(getCurrencySuffix(0, bAccounting, !bCurrency));
		if (bShowCurrency) {
			if (bAccounting) {
				if (m_currencySymbolOnRight[1] || !m_bNegativeParentheses){
					sbBuf.append("_ ");
				} 
			} 
		} else if (m_bNegativeParentheses) {
			sbBuf.append("_)");
		} else if (m_bNegativeOnRight || bAccounting) {
			sbBuf.append("_-");
		} 
		return sbBuf;
	}

	public static int getObjType() {
		return objType;
	}


	/**
	 * Assigned once per class load and shared by all instances; getObjType reads it without
	 * needing an instance.
	 */
	private static int objType = nextObjType();

	public CharToken m_ctDateSeparator;
	public short m_eDateOrder;
	public short m_eDateTimeType;
	public boolean m_bDateSeparatorMismatch;
	public CharArrayView m_stAM;
	public CharArrayView m_stPM;
	public CharArrayView m_stAMPM;
	public CharToken m_ctTimeSeparator;
	public CharArrayView m_stCurrencySymbol;
	public CharToken m_ctDecimalSeparator;
	public CharToken m_ctThousandsSeparator;
	public int m_nCurrencyDecimalPlaces;
	//1st bool is positive, second is negative
	public boolean m_currencySymbolOnRight[];
	//1st bool is positive, second is negative
	public boolean m_currencySymbolSeparated[]; 
	public boolean m_bCurrencySymbolOutsideNegative;
	public boolean m_bNegativeOnRight;
	public boolean m_bNegativeParentheses;
	public boolean m_bPercentSignSeparated;
	// negative: the currency symbol is quoted; otherwise written as [$symbol] or [$symbol-n]
	protected int m_nColor = -1;
	public CharToken m_ctUserEscape;
	public CharToken m_ctAutoFillSeparator;
	public CharToken m_ctListSeparator;
	public char m_listSepAsArray[] = new char[1];
	public CharToken m_ctArrayColSeparator;
	public CharToken m_ctArrayRowSeparator; 
	public boolean m_bA4Paper;
	public boolean m_bMetric;
}
