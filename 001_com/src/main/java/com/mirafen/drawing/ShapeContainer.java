package com.mirafen.drawing;

/**
 * A holder of shapes that new shapes are added to (the drawing of a sheet, through its drawing
 * controller).
 */
public interface ShapeContainer
{
}
