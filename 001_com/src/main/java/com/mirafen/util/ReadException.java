package com.mirafen.util;

/**
 * Thrown when data being read is cut short or malformed.
 */
public class ReadException extends OwnerContext
{
	public ReadException()
	{
	}

	public ReadException(Throwable cause)
	{
		super(cause);
	}
}
