package com.lorvoria.editlive.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A document for a colour in hexadecimal: an optional leading '#' and at most six hex digits. */
public class HexNumberDocument extends PlainDocument {

    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
        if (str == null) {
            return;
        }
        String current = getText(0, getLength());
        String result = current.substring(0, offs) + str + current.substring(offs);
        String digits = result.startsWith("#") ? result.substring(1) : result;
        if (digits.length() > 6) {
            return;
        }
        for (int i = 0; i < digits.length(); i++) {
            if (Character.digit(digits.charAt(i), 16) < 0) {
                return;
            }
        }
        super.insertString(offs, str, attributes);
    }
}
