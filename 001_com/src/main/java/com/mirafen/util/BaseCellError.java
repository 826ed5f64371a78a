/*
 * Cell error type whose no-argument constructor reports eGeneric, while the other constructor
 * passes a caller-chosen error type to the superclass.
 */
package com.mirafen.util;

import com.mirafen.CellException;

public class BaseCellError extends CellRuntimeException {

	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 
			1073741891, (short) (57));
	
	public BaseCellError() {
		this(eGeneric);
	}
	
	public BaseCellError(CellException.EType eType) {
		super(eType);
	}
}
