/*
 * Keeps a button enabled only while a text field holds non-blank text, by listening to the field's
 * document and re-evaluating on every insert, removal or attribute change.
 */
package com.zalvorio.Client.UIComponents.Text;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ButtonTextFieldSync implements DocumentListener {
    private JTextField textField;
    private JButton button;

    public ButtonTextFieldSync(JTextField textField, JButton button) {
        this.textField = textField;
        this.button = button;
        textField.getDocument().addDocumentListener(this);
        // The state is set at once, so a button paired with an empty field starts disabled before
        // any edit.
        setButtonState();
    }

    public void setButtonState() {
        // Whitespace-only text, such as three spaces, counts as empty.
        if (textField.getText() == null || textField.getText().trim().length() == 0)
            button.setEnabled(false);
        else
            button.setEnabled(true);
    }

    public void removeUpdate(DocumentEvent e) {
        setButtonState();
    }

    public void insertUpdate(DocumentEvent e) {
        setButtonState();
    }

    public void changedUpdate(DocumentEvent e) {
        setButtonState();
    }

    public JTextField getTextField() {
        return textField;
    }

    public JButton getButton() {
        return button;
    }
}
