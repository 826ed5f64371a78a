package com.mirafen.util;

import com.mirafen.CellException;

public class CellUtilRuntimeException extends BaseCellException {
	/**
	 * Default type for the no-argument constructor, looked up through LocaleResources.
	 */
	public final static CellException.EType eGeneric =
		new CellException.EType(
			LocaleResources.class,
			1073741828,
			(short) 35);
	/**
	 * Constructor for specifying an exception type.
	 *
	 * @param type the exception type as specified in this class
	 */
	public CellUtilRuntimeException(CellException.EType type) {
		super(type);
	}
	public CellUtilRuntimeException() {
		this(eGeneric);
	}
}
