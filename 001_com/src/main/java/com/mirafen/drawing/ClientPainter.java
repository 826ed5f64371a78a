package com.mirafen.drawing;

import com.mirafen.paint.EmuRect;
import com.mirafen.paint.Rect;
import com.mirafen.ss.ClientTextData;

/**
 * The sheet pane that shapes are painted in: it converts between shape anchors and pane
 * coordinates and paints the text of text boxes.
 */
public interface ClientPainter
{
  /**
   * The anchor for the rectangle (left, top, right, bottom) in pane coordinates, written into
   * anchor when it is given, else a new one.
   */
  ClientAnchor getClientAnchor(ClientAnchor anchor, long left, long top, long right, long bottom);

  /**
   * The rectangle of the anchor in pane coordinates.
   */
  void getRect(ClientAnchor anchor, EmuRect rect);

  /**
   * The rectangle of the current cell, where pasted shapes go when nothing is selected.
   */
  void getCurrentRect(EmuRect rect);

  /**
   * The part of the document the pane shows.
   */
  void getDocBounds(EmuRect bounds);

  /**
   * Whether the anchor, widened by margin on every side, can be seen in the pane.
   */
  boolean isInView(ClientAnchor anchor, int margin, double rotation);

  void paintTextbox(PenFillGraphics g, ClientTextData text, Rect rect);
}
