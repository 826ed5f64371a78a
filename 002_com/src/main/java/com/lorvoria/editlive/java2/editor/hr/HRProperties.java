/*
 * Dialog for the properties of a horizontal rule: an alignment choice, an optional width in pixels
 * or percent, a size, and a colour picker. The caller loads the current values with setState,
 * shows the dialog, and afterwards reads getUpdatedProperties, which builds a fresh map holding
 * only the values that were actually set. Alignment is translated between localised combo entries
 * and the words left, center and right. The width checkbox controls, through updateWidthEnabled,
 * whether the width field and its two unit buttons are enabled.
 */
package com.lorvoria.editlive.java2.editor.hr;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.color.ColorPickerComponent;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class HRProperties extends OkCancelDialogBase {
    /**
     * Holds four localised entries. The first one, Languages.getString(51), means no explicit
     * alignment; the others map to left, center and right.
     */
    private JComboBox _align;
    /**
     * When this is cleared, no width is written out and the width inputs are disabled.
     */
    private JCheckBox _widthSpec;
    private JTextField _width;
    private JRadioButton _widthPixels;
    private JRadioButton _widthPercent;
    private JTextField _size;
    ColorPickerComponent _colorPicker;
    protected EditorCommandHandler _edCommand;

    public HRProperties(Frame owner, EditorCommandHandler edComm) {
        super(owner, Languages.getString(1135));
        _edCommand = edComm;
        init();
    }

    private void init() {
        JLabel alignLabel = new JLabel(Languages.getString(15));
        _align = new JComboBox(new String[] {Languages.getString(51),
        Languages.getString(97), Languages.getString(34),
        Languages.getString(214)});

        // The picker adds its own components to the content pane later in init, instead of being
        // placed as a single component.
        _colorPicker = new ColorPickerComponent(this, _edCommand, false);

        JPanel widthPanel = new JPanel();
        _widthSpec = new JCheckBox(Languages.getString(230));
        // Toggling the checkbox updates the enabled state of the width inputs at once.
        _widthSpec.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateWidthEnabled();
            }
        });
        _width = JComponentFactory.createTextField(5);
        _width.setDocument(new WholeNumberDocument());
        _widthPixels = new JRadioButton(Languages.getString(87));
        _widthPercent = new JRadioButton(Languages.getString(86));
        layoutSizePanel(widthPanel, _widthSpec, _width, _widthPixels, _widthPercent);

        JLabel sizeLabel = new JLabel(Languages.getString(72));
        _size = JComponentFactory.createTextField(5);
        _size.setDocument(new WholeNumberDocument());
        JLabel sizePixelLabel = new JLabel(Languages.getString(1136));

        JSeparator div = new JSeparator(JSeparator.HORIZONTAL);

        // Layout

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // One constraints object is changed between adds, so each component inherits whatever the
        // previous step left set. The order is: the width panel, then the size label, field and
        // pixel label on one row, the separator, the alignment row, the colour picker, and finally
        // the buttons. Changing one step can shift every component after it.
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 20;
        gbc.insets.left = 20;
        contentPane.add(widthPanel, gbc);
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 4;
        contentPane.add(sizeLabel, gbc);
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        contentPane.add(_size, gbc);
        // REMAINDER ends the size row after the pixel label. The separator that follows inherits
        // this value, so it spans a full row of its own.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 20;
        contentPane.add(sizePixelLabel, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 20;
        // The bottom inset of 20 spaces the separator away from the alignment row and is reset to
        // 0 before that row is added.
        gbc.insets.bottom = 20;
        contentPane.add(div, gbc);
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 4;
        contentPane.add(alignLabel, gbc);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 12;
        contentPane.add(_align, gbc);
        // The colour picker places its own components using the content pane's layout; the local
        // constraints are not passed to it.
        _colorPicker.layout(contentPane);
        gbc.gridheight = 1;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the button panel sits alone on
        // the last row, aligned to the line end.
        gbc.gridwidth = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 12;
        gbc.insets.bottom = 20;
        contentPane.add(initialiseAndCreateButtons(), gbc);

        UIUtils.setModalPackAndPosition(this);
    }

    protected void layoutSizePanel(JPanel panel, JCheckBox spec, JTextField value,
                                   JRadioButton pixels, JRadioButton percent) {
        // Grouping the two unit buttons makes them mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(pixels);
        bg.add(percent);

        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.right = 4;
        panel.add(spec, gbc);
        gbc.gridwidth = 1;
        // The value field spans the remaining rows. The pixels button finishes the first row
        // beside it, and the percent button is forced into column 1 on the next row, so both units
        // stack to the right of the field.
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.right = 0;
        panel.add(value, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.insets.left = 4;
        panel.add(pixels, gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        panel.add(percent, gbc);
    }

    public void setState(Map props) {
        // An HTML align attribute takes priority over CSS text-align. When neither is present, the
        // default entry is selected.
        if (props.containsKey(HTML.Attribute.ALIGN)) {
            String align = props.get(HTML.Attribute.ALIGN).toString();
            setAlignmentState(align);
        } else if (props.containsKey(CSS.Attribute.TEXT_ALIGN)) {
            String align = props.get(CSS.Attribute.TEXT_ALIGN).toString();
            setAlignmentState(align);
        } else {
            _align.setSelectedItem(Languages.getString(51));
        }

        if (props.containsKey(HTML.Attribute.SIZE)) {
            _size.setText(props.get(HTML.Attribute.SIZE).toString());
        } else {
            // The size field is cleared when there is no size, so no earlier text stays in it.
            _size.setText("");
        }

        // Percent is the unit selected by default, so one unit is always selected even without a
        // width. A trailing % is removed: "50%" gives 50 with percent, while "300" gives 300 with
        // pixels. setState only ever checks the width checkbox and never clears it.
        _widthPercent.setSelected(true);
        if (props.containsKey(HTML.Attribute.WIDTH)) {
            String width = props.get(HTML.Attribute.WIDTH).toString().trim();
            if (width.endsWith("%")) {
                _widthPercent.setSelected(true);
                width = width.substring(0, width.length() - 1);
            } else {
                _widthPixels.setSelected(true);
            }

            _width.setText(width);
            _widthSpec.setSelected(true);
        }

        // Run after loading, so the enabled state matches the checkbox as it was just set.
        updateWidthEnabled();

        if (props.containsKey(HTML.Attribute.COLOR)) {
            String color = props.get(HTML.Attribute.COLOR).toString();

            _colorPicker.setSelectedColor(color);
        }
    }

    /**
     * Matching ignores case. Any unrecognised value, for example justify, falls back to the
     * default entry.
     */
    private void setAlignmentState(String align) {
        if (align.equalsIgnoreCase("left")) {
            _align.setSelectedItem(Languages.getString(97));
        } else if (align.equalsIgnoreCase("center")) {
            _align.setSelectedItem(Languages.getString(34));
        } else if (align.equalsIgnoreCase("right")) {
            _align.setSelectedItem(Languages.getString(214));
        } else {
            _align.setSelectedItem(Languages.getString(51));
        }
    }

    protected void updateWidthEnabled() {
        boolean enable = _widthSpec.isSelected();
        _width.setEnabled(enable);
        _widthPercent.setEnabled(enable);
        _widthPixels.setEnabled(enable);
    }

    /**
     * Alignment is always written as CSS text-align, never as HTML align, even when it was loaded
     * from HTML align. The default entry adds no key at all.
     */
    public Map getUpdatedProperties() {
        Map props = new HashMap();

        String align = (String)_align.getSelectedItem();
        if (align == null || align.equalsIgnoreCase(Languages.getString(51))) {
            align = null;
        } else if (align.equalsIgnoreCase(Languages.getString(97))) {
            align = "left";
        } else if (align.equalsIgnoreCase(Languages.getString(34))) {
            align = "center";
        } else if (align.equalsIgnoreCase(Languages.getString(214))) {
            align = "right";
        }

        if (align != null) {
            props.put(CSS.Attribute.TEXT_ALIGN, align);
        }

        String color = _colorPicker.getSelectedColor();
        // A colour equal to the localised default entry counts as no colour and is left out.
        if (color != null && !color.equalsIgnoreCase(Languages.getString(51))) {
            props.put(HTML.Attribute.COLOR, color);
        }

        // A width is written only when the checkbox is checked and the field is non-empty. For
        // example, 50 with percent selected becomes "50%", and 50 with pixels stays "50".
        if (_widthSpec.isSelected()) {
            String width = _width.getText();
            if (!width.equals("")) {
                if (_widthPercent.isSelected()) {
                    width += "%";
                }

                props.put(HTML.Attribute.WIDTH, width);
            }
        }

        if (!_size.getText().equals("")) {
            props.put(HTML.Attribute.SIZE, _size.getText());
        }

        return props;
    }

}
