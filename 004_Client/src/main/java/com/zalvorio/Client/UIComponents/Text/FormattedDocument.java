/*
 * A document for numeric fields that turns each insertion into a complete number: it filters the
 * text, parses it, clamps it between minValue and maxValue, replaces the whole content with the
 * DecimalFormat output and moves the owning field's caret to the matching spot relative to the
 * decimal point. Removals are not overridden and pass straight through.
 */
package com.zalvorio.Client.UIComponents.Text;

import java.text.DecimalFormat;
import java.text.Format;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FormattedDocument extends PlainDocument {
    private DecimalFormat format;
    private double maxValue = 1.0e21;
    private double minValue = -1.0e21;
    private JTextField tf;
    /**
     * When false, setCaretPosition does nothing and the caret stays where Swing leaves it.
     */
    private boolean repositionCaret = true;

    public FormattedDocument(DecimalFormat formatter, JTextField tf) {
        format = formatter;
        this.tf = tf;
    }

    public FormattedDocument(DecimalFormat formatter, double min, double max, JTextField tf) {
        format = formatter;
        maxValue = max;
        minValue = min;
        this.tf = tf;
    }

    public Format getFormat() {
        return format;
    }

    private void setCaretPosition(int p) {
        if (!isRepositionCaret())
            return;
        try {
            // Exceptions from moving the caret are ignored, so caret placement cannot abort an
            // insert.
            tf.setCaretPosition(p);
        } catch (Exception ex) {
        }
    }

    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
        if (str == null || str.length() == 0)
            return;

        // A single character other than a digit, minus or point, such as a typed letter, is
        // dropped silently; longer strings go on to parsing.
        if (str.length() == 1 && !str.equals("-") && !str.equals(".") && (str.compareTo("0") < 0 || str.compareTo("9") > 0))
            return;

        // On an empty document a single key seeds a formatted number: '-' gives negative zero and
        // a digit gives that digit, both with the caret before the point, while '.' gives zero
        // with the caret after the point.
        if (getLength() <= 0 && str.length() == 1) {
            String result;
            switch (str.charAt(0)) {
                case '-':
                    result = this.format.format(-0.0);
                    super.insertString(0, result, attributes);
                    if (result.indexOf('.') >= 0)
                        setCaretPosition(result.indexOf('.'));
                    else
                        setCaretPosition(result.length());
                    return;
                case '.':
                    result = this.format.format(0.0);
                    super.insertString(0, result, attributes);
                    if (result.indexOf('.') >= 0)
                        setCaretPosition(result.indexOf('.') + 1);
                    else
                        setCaretPosition(result.length());
                    return;
                default:
                    result = this.format.format(Double.parseDouble(str));
                    super.insertString(0, result, attributes);
                    if (result.indexOf('.') >= 0)
                        setCaretPosition(result.indexOf('.'));
                    else
                        setCaretPosition(result.length());
                    return;
            }
        } else if (str.equals(".") && getText(0, getLength()).indexOf(".") > 0) {
            setCaretPosition(getText(0, getLength()).indexOf('.') + 1);
            return;
        } else if (getLength() <= 0 && str.length() > 1) {
            // parse it
            double v;
            // Multi-character text into an empty document, as from setText, is parsed with the
            // formatter; unparsable text is discarded, out-of-range values become the formatted
            // bound, and in-range text is inserted as given.
            try {
                v = this.format.parse(str).doubleValue();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            if (v > this.maxValue) str = this.format.format(this.maxValue);
            if (v < this.minValue) str = this.format.format(this.minValue);
            // Insert it
            super.insertString(0, str, attributes);
            // fix the positioning of the text
            if (str.indexOf('.') >= 0)
                setCaretPosition(str.indexOf('.'));
            else
                setCaretPosition(str.length());
            return;
        }

        // Get the document as a String
        String currentText = getText(0, getLength());

        // Get the strings before and after the insert point
        String beforeOffset = currentText.substring(0, offs);
        String afterOffset = currentText.substring(offs, currentText.length());

        // Concatenate the existing string with the inserted string
        String proposedResult = beforeOffset + str + afterOffset;

        // A trailing dot gets a zero appended so the result stays parseable.
        if (proposedResult.charAt(proposedResult.length() - 1) == '.')
            proposedResult = proposedResult + "0";

        // get caret position and decimal position
        int cdp = currentText.indexOf(".");
        if (cdp < 0) cdp = currentText.length();

        // The caret is read before the content is replaced, so its distance from the old decimal
        // point can be carried over.
        int ccp = this.tf.getCaretPosition();

        int rcp = ccp - cdp;

        // keep only digits, signs and the decimal point
        StringBuilder strippedResult = new StringBuilder();
        // Grouping separators, currency signs and closing parentheses are dropped, and an opening
        // parenthesis becomes a minus, so accounting-style (5) parses as -5.
        for (int p = 0; p < proposedResult.length(); p++) {
            char pc = proposedResult.charAt(p);

            if (pc == '(') //accounting minus
                strippedResult.append('-');
            else if (pc == '-' || pc == '.' || (pc >= '0' && pc <= '9'))
                strippedResult.append(pc);
        }

        // A lone - or . gets a zero appended so it can be parsed
        if (strippedResult.toString().equals("-") || strippedResult.toString().equals(".")) {
            strippedResult.append("0");
        }

        // Try to parse the result
        double n = 0;
        try {
            n = Double.parseDouble(strippedResult.toString());
            if (n > this.maxValue) n = this.maxValue;
            if (n < this.minValue) n = this.minValue;
        } catch (Exception ex) {
            // Text that still fails to parse, such as 1-2, leaves the document unchanged.
            return;// illegal char
        }

        // Format the number

        String formattedResult = this.format.format(n);
        super.remove(0, getLength());
        super.insertString(0, formattedResult, attributes);

        // get the new DecimalPoint position
        int ndp = formattedResult.indexOf(".");
        if (ndp < 0) ndp = formattedResult.length();

        // Figure out what to do with the insertion point/caret
        int ncp = 0;
        // Example with a two-decimal format: typing 7 at caret 3 in 12.50 proposes 12.750, formats
        // to 12.75 with ndp 2, and rcp 1 gives ncp 4, just after the 7; positions at or left of
        // the point keep their offset without the extra step.
        if (rcp <= 0)
            ncp = ndp + rcp;
        else
            ncp = ndp + rcp + 1;

        // Set the cursor position
        if (ncp <= formattedResult.length())
            setCaretPosition(ncp);
        else
            setCaretPosition(formattedResult.length());
    }

    public boolean isRepositionCaret() {
        return repositionCaret;
    }

    public void setRepositionCaret(boolean repositionCaret) {
        this.repositionCaret = repositionCaret;
    }
}
