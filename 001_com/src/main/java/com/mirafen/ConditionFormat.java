/*
 * Wraps a ConditionalFormat so callers can read and change one rule's type, operator, comparison
 * formulas and cell format; each method forwards to the wrapped object.
 */
package com.mirafen;

import com.mirafen.ss.ConditionalFormat;

public class ConditionFormat 
{
  public static final short TypeNone = 0;
  public static final short TypeCell = 1;
  public static final short TypeFormula = 2;

  public static final short OperatorNone = 0;
  public static final short OperatorBetween = 1;
  public static final short OperatorNotBetween = 2;
  public static final short OperatorEqual = 3;
  public static final short OperatorNotEqual = 4;
  public static final short OperatorGreaterThan = 5;
  public static final short OperatorLessThan = 6;
  public static final short OperatorGreaterThanOrEqual = 7;
  public static final short OperatorLessThanOrEqual = 8;
  
  /**
   * Set once by the constructor and never checked for null.
   */
  private ConditionalFormat format;
  
  /**
   * Package-private, so only classes in com.mirafen create these wrappers.
   */
  ConditionFormat(ConditionalFormat format) 
  {
    this.format = format;
  }
  
  /**
   * Package-private accessor that lets other classes in the package hand the wrapped rule back to
   * the model.
   */
  ConditionalFormat getFormat() {
    return format;
  }
  
  public CellFormat getCellFormat() 
  {
    // Returns a new CellFormat wrapper on each call.
    return new CellFormat(format.getCellFormat());
  }
  
  public void setCellFormat(CellFormat cellFormat) throws Exception  {
    // A null cellFormat throws NullPointerException at getFormat() before the rule is touched.
    format.setCellFormat(cellFormat.getFormat());
  }
  
  /** Returns the condition type, one of the Type constants. */
  public short getType()
  {
    return format.getType();
  }
  
  /** Sets the condition type, one of the Type constants. */
  public void setType(short type)
  {
    format.setType(type);
  }
  
  /** Returns the comparison operator, one of the Operator constants. */
  public short getOperator()
  {
    return format.getOperator();
  }

  /** Sets the comparison operator, one of the Operator constants. */
  public void setOperator(short operator)
  {
    format.setOperator(operator);
  }
  
  public String getFormula1(int row, int col) throws Exception 
  {
    // row and col go to the wrapped rule unchanged along with the formula; the Formula2 methods
    // work the same way.
    return format.getFormula1(row, col);
  }
  
  public void setFormula1(String formula, int row, int col) throws Exception 
  {
    format.setFormula1(formula, row, col);
  }

  public String getFormula2(int row, int col) throws Exception 
  {
    return format.getFormula2(row, col);
  }
  
  public void setFormula2(String formula, int row, int col) throws Exception 
  {
    format.setFormula2(formula, row, col);
  }
}
