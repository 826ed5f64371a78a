package com.mirafen.drawing;

import app.controls.ActionEvent;

import com.mirafen.mvc.Mouser;
import com.mirafen.paint.IntPoint;
import com.mirafen.util.CryptException;

/**
 * Mouse tool for a shape under the mouse: it hits the topmost shape view at the point and drags
 * it (and the shapes selected with it) with inverted feedback. A drag starts once the mouse moved
 * a few pixels from the press; at the release finishPlacement applies moveOffset.
 */
abstract class ShapeHitTool extends Mouser
{
  /**
   * Pixels the mouse must move before a press becomes a drag.
   */
  private static final int DRAG_SLOP = 3;

  protected final DrawingModeHandler handler;

  /**
   * The shape view hit, and the pane it was hit in.
   */
  protected ShapeView hitShape;
  protected int paneIndex = -1;

  /**
   * Where the drag started (pane coordinates), in which pane, for which view; dragging is set
   * while a drag runs (also set from outside when a view starts the drag, see
   * DrawingModeHandler.userMove).
   */
  IntPoint point = new IntPoint();
  int pane = -1;
  ShapeView view;
  boolean dragging;

  /**
   * The offset of the drag, after restrictMovement.
   */
  protected IntPoint moveOffset = new IntPoint();

  private final IntPoint shownPoint = new IntPoint();
  private final IntPoint dragPoint = new IntPoint();
  private boolean shown;
  private boolean pressed;

  ShapeHitTool(DrawingModeHandler handler, short cursor, boolean scroll, ActionEvent.EContext context)
  {
    super(handler, cursor, scroll, context);
    this.handler = handler;
  }

  /**
   * True over a shape outside drawing mode; the topmost shape view under the mouse is kept.
   */
  @Override
  public boolean hit()
  {
    if (handler.getDrawingModeType() >= 0 || handler.isSelectionMode())
      return false;
    DrawingContext dc = (DrawingContext) getView();
    int x = getX();
    int y = getY();
    int p = dc.getPane(x, y);
    if (p < 0)
      return false;
    ShapeView found = null;
    for (ShapeView v = dc.getPainter(p, 3).getFirstShapeView(); v != null; v = v.getNext())
    {
      if (v.hit(x, y))
        found = v;
    }
    if (found == null)
      return false;
    hitShape = found;
    paneIndex = p;
    setDefaultCursor();
    return true;
  }

  @Override
  public boolean down()
  {
    boolean consumed = super.down();
    point.set(getX(), getY());
    pane = paneIndex;
    view = hitShape;
    pressed = true;
    dragging = false;
    shown = false;
    return consumed;
  }

  @Override
  public boolean move()
  {
    int dx = getX() - point.x;
    int dy = getY() - point.y;
    if (!dragging)
    {
      if (!pressed || (Math.abs(dx) < DRAG_SLOP && Math.abs(dy) < DRAG_SLOP))
        return true;
      dragging = true;
    }
    if (pane >= 0)
      paneIndex = pane;
    if (view != null)
      hitShape = view;
    setMoveCursor();
    moveOffset.set(dx, dy);
    if (currentPane() < 0 || !restrictMovement())
      return true;
    dragPoint.set(point.x + moveOffset.x, point.y + moveOffset.y);
    if (shown && dragPoint.x == shownPoint.x && dragPoint.y == shownPoint.y)
      return true;
    DrawingContext dc = (DrawingContext) getView();
    PenFillGraphics g = dc.beginInvert();
    if (g != null)
    {
      if (shown)
        invert(g, point, shownPoint);
      invert(g, point, dragPoint);
      dc.endInvert(g);
      shownPoint.copy(dragPoint);
      shown = true;
    }
    return true;
  }

  @Override
  public boolean up()
  {
    pressed = false;
    if (!dragging)
      return super.up();
    dragging = false;
    DrawingContext dc = (DrawingContext) getView();
    if (shown)
    {
      PenFillGraphics g = dc.beginInvert();
      if (g != null)
      {
        invert(g, point, shownPoint);
        dc.endInvert(g);
      }
      shown = false;
    }
    setDefaultCursor();
    if (moveOffset.x != 0 || moveOffset.y != 0)
    {
      try
      {
        finishPlacement();
      }
      catch (CryptException e)
      {
        // the sheet refuses the change; the shapes stay where they were
      }
      dc.invalidate();
    }
    return true;
  }

  /**
   * The pane the mouse is over, -1 outside the panes.
   */
  protected int currentPane()
  {
    return ((DrawingContext) getView()).getPane(getX(), getY());
  }

  /**
   * Applies moveOffset to the shapes.
   */
  protected abstract void finishPlacement() throws CryptException;

  /**
   * Paints (inverted) the shapes as they would be for a drag from one point to the other.
   */
  protected abstract void invert(PenFillGraphics g, IntPoint from, IntPoint to);

  /**
   * Cuts moveOffset back to what is allowed; false to ignore this move.
   */
  protected boolean restrictMovement()
  {
    return true;
  }

  protected void setMoveCursor()
  {
  }

  protected void setDefaultCursor()
  {
  }
}
