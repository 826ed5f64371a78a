package com.mirafen.util;

/**
 * The digit stream a thread locale keeps for each block of a number format.
 */
public class ValueFormatter extends DigitStream
{
	private final ThreadLocale threadLocale;

	public ValueFormatter(ThreadLocale threadLocale)
	{
		this.threadLocale = threadLocale;
	}

}
