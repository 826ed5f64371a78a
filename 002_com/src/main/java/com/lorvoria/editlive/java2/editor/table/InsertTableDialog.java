package com.lorvoria.editlive.java2.editor.table;

import javax.swing.JDialog;
public class InsertTableDialog extends JDialog {
}
