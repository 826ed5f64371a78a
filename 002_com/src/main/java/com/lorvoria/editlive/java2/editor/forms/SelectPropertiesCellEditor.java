/*
 * Edits the label of a javax.swing.text.html.Option inside a table cell using a single reusable
 * text field. getTableCellEditorComponent must run first: it remembers the Option and shows its
 * text. getCellEditorValue then writes the edited text back as that same Option's label and
 * returns it, so the table receives the original object rather than a new one.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.util.guiutils.JComponentFactory;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.html.Option;

public class SelectPropertiesCellEditor extends AbstractCellEditor implements TableCellEditor {

    private Option _option;
    private JTextField _jtext;

    public SelectPropertiesCellEditor() {
        super();
        _jtext = JComponentFactory.createTextField();
    }

    public Object getCellEditorValue() {
        // _option is only set by getTableCellEditorComponent, so calling this first would fail.
        _option.setLabel(_jtext.getText());
        return _option;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        _option = (Option)value;
        _jtext.setText(value.toString());
        return _jtext;
    }
}
