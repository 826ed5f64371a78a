package com.zalvorio.Client.UIComponents.Table.Renderers;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A column renderer that draws each row with the renderer added for it, and the other rows with
 * the table's default renderer for the value.
 */
public class VariableRowRenderer implements TableCellRenderer
{
	private HashMap<Integer,TableCellRenderer> renderers=new HashMap<Integer,TableCellRenderer>();

	public void add(int row, TableCellRenderer renderer)
	{
		renderers.put(Integer.valueOf(row),renderer);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		TableCellRenderer renderer=renderers.get(Integer.valueOf(row));
		if (renderer==null) renderer=table.getDefaultRenderer(value==null ? Object.class : value.getClass());
		return renderer.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
	}
}
