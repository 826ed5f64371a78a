/*
 * Exposes a held formula and its sheet, formula swapping and change-count tracking.
 */
package com.mirafen.ss;

public interface FormulaHolder {
	Formula getFormula();

	Sheet getSheet();

	Formula swapFormula(final Formula p0);

	boolean hasChangeCount();

	void setLastChangeCount(final int p0);
}
