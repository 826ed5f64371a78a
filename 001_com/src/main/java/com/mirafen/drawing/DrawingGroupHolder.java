/*
 * Cell context that can also supply its drawing group.
 */
package com.mirafen.drawing;

import com.mirafen.paint.CellContext;

public interface DrawingGroupHolder extends CellContext
{
  DrawingGroup getDrawingGroup();
}
