package com.lorvoria.editlive.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A Document implementatation for whole or decimal numbers.
 */
public class WholeNumberDocument extends PlainDocument
{
    private boolean _allowDecimal = false;

    public WholeNumberDocument()
    {
        // By default only whole numbers are accepted.
        this(false);
    }

    public WholeNumberDocument(boolean allowDecimal)
    {
        super();
        _allowDecimal = allowDecimal;
    }

    /**
     * Inserts the specified string into the document at the specified offset. Any non-numeric
     * values are discarded.
     *
     * @param offs the offset into the document to insert the content >= 0. All positions that
     * track change at or after the given location will move.
     * @param str the string to insert.
     * @param attributes the attributes to associate with the inserted content.
     */
    public void insertString(int offs, String str, AttributeSet attributes)
    {
        if (str == null) return;
        char[] temp = str.toCharArray();
        char[] temp2 = new char[temp.length];

        //Loop over the characters and keep track of chars that are allowed.
        int indx = 0;
        for (int i = 0; i < temp2.length; i++)
        {
            boolean isDecimal = (temp[i] == '.');
            // A decimal point when decimals are off drops the rest of the string, so "12.5"
            // inserts "12".
            if (isDecimal && !_allowDecimal) break;
            // Digits and points are kept and other characters are skipped, so "1a2" inserts "12";
            // several points are not checked.
            if (Character.isDigit(temp[i]) || isDecimal)
            {
                temp2[indx] = temp[i];
                indx++;
            }
        }

        // A bad offset is ignored silently and nothing is inserted.
        try {super.insertString(offs, new String(temp2, 0, indx), attributes);} catch (BadLocationException e)
            {}
    }
}
