/*
 * Undoable edit that visits formulas and saves or rolls back steps.
 */
package com.mirafen.ss;

public interface StepUndoableEdit extends com.mirafen.mvc.UndoableEdit,
		FormulaVisitor {
	void saveStep();
	void rollbackStep();
	void cleanupAfterSwapError();
}
