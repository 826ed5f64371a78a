package com.mirafen.mvc;

/**
 * See UndoAdapter.
 */
public interface UndoableEditListener
{
	/**
	 * Called to clear all undoable edit information.
	 */
	public void clearUndoableEdits();

	/**
	 * Called by the undoAdapter when a Undoable edit
	 * is updated.
	 */
	public void undoableEditHappened(UndoableEdit editData);

	/**
	 * Return <code>true</code> to indicate
	 * that undoable edit information is required.
	 * Else return <code>false</code>.
	 */
	public boolean wantsUndoableEdit();
}
