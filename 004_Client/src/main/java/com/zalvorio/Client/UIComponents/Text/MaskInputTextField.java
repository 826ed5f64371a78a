/*
 * A text field for typing input masks: each insert is reduced to the characters in charsAllowed,
 * and the whole insert is refused with a beep if the current and new text, each put through
 * CommonUtilities.strip once per character of literals, together exceed maxLength.
 */
package com.zalvorio.Client.UIComponents.Text;

import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class MaskInputTextField extends JTextField {
    private String charsAllowed = "A?UL#*-|.() ";
    private String literals = "-|.() ";
    private JTextField tf;
    private int maxLength;

    public MaskInputTextField(int maxLength) {
        this.maxLength = maxLength;
        tf = this;
    }

    protected Document createDefaultModel() {
        // Created by the JTextField constructor before tf and maxLength are assigned; MaskDocument
        // reads both only when text is inserted.
        return new MaskDocument();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    private class MaskDocument extends PlainDocument  {
        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
            if (str == null) {
                super.insertString(offs, null, attributes);
                return;
            }

            StringBuilder sb = new StringBuilder(str);
            for (int c = 0; c < sb.length(); c++) {
                String ss = sb.substring(c,c+1);
                if (charsAllowed.indexOf(ss) < 0) {
                    sb.delete(c, c + 1);
                    c--;
                    Toolkit.getDefaultToolkit().beep();
                }
            }

            // The length check uses the field's whole current text regardless of offs, and rejects
            // the insert outright rather than truncating it.
            String originalText = MaskInputTextField.this.tf.getText();
            String newText = sb.toString();

            for (int i = 0; i < literals.length(); i++) {
                String ss = literals.substring(i,i+1);
                originalText = CommonUtilities.strip(originalText, ss);
                newText = CommonUtilities.strip(newText, ss);
            }

            if (originalText.length() + newText.length() > maxLength) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            // Reached after the length check, so input made up only of disallowed characters
            // passes that check and then inserts nothing.
            if (sb.length() == 0)
                return;
            super.insertString(offs, sb.toString(), attributes);
        }
    }
}
