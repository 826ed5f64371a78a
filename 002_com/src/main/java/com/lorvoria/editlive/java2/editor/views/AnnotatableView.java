package com.lorvoria.editlive.java2.editor.views;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A view that takes annotation hints from a ViewAnnotationManager and reports a hover cursor.
 */
public interface AnnotatableView {

  /**
   * YOU MUST CALL THIS ON EVERY VIEW EVERY TIME A NAMESPACE VIEW IS PUSHED (PROBABLY,
   * ALTHOUGH IN THEORY THERE CAN BE A GRANDPARENT THAT UNDOES IT)!!! AND AFTER THE MLRENDERER.
   */
  void setViewAnnotationManager(ViewAnnotationManager manager);

  /**
   * the point x, y and bounds are in the context of the view. this view needs to know
   * which of its children is under the pointer. this method may be quite inefficient,
   * but it's only called when hovering!
   */
  Cursor getCursorFor(MouseEvent mouseEvent, int axis, Point tlFromScreen, Rectangle bounds);
}
