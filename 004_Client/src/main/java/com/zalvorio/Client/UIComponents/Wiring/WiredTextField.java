/*
 * Keeps a Swing text field and one slot of a WiredDataModel in step, with the slot chosen by the
 * integer id given at construction. Every insert, removal or attribute change in the field's
 * document pushes the whole current text into the model through updateModelFromComponent.
 * updateComponentFromModel goes the other way and detaches the listener while it writes, so its
 * own setText does not echo back into the model.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WiredTextField implements DocumentListener, WiredComponent {

    private javax.swing.JTextField textField;
    private int id;
    private WiredDataModel dataModel;

    public WiredTextField(javax.swing.JTextField textField, int id, WiredDataModel dataModel) {
        this.textField = textField;
        this.id = id;
        this.dataModel = dataModel;
        // Registering here means edits start flowing to the model as soon as the object exists,
        // with no separate wiring call.
        this.textField.getDocument().addDocumentListener(this);
    }

    @Override
    public javax.swing.JComponent getBaseComponent() {
        return textField;
    }

    @Override
    public int getBaseComponentId() {
        return id;
    }

    @Override
    public WiredDataModel getDataModel() {
        return dataModel;
    }

    @Override
    public void insertUpdate(DocumentEvent documentEvent) {
        updateModelFromComponent();
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent) {
        updateModelFromComponent();
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
        updateModelFromComponent();
    }

    public String getText() {
        return textField.getText();
    }

    public javax.swing.JTextField getTextField() {
        return textField;
    }

    @Override
    public void updateModelFromComponent() {
        dataModel.updateObject(id, textField.getText());
    }

    @Override
    public void updateComponentFromModel() {
        Object o = dataModel.getObject(id);
        // Detached because setText fires document events that would otherwise write the value
        // straight back into the model; it is reattached at the end.
        textField.getDocument().removeDocumentListener(this);

        if (o != null) {
            if (o instanceof String) {
                // A string is shown trimmed, e.g. "  abc " becomes "abc"; a blank string, a
                // non-string value or null clears the field.
                if (o.toString().trim().length() != 0) {
                    textField.setText(o.toString().trim());
                } else {
                    textField.setText(null);
                }
            } else {
                textField.setText(null);
            }
        } else {
            textField.setText(null);
        }
        textField.getDocument().addDocumentListener(this);
    }
}
