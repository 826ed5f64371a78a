package com.lorvoria.editlive.java2.editor.views.table;

/**
 * Notes:
 *
 * getOffset and setOffset, getSpan and setSpan are used in conversion between this
 * interface and the parallel arrays in BoxView.
 *
 *
 */
public interface LayoutIterator {

    public void setOffset(int offset);

    public int getOffset();

    public void setSpan(int span);

    public int getSpan();

    public int getCount();

    public int getIndex();

    /**
     * Moves to the next item and returns false once none remain.
     */
    public boolean next();

    public float getMinimumSpan(float parentSpan);

    public float getPreferredSpan(float parentSpan);

    public float getMaximumSpan(float parentSpan);

    public float getLeadingCollapseSpan();

    public float getTrailingCollapseSpan();

    /**
     * Returns the iterator to its starting position.
     */
    public void reset();
}
