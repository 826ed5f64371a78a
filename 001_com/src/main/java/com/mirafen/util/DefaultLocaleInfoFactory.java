package com.mirafen.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

/**
 * Locale information taken from the Java platform: separators, currency, date order and
 * month names of the Java locale that a locale id names, collation and code page conversion.
 */
public class DefaultLocaleInfoFactory implements LocaleUtil.LocaleInfoFactory
{
	private final HashMap<Long, ExtendedLocaleInfo> extendedInfo = new HashMap<Long, ExtendedLocaleInfo>();
	private final HashMap<Integer, StringComparator> comparators = new HashMap<Integer, StringComparator>();
	private int defaultLocale;

	/** The id of the engine's own (English, United States) locale. */
	static final int ENGINE_LOCALE = 0x20000000;

	/**
	 * The Java locale of a locale id; the platform default when the id names no language.
	 */
	static Locale toJavaLocale(int localeID)
	{
		// the engine's own locale, which the non-local API variants (formulas, formats written
		// in English) use
		if (localeID == ENGINE_LOCALE)
		{
			return Locale.US;
		}
		if (localeID == 0 || !LocaleUtil.isKnownRegionalLocale(localeID))
		{
			return Locale.getDefault(Locale.Category.FORMAT);
		}
		String language = LocaleUtil.getLanguage(localeID);
		if (language == null || language.length() < 2)
		{
			return Locale.getDefault(Locale.Category.FORMAT);
		}
		return new Locale(language, LocaleUtil.getCountry(localeID));
	}

	public TextConverter getTextConverter(short codePage)
	{
		return new TextConverter(codePage);
	}

	public short[] getInstalledCodePages()
	{
		return new short[] { 1252, 1200, (short) 65001 };
	}

	public synchronized StringComparator getStringComparator(ThreadLocale threadLocale, int formatLocale, int uiLocale)
	{
		if (formatLocale == 0)
		{
			formatLocale = getDefault();
		}
		StringComparator comparator = comparators.get(Integer.valueOf(formatLocale));
		if (comparator == null)
		{
			comparator = new StringComparator(toJavaLocale(formatLocale));
			comparators.put(Integer.valueOf(formatLocale), comparator);
		}
		return comparator;
	}

	private static Long key(int formatLocale, int uiLocale)
	{
		return Long.valueOf(((long) formatLocale << 32) | (uiLocale & 0xFFFFFFFFL));
	}

	public synchronized LocaleSettings getBasicLocaleInfo(ThreadLocale threadLocale, int formatLocale, int uiLocale)
	{
		return getExtendedLocaleInfo(threadLocale, formatLocale, uiLocale);
	}

	public synchronized ExtendedLocaleInfo getExtendedLocaleInfo(ThreadLocale threadLocale, int formatLocale, int uiLocale)
	{
		if (formatLocale == 0)
		{
			formatLocale = getDefault();
		}
		if (uiLocale == 0)
		{
			uiLocale = formatLocale;
		}
		Long key = key(formatLocale, uiLocale);
		ExtendedLocaleInfo info = extendedInfo.get(key);
		if (info == null)
		{
			info = build(threadLocale, formatLocale, uiLocale);
			extendedInfo.put(key, info);
		}
		return info;
	}

	private ExtendedLocaleInfo build(ThreadLocale threadLocale, int formatLocale, int uiLocale)
	{
		Locale locale = toJavaLocale(formatLocale);
		ExtendedLocaleInfo info = new ExtendedLocaleInfo(formatLocale, uiLocale, locale);
		info.m_lcidFormat = formatLocale;
		info.m_lcidUI = uiLocale;
		CollationWeightTable table = CollationWeightTable.getWeightTable(threadLocale, uiLocale);
		DecimalFormatSymbols numbers = DecimalFormatSymbols.getInstance(locale);
		DateFormatSymbols dates = DateFormatSymbols.getInstance(locale);

		char decimal = numbers.getDecimalSeparator();
		char grouping = numbers.getGroupingSeparator();
		if (grouping == '\u00a0' || grouping == '\u202f')
		{
			grouping = ' ';
		}
		info.m_ctDecimalSeparator = new CharToken(table, decimal);
		info.m_ctThousandsSeparator = new CharToken(table, grouping);
		char list = (decimal == ',') ? ';' : ',';
		info.m_ctListSeparator = new CharToken(table, list);
		info.m_listSepAsArray[0] = list;
		info.m_ctArrayColSeparator = new CharToken(table, (decimal == ',') ? '.' : ',');
		info.m_ctArrayRowSeparator = new CharToken(table, ';');
		info.m_ctAutoFillSeparator = new CharToken(table, list);
		info.m_ctUserEscape = new CharToken(table, '\\');

		String pattern = "M/d/yyyy";
		DateFormat shortDate = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		if (shortDate instanceof SimpleDateFormat)
		{
			pattern = ((SimpleDateFormat) shortDate).toPattern();
		}
		int day = pattern.indexOf('d');
		int month = pattern.indexOf('M');
		int year = pattern.indexOf('y');
		info.m_eDateOrder = (short) ((year >= 0 && year < month && year < day) ? 2 : ((day >= 0 && day < month) ? 1 : 0));
		char dateSeparator = '/';
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (!Character.isLetter(c) && c != '\'' && c != ' ')
			{
				dateSeparator = c;
				break;
			}
		}
		info.m_ctDateSeparator = new CharToken(table, dateSeparator);
		info.m_eDateTimeType = 1;
		info.m_bDateSeparatorMismatch = false;
		info.m_ctTimeSeparator = new CharToken(table, ':');

		String[] ampm = dates.getAmPmStrings();
		info.m_stAM = new CharArrayView(table, ampm.length > 0 ? ampm[0] : "AM");
		info.m_stPM = new CharArrayView(table, ampm.length > 1 ? ampm[1] : "PM");
		info.m_stAMPM = new CharArrayView(table, "AM/PM");

		String currency = numbers.getCurrencySymbol();
		info.m_stCurrencySymbol = new CharArrayView(table, currency);
		Currency javaCurrency = numbers.getCurrency();
		info.m_nCurrencyDecimalPlaces = (javaCurrency != null && javaCurrency.getDefaultFractionDigits() >= 0)
				? javaCurrency.getDefaultFractionDigits() : 2;
		String currencyPattern = "\u00a4#,##0.00";
		java.text.NumberFormat currencyFormat = java.text.NumberFormat.getCurrencyInstance(locale);
		if (currencyFormat instanceof java.text.DecimalFormat)
		{
			currencyPattern = ((java.text.DecimalFormat) currencyFormat).toPattern();
		}
		int sign = currencyPattern.indexOf('\u00a4');
		int firstDigit = indexOfDigit(currencyPattern);
		boolean onRight = sign > firstDigit;
		boolean separated = onRight ? (sign > 0 && Character.isSpaceChar(currencyPattern.charAt(sign - 1)))
				: (sign + 1 < currencyPattern.length() && Character.isSpaceChar(currencyPattern.charAt(sign + 1)));
		info.m_currencySymbolOnRight = new boolean[] { onRight, onRight };
		info.m_currencySymbolSeparated = new boolean[] { separated, separated };
		info.m_bCurrencySymbolOutsideNegative = false;
		info.m_bNegativeOnRight = false;
		info.m_bNegativeParentheses = false;
		info.m_bPercentSignSeparated = false;

		String country = locale.getCountry();
		info.m_bMetric = !("US".equals(country) || "LR".equals(country) || "MM".equals(country));
		info.m_bA4Paper = !("US".equals(country) || "CA".equals(country) || "MX".equals(country));
		for (int id = 0; id < info.m_valueFormats.length; id++)
			info.m_valueFormats[id] = info.getAutomaticFormat((short) id);
		return info;
	}

	private static int indexOfDigit(String pattern)
	{
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '#' || c == '0')
			{
				return i;
			}
		}
		return 0;
	}

	public double getFontScale(int uiLocale)
	{
		return 1.0;
	}

	public String getUIFont(int uiLocale)
	{
		return "Dialog";
	}

	public String getDocFontSerif(int formatLocale)
	{
		return "Times New Roman";
	}

	public String getDocFontSansSerif(int formatLocale)
	{
		return "Arial";
	}

	public String[] getUIFontList(int uiLocale)
	{
		return new String[] { "Dialog", "SansSerif" };
	}

	public String[] getDocFontListSerif(int formatLocale)
	{
		return new String[] { "Times New Roman", "Serif" };
	}

	public String[] getDocFontListSansSerif(int formatLocale)
	{
		return new String[] { "Arial", "SansSerif" };
	}

	/**
	 * The locale id of the platform's format locale.
	 */
	public synchronized int getDefault()
	{
		if (defaultLocale == 0)
		{
			Locale locale = Locale.getDefault(Locale.Category.FORMAT);
			String language = locale.getLanguage();
			if (language == null || language.length() != 2)
			{
				language = "en";
			}
			String country = locale.getCountry();
			if (country != null && country.length() != 2)
			{
				country = "";
			}
			defaultLocale = LocaleUtil.makeLocaleID(language, country, (short) 0);
		}
		return defaultLocale;
	}
}
