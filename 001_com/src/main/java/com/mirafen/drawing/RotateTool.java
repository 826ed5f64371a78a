package com.mirafen.drawing;

import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Rect;
import com.mirafen.util.CryptException;

/**
 * Mouse tool that turns the selected shapes by dragging the rotation handle of one of them: the
 * angle is the one the mouse sweeps around that shape's centre.
 */
class RotateTool extends ShapeTracker
{
  /**
   * The shape view whose rotation handle was hit.
   */
  private ShapeView hitView;

  RotateTool(DrawingModeHandler handler)
  {
    super(handler, (short) 12, true);
  }

  @Override
  public boolean hit()
  {
    if (!super.hit())
      return false;
    DrawingContext dc = (DrawingContext) getView();
    int x = getX();
    int y = getY();
    paneIndex = dc.getPane(x, y);
    hitView = null;
    if (paneIndex < 0)
      return false;
    for (ShapeView view = dc.getPainter(paneIndex, 3).getFirstShapeView(); view != null; view = view.getNext())
    {
      if (view.isSelected() && view.hitRotator(x, y))
        hitView = view;
    }
    return hitView != null;
  }

  /**
   * The angle (radians) swept around the hit shape's centre from p1 to p2.
   */
  private double getAngle(IntPoint p1, IntPoint p2)
  {
    Rect rc = hitView.getRC();
    double cx = rc.left + rc.getWidth() / 2.0;
    double cy = rc.top + rc.getHeight() / 2.0;
    return Math.atan2(p2.y - cy, p2.x - cx) - Math.atan2(p1.y - cy, p1.x - cx);
  }

  @Override
  public void finishPlacement() throws CryptException
  {
    DrawingContext dc = (DrawingContext) getView();
    ShapeUndoEdit edit = null;
    if (modeHandler.wantsUndoableEdit())
      edit = ShapeUndoEdit.getPropertiesEdit(dc, 1073741830);
    dc.rotateSelection(paneIndex, getAngle(startPoint, currentPoint));
    if (edit != null)
      modeHandler.fireUndoableEdit(edit);
  }

  @Override
  protected void invert(PenFillGraphics g, IntPoint p1, IntPoint p2)
  {
    double angle = getAngle(p1, p2);
    PaneView pane = ((DrawingContext) getView()).getPainter(paneIndex, 3);
    for (ShapeView view = pane.getFirstShapeView(); view != null; view = view.getNext())
    {
      if (view.isSelected())
        pane.paintRotated(g, view, angle);
    }
  }
}
