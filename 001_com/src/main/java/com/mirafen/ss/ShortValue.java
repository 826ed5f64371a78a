package com.mirafen.ss;

/**
 * A shortint.
 */
public final class ShortValue extends com.mirafen.util.ShortValueBase
{

	public ShortValue(short word)
	{
		// Just stores the value through the base class.
		super(word);
	}
}
