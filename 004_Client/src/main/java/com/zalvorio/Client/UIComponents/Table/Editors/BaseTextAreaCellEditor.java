package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Text.LimitedDocument;
import com.zalvorio.ClientServer.UIComponents.Table.Editors.BaseTextCellEditor;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Edits long text in a word-wrapping text area that shows up to maxRows lines and accepts at
 * most maxChars characters. Enter ends the edit; Shift+Enter starts a new line.
 */
public class BaseTextAreaCellEditor extends AbstractCellEditor implements TableCellEditor, BaseTextCellEditor
{
	private Application application;
	private JTable table;
	private int maxRows;
	private JTextArea textArea=new JTextArea();
	private JScrollPane scroller=new JScrollPane(textArea);

	public BaseTextAreaCellEditor(Application application, JTable table, int maxRows)
	{
		this(application,table,maxRows,256);
	}

	public BaseTextAreaCellEditor(Application application, JTable table, int maxRows, int maxChars)
	{
		this.application=application;
		this.table=table;
		this.maxRows=maxRows;
		textArea.setDocument(new LimitedDocument(maxChars));
		textArea.setFont(Application.getStandardFont());
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		scroller.setBorder(null);
		textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"stopEditing");
		textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,KeyEvent.SHIFT_DOWN_MASK),"insert-break");
		textArea.getActionMap().put("stopEditing",new AbstractAction()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				stopCellEditing();
			}
		});
	}

	public JTextComponent getTextField()
	{
		return textArea;
	}

	/**
	 * The table's input limit of the column does not apply: the text area keeps its own.
	 */
	public void setColumns(int columns)
	{
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		textArea.setText(value==null ? "" : value.toString());
		int lines=Math.max(1,Math.min(maxRows,textArea.getLineCount()));
		int height=lines*textArea.getFontMetrics(textArea.getFont()).getHeight()+4;
		if (table.getRowHeight(row)<height) table.setRowHeight(row,height);
		return scroller;
	}

	public Object getCellEditorValue()
	{
		return textArea.getText();
	}
}
