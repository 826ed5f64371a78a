/*
 * Callback interface for book events: modification, object focus gained or lost, selection
 * changes, and view changes and updates.
 */
package com.mirafen.ss;

import com.mirafen.GRObject;

public interface BookEventListener extends FileSettings
{
	void modified();

	/**
	 * @param obj GRObject.
	 */
	void objectGotFocus(GRObject obj);

	/**
	 * @param obj GRObject.
	 */
	void objectLostFocus(GRObject obj);

	void selectionChanged();

	void viewChanged();

	void viewUpdate();

}
