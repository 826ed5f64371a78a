package com.mirafen.util;

/**
 * Base of the type-safe enumerations whose constants are told apart by identity.
 */
public abstract class EnumBase
{
	protected EnumBase()
	{
	}
}
