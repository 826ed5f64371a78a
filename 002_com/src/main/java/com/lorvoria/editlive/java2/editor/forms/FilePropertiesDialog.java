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

/** The dialog for a file upload field: its name, size and tab index. */
public class FilePropertiesDialog extends FileAndTextPasswordPropertiesDialogBase {

    public FilePropertiesDialog(Frame owner, Map settings) {
        super(owner, "File Field Properties");
        initBase(settings);
        commonLayout(settings, _gbc);
    }

    protected void applySettings(Map settings) {
        show(settings, HTML.Attribute.NAME, jtextName);
        show(settings, HTML.Attribute.SIZE, jtextSize);
        show(settings, "tabindex", jtextTabIndex);
    }

    private static void show(Map settings, Object key, JTextField field) {
        if (settings.get(key) != null) {
            field.setText(settings.get(key).toString());
        }
    }

    public Map getSettings() {
        DialogSettingsUtils.getNameFromField(jtextName, _settings);
        DialogSettingsUtils.getSizeFromField(jtextSize, _settings);
        _settings.put("tabindex", jtextTabIndex.getText().equals("") ? null : jtextTabIndex.getText());
        return _settings;
    }
}
