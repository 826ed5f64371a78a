package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when a file being read is not what its format says; it may wrap the failure that
 * revealed it.
 */
public class OwnerContext extends CellException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741829, (short) 22);

	public OwnerContext()
	{
		super(eGeneric);
	}

	public OwnerContext(Throwable cause)
	{
		this();
		initCause(cause);
	}
}
