/*
 * Exception raised for reference errors, such as illegal ranges, bad formulas or bad RC
 * references. Each error type is a shared static constant built from the spreadsheet resource
 * class and a numeric id; the constructor passes the chosen type to the base class.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.CellUtilException;

/**
 * Thrown for illegal ranges, bad formulas and bad RC references.
 */
public class ReferenceException extends CellUtilException {

    public ReferenceException(CellException.EType type) {
        super(type);
    }

    // /////////////////////////////////////////////////////////////////
    //
    // ERROR TYPES ASSOCIATED WITH THIS EXCEPTION
    //
    // /////////////////////////////////////////////////////////////////
    
    
    public static final CellException.EType eIllegalRange = new CellException.EType(SpreadsheetResources.class, 1073741853);
    /**
     * Unlike eIllegalRange, this type and eBadRC also pass a short value to the EType constructor.
     */
    public static final CellException.EType eBadFormula = new CellException.EType(SpreadsheetResources.class, 1073741848, (short) 4);    
    
    public static final CellException.EType eBadRC = new CellException.EType(SpreadsheetResources.class, 1073741841, (short) 7);    

}
