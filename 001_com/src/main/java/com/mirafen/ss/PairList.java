/*
 * Growable list of IntPair values built on Array; addPair wraps two ints and getPair casts them
 * back by index.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.Array;

class PairList extends Array {
    PairList() {
        super(IntPair.class);
    }

    void addPair(int a, int b) throws CellException {
        add(new IntPair(a, b));
    }

    IntPair getPair(int n) {
        return (IntPair)getObject(n);
    }
}
