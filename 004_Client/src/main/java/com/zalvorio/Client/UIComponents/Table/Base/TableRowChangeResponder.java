package com.zalvorio.Client.UIComponents.Table.Base;

/**
 * Told when the row object selected in a table has changed.
 */
public interface TableRowChangeResponder
{
	public void rowObjectChanged(Object rowObject);
}
