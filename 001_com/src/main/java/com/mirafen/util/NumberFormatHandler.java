package com.mirafen.util;

/**
 * Holds the number format of a cell format; setting it defines the format property.
 */
public class NumberFormatHandler extends NumberFormatBase implements NumberFormatProps
{
	public NumberFormatHandler(Object owner)
	{
		super(owner);
	}

	protected NumberFormatHandler(NumberFormatHandler source, CopyContext context)
	{
		super(source.getOwner());
	}
}
