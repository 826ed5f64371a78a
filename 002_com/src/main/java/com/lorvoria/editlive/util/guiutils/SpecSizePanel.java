/*
 * Panel for an optional size: a checkbox says whether a size is given, a text field holds the
 * number, and two grouped radio buttons pick pixels or percent. getSizeValue and setSizeValue
 * convert between this state and a string such as "120" or "50%", with null meaning no size.
 * updateEnabled keeps the field and radios enabled only while the checkbox is ticked, and runs
 * after construction, each checkbox click and each setSizeValue call.
 */
package com.lorvoria.editlive.util.guiutils;

import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SpecSizePanel extends JPanel {
    private JCheckBox _specSize;
    private JTextField _size;
    private JRadioButton _percent;
    private JRadioButton _pixels;

    public SpecSizePanel(String checkBox) {
        super();

        _specSize = new JCheckBox(checkBox);
        _size =  JComponentFactory.createTextField(5);
        _size.setDocument(new WholeNumberDocument());
        _pixels = new JRadioButton(Languages.getString(87));
        // Pixels is the default unit.
        _pixels.setSelected(true);
        _percent = new JRadioButton(Languages.getString(86));

        _specSize.addActionListener(new ActionListener() {
            /**
             * This method is called whenever an action event is performed.
             * @param e ActionEvent
             */
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });

        layoutSizePanel();
        updateEnabled();
    }

    public String getSizeValue() {
        if (_specSize.isSelected()) {
            String size = _size.getText();
            if (_percent.isSelected()) {
                // For example, text "50" with percent selected gives "50%"; with pixels it stays
                // "50". The text is not checked, so an empty field gives "" or "%".
                size = size + "%";
            }
            return size;
        }
        else {
            // default size - return null
            return null;
        }
    }

    public void setSizeValue(String size) {
        // Pixels is reset first so a value without "%" never keeps percent from an earlier call; "
        // 75% " selects percent and shows "75", while "200" selects pixels.
        _pixels.setSelected(true);
        if (size == null) {
            // A null size only unticks the checkbox; the old field text stays.
            _specSize.setSelected(false);
        }
        else {
            _specSize.setSelected(true);
            size = size.trim();
            if (size.endsWith("%")) {
                _percent.setSelected(true);
                size = size.substring(0, size.length()-1);
            }
            _size.setText(size);
        }
        updateEnabled();
    }

    protected void updateEnabled() {
        boolean enable = _specSize.isSelected();
        _size.setEnabled(enable);
        _percent.setEnabled(enable);
        _pixels.setEnabled(enable);
    }

    protected void layoutSizePanel() {
        // The button group makes pixels and percent mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_pixels);
        bg.add(_percent);

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // _specSize
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.right = 4;
        add(_specSize, gbc);

        // _size
        gbc.gridwidth = 1;
        // The size field spans the remaining rows, so both radio buttons sit to its right.
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 0;
        add(_size, gbc);

        // _pixels
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.insets.left = 4;
        add(_pixels, gbc);

        // _percent
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        add(_percent, gbc);

    }
}
