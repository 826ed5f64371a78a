/*
 * Declares how internal operations are applied to, undone on and transformed against a
 * LorvoriaHTMLDocument. transformInclude folds another operation into this one and returns the
 * resulting operations, adding extra ones to the given collection. transformExclude and split
 * adjust or divide the affected range, and a consuming operation can be recorded on each.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import java.util.Collection;

import javax.swing.text.BadLocationException;

/**
 * A Operation represents something that the STE has done
 * to the HTMLDocument, and is generally thought of as being
 * something to do with track changes.
 *
 */
public interface InternalOperation extends Operation
{
  void doOperation(final LorvoriaHTMLDocument document) throws BadLocationException;

  void undoOperation(final LorvoriaHTMLDocument document) throws BadLocationException;

  Collection transformInclude(final LorvoriaHTMLDocument document,
                              final InternalOperation internalOperation,
                              final boolean allowMerging,
                              final Collection additionalOperationsToApply)
          throws BadLocationException;

  InternalOperation getConsumingOperation();

  void setConsumingOperation(final InternalOperation consumingOperation);

  boolean transformExclude(final LorvoriaHTMLDocument document,
                           final Operation operation);

  /**
   * In the implementations shown, splitting at either boundary returns just the operation itself.
   */
  Collection split(LorvoriaHTMLDocument document, int splitOffset);

  public boolean applyChanges(final LorvoriaHTMLDocument document)
      throws BadLocationException;

  public boolean unapplyChanges(final LorvoriaHTMLDocument document)
      throws BadLocationException;

  public void setApplied(final boolean applied);

}
