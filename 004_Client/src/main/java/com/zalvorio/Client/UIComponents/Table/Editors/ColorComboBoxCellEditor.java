package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.UIComponents.ComboBox.ColorComboBox.JColorComboBox;

import javax.swing.DefaultCellEditor;

/**
 * Edits a Color cell by choosing from a colour combo box.
 */
public class ColorComboBoxCellEditor extends DefaultCellEditor
{
	public ColorComboBoxCellEditor(JColorComboBox colorComboBox)
	{
		super(colorComboBox);
	}
}
