/*
 * Limits a plain text document to text that ListTypeConverter.convertFromRoman accepts, checking
 * the whole would-be content before each insert.
 */
package com.lorvoria.editlive.java2.editor.lists;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document which only allows roman numerals.
 */
public class RomanNumeralDocument extends PlainDocument {
    private static final Log log = LogFactory.getLog(RomanNumeralDocument.class);

    public void insertString(int offs, String str, AttributeSet attributes)
    throws BadLocationException {

        // Validate the text as it would be after the insert.
        final String currVal = getText(0, getLength());
        // For example, inserting "v" at offset 1 of "i" tests "iv".
        final String newVal = currVal.substring(0, offs)
        + str + currVal.substring(offs);

        try {
            // If parsing fails, the insert is dropped apart from a debug log, so the text stays as
            // it was.
            ListTypeConverter.convertFromRoman(newVal);
            super.insertString(offs, str, attributes);
        } catch (IllegalArgumentException e) {
            log.debug("Invalid roman numeral.");
        }

    }
}
