package com.mirafen.drawing;

import com.mirafen.mvc.Mouser;
import com.mirafen.paint.IntPoint;
import com.mirafen.util.CryptException;

/**
 * Mouse tool that drags a handle of the selected shapes: from the press it follows the mouse with
 * inverted feedback (invert), keeps the drag inside the document (restrictMovement), and at the
 * release applies the change (finishPlacement).
 */
abstract class ShapeTracker extends Mouser
{
  protected final DrawingModeHandler modeHandler;

  /**
   * The pane the drag runs in.
   */
  protected int paneIndex = -1;

  /**
   * The sizer handle (1..8) under the mouse at the press, 0 for none.
   */
  protected short sizeHandle;

  protected final IntPoint startPoint = new IntPoint();
  protected final IntPoint currentPoint = new IntPoint();

  /**
   * How far the mouse moved from startPoint; restrictMovement may cut it back.
   */
  protected final IntPoint delta = new IntPoint();

  private final IntPoint shownPoint = new IntPoint();
  private boolean shown;
  private boolean tracking;

  ShapeTracker(DrawingModeHandler handler, short cursor, boolean scroll)
  {
    super(handler, cursor, scroll);
    modeHandler = handler;
  }

  /**
   * Shapes are tracked only with a selection and outside drawing mode.
   */
  @Override
  public boolean hit()
  {
    return modeHandler.getDrawingModeType() < 0
        && ((DrawingContext) getView()).getSelection().getSelectionCount() > 0;
  }

  @Override
  public boolean down()
  {
    super.down();
    startPoint.set(getX(), getY());
    currentPoint.copy(startPoint);
    delta.set(0, 0);
    sizeHandle = hitHandle(startPoint.x, startPoint.y);
    tracking = true;
    shown = false;
    return true;
  }

  @Override
  public boolean move()
  {
    if (!tracking)
      return true;
    delta.set(getX() - startPoint.x, getY() - startPoint.y);
    if (!restrictMovement())
      return true;
    currentPoint.set(startPoint.x + delta.x, startPoint.y + delta.y);
    if (shown && shownPoint.x == currentPoint.x && shownPoint.y == currentPoint.y)
      return true;
    DrawingContext dc = (DrawingContext) getView();
    PenFillGraphics g = dc.beginInvert();
    if (g != null)
    {
      if (shown)
        invert(g, startPoint, shownPoint);
      invert(g, startPoint, currentPoint);
      dc.endInvert(g);
      shownPoint.copy(currentPoint);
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
        invert(g, startPoint, shownPoint);
        dc.endInvert(g);
      }
      shown = false;
    }
    if (currentPoint.x != startPoint.x || currentPoint.y != startPoint.y)
    {
      try
      {
        finishPlacement();
      }
      catch (CryptException e)
      {
        // the sheet refuses the change; the shapes stay as they were
      }
      dc.invalidate();
    }
    return true;
  }

  /**
   * The sizer handle of a selected shape of the pane at the point, 0 for none.
   */
  protected short hitHandle(int x, int y)
  {
    if (paneIndex < 0)
      return 0;
    PaneView pane = ((DrawingContext) getView()).getPainter(paneIndex, 3);
    for (ShapeView view = pane.getFirstShapeView(); view != null; view = view.getNext())
    {
      short handle = view.isSelected() ? view.hitSizers(x, y) : 0;
      if (handle != 0)
        return handle;
    }
    return 0;
  }

  /**
   * Applies the drag to the shapes.
   */
  public abstract void finishPlacement() throws CryptException;

  /**
   * Paints (inverted) the shapes as they would be for a drag from p1 to p2.
   */
  protected abstract void invert(PenFillGraphics g, IntPoint p1, IntPoint p2);

  /**
   * Cuts delta back to what is allowed; false to ignore this move.
   */
  protected boolean restrictMovement()
  {
    return true;
  }
}
