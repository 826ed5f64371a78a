package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.util.BaseCellException;

/**
 * Raised when a shape anchor names an area that cannot be placed on the sheet.
 */
public class AreaRef extends BaseCellException
{
  public AreaRef()
  {
  }

  public AreaRef(CellException.EType type)
  {
    super(type);
  }
}
