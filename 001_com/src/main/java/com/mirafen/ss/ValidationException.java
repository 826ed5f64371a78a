package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.BaseCellException;

/**
 * The exception that is thrown by methods when there is a problem with
 * validation.
 */
public class ValidationException extends BaseCellException {
  /**
   * The generic validation error.
   */
  public static final CellException.EType eGeneric = new CellException.EType(SpreadsheetResources.class, 0x40000019, (short)42);

  /**
   * The error for when there is an invalid formula for the validation.
   */
  public static final CellException.EType eBadValidationRule = new CellException.EType(SpreadsheetResources.class, 0x40000022, (short)40);
  
  /**
   * It shares the short code 40 with eBadValidationRule; only the resource id differs.
   */
  public static final CellException.EType eNoFormulaWithRule = new CellException.EType(SpreadsheetResources.class, 0x40000020, (short)40);

  /**
   * Without an error type, the generic validation error is used.
   */
  public ValidationException() {
    this(eGeneric);
  }

  public ValidationException(CellException.EType errorCode) {
    super(errorCode);
  }
}
