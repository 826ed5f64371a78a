package com.zalvorio.Client.UIComponents.Table.FixedCol;

/**
 * Told when a cell of a table starts and stops being edited.
 */
public interface TableEditingListener
{
	public void editingStarted();

	public void editingStopped();
}
