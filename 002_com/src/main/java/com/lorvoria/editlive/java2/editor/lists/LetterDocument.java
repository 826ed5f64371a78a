package com.lorvoria.editlive.java2.editor.lists;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A document which only allows letters, for alphabetic list start values. */
public class LetterDocument extends PlainDocument {

    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
        if (str == null) {
            return;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                return;
            }
        }
        super.insertString(offs, str, attributes);
    }
}
