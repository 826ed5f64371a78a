package com.mirafen.drawing;

import com.mirafen.paint.Rect;

/**
 * The drawing side of a view's adapter: it makes the outline a shape is painted and hit tested
 * with.
 */
public interface ImageDecoder
{
  /**
   * The outline of the shape, framed by the anchor rectangle (at 0, 0 with its size).
   */
  ShapeDefaults getShapeAdapter(ShapeImpl shape, Rect anchorRect);
}
