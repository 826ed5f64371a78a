package com.mirafen.util;

/**
 * A date and time split into its fields, and its serial number: days since 31 Dec 1899 with the
 * time as the fraction, where serial 60 stands for 29 Feb 1900 as spreadsheets have always
 * counted it. Months run 1..12, weekdays 0 (Sunday) .. 6.
 */
public class DateTimeValue
{
	/** Last serial that is a valid date: 31 Dec 9999. */
	private static final double MAX_DATE = 2958465.0;

	public double m_nNumber;
	public int m_nYear;
	public int m_nMonth;
	public short m_nDay;
	public int m_nWeekday;
	public int m_nHour;
	public int m_n12Hour;
	public int m_nMinute;
	public int m_nSecond;
	public int m_nMilliSecond;
	public int m_nEraYear;
	public String m_strShortEraName = "";
	public String m_strMediumEraName = "";
	public String m_strLongEraName = "";

	public static boolean isValidDate(double serial)
	{
		return serial >= 0.0 && serial < MAX_DATE + 1.0;
	}

	/**
	 * A time of day in days; times up to 32767 hours are accepted.
	 */
	public static boolean isValidTime(double days)
	{
		return days >= 0.0 && days < 32768.0 / 24.0;
	}

	/** Days from 1 Mar 0000 (proleptic Gregorian) to the given date. */
	private static long daysFromCivil(long y, int m, int d)
	{
		y -= (m <= 2) ? 1 : 0;
		long era = (y >= 0 ? y : y - 399) / 400;
		long yoe = y - era * 400;
		long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		return era * 146097 + doe;
	}

	private static final long SERIAL_BASE = daysFromCivil(1899, 12, 31);

	/**
	 * Sets the date fields from m_nNumber; the time fields are left alone.
	 */
	public boolean numberToDate(int fractionDigits)
	{
		return numberToDate(m_nNumber, fractionDigits);
	}

	public boolean numberToDate(double serial, int fractionDigits)
	{
		if (!isValidDate(serial))
		{
			return false;
		}
		m_nNumber = serial;
		int days = (int) Math.floor(serial);
		m_nWeekday = (days + 6) % 7;
		if (days == 0)
		{
			// serial 0 shows as 0 Jan 1900
			m_nYear = 1900;
			m_nMonth = 1;
			m_nDay = 0;
		}
		else if (days == 60)
		{
			m_nYear = 1900;
			m_nMonth = 2;
			m_nDay = 29;
		}
		else
		{
			long z = SERIAL_BASE + ((days < 60) ? days : days - 1);
			long era = (z >= 0 ? z : z - 146096) / 146097;
			long doe = z - era * 146097;
			long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
			long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
			long mp = (5 * doy + 2) / 153;
			m_nDay = (short) (doy - (153 * mp + 2) / 5 + 1);
			m_nMonth = (int) (mp < 10 ? mp + 3 : mp - 9);
			m_nYear = (int) (yoe + era * 400 + (m_nMonth <= 2 ? 1 : 0));
		}
		m_nEraYear = m_nYear;
		return true;
	}

	public boolean numberToDate(LocaleSettings locale, double serial, int fractionDigits)
	{
		return numberToDate(serial, fractionDigits);
	}

	/**
	 * Sets the time fields from the fraction of serial, rounded to the given number of digits of
	 * seconds; a time that rounds up to midnight moves the date on.
	 */
	public boolean numberToTime(double serial, int fractionDigits)
	{
		if (serial < 0.0 || Double.isNaN(serial) || Double.isInfinite(serial))
		{
			return false;
		}
		m_nNumber = serial;
		double fraction = serial - Math.floor(serial);
		int digits = Math.max(0, Math.min(3, fractionDigits));
		long unit = (long) Math.pow(10, digits);
		long ticks = Math.round(fraction * 86400.0 * unit);
		long milliTicks = ticks % unit;
		long seconds = ticks / unit;
		// the fraction of the second, in units of the requested digits
		m_nMilliSecond = (int) milliTicks;
		m_nSecond = (int) (seconds % 60);
		m_nMinute = (int) ((seconds / 60) % 60);
		m_nHour = (int) (seconds / 3600);
		m_n12Hour = (m_nHour % 12 == 0) ? 12 : m_nHour % 12;
		return true;
	}

	public boolean numberToDateTime(double serial, int fractionDigits)
	{
		if (!numberToTime(serial, fractionDigits))
		{
			return false;
		}
		int hour = m_nHour;
		double day = Math.floor(serial);
		if (hour >= 24)
		{
			day += 1.0;
			m_nHour = hour - 24;
			m_n12Hour = 12;
		}
		boolean converted = numberToDate(day, fractionDigits);
		m_nNumber = serial;
		return converted;
	}

	public boolean numberToDateTime(LocaleSettings locale, double serial, int fractionDigits)
	{
		return numberToDateTime(serial, fractionDigits);
	}

	/**
	 * Sets m_nNumber from the date fields; months and days out of range roll over into the next
	 * ones, as DATE does.
	 */
	public double dateToNumber()
	{
		int year = m_nYear;
		int month = m_nMonth - 1;
		year += Math.floorDiv(month, 12);
		month = Math.floorMod(month, 12) + 1;
		long days = daysFromCivil(year, month, 1) - SERIAL_BASE + (m_nDay - 1);
		if (year == 1900 && month == 2 && m_nDay == 29)
		{
			days = 60;
		}
		else if (days >= 60)
		{
			days++;
		}
		m_nNumber = days;
		return m_nNumber;
	}

	public double dateTimeToNumber()
	{
		dateToNumber();
		m_nNumber += ((m_nHour * 60.0 + m_nMinute) * 60.0 + m_nSecond + m_nMilliSecond / 1000.0) / 86400.0;
		return m_nNumber;
	}

	/**
	 * Elapsed whole hours of the converted value: the days times 24 plus the hour.
	 */
	public int getTotalHours()
	{
		return (int) Math.floor(m_nNumber) * 24 + m_nHour;
	}

	public int getTotalMinutes()
	{
		return getTotalHours() * 60 + m_nMinute;
	}

	public double getTotalSeconds()
	{
		return getTotalMinutes() * 60.0 + m_nSecond;
	}

	/**
	 * True for a leap year of the spreadsheet calendar: the Gregorian rule, and 1900 as well
	 * (the serial dates count a 29 Feb 1900).
	 */
	public static boolean isLeapYear(int year)
	{
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 || year == 1900;
	}

	/** The number of days of month (1 to 12) in year. */
	public static int getDaysInMonth(int month, int year)
	{
		switch (month)
		{
			case 2:
				return isLeapYear(year) ? 29 : 28;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 31;
		}
	}

	/** The day of the year of the date fields, 1 for 1 January. */
	public int getDayOfYear()
	{
		int day = m_nDay;
		for (int month = 1; month < m_nMonth; month++)
		{
			day += getDaysInMonth(month, m_nYear);
		}
		return day;
	}

	/**
	 * Sets the date and time fields to the current local date and time (the values NOW() and
	 * TODAY() give).
	 */
	public void getDateTime(ThreadLocale threadLocale)
	{
		java.time.LocalDateTime now = java.time.LocalDateTime.now();
		m_nYear = now.getYear();
		m_nMonth = now.getMonthValue();
		m_nDay = (short) now.getDayOfMonth();
		m_nWeekday = now.getDayOfWeek().getValue() % 7;
		m_nEraYear = m_nYear;
		m_nHour = now.getHour();
		m_n12Hour = (m_nHour % 12 == 0) ? 12 : m_nHour % 12;
		m_nMinute = now.getMinute();
		m_nSecond = now.getSecond();
		m_nMilliSecond = now.getNano() / 1000000;
	}

	/** The current local date and time as a serial date-time number. */
	public static double getCurrentExcelTime()
	{
		DateTimeValue value = new DateTimeValue();
		value.getDateTime(null);
		return value.dateTimeToNumber();
	}

	public boolean isWeekend()
	{
		return m_nWeekday == 0 || m_nWeekday == 6;
	}

	public int getFirstMonthOfQuarter()
	{
		return ((m_nMonth - 1) / 3) * 3 + 1;
	}

	/**
	 * Reads a date, a time or both from the cursor: dates as three or two numbers (the order
	 * follows the locale) or with a month name, times as h:mm[:ss[.fff]] with an optional AM or
	 * PM. On success the fields are set, the cursor is at the end and formatHint[0] (when given)
	 * holds the built-in format that fits what was read.
	 */
	public boolean stringToDateTime(ThreadLocale threadLocale, WeightCursor cursor, short[] formatHint)
	{
		String text = new String(cursor.m_chars, cursor.m_nNext, cursor.m_nLength - cursor.m_nNext).trim();
		if (text.length() == 0)
		{
			return false;
		}
		int dateOrder = 0;
		java.util.Locale locale = java.util.Locale.getDefault();
		if (threadLocale != null)
		{
			dateOrder = threadLocale.getBasicLocaleInfo().m_eDateOrder;
			locale = threadLocale.getJavaUILocale();
		}
		String upper = text.toUpperCase(locale);
		int hour = 0, minute = 0, second = 0, milli = 0;
		boolean hasTime = false;
		String datePart = upper;
		java.util.regex.Matcher time = java.util.regex.Pattern
				.compile("(\\d{1,5}):(\\d{1,2})(?::(\\d{1,2})(?:[.,](\\d{1,3}))?)?\\s*(AM|PM|A|P)?$").matcher(upper);
		if (time.find())
		{
			hasTime = true;
			hour = Integer.parseInt(time.group(1));
			minute = Integer.parseInt(time.group(2));
			second = time.group(3) != null ? Integer.parseInt(time.group(3)) : 0;
			if (time.group(4) != null)
			{
				String ms = (time.group(4) + "00").substring(0, 3);
				milli = Integer.parseInt(ms);
			}
			String ampm = time.group(5);
			if (ampm != null)
			{
				if (hour < 1 || hour > 12)
				{
					return false;
				}
				hour = (hour % 12) + (ampm.startsWith("P") ? 12 : 0);
			}
			if (minute > 59 || second > 59)
			{
				return false;
			}
			datePart = upper.substring(0, time.start()).trim();
		}
		boolean hasDate = datePart.length() > 0;
		// a time alone lies on day 0, which dateTimeToNumber maps to serial 0
		int year = 1900, month = 1, day = 0;
		if (hasDate)
		{
			int[] parsed = parseDate(datePart, dateOrder, locale);
			if (parsed == null)
			{
				return false;
			}
			year = parsed[0];
			month = parsed[1];
			day = parsed[2];
		}
		m_nYear = year;
		m_nMonth = month;
		m_nDay = (short) day;
		m_nHour = hour;
		m_n12Hour = (hour % 12 == 0) ? 12 : hour % 12;
		m_nMinute = minute;
		m_nSecond = second;
		m_nMilliSecond = milli;
		dateTimeToNumber();
		if (formatHint != null)
		{
			formatHint[0] = (short) (hasDate ? (hasTime ? 22 : 14) : (time.group(5) != null ? 18 : 20));
		}
		cursor.m_nNext = cursor.m_nLength;
		return true;
	}

	/**
	 * Returns {year, month, day} or null; a two-digit year below 30 is in the 2000s.
	 */
	private static int[] parseDate(String text, int dateOrder, java.util.Locale locale)
	{
		String[] parts = text.split("[\\s/.,-]+");
		if (parts.length < 2 || parts.length > 3)
		{
			return null;
		}
		int monthByName = -1, namePos = -1;
		java.text.DateFormatSymbols symbols = java.text.DateFormatSymbols.getInstance(locale);
		for (int p = 0; p < parts.length && monthByName < 0; p++)
		{
			if (!parts[p].matches("\\d+"))
			{
				monthByName = monthIndex(parts[p], symbols.getMonths(), locale);
				if (monthByName < 0)
				{
					monthByName = monthIndex(parts[p], symbols.getShortMonths(), locale);
				}
				if (monthByName < 0)
				{
					return null;
				}
				namePos = p;
			}
		}
		int[] numbers = new int[parts.length];
		for (int p = 0; p < parts.length; p++)
		{
			if (p != namePos)
			{
				if (!parts[p].matches("\\d{1,4}"))
				{
					return null;
				}
				numbers[p] = Integer.parseInt(parts[p]);
			}
		}
		int year, month, day;
		int currentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		if (monthByName >= 0)
		{
			month = monthByName;
			int[] rest = new int[parts.length - 1];
			int[] restLength = new int[parts.length - 1];
			for (int p = 0, r = 0; p < parts.length; p++)
			{
				if (p != namePos)
				{
					restLength[r] = parts[p].length();
					rest[r++] = numbers[p];
				}
			}
			if (rest.length == 1)
			{
				if (restLength[0] <= 2 && rest[0] <= 31 && namePos == 1)
				{
					day = rest[0];
					year = currentYear;
				}
				else if (namePos == 0 && restLength[0] > 2)
				{
					day = 1;
					year = rest[0];
				}
				else
				{
					day = rest[0];
					year = currentYear;
				}
			}
			else
			{
				day = rest[0];
				year = rest[1];
				if (restLength[0] > 2)
				{
					year = rest[0];
					day = rest[1];
				}
			}
		}
		else if (parts.length == 2)
		{
			year = currentYear;
			if (dateOrder == 1)
			{
				day = numbers[0];
				month = numbers[1];
			}
			else
			{
				month = numbers[0];
				day = numbers[1];
			}
			if (parts[1].length() > 2 || (month <= 12 && day > 31))
			{
				// month and year
				month = numbers[0];
				year = numbers[1];
				day = 1;
			}
		}
		else if (parts[0].length() > 2 || dateOrder == 2)
		{
			year = numbers[0];
			month = numbers[1];
			day = numbers[2];
		}
		else if (dateOrder == 1)
		{
			day = numbers[0];
			month = numbers[1];
			year = numbers[2];
		}
		else
		{
			month = numbers[0];
			day = numbers[1];
			year = numbers[2];
		}
		if (year < 100)
		{
			year += (year < 30) ? 2000 : 1900;
		}
		if (month < 1 || month > 12 || day < 1 || year > 9999 || year < 1900)
		{
			return null;
		}
		int[] monthDays = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 || year == 1900;
		if (day > monthDays[month - 1] || (month == 2 && day == 29 && !leap))
		{
			return null;
		}
		return new int[] { year, month, day };
	}

	private static int monthIndex(String name, String[] months, java.util.Locale locale)
	{
		for (int m = 0; m < 12 && m < months.length; m++)
		{
			if (months[m].length() > 0 && months[m].toUpperCase(locale).replace(".", "").equals(name))
			{
				return m + 1;
			}
		}
		return -1;
	}
}
