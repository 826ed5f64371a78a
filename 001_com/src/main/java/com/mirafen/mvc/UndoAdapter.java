package com.mirafen.mvc;

import com.mirafen.util.HintedBase;

import java.util.Vector;

/**
 * Dispatches undoable edits and related requests
 * to the registered undoable edit listeners.
 */
public class UndoAdapter extends HintedBase
{
	/**
	 * The list of registered undo receivers.
	 */
	private Vector listeners;

	/**
	 * Register usage.
	 */
	public void addUndoableEditListener(
			UndoableEditListener listener)
	{
		// Null listeners are ignored; adding the same listener twice makes it receive every call
		// twice.
		if (listener != null) listeners.addElement(listener);
	}

	/**
	 * Clear the undo edit queue.
	 */
	public void clearUndoableEdits()
	{
		// Listeners are called from last registered to first.
		for (int iterator = listeners.size(); iterator > 0;)
		{
			((UndoableEditListener) listeners.elementAt(--iterator)).clearUndoableEdits();
		}
	}

	/**
	 * Signal the client that an undoable edit has occurred.
	 */
	public void fireUndoableEdit(UndoableEdit editData)
	{
		// A null edit is dropped without notifying anyone.
		if (editData != null)
		{
			for (int iterator = listeners.size(); iterator > 0;)
			{
				((UndoableEditListener) listeners.elementAt(--iterator)).undoableEditHappened(editData);
			}
		}
	}

	/**
	 * Unregister notifications.
	 */
	public void removeUndoableEditListener(
			UndoableEditListener listener)
	{
		if (listener != null) listeners.removeElement(listener);
	}

	/**
	 * Return <code>true</code> if a listener wants
	 * undoable edits.
	 */
	public boolean wantsUndoableEdit()
	{
		// Stops at the first listener that wants edits; with no listeners the answer is false.
		for (int iterator = listeners.size(); iterator > 0;
			iterator--)
		{
			if (((UndoableEditListener) listeners.elementAt(iterator - 1)).wantsUndoableEdit())
			{
				return true;
			}
		}

		return false;
	}

	public UndoAdapter()
	{
		listeners = new Vector();
	}
}
