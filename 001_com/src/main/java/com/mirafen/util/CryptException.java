/*
 * Exception for encryption failures, built from one of three EType constants, each naming a
 * LocaleResources string token and, for two of them, a short code. The no-argument constructor
 * uses the generic type.
 */
package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Encryption exception class.
 */
public class CryptException extends CellException
{
	public static final EType eGeneric = new EType(LocaleResources.class, 1073741827);
    /**
     * The password is incorrect.
     */
	public static final EType eInvalidPassword = new EType(LocaleResources.class, 1073741898, (short)64);
    /**
     * Encryption is not available.
     */
	public static final EType eEncryptionUnavailable = new EType(LocaleResources.class, 1073741904, (short)70);
	
	public CryptException() {
		this(eGeneric);
	}
	
	public CryptException(final EType eType) {
		super(eType);
	}
}
