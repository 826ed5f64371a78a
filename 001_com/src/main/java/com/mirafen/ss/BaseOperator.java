package com.mirafen.ss;

/**
 * Areas on one or more sheets, as a formula reference is made from them (the calculation engine's
 * regionToFormula) or chart series are laid out over them.
 */
public interface BaseOperator
{
	int getAreaCount();

	TAreaConst getAreaConst(int index);

	int getSheetCount();

	Sheet getSheet(int index);
}
