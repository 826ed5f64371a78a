package com.mirafen.drawing;

/**
 * The outline of a shape in its own frame, as the view's adapter makes it (see
 * ImageDecoder.getShapeAdapter): it is placed with set and hit tested with hit.
 */
public interface ShapeDefaults
{
  /**
   * Places the outline in the rectangle (for a line: from the first corner to the second).
   */
  void set(int left, int top, int right, int bottom);

  /**
   * Whether the point hits the shape: anywhere inside when filled, else on its outline.
   */
  boolean hit(int x, int y, boolean filled);
}
