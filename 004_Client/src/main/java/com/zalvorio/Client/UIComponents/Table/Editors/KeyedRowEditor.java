package com.zalvorio.Client.UIComponents.Table.Editors;

import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A column editor that chooses the editor of each row by a key: the row's value in the column
 * keyOffset columns away from the edited one (-1 being the column to its left).
 */
public class KeyedRowEditor extends VariableRowEditor
{
	private HashMap<Object,TableCellEditor> editors=new HashMap<Object,TableCellEditor>();
	private int keyOffset;

	public KeyedRowEditor(JTable table, TableCellEditor defaultEditor, int keyOffset)
	{
		super(table);
		setDefaultEditor(defaultEditor);
		this.keyOffset=keyOffset;
	}

	public void addEditor(Object key, TableCellEditor editor)
	{
		editors.put(key,editor);
	}

	public void clearEditors()
	{
		editors.clear();
	}

	@Override
	protected TableCellEditor getEditor(int row, int col)
	{
		int keyCol=col+keyOffset;
		if (row>=0 && keyCol>=0 && keyCol<getTable().getModel().getColumnCount() && row<getTable().getModel().getRowCount())
		{
			TableCellEditor editor=editors.get(getTable().getModel().getValueAt(row,keyCol));
			if (editor!=null) return editor;
		}
		return super.getEditor(row,col);
	}
}
