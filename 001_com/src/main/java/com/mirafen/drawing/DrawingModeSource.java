package com.mirafen.drawing;

/**
 * Marks the objects that take part in a drawing's editing mode: shapes, their views and painters,
 * and the mode handler that routes input to them.
 */
public interface DrawingModeSource
{
}
