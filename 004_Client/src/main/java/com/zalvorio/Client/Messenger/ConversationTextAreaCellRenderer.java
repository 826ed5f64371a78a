package com.zalvorio.Client.Messenger;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextAreaCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders a conversation line as wrapping text: the local user's own lines in blue, the other
 * user's in black.
 */
public class ConversationTextAreaCellRenderer extends BaseTextAreaCellRenderer
{
	public ConversationTextAreaCellRenderer(Application application, JTable table, int maxRows)
	{
		super(application, table, maxRows);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		if (value instanceof ConversationLine && !isSelected)
			textArea.setForeground(((ConversationLine) value).isMe() ? Color.blue : Color.black);
		return c;
	}
}
