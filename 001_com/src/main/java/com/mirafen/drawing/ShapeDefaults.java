package com.mirafen.drawing;

import com.mirafen.paint.Rect;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The outline of a basic drawing shape in its own frame: a rectangle (kind 0 and 3, a text box),
 * an ellipse (kind 1) or a line from the frame's first corner to the opposite one (kind 2). The
 * frame is set with set(x, y, width, height); painting places it in the shape's rectangle.
 */
public class ShapeDefaults
{
  /** How far from the outline, in pixels, a point still hits an unfilled shape. */
  static final int HIT_TOLERANCE = 3;

  private final short kind;
  private int x;
  private int y;
  private int width;
  private int height;

  public ShapeDefaults(short kind)
  {
    this.kind = kind;
  }

  public short getKind()
  {
    return kind;
  }

  public void set(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * The outline placed at the rectangle's top left corner.
   */
  public java.awt.Shape toShape(Rect rect)
  {
    double left = rect.left + x;
    double top = rect.top + y;
    switch (kind)
    {
      case 1:
        return new Ellipse2D.Double(left, top, width, height);
      case 2:
        return new Line2D.Double(left, top, left + width, top + height);
      default:
        return new Rectangle2D.Double(left, top, width, height);
    }
  }

  /**
   * Whether the point (in the shape's frame) hits the shape: anywhere inside when filled,
   * otherwise near the outline.
   */
  public boolean hit(int px, int py, boolean filled)
  {
    if (kind == 2)
      return Line2D.ptSegDist(x, y, x + width, y + height, px, py) <= HIT_TOLERANCE;
    if (kind == 1)
    {
      double rx = width / 2.0;
      double ry = height / 2.0;
      if (rx <= 0 || ry <= 0)
        return false;
      double dx = (px - (x + rx)) / rx;
      double dy = (py - (y + ry)) / ry;
      double d = Math.sqrt(dx * dx + dy * dy);
      if (filled)
        return d <= 1.0;
      double tolerance = HIT_TOLERANCE / Math.min(rx, ry);
      return Math.abs(d - 1.0) <= tolerance;
    }
    int t = HIT_TOLERANCE;
    if (filled)
      return px >= x && px <= x + width && py >= y && py <= y + height;
    boolean nearBox = px >= x - t && px <= x + width + t && py >= y - t && py <= y + height + t;
    boolean deepInside = px > x + t && px < x + width - t && py > y + t && py < y + height - t;
    return nearBox && !deepInside;
  }
}
