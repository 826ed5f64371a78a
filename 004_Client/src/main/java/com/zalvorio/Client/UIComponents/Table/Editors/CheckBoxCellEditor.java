package com.zalvorio.Client.UIComponents.Table.Editors;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Edits a Boolean cell with a check box, centred, toggled by a single click.
 */
public class CheckBoxCellEditor extends DefaultCellEditor
{
	public CheckBoxCellEditor()
	{
		super(new JCheckBox());
		getCheckBox().setHorizontalAlignment(SwingConstants.CENTER);
		setClickCountToStart(1);
	}

	public JCheckBox getCheckBox()
	{
		return (JCheckBox)getComponent();
	}

	public void setHorizontalAlignment(int alignment)
	{
		getCheckBox().setHorizontalAlignment(alignment);
	}
}
