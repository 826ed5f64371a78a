/*
 * Declares a range that runs an advanced filter from a criteria formula, optionally keeping only
 * unique results and copying them elsewhere, and that takes an entry from a character buffer,
 * plain or with font runs.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.paint.FontRuns;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.ReferenceValue;

public interface AdvancedFilterable extends RangeHandle, ReferenceValue { 

    public void advancedFilter(final Formula criteriaRange, final boolean copyToOtherRange,final boolean unique, final Formula copyToRange) throws RangeException, CellException ;

    int setEntry(final CharBuffer result) throws RangeException, CellException ;

    int setEntry(final CharBuffer result, final FontRuns richText) throws RangeException, CellException ;
}
