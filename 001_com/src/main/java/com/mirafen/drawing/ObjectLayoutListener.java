/*
 * Callback a drawing group uses to invalidate object layout.
 */
package com.mirafen.drawing;

public interface ObjectLayoutListener
{
  void invalidateObjLayout();
}
