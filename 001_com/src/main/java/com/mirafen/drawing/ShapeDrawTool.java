package com.mirafen.drawing;

import com.mirafen.mvc.Mouser;

/**
 * Mouse tool of drawing mode where no insert tool takes the mouse (outside the panes of the
 * sheet): it shows the plain cursor, and a press there ends drawing mode.
 */
class ShapeDrawTool extends Mouser
{
  private final DrawingModeHandler handler;

  ShapeDrawTool(DrawingModeHandler handler)
  {
    super(handler, (short) 0, false);
    this.handler = handler;
  }

  @Override
  public boolean hit()
  {
    return handler.getDrawingModeType() >= 0;
  }

  @Override
  public boolean down()
  {
    super.down();
    handler.cancelDrawingMode();
    return true;
  }
}
