package com.lorvoria.editlive.java2.editor.views.table;

import javax.swing.text.View;

/**
 * Iterates over the table's rows along the Y axis, reading and writing the row entries of
 * BoxView's layout arrays.
 */
class RowIterator extends AbstractLayoutIterator implements LayoutIterator {


    /**
     * Extra height per row, indexed by row, added so multi-row cells fit. It is null when the
     * table has no multi-row cells.
     */
    private int[] adjustments;
    private int[] offsets;
    private int[] spans;

    RowIterator(ETableView tableView) {
        super(tableView);
    }


    /**
     * Sometimes an explicitly set row height will cause problems
     * when it does not accommodate multi-row cells in that row,
     * even if prior rows have greater height.  In those cases,
     * we must sometimes adjust the row heights.
     */
    void updateAdjustments() {
        final int axis = View.Y_AXIS;
        if (_tableView.multiRowCells) {
            int n = _tableView.getRowViews().size();
            // Rebuilt from zero on each call, so adjustments from an earlier layout do not build
            // up.
            adjustments = new int[n];
            for (int i = 0; i < n; i++) {
                ERowView rv = _tableView.getRow(i);
                if (rv != null) {
                    int ncells = rv.getViewCount();
                    for (int j = 0; j < ncells; j++) {
                        View v = rv.getView(j);
                        // Is this a multi-row cell?
                        int nrows = ETableView.getRowsOccupied(v);
                        if (nrows > 1) {
                            int spanNeeded = (int) v.getPreferredSpan(axis);
                            adjustMultiRowSpan(spanNeeded, nrows, i);
                        }
                    }
                }
            }
        } else {
            adjustments = null;
        }
    }


    /**
     * Determines if the rows taken together are big enough to hold
     * the given span, starting with the row at rowIndex.  If they
     * are not, the rows will get values placed in their
     * entries in the adjustments array (indexed by row number) to
     * force the rows to be larger when determining row heights.
     *
     * @param spanNeeded  The span estimated from the preferred height of a table cell
     * @param nrows The number of rows allowed by the multi-row cell.  This is
     * extrapolated from the cell's ROWSPAN attribute.
     * @param rowIndex The index of the first row in which the multi-row
     * cell appears.
     */
    void adjustMultiRowSpan(int spanNeeded, int nrows, int rowIndex) {

        // If we are being asked for a multi-row that starts at a row closer to the
        // table's end than the rows affected, adjust the number of rows to fit.
        if ((rowIndex + nrows) > getCount()) {
            // Trims a rowspan that runs past the table's end. For example, rowIndex 4, nrows 3 and
            // 5 rows gives nrows 1.
            nrows = getCount() - rowIndex;
            if (nrows < 1) {
                return;
            }
        }
        int span = 0;
        for (int i = 0; i < nrows; i++) {
            View rv = (View) _tableView.getRowViews().get(rowIndex + i);
            span += rv.getPreferredSpan(View.Y_AXIS);
        }
        if (spanNeeded > span) {
            int adjust = spanNeeded - span;
            int rowAdjust = adjust / nrows;
            // Any leftover from the integer division goes to the first row. For example, adjust 10
            // over 3 rows gives 4, 3, 3.
            int firstAdjust = rowAdjust + (adjust - (rowAdjust * nrows));
            // Math.max keeps the largest adjustment any cell asks for, instead of adding them
            // together.
            adjustments[rowIndex] = Math.max(adjustments[rowIndex], firstAdjust);
            for (int i = 1; i < nrows; i++) {
                adjustments[rowIndex + i] = Math.max(adjustments[rowIndex + i], rowAdjust);
            }
        }
    }

    /**
     * These arrays belong to the table's BoxView layout, and the setters write directly into them.
     */
    void setLayoutArrays(int[] offsets, int[] spans) {
        this.offsets = offsets;
        this.spans = spans;
    }

    public void setOffset(int offs) {
        ERowView rv = _tableView.getRow(_index);
        if (rv != null) {
            // The row's view index maps the logical row to its slot in the layout arrays.
            offsets[rv.getViewIndex()] = offs;
        } else {
            // hit a hole in our table, find the view by viewindex
            if (_tableView.getRowViews().size() > _index) {
                View v = (View) _tableView.getRowViews().get(_index);
                // findViewIndex returns the list size when v is missing, which would index past
                // the arrays.
                int count = findViewIndex(v);
                offsets[count] = offs;
            }
        }
    }

    public int getOffset() {
        ERowView rv = _tableView.getRow(_index);
        if (rv != null) {
            return offsets[rv.getViewIndex()];
        } else {
            // hit a hole in our table, find the view by viewindex
            if (_tableView.getRowViews().size() > _index) {
                View v = (View) _tableView.getRowViews().get(_index);
                int count = findViewIndex(v);
                return offsets[count];
            } else {
                return 0;
            }
        }
    }

    public void setSpan(int span) {
        ERowView rv = _tableView.getRow(_index);
        if (rv != null) {
            spans[rv.getViewIndex()] = span;
        } else {
            // hit a hole in our table, find the view by viewindex
            if (_tableView.getRowViews().size() > _index) {
                View v = (View) _tableView.getRowViews().get(_index);
                int count = findViewIndex(v);
                spans[count] = span;
            }
        }
    }

    public int getSpan() {
        // An index below zero means iteration has not started, so the span is 0.
        if (_index > -1) {
            ERowView rv = _tableView.getRow(_index);
            if (rv != null) {
                return spans[rv.getViewIndex()];
            } else {
                // hit a hole in our table, find the view by viewindex
                if (_tableView.getRowViews().size() > _index) {
                    View v = (View) _tableView.getRowViews().get(_index);
                    int count = findViewIndex(v);
                    return spans[count];
                } else {
                    return 0;
                }
            }
        } else {
            return 0;
        }
    }

    public int getCount() {
        return _tableView.getRowViews().size();
    }


    public float getMinimumSpan(float parentSpan) {
        // Rows take their preferred height, so minimum, preferred and maximum are all the same
        // value.
        return getPreferredSpan(parentSpan);
    }

    public float getPreferredSpan(float parentSpan) {
        // Unlike the offset and span accessors, this reads the list directly and does not guard
        // _index.
        View rv = (View) _tableView.getRowViews().get(_index);
        if (rv != null) {
            int adjust = (adjustments != null) ? adjustments[_index] : 0;
            return rv.getPreferredSpan(_tableView.getAxis()) + adjust;
        } else {
            return 0;
        }
    }

    public float getMaximumSpan(float parentSpan) {
        return getPreferredSpan(parentSpan);
    }

    /**
     * Looks up the view by identity, not equals. It returns the list size when the view is not
     * found.
     */
    private int findViewIndex(View v) {
        int count = 0;
        while (count < _tableView.getRowViews().size()) {
            if (_tableView.getRowViews().get(count) == v) {
                break;
            }
            count++;
        }
        return count;
    }
}
