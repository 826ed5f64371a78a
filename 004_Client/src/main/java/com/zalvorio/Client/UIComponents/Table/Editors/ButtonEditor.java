package com.zalvorio.Client.UIComponents.Table.Editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Edits a cell with a button: a click ends the edit, handing Boolean.TRUE to the model, which
 * takes it as the button's action.
 */
public class ButtonEditor extends DefaultCellEditor implements ActionListener
{
	private JButton button=new JButton();
	private boolean pushed=false;
	private boolean focusOnTable;
	private JTable table;

	public ButtonEditor()
	{
		this(true);
	}

	/**
	 * @param focusOnTable whether the table takes the focus back after the click
	 */
	public ButtonEditor(boolean focusOnTable)
	{
		super(new JCheckBox());
		this.focusOnTable=focusOnTable;
		setClickCountToStart(1);
		button.setOpaque(true);
		button.addActionListener(this);
	}

	public JButton getButton()
	{
		return button;
	}

	public void setIcon(Icon icon)
	{
		button.setIcon(icon);
	}

	public void setTooltipText(String text)
	{
		button.setToolTipText(text);
	}

	public void actionPerformed(ActionEvent e)
	{
		fireEditingStopped();
		if (table!=null && focusOnTable) table.requestFocusInWindow();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.table=table;
		button.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		button.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		pushed=true;
		return button;
	}

	/**
	 * TRUE once for the click that ended the edit.
	 */
	@Override
	public Object getCellEditorValue()
	{
		Boolean ret=Boolean.valueOf(pushed);
		pushed=false;
		return ret;
	}

	@Override
	public boolean stopCellEditing()
	{
		pushed=false;
		return super.stopCellEditing();
	}
}
