package com.mirafen.drawing;

import com.mirafen.paint.Rect;

/**
 * What the drawing asks of the view of a form control (the sheet's button, check box, list box
 * ... views).
 */
public interface FormControlView
{
  /**
   * The view adapter of a form control view.
   */
  interface Adapter
  {
    /**
     * Fits the anchor rectangle of the control (pane coordinates) to the size the control can take.
     */
    void adjustBounds(Rect anchorRect);
  }
}
