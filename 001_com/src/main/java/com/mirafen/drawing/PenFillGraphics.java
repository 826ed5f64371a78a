package com.mirafen.drawing;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.LineStyle;
import com.mirafen.paint.Pen;
import com.mirafen.paint.Rect;

/**
 * A device context that also paints drawing shapes and pictures. A line style set as the pen is
 * kept, so that implementations can draw its joins, caps and dashes; any other pen drops it.
 */
public abstract class PenFillGraphics extends DeviceContext
{
  private LineStyle lineStyle;

  @Override
  public void setPen(Pen pen)
  {
    super.setPen(pen);
    lineStyle = (pen instanceof LineStyle) ? (LineStyle) pen : null;
  }

  @Override
  public void setPen(int penStyle, int penWidth, int penColor)
  {
    lineStyle = null;
    super.setPen(penStyle, penWidth, penColor);
  }

  /**
   * The line style of the current pen, or null when the pen is a plain one.
   */
  public LineStyle getLineStyle()
  {
    return lineStyle;
  }

  /**
   * Draws the picture stretched into rect.
   */
  public abstract void drawImage(ImageSource image, Rect rect);

  /**
   * Outlines the shape's geometry placed in rect with the current pen.
   */
  public abstract void drawShape(ShapeDefaults shape, Rect rect);

  /**
   * Fills the shape's geometry placed in rect with the current brush.
   */
  public abstract void fillShape(ShapeDefaults shape, Rect rect);
}
