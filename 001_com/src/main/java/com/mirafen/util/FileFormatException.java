package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when a file uses a form of its format that cannot be read.
 */
public class FileFormatException extends CellUtilException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741829, (short) 22);

	/** The file is encrypted in a way that is not supported. */
	public static final CellException.EType eEncryption = new CellException.EType(LocaleResources.class, 1073741904, (short) 70);

	public FileFormatException()
	{
		super(eGeneric);
	}

	public FileFormatException(CellException.EType type)
	{
		super(type);
	}
}
