package com.mirafen.drawing;

/**
 * The format of a shape as the shape API hands it out: a ShapeFormat read from the shape, given
 * back to setFormat to apply it.
 */
public interface ShapeFormats
{
}
