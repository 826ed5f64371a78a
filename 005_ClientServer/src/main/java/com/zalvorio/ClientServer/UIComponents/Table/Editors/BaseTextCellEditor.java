package com.zalvorio.ClientServer.UIComponents.Table.Editors;

import javax.swing.text.JTextComponent;

/**
 * Cell editor that edits its value in a text component and exposes that
 * component and its column width.
**/
public interface BaseTextCellEditor {
	/**
	 * Returns the text component that holds the edited value.
	 */
	public JTextComponent getTextField();

	/**
	 * Sets the visible width of the text component, in columns.
	 */
	public void setColumns(int columns);
}
