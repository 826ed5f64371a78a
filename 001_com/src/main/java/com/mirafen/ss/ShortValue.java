/*
 * Wraps a short value in an EnumValue through its constructor.
 */
package com.mirafen.ss;

/**
 * A shortint.
 */
public final class ShortValue extends com.mirafen.util.EnumValue
{

	public ShortValue(short word)
	{
		super(word);
	}
}
