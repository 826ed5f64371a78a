package com.mirafen.util;

/**
 * Base of the tokens that tell kinds of objects apart by identity, such as the kinds of items in
 * a spatial index.
 */
public abstract class TypeToken extends EnumBase
{
	protected TypeToken()
	{
	}
}
