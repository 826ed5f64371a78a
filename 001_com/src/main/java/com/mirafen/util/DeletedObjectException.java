package com.mirafen.util;

import com.mirafen.CellException;

/**
 * The object was deleted: its field, item or table no longer exists. Unchecked, as API getters throw it.
 */
public class DeletedObjectException extends CellRuntimeException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741832, (short) 1);

	public DeletedObjectException()
	{
		super(eGeneric);
	}
}
