/*
 * Joins the drawing-mode source contract with the sheet marker type, adding no members.
 */
package com.mirafen.ss;

import com.mirafen.drawing.DrawingModeSource;

public interface SheetViewListener extends DrawingModeSource, SheetMarker
{
}
