package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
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

/** The dialog for a button, submit or reset button: its name, label (value) and tab index. */
public class ButtonPropertiesDialog extends OkCancelDialogBase {

    private JLabel lblName = new JLabel(Languages.getString(1267));
    private JTextField jtextName = JComponentFactory.createTextField();
    private JLabel lblValue = new JLabel(Languages.getString(1275));
    private JTextField jtextValue = JComponentFactory.createTextField();
    private JLabel lblTabIndex = new JLabel(Languages.getString(1277));
    private JTextField jtextTabIndex = JComponentFactory.createTextField();
    private Map _settings;

    public ButtonPropertiesDialog(Frame owner, Map settings, String title) {
        super(owner, title);
        _settings = settings;
        setResizable(false);
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        contentPane.add(lblName, gbc);
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(gbc, contentPane, jtextName);
        gbc.insets.top = 8;
        DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblValue, jtextValue);
        DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblTabIndex, jtextTabIndex);
        DialogLayoutUtils.layoutOkCancelPanel(gbc, contentPane, initialiseAndCreateButtons());
        UIUtils.setModalPackAndPosition(this);
        show(HTML.Attribute.NAME, jtextName);
        show(HTML.Attribute.VALUE, jtextValue);
        show("tabindex", jtextTabIndex);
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
        put(HTML.Attribute.VALUE, jtextValue);
        put("tabindex", jtextTabIndex);
        return _settings;
    }
}
