package com.mirafen.paint;

/**
 * The line (outline) of a shape, as a shape format hands it out with its fill: a pen
 * (paint.Pen) or a chart line format.
 */
public interface PenFormat
{
}
