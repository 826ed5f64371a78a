package com.mirafen.util;

/**
 * The number format part of a format: holds the format object and builds it from the kind of
 * format asked for. Codes are written in the engine's English notation and read with the engine's
 * locale; the Local variant reads a code written in the user's notation. The group the codes are
 * read in is the owner's (a FormatSource).
 */
public class NumberFormatBase extends OwnedPropertySet implements NumberFormatSpec
{
	/** The locale id of the engine's own notation. */
	private static final int ENGINE_LOCALE = 0x20000000;

	/** The built-in format ids of the preset dates and times. */
	private static final short[] DATES = { 14, 15, 16, 17, 22 };
	private static final short[] TIMES = { 18, 19, 20, 21, 45, 46, 47 };
	private static final String[] SPECIALS = { "00000", "00000-0000", "[<=9999999]###-####;(###) ###-####",
			"000-00-0000" };

	private ValueFormat valueFormat;

	public NumberFormatBase(Object owner)
	{
		super(owner);
	}

	@Override
	public void init()
	{
		super.init();
		valueFormat = null;
	}

	@Override
	public void validateProperty(PropertySet.EProperty property) throws CellUtilException
	{
		if (!(property instanceof NumberFormatSpec.EProperty))
		{
			throw new CellUtilException();
		}
	}

	public ValueFormat getValueFormatObject()
	{
		return valueFormat;
	}

	public void setValueFormatObject(ValueFormat format)
	{
		valueFormat = format;
		setDefineProp(eFormat, format != null);
	}

	public void setValueFormat(ValueFormat format)
	{
		setValueFormatObject(format);
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		NumberFormatBase other = (NumberFormatBase) source;
		valueFormat = (other.valueFormat != null) ? (ValueFormat) other.valueFormat.getDstCopy(context) : null;
		super.copy(source, context);
	}

	// ------------------------------------------------------------------ the kinds of format

	public void setGeneralFormat()
	{
		apply("General");
	}

	public void setTextFormat()
	{
		apply("@");
	}

	/** decimals places, thousands separators or not, negatives as neg asks. */
	public void setFixedFormat(int decimals, ENegative neg, boolean thousands)
	{
		apply(withNegative((thousands ? "#,##0" : "0") + decimals(decimals), neg));
	}

	public void setCurrencyFormat(int decimals, ENegative neg)
	{
		apply(withNegative("$#,##0" + decimals(decimals), neg));
	}

	/** With the currency symbol of locale (a locale id). */
	public void setCurrencyFormat(int decimals, ENegative neg, int locale)
	{
		apply(withNegative(quote(currencySymbol(locale)) + "#,##0" + decimals(decimals), neg));
	}

	public void setAccountingFormat(int decimals)
	{
		apply(accounting("\"$\"", decimals));
	}

	/** With the currency symbol of locale (a locale id). */
	public void setAccountingFormat(int decimals, int locale)
	{
		apply(accounting(quote(currencySymbol(locale)), decimals));
	}

	public void setPercentFormat(int decimals)
	{
		apply("0" + decimals(decimals) + "%");
	}

	public void setScientificFormat(int decimals)
	{
		apply("0" + decimals(decimals) + "E+00");
	}

	public void setFractionFormat(EFraction fraction)
	{
		apply(fraction.code);
	}

	/** Preset date format index: 0 short date, 1 d-mmm-yy, 2 d-mmm, 3 mmm-yy, 4 date and time. */
	public void setPresetDateFormat(int index)
	{
		setPresetDateFormat(index, ENGINE_LOCALE);
	}

	/** The preset date format as the locale (a locale id) writes it. */
	public void setPresetDateFormat(int index, int locale)
	{
		applyBuiltIn(DATES[Math.max(0, Math.min(index, DATES.length - 1))], locale);
	}

	/** Preset time format index: 0 h:mm AM/PM, 1 with seconds, 2 h:mm, 3 h:mm:ss, 4 mm:ss, 5 [h]:mm:ss, 6 mm:ss.0. */
	public void setPresetTimeFormat(int index)
	{
		setPresetTimeFormat(index, ENGINE_LOCALE);
	}

	public void setPresetTimeFormat(int index, int locale)
	{
		applyBuiltIn(TIMES[Math.max(0, Math.min(index, TIMES.length - 1))], locale);
	}

	/** Preset special format index: 0 zip code, 1 zip + 4, 2 phone number, 3 social security number. */
	public void setPresetSpecialFormat(int index)
	{
		apply(SPECIALS[Math.max(0, Math.min(index, SPECIALS.length - 1))]);
	}

	/** The special formats are written alike in every locale. */
	public void setPresetSpecialFormat(int index, int locale)
	{
		setPresetSpecialFormat(index);
	}

	/** A format code in the engine's English notation. */
	public void setCustomFormat(String code) throws GenericCellException
	{
		parse(code, getGroup().getBasicLocaleInfo(ENGINE_LOCALE));
	}

	/** A format code in the user's notation. */
	public void setCustomFormatLocal(String code) throws GenericCellException
	{
		parse(code, getGroup().getBasicLocaleInfo());
	}

	// ------------------------------------------------------------------ helpers

	/** The group of the owner, in which codes are read. */
	protected ThreadLocale getGroup()
	{
		return ((FormatSource) getOwner()).getGroup();
	}

	private void parse(String code, LocaleSettings settings) throws GenericCellException
	{
		ValueFormat format = new ValueFormat();
		if (!format.parse(getGroup(), new CharBuffer(code), null, settings))
		{
			throw new GenericCellException();
		}
		setValueFormatObject(format);
	}

	/** Builds one of the codes above; they are all valid, so a failure is a fault of this class. */
	private void apply(String code)
	{
		try
		{
			parse(code, getGroup().getBasicLocaleInfo(ENGINE_LOCALE));
		}
		catch (GenericCellException e)
		{
			throw new IllegalStateException(code, e);
		}
	}

	/** The built-in format id as the locale writes it, read in that locale. */
	private void applyBuiltIn(short id, int locale)
	{
		ExtendedLocaleInfo settings = getGroup().getExtendedLocaleInfo(locale, locale);
		try
		{
			parse(settings.getAutomaticFormat(id), settings);
		}
		catch (GenericCellException e)
		{
			throw new IllegalStateException(settings.getAutomaticFormat(id), e);
		}
	}

	private static String decimals(int decimals)
	{
		StringBuilder code = new StringBuilder();
		if (decimals > 0)
		{
			code.append('.');
			for (int i = 0; i < decimals; i++)
				code.append('0');
		}
		return code.toString();
	}

	private static String withNegative(String positive, ENegative neg)
	{
		if (neg == null || neg == eNegativeMinus)
			return positive;
		if (neg == eNegativeRed)
			return positive + ";[Red]" + positive;
		if (neg == eNegativeParens)
			return positive + "_);(" + positive + ")";
		return positive + "_);[Red](" + positive + ")";
	}

	private static String accounting(String symbol, int decimals)
	{
		String number = "#,##0" + decimals(decimals);
		String zero = decimals > 0 ? "\"-\"" + "??".substring(0, Math.min(2, decimals)) : "\"-\"";
		return "_(" + symbol + "* " + number + "_);_(" + symbol + "* (" + number + ");_(" + symbol + "* " + zero
				+ "_);_(@_)";
	}

	private String currencySymbol(int locale)
	{
		LocaleSettings settings = getGroup().getBasicLocaleInfo(locale);
		return settings.m_stCurrencySymbol != null ? settings.m_stCurrencySymbol.toString() : "$";
	}

	private static String quote(String text)
	{
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}
}
