package com.mirafen.drawing;

/**
 * Marks the shapes that show a picture (PictureShape), so that a sheet's pictures can be told
 * apart from its other shapes.
 */
public interface PictureImpl
{
}
