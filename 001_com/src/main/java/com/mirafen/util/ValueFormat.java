package com.mirafen.util;

/**
 * A number format: up to four sections separated by ';', each a CellFormatState. Without
 * explicit conditions the sections are, in order, for positive numbers (or all numbers when there
 * is only one), negative numbers, zero and text.
 */
public class ValueFormat extends ValueNode
{
	/** Condition codes of CellFormatState. */
	private static final short GREATER_EQUAL = 1;
	private static final short LESS = 3;
	private static final short EQUAL = 4;
	private static final short GREATER = 5;
	private static final short NONE = 7;

	private static final int MODE_TEXT = 8;

	private CellFormatState[] sections = new CellFormatState[0];
	private final int formatIndex;
	private final boolean builtIn;

	/** The text of a format that could not be parsed, kept so that it can be written back. */
	public CharBuffer m_cbBadFormat;

	public ValueFormat()
	{
		this(0, false);
	}

	public ValueFormat(int formatIndex, boolean builtIn)
	{
		this.formatIndex = formatIndex;
		this.builtIn = builtIn;
	}

	protected ValueFormat(ValueFormat source, CopyContext context)
	{
		super(source, context);
		this.formatIndex = source.formatIndex;
		this.builtIn = source.builtIn;
	}

	@Override
	protected void sharedCopy(BufferKey source, CopyContext context)
	{
		ValueFormat other = (ValueFormat) source;
		sections = new CellFormatState[other.sections.length];
		for (int i = 0; i < sections.length; i++)
		{
			sections[i] = new CellFormatState();
			sections[i].copy(other.sections[i]);
		}
		m_cbBadFormat = (other.m_cbBadFormat != null) ? new CharBuffer(other.m_cbBadFormat) : null;
		super.sharedCopy(source, context);
	}

	@Override
	public int compare(BufferKey other, CopyContext context)
	{
		if (!(other instanceof ValueFormat))
		{
			return -1;
		}
		ValueFormat format = (ValueFormat) other;
		if (format.sections.length != sections.length)
		{
			return -1;
		}
		for (int i = 0; i < sections.length; i++)
		{
			if (!sections[i].sameAs(format.sections[i]))
			{
				return -1;
			}
		}
		return 0;
	}

	/**
	 * The kind of format, from its first section: 0 general, 1 number, 2 currency, 3 date, 4 time,
	 * 5 percent, 6 fraction, 7 scientific, 8 text; 9 for a slot that holds no format yet.
	 */
	public short getType()
	{
		return sections.length == 0 ? 9 : sections[0].mode;
	}

	/**
	 * True for a slot of the book's number format table that holds no format (one kept only for
	 * its index), which is not offered in the list of formats.
	 */
	public boolean isHidden()
	{
		return sections.length == 0 && m_cbBadFormat == null;
	}

	/**
	 * Parses a format code. On failure the format is left empty and, when errorPosition is given,
	 * errorPosition[0] holds the offset where reading stopped.
	 */
	public boolean parse(ThreadLocale threadLocale, CharBuffer code, int[] errorPosition, LocaleSettings localeSettings)
	{
		WeightCursor cursor = threadLocale.getStringParser(code);
		try
		{
			return parse(threadLocale, cursor, errorPosition, localeSettings);
		}
		finally
		{
			threadLocale.release(cursor);
		}
	}

	public boolean parse(ThreadLocale threadLocale, WeightCursor cursor, int[] errorPosition, LocaleSettings localeSettings)
	{
		CellFormatState[] parsed = new CellFormatState[4];
		int count = 0;
		CharToken separator = FormatSymbols.getFormatSymbols(threadLocale, localeSettings).m_ctSeparator;
		while (true)
		{
			if (count == parsed.length)
			{
				return fail(cursor, errorPosition);
			}
			CellFormatState section = new CellFormatState();
			if (!section.parseInputFormat(threadLocale, cursor, localeSettings))
			{
				return fail(cursor, errorPosition);
			}
			parsed[count++] = section;
			if (cursor.atEnd())
			{
				break;
			}
			if (!cursor.clipChar(separator))
			{
				return fail(cursor, errorPosition);
			}
		}
		sections = new CellFormatState[count];
		System.arraycopy(parsed, 0, sections, 0, count);
		assignConditions();
		m_cbBadFormat = null;
		return true;
	}

	private boolean fail(WeightCursor cursor, int[] errorPosition)
	{
		if (errorPosition != null)
		{
			errorPosition[0] = cursor.m_nNext;
		}
		sections = new CellFormatState[0];
		return false;
	}

	/**
	 * Gives the number sections without a condition of their own the usual ones: with two
	 * sections >= 0 and < 0, with three or more > 0, < 0 and = 0.
	 */
	private void assignConditions()
	{
		int numeric = 0;
		boolean explicit = false;
		for (CellFormatState section : sections)
		{
			if (section.mode != MODE_TEXT)
			{
				numeric++;
				explicit |= section.condition != NONE;
			}
		}
		if (explicit || numeric < 2)
		{
			return;
		}
		short[] conditions = (numeric == 2) ? new short[] { GREATER_EQUAL, LESS } : new short[] { GREATER, LESS, EQUAL };
		int n = 0;
		for (CellFormatState section : sections)
		{
			if (section.mode != MODE_TEXT && n < conditions.length)
			{
				section.condition = conditions[n++];
				section.threshold = 0.0;
			}
		}
	}

	private CellFormatState sectionFor(CellValue value)
	{
		boolean number = value.isNumber();
		CellFormatState last = null;
		for (CellFormatState section : sections)
		{
			if (section.mode == MODE_TEXT)
			{
				if (!number)
				{
					return section;
				}
				continue;
			}
			if (!number)
			{
				continue;
			}
			last = section;
			if (section.meetsCondition(value))
			{
				return section;
			}
		}
		return number ? last : null;
	}

	/**
	 * Writes value in this format; text without a text section is written as it is. False when
	 * the value cannot be shown in the format (the sink is then filled with '#').
	 */
	public boolean format(ThreadLocale threadLocale, CellValue value, TextSink sink)
	{
		CellFormatState section = sectionFor(value);
		if (section == null)
		{
			sink.clear();
			value.appendValue(sink, threadLocale, threadLocale.getBasicLocaleInfo());
			return true;
		}
		return section.format(threadLocale, value, this, sink);
	}

	/**
	 * Writes the format code for the locale into buffer.
	 */
	public void unparse(ThreadLocale threadLocale, LocaleSettings localeSettings, CharBuffer buffer)
	{
		buffer.clear();
		if (m_cbBadFormat != null)
		{
			buffer.append(m_cbBadFormat);
			return;
		}
		CharToken separator = FormatSymbols.getFormatSymbols(threadLocale, localeSettings).m_ctSeparator;
		CharBuffer part = new CharBuffer();
		for (int i = 0; i < sections.length; i++)
		{
			if (i > 0)
			{
				buffer.append(separator);
			}
			part.clear();
			sections[i].toFormatString(threadLocale, part, localeSettings);
			buffer.append(part);
		}
	}

	/**
	 * Rounds the number in value to the precision the format shows.
	 */
	public void setPrecisionAsDisplayed(ThreadLocale threadLocale, CellValue value)
	{
		CellFormatState section = sectionFor(value);
		if (section != null && value.isNumber())
		{
			section.roundToPrecision(threadLocale, value);
		}
	}

	public boolean isDate()
	{
		return sections.length > 0 && (sections[0].hasDate || sections[0].hasTime);
	}

	/**
	 * True when negative numbers are shown in a color.
	 */
	public boolean isColor()
	{
		return sections.length > 1 && sections[1].hasColor;
	}

	/**
	 * True when positive numbers are shown in parentheses.
	 */
	public boolean isParens()
	{
		return sections.length > 0 && sections[0].parenthesized;
	}
}
