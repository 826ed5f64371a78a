/*
 * Shows a Conversation's messages as two columns: the text, wrapped in a ConversationLine that
 * carries the isFromMe flag, and a GoTo button cell. The button cell can be edited only for
 * messages that have a GoTo. Rows are read from the conversation's live vector, so appended
 * messages appear once a table event is fired. There are always 10 blank rows after the last
 * message. Sorting and row operations are turned off.
 */
package com.zalvorio.Client.Messenger;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.GoTo.GoToButtonTableEditor;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Messenger.Message;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table model for the conversation messenger panel.
 *
 */

public class ConversationTableModel extends BaseTableModel
{
	private Conversation	conversation;
	
	public ConversationTableModel(Application application, Conversation conversation)
	{
		super(application);
		this.conversation = conversation;
	}

	public Class getColumnClass(int col)
	{
		return super.getColumnClass(col);
	}

	public TableCellEditor getColumnEditor(int col)
	{
		// A new GoTo editor is made on every call. Which rows can be edited is decided by
		// isCellEditable.
		if (col == 1) return new GoToButtonTableEditor(getApplication());
		return null;
	}

	public TableCellRenderer getColumnRenderer(int col)
	{
		// Column 0 draws ConversationLine values, and column 1 draws a button with a scaled
		// drill-down icon.
		if (col == 0) return new ConversationTextAreaCellRenderer(getApplication(), getBaseTable(), 10);
		if (col == 1)
		{
			ButtonRenderer buttonRenderer = new ButtonRenderer(getApplication());	
			ImageIcon image = getApplication().getImage(UIConstants.DRILL_DOWN);
			image = getApplication().getImageManager().getScaledIcon(image, 80F);
			
			buttonRenderer.setIcon(image);			
			return buttonRenderer;
		}		
		return null;
	}

	public int getColumnCount()
	{
		return 2;
	}
	
	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0: return 240;
		case 1: return 20;
		default: return -1;
		}
	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0: return getApplication().getLocalName("Message");
		case 1: return getApplication().getLocalName("");
		default: return null;
		}
	}

	public int getRowCount()
	{
		// With 3 messages there are 13 rows. This is always 10 more than the message count, unlike
		// the minimum of 10 used in BroadcastTableModel.
		return getPopulatedRowCount() + 10; // Show at least 10 rows
	}

	public int getPopulatedRowCount()
	{
		return conversation.getMessages().size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Padding rows show nothing.
		if (rowIndex >= conversation.getMessages().size()) return null;
		Message message = conversation.getMessages().elementAt(rowIndex);
		if (message == null) return null;
		
		switch (columnIndex)
		{
		// A new line is made on every read. Its toString gives the text, and isMe comes from the
		// message's isFromMe flag.
		case 0:	ConversationLine line = new ConversationLine(message.isFromMe(), message.getMessage());
				return line;
		// A cell holds the GoTo only when the message has one, and otherwise stays empty.
		case 1: if (message.isGoTo()) return message.getGoTo();
				return null;

		default: return null;
		}
	}

	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		// Checking against getPopulatedRowCount keeps padding rows from being edited and keeps
		// elementAt inside the vector.
		if (colIndex == 1 && rowIndex < getPopulatedRowCount())
		{
			Message message = conversation.getMessages().elementAt(rowIndex);
			if (message.isGoTo()) return true;
		}
		return false;
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
	}

	public boolean canDeleteRow(int row)
	{
		return false;
	}

	public void checkRow(int row)
	{
		
	}
	public void insertRowAbove(int row)
	{
	}

	public void insertRowBelow(int row)
	{
	}

	public void deleteRow(int row, boolean warning)
	{		
	}
	
	public void appendRow(int row)
	{
	}
	
 	public Object getRowObject(int rowIndex)
 	{
 		// Every row returns null here.
 		return null;
 	}

 	public boolean isColumnSortable(int col)
	{
		return false;
	}
}
