package com.mirafen.ss;

import com.mirafen.CellException;

/** Attempting to modify protected content */
public class ProtectionException extends com.mirafen.util.CryptException
{
	/** Attempting to modify locked cell */
	public static final CellException.EType eLockedCells = new CellException.EType(
		com.mirafen.util.LocaleResources.class, 1073741863, (short)0x1D);

	/** Attempting to modify protected sheet */
	public static final CellException.EType eSheetIsProtected = new CellException.EType(
		com.mirafen.util.LocaleResources.class, 1073741905, (short)0x47);

	/** Attempting to modify protected book */
	public static final CellException.EType eBookIsProtected = new CellException.EType(
		com.mirafen.util.LocaleResources.class, 1073741937, (short)0x47);

	/**
	 * Creates an exception with no message type.
	 */
	public ProtectionException()
	{
		// nothing
	}

	public ProtectionException(CellException.EType nMsgID)
	{
		super(nMsgID);
	}

}
