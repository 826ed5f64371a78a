package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Basic Utilities core exceptions.
 * 
 */
public class CellUtilException extends CellException {

	/**
	 * Generic type used by the no-argument constructor; messages resolve through LocaleResources.
	 */
	public final static CellException.EType eGeneric =
		new CellException.EType(
			LocaleResources.class,
			1073741824,
			(short) 2);

	public final static CellException.EType eStringTooLong =
		new CellException.EType(
			LocaleResources.class,
			1073741825,
			(short) 25);

	/**
	 * Default constructor that will create an exception with the generic
	 * type.
	 */
	public CellUtilException() {
		// Falls back to the generic type so every instance carries a type.
		this(eGeneric);
	}
	/**
	 * Constructor for specifying an exception type.
	 *
	 * @param type the exception type as specified in this class
	 */
	public CellUtilException(CellException.EType type) {
		super(type);
	}
}
