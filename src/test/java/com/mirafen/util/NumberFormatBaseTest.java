package com.mirafen.util;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A number format code set through the API (as the fund manager and the report export do) is read
 * in the engine's English notation whatever the user's locale, and a code that does not read is
 * refused.
 */
public class NumberFormatBaseTest
{
	private static ThreadLocale group;

	@BeforeClass
	public static void setUpGroup()
	{
		group = new ThreadLocale();
		group.getLock();
	}

	private static NumberFormatBase numberFormat()
	{
		return new NumberFormatBase(null)
		{
			@Override
			protected ThreadLocale getGroup()
			{
				return group;
			}
		};
	}

	private static String format(NumberFormatBase numberFormat, double value)
	{
		CellValue cell = new CellValue();
		cell.setValue(value);
		TextSink text = new TextSink();
		numberFormat.getValueFormatObject().format(group, cell, text);
		return text.getBufferWithSpaces().toString();
	}

	@Test
	public void customCodeIsReadInEnglishAndShownInTheUsersNotation() throws GenericCellException
	{
		NumberFormatBase numberFormat = numberFormat();
		numberFormat.setCustomFormat("#,##0.00;(#,##0.00)");
		LocaleSettings user = group.getBasicLocaleInfo();
		assertEquals("(1" + user.m_ctThousandsSeparator.m_ch + "234" + user.m_ctDecimalSeparator.m_ch + "50)",
				format(numberFormat, -1234.5));
		numberFormat.setCustomFormat("MM/dd/yy");
		assertEquals(3, numberFormat.getValueFormatObject().getType());
	}

	@Test(expected = GenericCellException.class)
	public void unreadableCodeIsRefused() throws GenericCellException
	{
		numberFormat().setCustomFormat("0.0.0\"x");
	}
}
