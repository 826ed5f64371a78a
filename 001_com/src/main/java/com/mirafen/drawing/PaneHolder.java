package com.mirafen.drawing;

/**
 * Gives the drawing of the sheet the view shows.
 */
public interface PaneHolder
{
  /**
   * The active drawing, or null when the sheet has none.
   */
  Drawing getActiveDrawing();

  /**
   * The pane that has the focus (0 to 3).
   */
  int getActivePane();
}
