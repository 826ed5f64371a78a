package com.lorvoria.editlive.java2.editor.ui;

import javax.swing.table.AbstractTableModel;
public class TableSorter extends AbstractTableModel {
}
