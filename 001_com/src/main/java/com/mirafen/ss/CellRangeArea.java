/*
 * Extends a cell area with 16-bit sub-cell offsets on each edge, so a rectangle can start or end
 * partway through a row or column. Each edge is compared as a packed long: the cell index is
 * shifted left 16 bits and the offset fills the unsigned low bits, so positions order by cell
 * first and offset second. setFromPoints builds an area from fractional coordinates, union covers
 * two areas, and right and bottom report the last cell an edge reaches.
 */
package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

public class CellRangeArea extends TArea {
    /**
     * Offsets inside the start and end rows and columns. setFromPoints scales a row fraction by
     * 256 and a column fraction by 1024, and a zero end offset means the edge stops at the start
     * of that cell.
     */
    public short m_nR1, m_nC1, m_nR2, m_nC2;

    @Override
    public void normalize() {
        // Swaps an axis whose start lies past its end, with equal cells ordered by offset; n keeps
        // the old start before it is overwritten.
        long n;
        if ((n = packedRow1()) > packedRow2()) {
            setPackedRow1(packedRow2());
            makeBottom(n);
        }
        if ((n = packedCol1()) > packedCol2()) {
            setPackedCol1(packedCol2());
            makeRight(n);
        }
    }

    @Override
    public void set(int n, int n2, int n3, int n4) {
        // The third and fourth arguments are stored one past the given end, and all offsets are
        // cleared, so right and bottom subtract that one again.
        super.set(n, n2, n3 + 1, n4 + 1);
        m_nC2 = 0;
        m_nR2 = 0;
        m_nC1 = 0;
        m_nR1 = 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    void copy(CellRangeArea cellRangeArea) {
        super.copy(cellRangeArea);
        m_nR1 = cellRangeArea.m_nR1;
        m_nC1 = cellRangeArea.m_nC1;
        m_nR2 = cellRangeArea.m_nR2;
        m_nC2 = cellRangeArea.m_nC2;
    }

    @Override
    public void copy(BufferKey bufferKey, CopyContext copyContext) {
        copy((CellRangeArea) bufferKey);
    }

    long packedRow1() {
        return (long) getRow1() << 16 | (m_nR1 & 0xFFFF);
    }

    long packedCol1() {
        return (long) getCol1() << 16 | (m_nC1 & 0xFFFF);
    }

    long packedRow2() {
        return (long) getRow2() << 16 | (m_nR2 & 0xFFFF);
    }

    long packedCol2() {
        return (long) getCol2() << 16 | (m_nC2 & 0xFFFF);
    }

    void setPackedRow1(long n) {
        setRow1((int) (n >>> 16));
        m_nR1 = (short) n;
    }

    void setPackedCol1(long n) {
        setCol1((int) (n >>> 16));
        m_nC1 = (short) n;
    }

    void makeBottom(long n) {
        setRow2((int) (n >>> 16));
        m_nR2 = (short) n;
    }

    void makeRight(long n) {
        setCol2((int) (n >>> 16));
        m_nC2 = (short) n;
    }

    /**
     * Arguments are column, row, column, row, and each pair is put in order first. Out-of-bounds
     * input leaves the area unchanged. The integer part becomes the cell and the fraction becomes
     * the offset: column 3.5 and row 10.25 give column 3 with offset 512 and row 10 with offset
     * 64.
     */
    void setFromPoints(double n, double value, double n2, double value2) {
        if (n > n2) {
            final double tmp = n;
            n = n2;
            n2 = tmp;
        }
        if (value > value2) {
            final double tmp = value;
            value = value2;
            value2 = tmp;
        }
        if (n >= 0.0 && n2 < 262157.0 && value >= 0.0 && value2 < 1.6777229E7) {
            super.set((int) value, (int) n, (int) value2, (int) n2);
            m_nR1 = (short) ((value - super.getRow1()) * 256.0);
            m_nR2 = (short) ((value2 - super.getRow2()) * 256.0);
            m_nC1 = (short) ((n - super.getCol1()) * 1024.0);
            m_nC2 = (short) ((n2 - super.getCol2()) * 1024.0);
        }
    }

    /**
     * Takes the outer edge on each side: the smaller start cell and the larger end cell, and on
     * equal cells the smaller start offset or the larger end offset.
     */
    public void union(CellRangeArea cellRangeArea, CellRangeArea cellRangeArea2) {
        if (cellRangeArea.getCol1() < cellRangeArea2.getCol1()) {
            setCol1(cellRangeArea.getCol1());
            m_nC1 = cellRangeArea.m_nC1;
        } else if (cellRangeArea.getCol1() == cellRangeArea2.getCol1()) {
            if (cellRangeArea.m_nC1 < cellRangeArea2.m_nC1) {
                m_nC1 = cellRangeArea.m_nC1;
            } else {
                m_nC1 = cellRangeArea2.m_nC1;
            }
            setCol1(cellRangeArea2.getCol1());
        } else {
            m_nC1 = cellRangeArea2.m_nC1;
            setCol1(cellRangeArea2.getCol1());
        }
        if (cellRangeArea.getCol2() > cellRangeArea2.getCol2()) {
            setCol2(cellRangeArea.getCol2());
            m_nC2 = cellRangeArea.m_nC2;
        } else if (cellRangeArea.getCol2() == cellRangeArea2.getCol2()) {
            if (cellRangeArea.m_nC2 > cellRangeArea2.m_nC2) {
                m_nC2 = cellRangeArea.m_nC2;
            } else {
                m_nC2 = cellRangeArea2.m_nC2;
            }
            setCol2(cellRangeArea2.getCol2());
        } else {
            m_nC2 = cellRangeArea2.m_nC2;
            setCol2(cellRangeArea2.getCol2());
        }
        if (cellRangeArea.getRow1() < cellRangeArea2.getRow1()) {
            setRow1(cellRangeArea.getRow1());
            m_nR1 = cellRangeArea.m_nR1;
        } else if (cellRangeArea.getRow1() == cellRangeArea2.getRow1()) {
            if (cellRangeArea.m_nR1 < cellRangeArea2.m_nR1) {
                m_nR1 = cellRangeArea.m_nR1;
            } else {
                m_nR1 = cellRangeArea2.m_nR1;
            }
            setRow1(cellRangeArea2.getRow1());
        } else {
            m_nR1 = cellRangeArea2.m_nR1;
            setRow1(cellRangeArea2.getRow1());
        }
        if (cellRangeArea.getRow2() > cellRangeArea2.getRow2()) {
            setRow2(cellRangeArea.getRow2());
            m_nR2 = cellRangeArea.m_nR2;
        } else if (cellRangeArea.getRow2() == cellRangeArea2.getRow2()) {
            if (cellRangeArea.m_nR2 > cellRangeArea2.m_nR2) {
                m_nR2 = cellRangeArea.m_nR2;
            } else {
                m_nR2 = cellRangeArea2.m_nR2;
            }
            setRow2(cellRangeArea2.getRow2());
        } else {
            m_nR2 = cellRangeArea2.m_nR2;
            setRow2(cellRangeArea2.getRow2());
        }
    }

    @Override
    protected long right() {
        // A zero end offset means the edge sits at the start of col2, so the last covered column
        // is col2 - 1; a nonzero offset reaches into col2 itself.
        return super.getCol2() - ((this.m_nC2 != 0) ? 0 : 1);
    }

    @Override
    protected long bottom() {
        return super.getRow2() - ((this.m_nR2 != 0) ? 0 : 1);
    }
}
