package com.zalvorio.Client.UIComponents.Table.Editors;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * A column editor that hands each row to the editor set for it, or to the default editor. The
 * events of the editor at work are passed on as this editor's own.
 */
public class VariableRowEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener
{
	private JTable table;
	private HashMap<Integer,TableCellEditor> editors=new HashMap<Integer,TableCellEditor>();
	private TableCellEditor defaultEditor;
	private TableCellEditor current;

	public VariableRowEditor(JTable table)
	{
		this.table=table;
	}

	public JTable getTable()
	{
		return table;
	}

	public void setEditorAt(int row, TableCellEditor editor)
	{
		editors.put(Integer.valueOf(row),editor);
	}

	public void setDefaultEditor(TableCellEditor editor)
	{
		defaultEditor=editor;
	}

	/**
	 * The editor for the cell, or null when the cell has none.
	 */
	protected TableCellEditor getEditor(int row, int col)
	{
		TableCellEditor editor=editors.get(Integer.valueOf(row));
		return editor!=null ? editor : defaultEditor;
	}

	/**
	 * Picks the editor of the row the event is about: the row under the mouse, else the lead
	 * row of the selection.
	 */
	private void selectEditor(EventObject e)
	{
		int row=table.getSelectionModel().getLeadSelectionIndex();
		int col=table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
		if (e instanceof MouseEvent)
		{
			row=table.rowAtPoint(((MouseEvent)e).getPoint());
			col=table.columnAtPoint(((MouseEvent)e).getPoint());
		}
		setCurrent(getEditor(row,table.convertColumnIndexToModel(col)));
	}

	private void setCurrent(TableCellEditor editor)
	{
		if (current==editor) return;
		if (current!=null) current.removeCellEditorListener(this);
		current=editor;
		if (current!=null) current.addCellEditorListener(this);
	}

	public boolean isCellEditable(EventObject e)
	{
		selectEditor(e);
		return current!=null && current.isCellEditable(e);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		setCurrent(getEditor(row,table.convertColumnIndexToModel(column)));
		if (current==null) return null;
		return current.getTableCellEditorComponent(table,value,isSelected,row,column);
	}

	public Object getCellEditorValue()
	{
		return current==null ? null : current.getCellEditorValue();
	}

	@Override
	public boolean shouldSelectCell(EventObject e)
	{
		return current==null || current.shouldSelectCell(e);
	}

	@Override
	public boolean stopCellEditing()
	{
		if (current==null)
		{
			fireEditingStopped();
			return true;
		}
		return current.stopCellEditing();
	}

	@Override
	public void cancelCellEditing()
	{
		if (current==null) fireEditingCanceled();
		else current.cancelCellEditing();
	}

	public void editingStopped(ChangeEvent e)
	{
		fireEditingStopped();
	}

	public void editingCanceled(ChangeEvent e)
	{
		fireEditingCanceled();
	}
}
