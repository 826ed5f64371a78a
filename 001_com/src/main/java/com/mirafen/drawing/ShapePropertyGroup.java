package com.mirafen.drawing;

/**
 * A group of a shape's properties held in a property set of their own (such as the margins of its
 * text box).
 */
public interface ShapePropertyGroup
{
}
