package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.ui.TristateCheckbox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Layout shared by the table, row, column and cell dialogs. */
final class TableDialogUtils {

    private TableDialogUtils() {
    }

    /**
     * Lays out the background image row: the check box, the address field (which takes the spare
     * width) and the button that picks an image. The dialogs wire up their behaviour.
     */
    static void setupBackgroundImage(XMLConfig config, JPanel imagePanel, TristateCheckbox useImage,
                                     JTextField imageAddress, JButton selectImage) {
        imagePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 8;
        imagePanel.add(useImage, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets.left = 8;
        imagePanel.add(imageAddress, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        imagePanel.add(selectImage, gbc);
    }
}
