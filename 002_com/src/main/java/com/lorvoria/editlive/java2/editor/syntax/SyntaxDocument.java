package com.lorvoria.editlive.java2.editor.syntax;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Implements the mechanics for syntax highlighting by maintaining
  * an array of character readings parallel to the document's own
  * character array
  */
public class SyntaxDocument extends PlainDocument
{
    public SyntaxDocument(SyntaxEditorKit kit)
    {
        // Passing the kit lets the content ask for a repaint after every reparse.
        super(new SyntaxContent(kit));
    }

    /** Get the syntax mode for the given position.
      * @exception BadLocationException If the given position is less than 0 or
      * not less than the content length.
      */
    public short getModeAt(int pos) throws BadLocationException
    {
        return ((SyntaxContent)getContent()).getModeAt(pos);
    }

}
