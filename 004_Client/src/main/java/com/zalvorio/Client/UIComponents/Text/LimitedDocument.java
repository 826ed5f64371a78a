/*
 * A plain document that caps its length, optionally upper-cases input and optionally restricts it
 * to a set of valid characters. Each insertion is first cut to the remaining room, then
 * upper-cased, and then inserted whole or rejected whole with a beep.
 */
package com.zalvorio.Client.UIComponents.Text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedDocument extends PlainDocument {
    private int cols = 4000;
    private boolean upperCaseOnly = false;
    private LimitedDocument ld;
    private String validChars = "";

    public LimitedDocument(int charlimit) {
        setLimit(charlimit);
    }

    public void setColumns(int cols)
    {
        setLimit(cols);
    }

    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
        String in = truncate(str);
        in = (isUpperCaseOnly() ? in.toUpperCase() : in);
        // Rejected when the limit is zero or less, nothing fits, or any character is invalid; with
        // limit 5 and three characters present, pasting abcd inserts ab without a beep.
        if ((getLimit() > 0) && in.length() != 0 && !isInvalidCharacters(in))
            super.insertString(offs, in, attributes);
        else
            Toolkit.getDefaultToolkit().beep();
    }

    public String truncate(String in) {
        if (in == null)
            return "";

        if (getLength() + in.length() <= getLimit())
            return in;

        int outlen = getLimit() - getLength();
        if (outlen <= 0)
            return "";
        else if (outlen > in.length())
            return in;
        else
            return in.substring(0, outlen);
    }

    public boolean isInvalidCharacters(String in) {
        if (in == null)
            return false;

        // A null or blank set means every character is allowed. The check runs on upper-cased
        // text, so with upper-case only the set needs upper-case letters.
        if (getValidChars() == null || getValidChars().trim().length() == 0)
            return false;

        for (int i = 0; i < in.length(); i++) {
            String c = in.substring(i, i+1);
            if (!validChars.contains(c)) {
                return true;
            }
        }
        return false;
    }

    public int getLimit() {
        return cols;
    }

    public void setLimit(int cols) {
        this.cols = cols;
    }

    public boolean isUpperCaseOnly() {
        return upperCaseOnly;
    }

    public void setUpperCaseOnly(boolean upperCaseOnly) {
        this.upperCaseOnly = upperCaseOnly;
    }

    public String getValidChars() {
        return validChars;
    }

    public void setValidChars(String validChars) {
        this.validChars = validChars;
    }

}
