package com.mirafen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The number formats the fund manager and the report export set on cells (dates written as
 * MM/dd/yy, negatives in parentheses) read back with the right kind and text.
 */
public class ValueFormatTest
{
	private static Locale saved;
	private static ThreadLocale group;

	@BeforeClass
	public static void setUpGroup()
	{
		saved = Locale.getDefault();
		Locale.setDefault(Locale.US);
		group = new ThreadLocale();
		group.getLock();
	}

	@AfterClass
	public static void restoreLocale()
	{
		Locale.setDefault(saved);
	}

	private static ValueFormat parse(String code)
	{
		ValueFormat format = new ValueFormat();
		assertTrue(code, format.parse(group, new CharBuffer(code), null, group.getBasicLocaleInfo()));
		return format;
	}

	private static TextSink format(ValueFormat format, double value)
	{
		CellValue cell = new CellValue();
		cell.setValue(value);
		TextSink text = new TextSink();
		format.format(group, cell, text);
		return text;
	}

	@Test
	public void dateFormatIsDateTypeAndShowsMonthDayYear()
	{
		ValueFormat date = parse("MM/dd/yy");
		assertEquals(3, date.getType());
		assertEquals("03/15/23", format(date, 45000).toString());
	}

	@Test
	public void kindsOfFormatsAndEmptySlots()
	{
		assertEquals(0, parse("General").getType());
		assertEquals(5, parse("0%").getType());
		assertEquals(8, parse("@").getType());
		assertEquals(9, new ValueFormat().getType());
		assertTrue(new ValueFormat().isHidden());
	}

	@Test
	public void spaceOfParenthesisIsKeptOutOfTheDrawnText()
	{
		TextSink positive = format(parse("#,##0_);(#,##0)"), 1234);
		assertEquals("1,234", positive.toString());
		assertEquals(1, positive.m_nSpaceChars);
		assertEquals("1,234 ", positive.getBufferWithSpaces().toString());
		assertEquals("(1,234)", format(parse("#,##0_);(#,##0)"), -1234).getBufferWithSpaces().toString());
	}
}
