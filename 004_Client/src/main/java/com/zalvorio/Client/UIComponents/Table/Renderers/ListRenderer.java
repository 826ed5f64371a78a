package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a read-only table as a list: icons as icons, other values as text, the whole selected
 * row highlighted.
 */
public class ListRenderer extends DefaultTableCellRenderer
{
	private Application application;

	public ListRenderer(Application application)
	{
		this.application=application;
		setFont(Application.getStandardFont());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		boolean rowSelected=row>=0 && table.isRowSelected(row);
		super.getTableCellRendererComponent(table,value instanceof Icon ? null : value,rowSelected,false,row,column);
		setFont(Application.getStandardFont());
		setIcon(value instanceof Icon ? (Icon)value : null);
		setHorizontalAlignment(value instanceof Icon ? CENTER : LEADING);
		return this;
	}
}
