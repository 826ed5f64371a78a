/*
 * Abstract contract for a cell address: row and column accessors, validity checks for the whole
 * address or either part, ordering and equality against other addresses, cell positions or raw row
 * and column pairs, and copying into a CellPosition.
 */
package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.ObjectUtil;

abstract public class CellAddress extends ObjectUtil {

    abstract public int getRow();

    abstract public int getCol();

    abstract public boolean isInvalid();

    abstract public boolean isRowInvalid();

    abstract public boolean isColInvalid();

    abstract public int compare(CellAddress c);

    abstract public int compare(CellPosition cellPosition);

    @Override
    abstract public boolean equals(BufferKey key);

    abstract public boolean equals(CellPosition cellPosition);

    abstract public boolean equals(int nRow, int nCol);

    abstract public CellPosition cloneTCell();
}
