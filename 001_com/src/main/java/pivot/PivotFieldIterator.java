/*
 * Walks the line items of one pivot area that a spreadsheet selection covers, taking the selected
 * ranges one at a time. start first decides whether the selection is usable: one area must match
 * it, no other area may overlap any range, and all ranges must agree on header versus body. It
 * then records the lowest and highest field offsets the ranges touch. next steps through the rows
 * each range overlaps and exposes the current line item to the getters. Instances come from a
 * per-thread free list and are used in the order obtain, start, next until it returns false, then
 * release.
 */
package pivot;

import com.mirafen.ss.MultiAreaRange;
import com.mirafen.ss.TAreaConst;
import com.mirafen.util.ThreadLocalValue;
import com.mirafen.util.ThreadLocale;

public class PivotFieldIterator extends PivotIterableBase implements PivotIterable {

    /**
     * Set to false when there is no pivot range, the selection is empty, no area matches, another
     * area overlaps, or the ranges disagree on header versus body.
     */
    private boolean valid;

    private int firstSelectedFieldIndex;

    private int lastSelectedFieldIndex;

    private int lineItemIndex;

    private int overlapEnd;

    private int overlapStart;

    /**
     * Together with lineItemIndex, overlapStart and overlapEnd, this forms the cursor. A value of
     * -1 means no range has been entered yet.
     */
    private int areaIndex;

    private boolean fieldTitles;

    private MultiAreaRange selection;

    private PivotFieldList pivotArea;

    private LineItem lineItem;

    private PivotFieldIterator(ThreadLocale ic) {
        super(ic);
    }

    /**
     * Takes the head of this thread's free list, or builds a new iterator when the list is empty,
     * and then binds it to the given context.
     */
    static PivotFieldIterator obtain(ThreadLocale ic, PivotContext vj) {
        PivotFieldIterator[] pvfis = (PivotFieldIterator[]) pool.get(ic);
        PivotFieldIterator pvfi = pvfis[0];
        if (pvfi == null) {
            pvfi = new PivotFieldIterator(ic);
        } else {
            pvfis[0] = pvfi.pooledNext;
            pvfi.pooledNext = null;
        }
        pvfi.init(vj);
        return pvfi;
    }

    private PivotFieldIterator pooledNext;

    @Override
    void init(PivotContext vj) {
        super.init(vj);
        selection = getContext().getSSRange();
    }

    @Override
    void release() {
        // References are cleared before pooling so that a parked iterator keeps no selection, area
        // or line item alive. The iterator is then pushed on as the new list head.
        selection = null;
        pivotArea = null;
        lineItem = null;
        PivotFieldIterator[] pvfis = (PivotFieldIterator[]) pool.get(getThreadLocale());
        pooledNext = pvfis[0];
        pvfis[0] = this;
        super.release();
    }

    @Override
    void start() {
        final PivotRangeImpl cj = getPivotRange();
        valid = cj != null && selection.getAreaCount() > 0;

        pivotArea = null;
        if (valid) {
            // find the first pivot area that matches a selected range
            for (int i = 0; pivotArea == null && i < selection.getAreaCount(); i++) {
                final TAreaConst areaConst = selection.getAreaConst(i);
                for (int j = 0; pivotArea == null && j < cj.getAreaCount(); j++) {
                    final PivotFieldList area = cj.getArea(j);
                    if (area.selectionIntersects(areaConst)) {
                        if ( area.containedInRegion(areaConst) || area.isHeaderRegion(areaConst) ) {
                            pivotArea = area;
                        }
                    }
                }
            }

            valid &= pivotArea != null;

            // make sure no other pivot area overlaps the selection
            for (int i = 0; valid && i < selection.getAreaCount(); i++) {
                final TAreaConst areaConst = selection.getAreaConst(i);
                for (int j = 0; valid && j < cj.getAreaCount(); j++) {
                    final PivotFieldList area = cj.getArea(j);
                    valid &= area == pivotArea || !area.overlapsRegion(areaConst);
                }
            }

            fieldTitles = valid && pivotArea.isHeaderRegion(selection.getAreaConst(0));
            for (int i = 1; valid && i < selection.getAreaCount(); i++) {
                // Each later range must agree with the first on header versus body; a single
                // mismatch clears both valid and fieldTitles.
                fieldTitles &= valid &= fieldTitles == pivotArea.isHeaderRegion(selection.getAreaConst(i));
            }
        }

        if (valid) {
            // find the actual first and last selected index
            firstSelectedFieldIndex = pivotArea.getFieldCount2()+1;
            lastSelectedFieldIndex = -1;
            for (int i = 0; i < selection.getAreaCount(); i++) {
                final TAreaConst areaConst = selection.getAreaConst(i);
                firstSelectedFieldIndex = Math.min(firstSelectedFieldIndex, pivotArea.getStartOffset(areaConst));
                lastSelectedFieldIndex = Math.max(lastSelectedFieldIndex, pivotArea.getEndOffset(areaConst));
            }

            lineItemIndex = -1;
            overlapEnd = -1;
            overlapStart = -1;
            areaIndex = -1;
        }
    }

    private boolean advance() {
        if (++areaIndex >= selection.getAreaCount()) {
            return false;
        }
        final TAreaConst areaConst = selection.getAreaConst(areaIndex);
        final RowGroup table = (RowGroup)this.pivotArea;
        // Each new range restarts the row cursor at the first row it overlaps; the cast requires
        // the chosen area to be a RowGroup.
        lineItemIndex = overlapStart = table.getOverlapStart(areaConst);
        overlapEnd = table.getOverlapEnd(areaConst);

        return true;
    }

    @Override
    boolean next() {
        // Stays in the current range while the incremented index is within overlapEnd; otherwise
        // it moves to the next range, and it returns false once every range is used. An areaIndex
        // of -1 sends the first call straight into advance.
        if (areaIndex >= 0 && ++lineItemIndex <= overlapEnd || advance()) {
            lineItem = ((RowGroup)pivotArea).getItem(lineItemIndex);
            return true;
        } else {
            return false;
        }
    }

    @Override
    PivotFieldList getPivotArea() {
        return pivotArea;
    }

    @Override
    boolean isFieldTitles() {
        return fieldTitles;
    }

    @Override
    LineItem getLineItem() {
        return lineItem;
    }

    @Override
    int getLineItemIndex() {
        return lineItemIndex;
    }

    @Override
    int getFieldIndex(PivotField field) {
        return pivotArea.indexOfField(field);
    }

    @Override
    int getFieldCount() {
        return pivotArea.getFieldCount2();
    }

    @Override
    int getDataFieldIndex() {
        return pivotArea.findOwnerIndex();
    }

    @Override
    PivotCell getItem(int index) {
        return lineItem.getCell(index);
    }

    @Override
    PivotField getField(int index) {
        return pivotArea.getField2(index);
    }

    @Override
    short getItemType() {
        return lineItem.getItemType();
    }

    @Override
    int getFirstSelectedFieldIndex() {
        return firstSelectedFieldIndex;
    }

    @Override
    int getLastSelectedFieldIndex() {
        return lastSelectedFieldIndex;
    }

    @Override
    int getMaxViewIndex() {
        return lineItem.getMaxViewIndex();
    }

    /**
     * Holds one single-element array per thread with the free list head, and pooledNext links the
     * remaining entries.
     */
    private static ThreadLocalValue pool = new ThreadLocalValue() {
        @Override
        protected Object initialValue(ThreadLocale ic) {
            return new PivotFieldIterator[1];
        }
    };

}
