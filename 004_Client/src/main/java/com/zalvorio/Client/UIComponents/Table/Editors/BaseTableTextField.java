package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;

import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Fits a text field for editing inside a table: the standard font, a thin margin, and the up and
 * down arrows end the edit and move to the row above or below.
 */
public class BaseTableTextField
{
	private Application application;
	private JTable table;
	private JTextField textField;

	public BaseTableTextField(Application application, JTable table, JTextField textField)
	{
		this.application=application;
		this.table=table;
		this.textField=textField;
		textField.setFont(Application.getStandardFont());
		textField.setBorder(BorderFactory.createEmptyBorder());
		textField.setMargin(new Insets(1,2,1,1));
		textField.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				int key=e.getKeyCode();
				if (key!=KeyEvent.VK_UP && key!=KeyEvent.VK_DOWN) return;
				moveRow(key==KeyEvent.VK_UP ? -1 : 1);
				e.consume();
			}
		});
	}

	public JTextField getTextField()
	{
		return textField;
	}

	/**
	 * Ends the edit and selects the same column in the row offset rows away, if there is one.
	 */
	private void moveRow(int offset)
	{
		if (table==null || !table.isEditing()) return;
		int row=table.getEditingRow();
		int col=table.getEditingColumn();
		if (table.getCellEditor()!=null && !table.getCellEditor().stopCellEditing()) return;
		int target=row+offset;
		if (target>=0 && target<table.getRowCount()) table.changeSelection(target,col,false,false);
		table.requestFocusInWindow();
	}
}
