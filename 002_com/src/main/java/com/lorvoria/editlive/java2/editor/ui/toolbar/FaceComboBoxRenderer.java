package com.lorvoria.editlive.java2.editor.ui.toolbar;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each entry of the font face list by its name, in that font when its first family is
 * installed.
 */
public class FaceComboBoxRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object shown = value instanceof Action ? ((Action) value).getValue(Action.NAME) : value;
        super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        if (shown != null && index >= 0) {
            String family = shown.toString().split(",")[0].trim();
            Font font = new Font(family, Font.PLAIN, list.getFont().getSize());
            if (font.getFamily().equalsIgnoreCase(family)) {
                setFont(font);
            }
        }
        return this;
    }
}
