package com.lorvoria.editlive.java2.editor.ui.toolbar;

import javax.swing.DefaultListCellRenderer;
public class FaceComboBoxRenderer extends DefaultListCellRenderer {
}
