package com.mirafen.drawing;

import com.mirafen.mvc.Mouser;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Rect;
import com.mirafen.util.CryptException;

/**
 * Mouse tool of shape selection mode: a drag frames the shapes to select (shift or control adds
 * them to the selection), a click selects the shape under the mouse or, on no shape, clears the
 * selection.
 */
class ShapeSelectTool extends Mouser
{
  private final DrawingModeHandler handler;
  private int paneIndex = -1;
  private final IntPoint startPos = new IntPoint();
  private final IntPoint endPos = new IntPoint();
  private final IntPoint shownPos = new IntPoint();
  private boolean shown;
  private boolean tracking;

  ShapeSelectTool(DrawingModeHandler handler)
  {
    super(handler, (short) 0, true);
    this.handler = handler;
  }

  @Override
  public boolean hit()
  {
    if (!handler.isSelectionMode() || handler.getDrawingModeType() >= 0)
      return false;
    paneIndex = ((DrawingContext) getView()).getPane(getX(), getY());
    return paneIndex >= 0;
  }

  @Override
  public boolean down()
  {
    super.down();
    startPos.set(getX(), getY());
    endPos.copy(startPos);
    tracking = true;
    shown = false;
    return true;
  }

  @Override
  public boolean move()
  {
    if (!tracking)
      return true;
    endPos.set(getX(), getY());
    DrawingContext dc = (DrawingContext) getView();
    PenFillGraphics g = dc.beginInvert();
    if (g != null)
    {
      if (shown)
        invertFrame(g, shownPos);
      invertFrame(g, endPos);
      dc.endInvert(g);
      shownPos.copy(endPos);
      shown = true;
    }
    return true;
  }

  @Override
  public boolean up()
  {
    if (!tracking)
      return super.up();
    tracking = false;
    DrawingContext dc = (DrawingContext) getView();
    if (shown)
    {
      PenFillGraphics g = dc.beginInvert();
      if (g != null)
      {
        invertFrame(g, shownPos);
        dc.endInvert(g);
      }
      shown = false;
    }
    endPos.set(getX(), getY());
    SelectionGroup selection = dc.getSelection();
    boolean add = isShiftDown() || isControlDown();
    try
    {
      if (!add)
        selection.clearSelection();
      Rect frame = new Rect(Math.min(startPos.x, endPos.x), Math.min(startPos.y, endPos.y),
          Math.max(startPos.x, endPos.x), Math.max(startPos.y, endPos.y));
      boolean click = frame.getWidth() < 2 && frame.getHeight() < 2;
      ShapeView clicked = null;
      for (ShapeView view = dc.getPainter(paneIndex, 3).getFirstShapeView(); view != null; view = view.getNext())
      {
        Rect rc = view.getRC();
        if (click)
        {
          if (view.hit(endPos.x, endPos.y))
            clicked = view;
        }
        else if (rc.left >= frame.left && rc.top >= frame.top && rc.right <= frame.right && rc.bottom <= frame.bottom)
          selection.addSelection(view.getShape(), (short) 0);
      }
      if (clicked != null)
      {
        if (add)
          selection.toggleSelection(clicked, (short) 0);
        else
          selection.setSelection(clicked.getShape(), (short) 0);
      }
    }
    catch (CryptException e)
    {
      // the sheet allows no selection of the shape
    }
    dc.invalidateSelection();
    return true;
  }

  private void invertFrame(PenFillGraphics g, IntPoint to)
  {
    g.frameRect(Math.min(startPos.x, to.x), Math.min(startPos.y, to.y), Math.abs(to.x - startPos.x) + 1,
        Math.abs(to.y - startPos.y) + 1);
  }
}
