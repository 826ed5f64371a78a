package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.UIComponents.Table.Editors.BaseTextCellEditor;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The text editor of the table cells: it edits the cell's text in a BaseTableTextField, a plain
 * text field when none is given, with all text selected so that typing replaces it. An edit
 * started by a click selects it again once the table has handed the click to the field.
 */
public class BaseTextFieldCellEditor extends DefaultCellEditor implements BaseTextCellEditor
{
	private Application application;
	private JTextField textField;

	public BaseTextFieldCellEditor(Application application, JTable table)
	{
		this(application,table,new BaseTableTextField(application,table,new JTextField()));
	}

	public BaseTextFieldCellEditor(Application application, JTable table, BaseTableTextField tableTextField)
	{
		super(tableTextField.getTextField());
		this.application=application;
		this.textField=tableTextField.getTextField();
		setClickCountToStart(1);
	}

	public Application getApplication()
	{
		return application;
	}

	public JTextField getTextField()
	{
		return textField;
	}

	public void setColumns(int columns)
	{
		textField.setColumns(columns);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		Component c=super.getTableCellEditorComponent(table,value,isSelected,row,column);
		textField.selectAll();
		if (EventQueue.getCurrentEvent() instanceof MouseEvent) SwingUtilities.invokeLater(textField::selectAll);
		return c;
	}
}
