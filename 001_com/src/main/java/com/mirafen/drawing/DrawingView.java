package com.mirafen.drawing;

import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * The drawing view a sheet view lays over its cells.
 */
public class DrawingView extends DrawingContext
{
  public DrawingView(DrawingGroup group, DrawingClientView host)
  {
    super(group, host);
  }

  protected DrawingView(DrawingView source, CopyContext copyContext)
  {
    super(source, copyContext);
  }

  @Override
  protected CloneableNode sharedNewInstance(CopyContext copyContext)
  {
    return new DrawingView(this, copyContext);
  }
}
