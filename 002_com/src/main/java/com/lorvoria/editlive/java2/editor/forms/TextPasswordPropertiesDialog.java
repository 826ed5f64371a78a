/*
 * Completes the shared base dialog for text and password inputs by adding a single-line value
 * field, and maps the name, size, value and tabindex attributes to and from text fields. init
 * calls initBase first, appends the value row using the inherited constraints object, and then
 * hands over to commonLayout. applySettings and getSettings mirror each other through two small
 * helpers that each handle one attribute and one field.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/**
 * The dialog displayed when editing Text or Password fields.
 *
 */
public class TextPasswordPropertiesDialog extends FileAndTextPasswordPropertiesDialogBase {

    private JLabel lblValue = new JLabel(Languages.getString(1275));
    JTextField jtextValue = JComponentFactory.createTextField();

    public TextPasswordPropertiesDialog(final Frame owner, final Map settings,
                                        final String title) {
        super(owner, title);
        init(settings);
    }

    private void init(final Map settings) {
        initBase(settings);

        // Value
        _gbc.gridwidth = 1;
        _gbc.fill = GridBagConstraints.NONE;
        _gbc.insets.top = 8;
        _gbc.insets.left = 20;
        _gbc.insets.right = 0;

        // The label takes one cell without stretching; the field after it takes the rest of the
        // row and fills it horizontally, with a right inset of 20.
        getContentPane().add(lblValue, _gbc);

        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.fill = GridBagConstraints.HORIZONTAL;
        _gbc.insets.left = 8;
        _gbc.insets.right = 20;

        getContentPane().add(jtextValue, _gbc);

        commonLayout(settings, _gbc);
    }

    /**
     * The values are read from the inherited _settings field, not from the settings parameter.
     */
    protected void applySettings(final Map settings) {
        getFieldValueFromAttribute(_settings, HTML.Attribute.NAME, jtextName);
        getFieldValueFromAttribute(_settings, HTML.Attribute.SIZE, jtextSize);
        getFieldValueFromAttribute(_settings, HTML.Attribute.VALUE, jtextValue);
        getFieldValueFromAttribute(_settings, "tabindex", jtextTabIndex);
    }

    private void getFieldValueFromAttribute(final Map map, final Object attribute,
                                            final JTextField field) {
        // A field is set only when its key is present; a missing key leaves the field's current
        // text unchanged.
        if (map.containsKey(attribute)) {
            field.setText(map.get(attribute).toString());
        }
    }

    public Map getSettings() {
        setAttributeFromFieldValue(_settings, HTML.Attribute.NAME, jtextName);
        setAttributeFromFieldValue(_settings, HTML.Attribute.SIZE, jtextSize);
        setAttributeFromFieldValue(_settings, HTML.Attribute.VALUE, jtextValue);
        setAttributeFromFieldValue(_settings, "tabindex", jtextTabIndex);

        return _settings;
    }

    /**
     * Empty text is stored as null rather than removed, so clearing the size field gives SIZE
     * mapped to null in the returned map.
     */
    private void setAttributeFromFieldValue(final Map map, final Object attribute,
                                            final JTextField field) {
        String text = field.getText();

        if (!text.equals("")) {
            map.put(attribute, text);
        } else {
            map.put(attribute, null);
        }
    }
}
