/*
 * Interface for reading index tokens one at a time from a weight cursor. It exposes the current
 * token's ID and index, the index count, and a value and unparse text per local index, and it lets
 * a value be set.
 */
package com.mirafen.ss;

import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CollationWeightTable;
import com.mirafen.util.WeightCursor;

public interface IndexTokenReader {

    boolean getNextIndexToken(WeightCursor input) throws ReferenceException;

    short getCurrentTokenID();

    int getCurrentIndex();

    int getIndexCount();

    void getValue(int localIndex, CellValue result);

    void getUnparseText(int localIndex, CollationWeightTable wb, CharBuffer result);

    void setValue(CellValue value);
}
