package com.lorvoria.editlive.java2.editor.forms;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

/**
 * The options table of the select dialog: the option (column 0, shown by its text), whether it
 * is selected (column 1, a check box) and its value (column 2). While the select allows one
 * choice only, selecting an option clears the others.
 */
public class SelectDialogTableModel extends DefaultTableModel {

    private final JCheckBox _multiple;

    public SelectDialogTableModel(Vector data, Vector columnNames, JCheckBox multiple) {
        super(data, columnNames);
        _multiple = multiple;
    }

    public Class getColumnClass(int column) {
        return column == 1 ? Boolean.class : Object.class;
    }

    public void setValueAt(Object value, int row, int column) {
        if (column == 1 && Boolean.TRUE.equals(value) && !_multiple.isSelected()) {
            for (int i = 0; i < getRowCount(); i++) {
                if (i != row && Boolean.TRUE.equals(getValueAt(i, 1))) {
                    super.setValueAt(Boolean.FALSE, i, 1);
                }
            }
        }
        super.setValueAt(value, row, column);
    }
}
