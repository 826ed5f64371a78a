package com.lorvoria.editlive.java2.editor.forms;

import javax.swing.table.DefaultTableModel;
public class SelectDialogTableModel extends DefaultTableModel {
}
