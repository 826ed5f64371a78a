package com.mirafen.drawing;

/**
 * Gives access to the drawing group that holds shared drawing state (shape ids, images, colors).
 */
public interface DrawingGroupOwner
{
  DrawingGroup getDrawingGroup();
}
