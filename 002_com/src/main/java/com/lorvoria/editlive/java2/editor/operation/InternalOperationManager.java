/*
 * Extends OperationManager with a method that performs an internal operation on an HTMLDocument.
 */
package com.lorvoria.editlive.java2.editor.operation;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

public interface InternalOperationManager extends OperationManager
{
  public void performOperation(final HTMLDocument document,
                               final InternalOperation op)
    throws BadLocationException;
}
