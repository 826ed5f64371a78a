package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.DialogSettingsUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/** The dialog for a form: its name, action, method, encoding type and target. */
public class FormPropertiesDialog extends FormAndHiddenPropertiesDialogBase {

    private JTextField jtextAction = JComponentFactory.createTextField();
    private JLabel lblMethod = new JLabel("Method:");
    private JTextField jtextMethod = JComponentFactory.createTextField();
    private JLabel lblEnctype = new JLabel("Encoding:");
    private JTextField jtextEnctype = JComponentFactory.createTextField();
    private JLabel lblTarget = new JLabel("Target:");
    private JTextField jtextTarget = JComponentFactory.createTextField();
    private Map _settings;

    public FormPropertiesDialog(Frame owner, Map settings) {
        super(owner, Languages.getString(1265));
        _settings = settings;
        setResizable(false);
        firstLabelAfterCommon.setText("Action:");
        commonLayout();
        Container contentPane = getContentPane();
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(_gbc, contentPane, jtextAction);
        DialogLayoutUtils.layoutSimpleDialogRow(_gbc, contentPane, lblMethod, jtextMethod);
        DialogLayoutUtils.layoutSimpleDialogRow(_gbc, contentPane, lblEnctype, jtextEnctype);
        DialogLayoutUtils.layoutSimpleDialogRow(_gbc, contentPane, lblTarget, jtextTarget);
        DialogLayoutUtils.layoutOkCancelPanel(_gbc, contentPane, initialiseAndCreateButtons());
        UIUtils.setModalPackAndPosition(this);
        show(HTML.Attribute.NAME, jtextName);
        show(HTML.Attribute.ACTION, jtextAction);
        show(HTML.Attribute.METHOD, jtextMethod);
        show(HTML.Attribute.ENCTYPE, jtextEnctype);
        show(HTML.Attribute.TARGET, jtextTarget);
    }

    private void show(Object key, JTextField field) {
        if (_settings.get(key) != null) {
            field.setText(_settings.get(key).toString());
        }
    }

    private void put(Object key, JTextField field) {
        _settings.put(key, field.getText().equals("") ? null : field.getText());
    }

    public Map getSettings() {
        put(HTML.Attribute.NAME, jtextName);
        put(HTML.Attribute.ACTION, jtextAction);
        put(HTML.Attribute.METHOD, jtextMethod);
        put(HTML.Attribute.ENCTYPE, jtextEnctype);
        put(HTML.Attribute.TARGET, jtextTarget);
        return _settings;
    }
}
