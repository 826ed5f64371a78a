package com.mirafen;

import com.mirafen.ss.SSView;

/**
 * A cursor over the book's number formats, as View.getFirstNumberFormat / getNextNumberFormat
 * walk them: the index of the current format in the book's table (-1 before the first) and its
 * type.
 */
public class NumberFormat
{
  final SSView view;
  public int m_nIndex = -1;
  public short m_eType;

  public NumberFormat(SSView view)
  {
    this.view = view;
  }
}
