package com.mirafen.drawing;

/**
 * The side of the drawing API that tells of changes to the drawing; the drawing controller is
 * one.
 */
public interface DrawingNotifier
{
}
