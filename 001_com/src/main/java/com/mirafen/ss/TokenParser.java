package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CharArrayView;
import com.mirafen.util.CopyContext;
import com.mirafen.util.WeightCursor;

/**
 * Abstract cache entry for token lookup. Subclasses find an ArrayFunction by token text,
 * optionally under a parent, parse one at a row and cursor position with a WeightCursor, and find
 * a parent over a row span. The class adds no state, and copy only delegates to the superclass.
 */
public abstract class TokenParser extends formula.CacheEntry {

    abstract public ArrayFunction findToken(CharArrayView token);
    abstract public ArrayFunction parseToken(int row, int cursor, WeightCursor weightCursor);
    abstract public ArrayFunction findToken(ArrayFunction parent, CharArrayView token);
    abstract public ArrayFunction parseToken(int row, int cursor,  ArrayFunction parent, WeightCursor weightCursor);
    abstract public ArrayFunction findParent(int row1, int row2, ArrayFunction token);
    
    @Override
    public void copy(BufferKey basicNode, CopyContext context) {
        super.copy(basicNode, context);
    }

}
