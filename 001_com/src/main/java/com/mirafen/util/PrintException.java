package com.mirafen.util;

import com.mirafen.CellException;

public class PrintException extends CellException
{
	// generic exception
    public static final EType eGeneric = new EType(LocaleResources.class, 1073741858, (short)24);
    // the margins do not fit within the page
    public static final EType eMarginsDontFit = new EType(LocaleResources.class, 1073741856, (short)22);
    // there is nothing to print
    public static final EType eNothingToPrint = new EType(LocaleResources.class, 1073741855, (short)21);
    
    public PrintException() {
        this(eGeneric);
    }
    
    public PrintException(final EType eType) {
        super(eType);
    }
    
    public PrintException(final Throwable t) {
        super(t);
    }
}
