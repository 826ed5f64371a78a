package com.lorvoria.editlive.java2.editor.bookmark;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class allows only valid bookmark characters to be input, ie. A-Z, a-z, 0-9, '-', '_', ':' and '.'
 */
public class ValidBookmarkDocument extends PlainDocument {

  /**
   * Filters every insert, including a paste or setText, so invalid characters are silently dropped
   * rather than rejected.
   */
  public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
    text = BookmarkUtils.getValidBookmarkName(text);
    super.insertString(offset, text, attributes);
  }
}
