package com.mirafen.drawing;

import com.mirafen.paint.Rect;
import com.mirafen.ss.ClientTextData;
import com.mirafen.util.CryptException;

/**
 * The view's controller as the drawing sees it: it edits the text of text boxes in place.
 */
public interface ClientController
{
  /**
   * Whether the text box (its text data) or the component is being edited.
   */
  boolean isEditTextbox(Object textOrComponent);

  /**
   * Starts editing the text in the rectangle.
   */
  void startEditTextbox(ClientTextData text, Rect bounds) throws CryptException;

  /**
   * Ends editing; with keep the edited text is kept.
   */
  void endEditTextbox(boolean keep) throws CryptException;

  /**
   * Moves the editor to the text box's new rectangle.
   */
  void setEditTextboxBounds(Rect bounds);
}
