package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the workflow status icon of a routing level cell, centred and without text.
 */
public class WorkflowTableIconCellRenderer extends DefaultTableCellRenderer
{
	private Application application;

	public WorkflowTableIconCellRenderer(Application application)
	{
		this.application = application;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		setIcon(value instanceof Icon ? (Icon) value : null);
		return this;
	}
}
