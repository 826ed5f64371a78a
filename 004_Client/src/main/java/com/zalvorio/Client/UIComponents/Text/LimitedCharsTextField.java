/*
 * A text field that accepts only characters listed in charsAllowed, filtering every insertion,
 * typed or pasted, and beeping once for each rejected character.
 */
package com.zalvorio.Client.UIComponents.Text;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class LimitedCharsTextField extends JTextField {
    private String charsAllowed = "";

    public LimitedCharsTextField(String charsAllowed) {
        this.charsAllowed = charsAllowed;
    }

    /**
     * Called from the JTextField constructor before charsAllowed is assigned, which works because
     * the inner document reads the field on every insert.
     */
    protected Document createDefaultModel() {
        return new LimitedCharsDocument();
    }

    private class LimitedCharsDocument extends PlainDocument  {
        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
            if (str == null)
                return;

            StringBuffer sb = new StringBuffer(str);
            for (int c = 0; c < sb.length(); c++) {
                String ss = sb.substring(c,c+1);
                if (charsAllowed.indexOf(ss) < 0) {
                    sb.delete(c, c + 1);
                    // Stepping back keeps the index on the character that slid into the deleted
                    // slot; for example a1b with only digits allowed leaves 1 and beeps twice.
                    c--;
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            if (sb.length() == 0)
                return;
            super.insertString(offs, sb.toString(), attributes);
        }
    }
}
