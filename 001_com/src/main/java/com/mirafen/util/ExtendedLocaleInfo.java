package com.mirafen.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Locale settings together with the names of months and weekdays and the built-in number
 * formats written for the locale.
 */
public class ExtendedLocaleInfo extends LocaleSettings
{
	private final DateFormatSymbols symbols;
	/**
	 * The built-in number formats by id (0 to 49), as getAutomaticFormat writes them for this
	 * locale; a book's own formats follow them in its table.
	 */
	public final String[] m_valueFormats = new String[50];

	public ExtendedLocaleInfo(int formatLocale, int uiLocale, Locale locale)
	{
		super(formatLocale, uiLocale);
		symbols = DateFormatSymbols.getInstance(locale);
	}

	private static String name(String[] names, int index)
	{
		return (index >= 0 && index < names.length && names[index] != null) ? names[index] : "";
	}

	/** Month 1..12. */
	public String getShortMonthName(int month)
	{
		return name(symbols.getShortMonths(), month - 1);
	}

	public String getLongMonthName(int month)
	{
		return name(symbols.getMonths(), month - 1);
	}

	/** Weekday 0 (Sunday) .. 6. */
	public String getShortDayName(int weekday)
	{
		return name(symbols.getShortWeekdays(), weekday + 1);
	}

	public String getLongDayName(int weekday)
	{
		return name(symbols.getWeekdays(), weekday + 1);
	}

	/** Day names of the alternate calendar; the Gregorian ones here. */
	public String getAltShortDayName(int weekday)
	{
		return getShortDayName(weekday);
	}

	public String getAltLongDayName(int weekday)
	{
		return getLongDayName(weekday);
	}

	/**
	 * The format code of a built-in number format, written with this locale's date order and
	 * separators where the format is a date; General for unknown ids.
	 */
	public String getAutomaticFormat(short id)
	{
		String date;
		char separator = (m_ctDateSeparator != null) ? m_ctDateSeparator.m_ch : '/';
		switch (m_eDateOrder)
		{
			case 1:
				date = "d" + separator + "m" + separator + "yyyy";
				break;
			case 2:
				date = "yyyy" + separator + "m" + separator + "d";
				break;
			default:
				date = "m" + separator + "d" + separator + "yyyy";
				break;
		}
		switch (id)
		{
			case 1: return "0";
			case 2: return "0.00";
			case 3: return "#,##0";
			case 4: return "#,##0.00";
			case 5: return "\"$\"#,##0_);(\"$\"#,##0)";
			case 6: return "\"$\"#,##0_);[Red](\"$\"#,##0)";
			case 7: return "\"$\"#,##0.00_);(\"$\"#,##0.00)";
			case 8: return "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)";
			case 9: return "0%";
			case 10: return "0.00%";
			case 11: return "0.00E+00";
			case 12: return "# ?/?";
			case 13: return "# ??/??";
			case 14: return date;
			case 15: return "d-mmm-yy";
			case 16: return "d-mmm";
			case 17: return "mmm-yy";
			case 18: return "h:mm AM/PM";
			case 19: return "h:mm:ss AM/PM";
			case 20: return "h:mm";
			case 21: return "h:mm:ss";
			case 22: return date + " h:mm";
			case 37: return "#,##0_);(#,##0)";
			case 38: return "#,##0_);[Red](#,##0)";
			case 39: return "#,##0.00_);(#,##0.00)";
			case 40: return "#,##0.00_);[Red](#,##0.00)";
			case 41: return "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)";
			case 42: return "_(\"$\"* #,##0_);_(\"$\"* (#,##0);_(\"$\"* \"-\"_);_(@_)";
			case 43: return "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)";
			case 44: return "_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)";
			case 45: return "mm:ss";
			case 46: return "[h]:mm:ss";
			case 47: return "mm:ss.0";
			case 48: return "##0.0E+0";
			case 49: return "@";
			default: return "General";
		}
	}
}
