package com.zalvorio.Client.UIComponents.Table.Editors;

/**
 * Callbacks around the dialog of DialogCellEditor.
 */
public interface DialogCellEditorListener {
	/**
	 * The returned value is what the panel is loaded with.
	 */
	public Object beforeDialog(Object value, int row, int col);
	public void endDialog(Object value);
	//this called when editor fired cancelEvent
	public void cancelDialog(Object data);

}
