package com.mirafen.mvc;

/**
 * Handle undo / redo actions. 
 */
public interface UndoableEdit
{
	/**
	 * Delete all data. 
	 */
	public void die();

	/**
	 * This holds the description of
	 * the undo / redo action.
	 */
	public String getPresentationName();

    /*
     * Set the secondary undo object.
     */
	public void setSecondaryUndo(UndoableEdit secondaryEdit);

    /*
     * Get the secondary undo object.
     */
	public UndoableEdit getSecondaryUndo();

	/**
	 * Execute the undo action of the surrounding object. 
	 */
	public void undo();

	/**
	 * Execute the redo action of the surrounding object. 
	 */
	public void redo();

	/**
	 * Base for code run as an undoable edit.
	 */
	abstract class Wrapper
	{
		/**
		 * May throw any Throwable, so callers must handle checked and unchecked failures alike.
		 */
		protected abstract void doUndoableEdit() throws Throwable;
	}
}
