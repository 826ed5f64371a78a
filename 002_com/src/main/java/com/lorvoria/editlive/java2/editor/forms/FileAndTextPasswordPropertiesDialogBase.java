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

/**
 * Base of the dialogs for text, password and file fields: the name, size and tab index rows,
 * then whatever rows the subclass adds, then OK and Cancel.
 */
public abstract class FileAndTextPasswordPropertiesDialogBase extends OkCancelDialogBase {

    protected Map _settings;
    protected GridBagConstraints _gbc = new GridBagConstraints();

    private JLabel lblName = new JLabel(Languages.getString(1267));
    protected JTextField jtextName = JComponentFactory.createTextField();
    private JLabel lblSize = new JLabel("Size:");
    protected JTextField jtextSize = JComponentFactory.createTextField();
    private JLabel lblTabIndex = new JLabel(Languages.getString(1277));
    protected JTextField jtextTabIndex = JComponentFactory.createTextField();

    protected FileAndTextPasswordPropertiesDialogBase(Frame owner, String title) {
        super(owner, title);
    }

    /** Keeps the settings (which getSettings writes back into) and lays out the common rows. */
    protected void initBase(Map settings) {
        _settings = settings;
        setResizable(false);
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        _gbc.anchor = GridBagConstraints.LINE_START;
        _gbc.insets.top = 14;
        _gbc.insets.left = 20;
        contentPane.add(lblName, _gbc);
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(_gbc, contentPane, jtextName);
        _gbc.insets.top = 8;
        DialogLayoutUtils.layoutSimpleDialogRow(_gbc, contentPane, lblSize, jtextSize);
        DialogLayoutUtils.layoutSimpleDialogRow(_gbc, contentPane, lblTabIndex, jtextTabIndex);
    }

    /** Adds OK and Cancel, sizes and places the dialog, and fills the fields from the settings. */
    protected void commonLayout(Map settings, GridBagConstraints gbc) {
        DialogLayoutUtils.layoutOkCancelPanel(gbc, getContentPane(), initialiseAndCreateButtons());
        UIUtils.setModalPackAndPosition(this);
        applySettings(settings);
    }

    protected abstract void applySettings(Map settings);

    /** The settings as edited: attributes by key, null for an attribute to remove. */
    public abstract Map getSettings();
}
