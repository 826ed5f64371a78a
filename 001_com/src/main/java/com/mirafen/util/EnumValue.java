package com.mirafen.util;

/**
 * A type-safe enumeration constant that also carries a numeric code, as files and painters use
 * it.
 */
public abstract class EnumValue extends EnumBase
{
	private final short value;

	protected EnumValue()
	{
		this((short) 0);
	}

	protected EnumValue(short value)
	{
		this.value = value;
	}

	public final short getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "(" + value + ")";
	}
}
