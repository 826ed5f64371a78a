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
 * Base of the dialogs for a form and for a hidden field: the name row, then the label of the
 * subclass's first own row (whose field the subclass adds), then the subclass's rows.
 */
public abstract class FormAndHiddenPropertiesDialogBase extends OkCancelDialogBase {

    protected GridBagConstraints _gbc = new GridBagConstraints();
    private JLabel lblName = new JLabel(Languages.getString(1267));
    protected JTextField jtextName = JComponentFactory.createTextField();
    protected JLabel firstLabelAfterCommon = new JLabel();

    protected FormAndHiddenPropertiesDialogBase(Frame owner, String title) {
        super(owner, title);
    }

    /** Lays out the name row and the label of the next row. */
    protected void commonLayout() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        _gbc.anchor = GridBagConstraints.LINE_START;
        _gbc.insets.top = 14;
        _gbc.insets.left = 20;
        contentPane.add(lblName, _gbc);
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(_gbc, contentPane, jtextName);
        _gbc.insets.top = 8;
        DialogLayoutUtils.layoutWidth1FillNoneInsetsLeft20Right0(_gbc, contentPane, firstLabelAfterCommon);
    }
}
