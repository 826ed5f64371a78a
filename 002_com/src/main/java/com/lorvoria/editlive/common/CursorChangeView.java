package com.lorvoria.editlive.common;

import java.awt.Cursor;

/****
 * Indicates that a given view element can alter the cursor when rendering.
 * The JEditorPane will ask each view what the appropriate cursor is for the
 * rendering component.  The views will be filtered from over to back
 * rendering order so that only the foremost view should be chosen.  The last
 * view to return a non-null cursor will be the cursor selected for that
 * location.
 */
public interface CursorChangeView {
   /**
    * Retrieves the appropriate cursor if any for the view.  If not null is
    * returned the cursor will be used for the mouse location relevant to this
    * view location.
    * @return the cursor to use for this view.
    */
   public Cursor getCursorForView();
}
