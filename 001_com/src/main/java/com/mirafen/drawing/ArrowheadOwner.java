package com.mirafen.drawing;

/**
 * Marks the objects that carry drawing formats (fill, line with arrowheads, size) of a shape.
 */
public interface ArrowheadOwner
{
}
