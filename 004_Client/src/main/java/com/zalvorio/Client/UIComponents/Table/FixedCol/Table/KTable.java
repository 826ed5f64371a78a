package com.zalvorio.Client.UIComponents.Table.FixedCol.Table;

import com.zalvorio.Client.UIComponents.Table.FixedCol.JXTable;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * One of the two tables a JXTable shows: the fixed columns or the scrolling ones. It shares the
 * model and the row selection with the other, and hands its editing to the JXTable, in the
 * JXTable's column numbers, so that a subclass of the JXTable sees every edit.
 */
public class KTable extends JTable
{
	public static final int FIXED=1;
	public static final int SCROLLING=2;

	private int tableType;
	private JXTable owner;

	public KTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm, int tableType)
	{
		super(dm,cm,sm);
		this.tableType=tableType;
	}

	public int getTableType()
	{
		return tableType;
	}

	public void setOwner(JXTable owner)
	{
		this.owner=owner;
	}

	/**
	 * The JXTable column of a column of this table.
	 */
	public int toOwnerColumn(int col)
	{
		if (owner==null || col<0 || tableType==FIXED) return col;
		return col+owner.getFrozenColumns();
	}

	/**
	 * A column added, removed or moved here is so in the JXTable's column model too.
	 */
	@Override
	public void columnAdded(TableColumnModelEvent e)
	{
		super.columnAdded(e);
		if (owner!=null) owner.followColumns();
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e)
	{
		super.columnRemoved(e);
		if (owner!=null) owner.followColumns();
	}

	@Override
	public void columnMoved(TableColumnModelEvent e)
	{
		super.columnMoved(e);
		if (owner!=null) owner.followColumns();
	}

	/**
	 * A fixed column given another width widens or narrows the JXTable's fixed area with it.
	 */
	@Override
	public void columnMarginChanged(ChangeEvent e)
	{
		super.columnMarginChanged(e);
		if (owner!=null && tableType==FIXED) owner.fitFixedColumns();
	}

	@Override
	public TableCellEditor getCellEditor(int row, int col)
	{
		if (owner==null) return super.getCellEditor(row,col);
		return owner.getCellEditor(row,toOwnerColumn(col));
	}

	@Override
	public boolean editCellAt(int row, int col, EventObject e)
	{
		if (owner==null) return super.editCellAt(row,col,e);
		return owner.editCellAt(row,toOwnerColumn(col),e);
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int col)
	{
		if (owner==null) return super.prepareEditor(editor,row,col);
		return owner.prepareEditor(editor,row,toOwnerColumn(col));
	}

	@Override
	public void removeEditor()
	{
		if (owner==null) super.removeEditor();
		else owner.removeEditor();
	}

	@Override
	public void editingStopped(ChangeEvent e)
	{
		if (owner==null) super.editingStopped(e);
		else owner.editingStopped(e);
	}

	public TableCellEditor getCellEditorInTable(int row, int col)
	{
		return super.getCellEditor(row,col);
	}

	public boolean editCellAtInTable(int row, int col, EventObject e)
	{
		return super.editCellAt(row,col,e);
	}

	public Component prepareEditorInTable(TableCellEditor editor, int row, int col)
	{
		return super.prepareEditor(editor,row,col);
	}

	public void removeEditorInTable()
	{
		super.removeEditor();
	}

	public void editingStoppedInTable(ChangeEvent e)
	{
		super.editingStopped(e);
	}
}
