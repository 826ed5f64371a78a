/*
 * Contract for a parsed formula: cloning or resolving it against sheet copy info, array-formula
 * bounds, marking use, and queries for its range, defined name and 3D sheet.
 */
package com.mirafen.ss;

import com.mirafen.util.FontItem;

public interface Formula extends FontItem
{
	Formula clone(SheetCopyInfo aSCI);

	boolean isAlwaysCalc();
	boolean isNoSharedFormulas();

	boolean isArrayFormula();

	boolean isHyperlink();
	
	void setArrayRange(FormulaEvaluator aFE, int aRow1, int aCol1, int aRow2, int aCol2);

	int getArrayRow1();
	int getArrayCol1();
	int getArrayRow2();
	int getArrayCol2();

	void setUsed();

	void markUsedDataExtensions(FormulaEvaluator aFE, TokenParser aTP, int aRow, int aCol);

	Formula getResolvableInstance(SheetCopyInfo aSCI);

	boolean getRange(TArea pRef);

	DefinedName getName();
	Sheet get3dSheet();
	boolean isHit();

}
