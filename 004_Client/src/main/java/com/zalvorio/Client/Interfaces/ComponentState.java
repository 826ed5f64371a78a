package com.zalvorio.Client.Interfaces;

/**
 * A component of a module whose edits make it dirty and that follows the row chosen in its
 * tables.
 */
public interface ComponentState
{
	public void setDirty(boolean state);

	public void rowObjectChanged(Object rowObject);
}
