/*
 * Cell exception whose only constructor always sets the eGeneric error type.
 */
package com.mirafen.util;

import com.mirafen.CellException;

public class GenericCellException extends CellException {

	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 
			1073741826, (short) (16));


	public GenericCellException() {
		super(eGeneric);
	}

}
