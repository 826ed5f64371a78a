/*
 * An empty 100 by 100 panel for DialogCellEditor that ignores any data it is given. It reports an
 * empty string as its data, cell text and tooltip, so an editor using it always yields an empty
 * string.
 */
package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;

import java.awt.Dimension;

@SuppressWarnings("serial")
public class DialogCellEditorPlaceholderPanel extends DialogCellEditorPanel {

	public DialogCellEditorPlaceholderPanel(Application application) {
		super(application);
		setMinimumSize(new Dimension(100, 100));
		setPreferredSize(new Dimension(100, 100));
	}

	@Override
	public Object getData() {
		return "";
	}

	@Override
	public String getToolTip() {
		return "";
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public void updateData() {
		
	}

	@Override
	public void setData(Object data) {
		
	}

}
