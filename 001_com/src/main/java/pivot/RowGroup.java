/*
 * Builds and keeps the ordered list of line items for one axis of a pivot range, and maps that
 * list onto sheet cells for layout, editing and formatting. The rowAxis flag fixed at construction
 * picks the orientation: in most geometry branches lines run down rows when it is set and across
 * columns when it is not. refreshItems resets the per-build state. buildLineItems, rebuildLines,
 * fillBlankItems and addSummaryRules then feed keys through addItemLines into findOrAddItem, which
 * removes duplicates through a hash table keyed by a number derived from the line's cells.
 * sortAndCompact orders the lines and gives each one a level, which resetLayout, collectRules,
 * findMatchingLine and the neighbour searches read. The nested AutoShowArray ranks groups of lines
 * by a computed value and hides those beyond a field's page count.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.CellData;
import com.mirafen.ss.ExtendedFormat;
import com.mirafen.ss.FileSettings;
import com.mirafen.ss.ProtectionException;
import com.mirafen.ss.Region;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.TAreaConst;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CompareOptions;
import com.mirafen.util.CopyContext;
import com.mirafen.util.SortableArray;

/**
 * Extends PivotFieldList for the shared field-list, selection and region machinery. The fields
 * below are build state shared by the builder methods; refreshItems resets most of them before
 * each build, while the previous-build tables and the evaluator live across builds.
 */
public class RowGroup extends PivotFieldList implements FileSettings {

    /**
     * Temporary rectangle reused by resetLayout and collectRules so no new TArea is made per call;
     * its contents mean nothing outside the call that filled it.
     */
    private final TArea scratchArea = new TArea();
    /**
     * Output list of buildLineItems, cleared at the start of each call (and by
     * addItemCombinations), so a caller must finish with the returned array before the next build
     * call.
     */
    private LineItem.Array builtItems;
    /**
     * Index of lineItems by computed key; findOrAddItem adds every new line to both, and
     * refreshItems and rebuildFilteredItems clear both together so they stay in step.
     */
    private RecordHashTable itemTable;
    /**
     * Scratch key record sized to the field count in refreshItems; buildLineItems, acceptsRecord
     * and addItemCombinations overwrite its slots on every call.
     */
    private LineItem.Record keyRecord;
    /**
     * Second scratch record for derived keys (grand total, subtotal, outline and filler lines)
     * built by copying a key and nulling the deeper slots.
     */
    private LineItem.Record workRecord;
    /**
     * Set by clearSelection: the area holding the item lines, and the header row when titles are
     * shown (null otherwise).
     */
    private PivotFieldList.LayoutInfo itemsLayout;
    private PivotFieldList.LayoutInfo headerLayout;
    /**
     * Set only in the rowAxis branch of clearSelection; when non-null, getLayoutInfo returns it
     * for every region and getRegionCount reports one region.
     */
    private PivotFieldList.LayoutInfo fullLayout;
    /**
     * Whether the data field is among this area's fields, and its position; refreshItems sets
     * them, and dataFieldIndex stays -1 when there is no data field.
     */
    private boolean hasDataField;
    /**
     * Highest field position that has calculated items or is named by a cached calculated item; -1
     * when there is none, which hasNamedItemLevel tests.
     */
    private int namedItemLevel;
    private int dataFieldIndex;
    /**
     * Allocated on first use by findMatchingLine and then cleared and resized on each call.
     */
    private PivotField.Array matchFields;
    private SD.Array matchItems;
    /**
     * Next order number handed to new lines by findOrAddItem; refreshItems resets it to 0.
     */
    private int nextOrder;
    /**
     * Set by refreshItems when an item named by a calculated item is hidden; applyFieldTitleFilter
     * does nothing while it is false.
     */
    private boolean hasHiddenItems;
    /**
     * Cleared by refreshItems when any item field is a date field or has the twice-entered flag;
     * addItemLines then skips the custom-subtotal lines of the last field.
     */
    private boolean subtotalsAllowed;
    /**
     * Strip of the header row to the right of the field titles, or null; set only by the
     * column-mode branch of clearSelection and used by collectRules.
     */
    private TArea blankHeaderArea;
    /**
     * Set by markCustomSubtotal when field 0 is the only date field; acceptsRecord then tests only
     * field 0's item.
     */
    private boolean singleFieldFilter;
    /**
     * Lines and table kept by the last rebuildFilteredItems; while previousItems is non-null,
     * acceptsRecord passes only records whose item line exists in the current table or in this
     * one.
     */
    private LineItem.Array previousItems;
    private RecordHashTable previousItemTable;
    /**
     * Created on the first rebuildLines call from the owner's cache and then reused across calls.
     */
    private RuleList.LastRelevantEvaluator relevantEvaluator;
    /**
     * True when the page area has no summaries; enumerateItems then skips the relevance test for
     * each item.
     */
    private boolean noSummaries;
    private final boolean rowAxis;
    /**
     * Line items in display order after sortAndCompact; each line's level and its position in this
     * array drive layout, merging, rule collection and the neighbour searches.
     */
    private LineItem.Array lineItems;

    /**
     * The superclass receives one of two constant codes chosen by rowAxis; all layouts stay null
     * until clearSelection runs, so the layout-reading methods need clearSelection to run first.
     */
    RowGroup(PivotRangeImpl owner, boolean rowAxis) {
        super(owner, rowAxis ? 1073741889 : 1073741890);
        this.rowAxis = rowAxis;
        this.lineItems = new LineItem.Array();
        this.itemTable = new RecordHashTable();
        this.builtItems = new LineItem.Array();
        this.keyRecord = new LineItem.Record();
        this.workRecord = new LineItem.Record();
    }

    /**
     * The copy is attached to the copy of the owner found through the context and keeps the same
     * rowAxis flag.
     */
    @Override
    protected CloneableNode sharedNewInstance(CopyContext copyContext) {
        return new RowGroup((PivotRangeImpl) this.getOwner().getDstCopy(copyContext), this.rowAxis);
    }

    /**
     * Only the line items are copied here, before the superclass state; the hash tables, scratch
     * records and previous-build lists start fresh and are rebuilt by the next refresh.
     */
    @Override
    protected void sharedCopy(BufferKey source, CopyContext copyContext) {
        RowGroup other = (RowGroup) source;
        this.lineItems.copy(other.lineItems, copyContext);
        super.sharedCopy(source, copyContext);
    }

    /**
     * Recomputes the clear area, selection area and layouts from the owner's bounds, header column
     * value and first data column. In the rowAxis branch the selection runs from row headerColumn
     * - 1 to the bounds' last row, and from the bounds' first column to the column before the
     * first data column.
     */
    @Override
    protected void clearSelection() throws ProtectionException, CellException {
        super.clearSelection();
        PivotRangeImpl owner = this.getOwner();
        TArea bounds = owner.getBounds();
        int headerColumn = owner.getHeaderColumn();
        int firstDataColumn = owner.getFirstDataColumnIndex();
        if (this.isTooManyItems()) {
            // With at least one field the clear area starts one row higher, taking in the title
            // row; with none it starts at the header column value itself.
            this.setClearArea(headerColumn - (this.getFieldCount2() <= 0 ? 0 : 1), bounds.getCol1(), bounds.getRow2(), firstDataColumn - 1);
            this.setSelectionArea(headerColumn - 1, bounds.getCol1(), bounds.getRow2(), firstDataColumn - 1);
            TArea selection = this.getSelectionArea();
            // The title row is the selection's first row; the item area starts one row below it
            // unless the selection is a single row, where both collapse onto that row instead of
            // producing an inverted area.
            this.headerLayout = this.createLayoutInfo(selection.getRow1(), selection.getCol1(), selection.getRow1(),
                    selection.getCol2(), true, Integer.MAX_VALUE, selection.getNrRows(), 1, false);
            this.itemsLayout = this.createLayoutInfo(selection.getRow1() + 1 <= selection.getRow2() ? selection.getRow1() + 1
                    : selection.getRow2(), selection.getCol1(), selection.getRow2(),
                    selection.getCol2(), true, Integer.MAX_VALUE, selection.getNrRows(), 1, false);
            this.fullLayout = this.createLayoutInfo(selection.getRow1(), selection.getCol1(), selection.getRow2(),
                    selection.getCol2(), true, Integer.MAX_VALUE, selection.getNrRows(), 1, false);
            // One region cell is registered per field along the title row; for example, three
            // fields with the bounds starting at column 2 register columns 2, 3 and 4.
            int fieldCount = this.getFieldCount2();
            for (int i = 0; i < fieldCount; i++) {
                this.addRegionCell(headerColumn - 1, bounds.getCol1() + i);
            }
        } else {
            // Column mode: the clear area spans rows from the bounds' top to the row before the
            // header column value, and columns from the first data column to the bounds' last
            // column, while the selection begins at the bounds' first column.
            this.setClearArea(bounds.getRow1(), firstDataColumn, headerColumn - 1, bounds.getCol2());
            this.setSelectionArea(bounds.getRow1(), bounds.getCol1(), headerColumn - 1, bounds.getCol2());
            TArea selection = this.getSelectionArea();
            // In this branch the item area starts at the first data column, and its layout is
            // created with the final flag true; resetLayout merges down each column here, so one
            // line fills one column.
            this.itemsLayout = this.createLayoutInfo(selection.getRow1() + 1 <= selection.getRow2() ? selection.getRow1() + 1
                    : selection.getRow2(), firstDataColumn, selection.getRow2(),
                    selection.getCol2(), true, Integer.MAX_VALUE, 1, selection.getNrCols(), true);
            int fieldCount = this.getFieldCount2();
            // A title row exists only when the owner needs extra rows; otherwise headerLayout is
            // null, and the header checks in validateEdit, setCellText and collectRules skip it.
            if (owner.needsExtraRows()) {
                this.headerLayout = this.createLayoutInfo(selection.getRow1(), selection.getCol1(), selection.getRow1(),
                        selection.getCol2(), true, Integer.MAX_VALUE, 1, 1, false);
                for (int i = 0; i < fieldCount; i++) {
                    this.addRegionCell(bounds.getRow1(), firstDataColumn + i);
                }
            } else {
                this.headerLayout = null;
            }
            int rowFieldCount = owner.getRowArea().getFieldCount2();
            int summaryCount = owner.getPageArea().getSummaryCount();
            // Example: two fields, first data column 5 and last bounds column 8 give 8 > 6, so the
            // blank strip covers columns 7 to 8 of the first row. With no fields, the strip starts
            // at the first data column when there are several summaries, or one summary while the
            // row area has fields.
            if (fieldCount > 0 && bounds.getCol2() > firstDataColumn + (fieldCount - 1)
                    || fieldCount == 0 && (summaryCount == 1 && rowFieldCount > 0 || summaryCount > 1)) {
                if (this.blankHeaderArea == null) {
                    this.blankHeaderArea = new TArea();
                }
                this.blankHeaderArea.setRow1(bounds.getRow1());
                this.blankHeaderArea.setCol1(fieldCount <= 0 ? firstDataColumn : firstDataColumn + fieldCount);
                this.blankHeaderArea.setRow2(bounds.getRow1());
                this.blankHeaderArea.setCol2(bounds.getCol2());
            } else {
                this.blankHeaderArea = null;
            }
        }
    }

    /**
     * Region 1 is the title row and any other region is the item area, unless fullLayout exists,
     * in which case it answers for every region.
     */
    @Override
    protected PivotFieldList.LayoutInfo getLayoutInfo(int region) {
        if (this.fullLayout != null) {
            return this.fullLayout;
        }
        return region != 1 ? this.itemsLayout : this.headerLayout;
    }

    @Override
    protected int getRegionCount() {
        return this.fullLayout != null ? 1 : 2;
    }

    /**
     * In rowAxis mode any overlap with the selection counts when fields exist. With extra rows the
     * test area starts one row above the selection, but never above the bounds' top. Otherwise
     * nothing counts.
     */
    @Override
    protected boolean overlapsRegion(TAreaConst area) {
        if (this.isTooManyItems()) {
            return this.getFieldCount2() > 0 && area.intersects(this.getSelectionArea());
        }
        if (this.getOwner().needsExtraRows()) {
            return this.getFieldCount2() > 0 && area.intersects(new TArea(Math.max(this.getOwner().getBounds().getRow1(), this.getSelectionArea().getRow1() - 1),
                    this.getSelectionArea().getCol1(), this.getSelectionArea().getRow2(), this.getSelectionArea().getCol2()));
        }
        return false;
    }

    /**
     * rowAxis mode widens the selection to the bounds' last column. Extra-row mode starts one row
     * below the selection top and runs to the bounds' last row. Otherwise the area needs more than
     * one field, or one field that is not the data field.
     */
    @Override
    protected boolean containedInRegion(TAreaConst area) {
        if (this.isTooManyItems()) {
            return this.getFieldCount2() > 0 && new TArea(this.getSelectionArea().getRow1(), this.getSelectionArea().getCol1(),
                    this.getSelectionArea().getRow2(), this.getOwner().getBounds().getCol2()).contains(area);
        }
        if (this.getOwner().needsExtraRows()) {
            return this.getFieldCount2() > 0 && new TArea(this.getSelectionArea().getRow1() + 1, this.getSelectionArea().getCol1(),
                    this.getOwner().getBounds().getRow2(), this.getSelectionArea().getCol2()).contains(area);
        }
        int fieldCount = this.getFieldCount2();
        return (fieldCount > 1 || fieldCount == 1 && this.getField2(0) != this.getOwner().getDataField2()) && new TArea(this.getSelectionArea().getRow1(),
                this.getSelectionArea().getCol1(), this.getOwner().getBounds().getRow2(), this.getSelectionArea().getCol2()).contains(area);
    }

    /**
     * rowAxis mode: the area must lie in the selection and start on its first row. Extra-row mode:
     * it must end on that row and stay within the title columns; for example, with a selection
     * starting at column 4 and two fields, the area's last column must be at most 5.
     */
    @Override
    protected boolean isHeaderRegion(TAreaConst area) {
        int fieldCount = this.getFieldCount2();
        TArea selection = this.getSelectionArea();
        if (this.isTooManyItems()) {
            return fieldCount > 0 && selection.contains(area) && area.getRow1() == selection.getRow1();
        }
        if (this.getOwner().needsExtraRows()) {
            return fieldCount > 0 && selection.contains(area) && area.getRow2() == selection.getRow1()
                    && area.getCol2() < selection.getCol1() + fieldCount;
        }
        return false;
    }

    /**
     * Returns a non-negative offset: a column offset in rowAxis mode and on the title row,
     * otherwise a row offset. Extra-row mode adds one to row offsets, so an area three rows below
     * the selection top gives 4.
     */
    @Override
    protected int getStartOffset(TAreaConst area) {
        if (this.isTooManyItems()) {
            return Math.max(0, area.getCol1() - this.getSelectionArea().getCol1());
        }
        if (this.getOwner().needsExtraRows()) {
            if (area.getRow1() == this.getSelectionArea().getRow1()) {
                return Math.max(0, area.getCol1() - this.getSelectionArea().getCol1());
            }
            return Math.max(0, area.getRow1() - this.getSelectionArea().getRow1() + 1);
        }
        return Math.max(0, area.getRow1() - this.getSelectionArea().getRow1());
    }

    /**
     * Mirrors getStartOffset but caps the result at the last field position; for example, with two
     * fields an offset of 4 becomes 1.
     */
    @Override
    protected int getEndOffset(TAreaConst area) {
        if (this.isTooManyItems()) {
            return Math.min(this.getFieldCount2() - 1, area.getCol2() - this.getSelectionArea().getCol1());
        }
        if (this.getOwner().needsExtraRows()) {
            if (area.getRow1() == this.getSelectionArea().getRow1()) {
                return Math.min(this.getFieldCount2() - 1, area.getCol2() - this.getSelectionArea().getCol1());
            }
            return Math.min(this.getFieldCount2() - 1, area.getRow1() - this.getSelectionArea().getRow1() + 1);
        }
        return Math.min(this.getFieldCount2() - 1, area.getRow1() - this.getSelectionArea().getRow1());
    }

    /**
     * In rowAxis mode the title row is discounted: with a selection starting at row 10, an area
     * starting at row 13 gives 2. Otherwise it is the column offset, floored at 0.
     */
    protected int getOverlapStart(TAreaConst area) {
        if (this.isTooManyItems()) {
            return Math.max(area.getRow1() - this.getSelectionArea().getRow1() - 1, 0);
        }
        return Math.max(area.getCol1() - this.getSelectionArea().getCol1(), 0);
    }

    /**
     * The area's end is clipped to the selection first; with selection rows 10 to 20 and an area
     * ending at row 25, rowAxis mode gives 20 - 10 - 1 = 9.
     */
    protected int getOverlapEnd(TAreaConst area) {
        if (this.isTooManyItems()) {
            return Math.min(area.getRow2(), this.getSelectionArea().getRow2()) - this.getSelectionArea().getRow1() - 1;
        }
        return Math.min(area.getCol2(), this.getSelectionArea().getCol2()) - this.getSelectionArea().getCol1();
    }

    /**
     * An area with no fields but some lines (for example a lone grand total) counts as one, so 0
     * fields and 2 lines give 1.
     */
    int getEffectiveCount() {
        int fieldCount = this.getFieldCount2();
        return fieldCount == 0 && this.getItemCount() > 0 ? 1 : fieldCount;
    }

    /**
     * Maps a sheet cell to the field or summary it shows, or null when it shows none.
     */
    @Override
    protected PivotField getFieldAt(int row, int col) {
        int fieldCount = this.getFieldCount2();
        PivotRangeImpl owner = this.getOwner();
        // When this is the owner's active area in plain mode, with at most one field and at least
        // one summary, the page area answers instead, since the cells then show summaries.
        if (!this.isTooManyItems() && !owner.needsExtraRows() && fieldCount <= 1 && owner.getActiveArea() == this && owner.getPageArea().getSummaryCount() > 0) {
            return owner.getPageArea().getFieldAt(row, col);
        }
        if (fieldCount == 0) {
            return null;
        }
        // In the title row, the column offset from the title start picks the field; a null field
        // falls through to the final null return.
        if (this.headerLayout != null && this.headerLayout.getArea().contains(row, col)) {
            PivotField field = this.getField2(col - this.headerLayout.getArea().getCol1());
            if (field != null) {
                return field;
            }
        } else if (this.getItemCount() > 0 && this.itemsLayout.getArea().contains(row, col)) {
            // Line and cell index swap roles when the layout is transposed, so lineIndex always
            // picks the line and cellIndex the field position.
            int lineIndex = this.itemsLayout.isTransposed() ? col - this.itemsLayout.getArea().getCol1() : row - this.itemsLayout.getArea().getRow1();
            int cellIndex = this.itemsLayout.isTransposed() ? row - this.itemsLayout.getArea().getRow1() : col - this.itemsLayout.getArea().getCol1();
            // With items hidden and no summaries the cell index picks the field directly, and the
            // data field is reported as null.
            if (!owner.isShowItems() && owner.getPageArea().getSummaryCount() == 0) {
                PivotField field = this.getField2(cellIndex);
                return field != null && !field.isDataField2() ? field : null;
            }
            if (lineIndex >= this.getItemCount()) {
                return null;
            }
            LineItem line = this.getItem(lineIndex);
            if (line.isBlank()) {
                return null;
            }
            // A grand total line reports the summary at its own summary index, whatever column was
            // hit.
            if (line.isGrandTotal()) {
                return owner.getPageArea().getSummary(line.getSummaryIndex());
            }
            PivotCell cell = line.getCell(cellIndex);
            if (cell != null && !cell.isNullItem()) {
                // In a subtotal line, cells before its last level report their own field (or the
                // line's summary for the data field); cells from depth - 1 on report the
                // subtotalled field at depth - 1.
                if (line.isSubtotal()) {
                    if (cellIndex < line.getDepth() - 1) {
                        PivotField field = this.getField2(cellIndex);
                        if (field != null && field.isDataField2()) {
                            return owner.getPageArea().getSummary(line.getSummaryIndex());
                        }
                        return field;
                    }
                    return this.getField2(line.getDepth() - 1);
                }
                PivotField field = this.getField2(cellIndex);
                if (field != null && field.isDataField2()) {
                    return owner.getPageArea().getSummary(line.getSummaryIndex());
                }
                return field;
            }
            // An empty or null cell reports the last field for full-width lines, else the field at
            // the line's deepest level.
            if (line.isFullWidth()) {
                return this.getField2(fieldCount - 1);
            }
            return this.getField2(line.getDepth() - 1);
        }
        return null;
    }

    /**
     * Only the line index is taken from the cell; the summary is read from the line's cell at
     * findOwnerIndex, and null comes back for blank lines or a non-summary cell.
     */
    protected PivotSummary getSummaryAt(int row, int col) {
        int lineIndex = this.itemsLayout.isTransposed() ? col - this.itemsLayout.getArea().getCol1() : row - this.itemsLayout.getArea().getRow1();
        if (this.getItemCount() > 0) {
            LineItem line = this.getItem(lineIndex);
            if (line != null && !line.isBlank()) {
                PivotCell cell = line.getCell(this.findOwnerIndex());
                if (cell.isSummary()) {
                    return (PivotSummary) cell;
                }
            }
        }
        return null;
    }

    protected void reserveItems(int count) {
        this.lineItems.preAllocate(count);
    }

    /**
     * Appends a line without entering it in itemTable, so findOrAddItem will never return it as a
     * match.
     */
    protected LineItem createLineItem(int key, short type, int depth) {
        LineItem line = new LineItem(key, type, depth);
        this.lineItems.add(line);
        return line;
    }

    /**
     * Returns the line for this key, creating it when absent. A new line copies every cell of the
     * record (the record itself is reused by callers), takes its position in lineItems as its
     * index, and may receive an order number. An existing line is only ever un-hidden by this
     * call: a hidden request never hides a line that is already there.
     */
    protected LineItem findOrAddItem(short type, boolean outline, boolean allItems, int depth, boolean hidden, boolean generated, LineItem.Record record) {
        long key = this.computeItemKey(type, allItems, depth, record);
        LineItem line = this.itemTable.find(key, depth, type, allItems, record);
        if (line == null) {
            // When a data field is present, the summary index of the new line comes from the index
            // value of the record's data cell.
            line = new LineItem(key, outline, allItems, type, depth, this.hasDataField, this.hasDataField ? record.get(this.dataFieldIndex).getLegacyNewIndex() : 0);
            if (this.hasDataField) {
                line.setDataFieldIndex(this.dataFieldIndex);
            }
            line.setHidden(hidden);
            line.setGenerated(generated);
            line.setLegacyNewIndex(this.lineItems.getSize());
            this.lineItems.add(line);
            this.itemTable.add(line);
            int size = record.getSize();
            for (int i = 0; i < size; i++) {
                line.addCell(record.get(i));
            }
            // Type 14 lines, and outline lines (type 0 with outline true) whose field at depth - 1
            // is not an outline field, get no order number here.
            if (type != 14 && (type != 0 || !outline || this.isOutlineField((CachePivotField) this.getField2(depth - 1)))) {
                if (this.containsDataField() && record.get(this.dataFieldIndex).getLegacyNewIndex() > 0) {
                    // lines of later data summaries share the order of the first summary's matching line
                    int summaryIndex = record.get(this.dataFieldIndex).getLegacyNewIndex();
                    // Example: a line for summary 2 first tries summaries 0 and 1 in the data
                    // slot; the first existing sibling gives its order. Both exits put summary 2
                    // back in the record before returning, since callers keep using it.
                    int i;
                    for (i = 0; i < summaryIndex; i++) {
                        record.setObject(this.dataFieldIndex, this.getOwner().getPageArea().getSummary(i));
                        long otherKey = this.computeItemKey(type, allItems, depth, record);
                        LineItem other = this.itemTable.find(otherKey, depth, type, allItems, record);
                        if (other != null) {
                            line.setOrder(other.getOrder());
                            record.setObject(this.dataFieldIndex, this.getOwner().getPageArea().getSummary(summaryIndex));
                            break;
                        }
                    }
                    // No earlier summary had a matching line, so this line opens a new order
                    // number.
                    if (i == summaryIndex) {
                        record.setObject(this.dataFieldIndex, this.getOwner().getPageArea().getSummary(summaryIndex));
                        line.setOrder(this.nextOrder++);
                    }
                    return line;
                }
                line.setOrder(this.nextOrder++);
            }
        } else if (!hidden) {
            line.setHidden(hidden);
        }
        return line;
    }

    /**
     * Group lines (totals, subtotals, collapsed totals) are never outline lines and never marked
     * generated.
     */
    protected LineItem addGroupItem(short type, boolean allItems, int depth, boolean hidden, LineItem.Record record) {
        return this.findOrAddItem(type, false, allItems, depth, hidden, false, record);
    }

    protected LineItem addFilteredItem(short type, int depth, boolean hidden, boolean generated, LineItem.Record record) {
        return this.findOrAddItem(type, false, false, depth, hidden, generated, record);
    }

    /**
     * Mixed-radix number of the record's cells: each position has base item count + 1 (or summary
     * count + 1 for the data field), and a null item takes the top digit value. Example with two
     * fields of 3 and 4 items and cells 2 and 1: the digit part is 2 * 5 + 1 = 11.
     */
    private long computeItemKey(short type, boolean allItems, int depth, LineItem.Record record) {
        long key = 0L;
        int size = record.getSize();
        for (int i = 0; i < size; i++) {
            PivotCell cell = record.get(i);
            PivotField field = this.getField2(i);
            // Before adding position i's digit, the running value is shifted by that position's
            // base.
            if (i > 0) {
                key *= (long) ((field.isDataField2() ? this.getOwner().getPageArea().getSummaryCount() : ((CachePivotField) field).getItemsSize()) + 1);
            }
            // A null item's digit equals the item (or summary) count, one past the last real
            // index, so it never matches a real item in that position.
            if (cell.isNullItem()) {
                if (field.isDataField2()) {
                    key += (long) this.getOwner().getPageArea().getSummaryCount();
                } else {
                    key += (long) ((CachePivotField) field).getItemsSize();
                }
            } else {
                key += (long) cell.getLegacyNewIndex();
            }
        }
        // Type, the allItems flag (through LineItem.keyOf), field count and depth are folded in,
        // so lines with the same cells but a different type or depth get different keys.
        return ((key * 5L + LineItem.keyOf(type, allItems)) * this.getFieldCount2() + depth) * 15L + type;
    }

    /**
     * Returns the rowAxis flag; every orientation choice in this class goes through this call.
     */
    protected boolean isTooManyItems() {
        return this.rowAxis;
    }

    protected boolean containsDataField() {
        return this.hasDataField;
    }

    protected int getDataFieldIndex() {
        return this.dataFieldIndex;
    }

    protected boolean hasNamedItemLevel() {
        return this.namedItemLevel >= 0;
    }

    /**
     * Only in rowAxis mode: true when any item field before the last one is generic.
     */
    protected boolean hasFlaggedItems() {
        if (this.isTooManyItems()) {
            int count = this.getFieldCount2() - 1;
            for (int i = 0; i < count; i++) {
                PivotField field = this.getField2(i);
                if (!field.isDataField2() && ((CachePivotField) field).isGeneric()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fields that are not reorderable are refused. In column mode an item field whose cache field
     * has more than 8000 items is refused. Shapes are cleared before the list changes, and the
     * field's area is set afterwards.
     */
    @Override
    protected void addField(PivotField field) throws ProtectionException, FillException, CellException {
        if (!field.isReorderable()) {
            throw new FillException(FillException.eTooManyItems);
        }
        if (!this.isTooManyItems() && !field.isDataField2() && ((CachePivotField) field).getCacheField().getItemSize() > 8000) {
            throw new FillException(FillException.eTooManyColumnItems);
        }
        this.clearDrawings();
        super.addField(field);
        field.setArea(this);
    }

    /**
     * Sets each item field's blank-row wish from the owner's style, and only when the style
     * applies to rows or columns. With the first-row setting and three fields, only position 0
     * wants blank rows; a lone field does not.
     */
    protected void applyBlankLineStyle() {
        PivotStyle definition = this.getOwner().getAutoFormatState();
        PivotStyle.EBlankLines lines = definition.getBlankLines();
        if (definition.appliesToRows() || definition.appliesToColumns()) {
            int fieldCount = this.getFieldCount2();
            for (int i = 0; i < fieldCount; i++) {
                PivotField field = this.getField2(i);
                if (!field.isDataField2()) {
                    CachePivotField itemField = (CachePivotField) field;
                    if (lines == PivotStyle.EBlankLines.none) {
                        itemField.setWantBlankRows(false);
                    } else if (lines == PivotStyle.EBlankLines.all) {
                        itemField.setWantBlankRows(true);
                    } else if (lines == PivotStyle.EBlankLines.firstRow) {
                        itemField.setWantBlankRows(i == 0 && fieldCount > 1);
                    }
                }
            }
        }
    }

    /**
     * Same admission checks as addField. The superclass insert runs with notification off, so
     * onAttach fires here only after the area is set, the items are built and the blank-line style
     * is reapplied; the owner is marked dirty in either case.
     */
    @Override
    protected void insertField(PivotFieldList source, PivotField field, int index, boolean notify) throws ProtectionException, FillException, CellException {
        if (!field.isReorderable()) {
            throw new FillException(FillException.eTooManyItems);
        }
        if (!this.isTooManyItems() && !field.isDataField2() && ((CachePivotField) field).getCacheField().getItemSize() > 8000) {
            throw new FillException(FillException.eTooManyColumnItems);
        }
        this.clearDrawings();
        PivotFieldList previousArea = field.getArea2();
        super.insertField(source, field, index, false);
        field.setArea(this);
        if (!field.isDataField2()) {
            CachePivotField itemField = (CachePivotField) field;
            // A field arriving from no area with no items yet has its items built before use.
            if (previousArea == null && itemField.getItemsSize() == 0) {
                itemField.rebuildItems();
            }
        }
        this.applyBlankLineStyle();
        if (notify) {
            field.onAttach();
        }
        this.getOwner().markAllDirty();
    }

    /**
     * The area is cleared before the blank-line style is reapplied, so the style covers only the
     * remaining fields.
     */
    @Override
    protected void removeField(PivotField field, boolean notify) throws ProtectionException, CellException {
        this.clearDrawings();
        super.removeField(field, false);
        field.setArea((PivotFieldList) null);
        this.applyBlankLineStyle();
        if (notify) {
            field.onAttach();
        }
    }

    /**
     * Uses the same 1 or 2 code that rebuildFilteredItems passes to linkDataFields.
     */
    @Override
    protected short getAreaType() {
        return this.isTooManyItems() ? (short) 1 : (short) 2;
    }

    /**
     * Content-region area i is paired with field i, and each field's filter shape goes at its
     * area's top-left cell; the old shapes are removed first.
     */
    protected void refreshRegion() throws ProtectionException, CellException {
        Sheet sheet = this.getSheet();
        Region region = this.getContentRegion();
        this.clearDrawings();
        int areaCount = region.getAreaCount();
        while (--areaCount >= 0) {
            TArea area = region.getArea(areaCount);
            this.getField2(areaCount).addFilterShape(sheet, area.getCol1(), area.getRow1(), area.getCol1(), area.getRow1(), true);
        }
    }

    /**
     * Only when the sheet exists and has drawings: each field's shape is deleted, last field
     * first.
     */
    protected void clearDrawings() throws ProtectionException, CellException {
        Sheet sheet = this.getSheet();
        if (sheet != null && sheet.hasDrawing()) {
            int i = this.getFieldCount2();
            while (--i >= 0) {
                this.getField2(i).deleteShape();
            }
        }
    }

    /**
     * Writes titles, clears unused cells, places each visible line and then merges repeated cells.
     * It reads headerLayout and itemsLayout, so clearSelection must have run.
     */
    @Override
    protected void resetLayout() {
        PivotRangeImpl owner = this.getOwner();
        Sheet sheet = this.getSheet();
        CellAnchors anchors = owner.getCellAnchors();
        int fieldCount = this.getFieldCount2();
        // clearSelection creates headerLayout in exactly these two cases, so headerLayout is
        // non-null when showHeaders is true.
        boolean showHeaders = this.isTooManyItems() || owner.needsExtraRows();
        int visibleCount = this.countVisibleItems();
        if (fieldCount > 0) {
            int lastRow = owner.getBounds().getRow2();
            int lastCol = owner.getBounds().getCol2();
            if (showHeaders) {
                TArea area = this.headerLayout.getArea();
                for (int i = 0; i < fieldCount; i++) {
                    int row = area.getRow1();
                    int col = area.getCol1() + i;
                    // Titles falling outside the owner's bounds are skipped.
                    if (row <= lastRow && col <= lastCol) {
                        PivotField field = this.getField2(i);
                        ExtendedFormat format = anchors.getFieldFormat(row, col, field);
                        sheet.setTextAndFormat(row, col, field.getName(), format, false);
                    }
                }
                // In column mode the title-row cells right of the last title are blanked with
                // their anchored format.
                if (!this.isTooManyItems()) {
                    int row = area.getRow1();
                    int firstCol = area.getCol1() + fieldCount;
                    for (int col = firstCol; col <= lastCol; col++) {
                        sheet.setTextAndFormat(row, col, null, anchors.getFormat(row, col), false);
                    }
                }
            }
            // Lines are laid out only when items are shown or summaries exist; otherwise the item
            // area is left as it is.
            if (owner.isShowItems() || owner.getPageArea().getSummaryCount() > 0) {
                TArea area = this.itemsLayout.getArea();
                if (visibleCount == 0) {
                    owner.clearAnchorCells((TAreaConst) area);
                } else {
                    boolean transposed = this.itemsLayout.isTransposed();
                    for (int i = 0; i < visibleCount; i++) {
                        // Lines are placed by list position, 0 to visibleCount - 1.
                        this.getItem(i).layout(i, owner, area, transposed);
                    }
                    // Example in column mode: three fields and one visible line starting at column
                    // 5 clear columns from 6 onward.
                    if (!this.isTooManyItems() && visibleCount < fieldCount) {
                        this.scratchArea.copy(area);
                        this.scratchArea.setCol1(area.getCol1() + visibleCount);
                        owner.clearAnchorCells((TAreaConst) this.scratchArea);
                    }
                }
            }
        } else if (owner.getPageArea().getSummaryCount() > 0) {
            // With no fields, a single summary blanks the top-right bounds cell; the item area
            // then shows the subtotal label in header mode, or the first summary's name.
            if (!this.isTooManyItems() && owner.getPageArea().getSummaryCount() == 1) {
                int row = owner.getBounds().getRow1();
                int col = owner.getBounds().getCol2();
                ExtendedFormat format = anchors.getFormat(row, col);
                this.getSheet().setTextAndFormat(row, col, null, format, false);
            }
            TArea area = this.itemsLayout.getArea();
            if (showHeaders) {
                CharBuffer buffer = this.getEditBuffer();
                buffer.init(owner.getSubtotalLabel());
                ExtendedFormat format = anchors.getFormat(area.getRow1(), area.getCol1());
                this.getSheet().setTextAndFormat(area.getRow1(), area.getCol1(), buffer, format, false);
            } else {
                CharBuffer name = owner.getPageArea().getSummary(0).getName();
                ExtendedFormat format = anchors.getFormat(area.getRow1(), area.getCol1());
                this.getSheet().setTextAndFormat(area.getRow1(), area.getCol1(), name, format, false);
            }
        } else {
            owner.clearAnchorCells((TAreaConst) this.getSelectionArea());
        }
        // Merging runs only when the owner merges items and the anchors allow it, and only over
        // the visible lines.
        if (owner.isMergedItems() && !anchors.isMergeDisabled()) {
            TArea area = this.itemsLayout.getArea();
            int firstRow = area.getRow1();
            int firstCol = area.getCol1();
            // start line of each open group, per level
            int[] groupStarts = new int[this.getFieldCount2()];
            int openLevel = 0;
            // The extra pass with i == visibleCount and level 0 closes every group still open at
            // the end.
            for (int i = 0; i <= visibleCount; i++) {
                int level = 0;
                if (i < visibleCount) {
                    LineItem line = this.getItem(i);
                    level = line.getLevel();
                    int depth = line.getDepth();
                    // A line shallower than the field count is merged from its last level to the
                    // last field; a depth-2 line with four fields spans field positions 1 to 3.
                    if (depth < fieldCount) {
                        if (this.isTooManyItems()) {
                            sheet.mergeCellsDirect(firstRow + i, firstCol + depth - 1, firstRow + i, firstCol + fieldCount - 1, false);
                        } else {
                            sheet.mergeCellsDirect(firstRow + depth - 1, firstCol + i, firstRow + fieldCount - 1, firstCol + i, false);
                        }
                    }
                }
                if (level > openLevel) {
                    for (int j = openLevel; j < level; j++) {
                        groupStarts[j] = i - 1;
                    }
                    openLevel = level;
                } else if (level < openLevel) {
                    for (int j = level; j < openLevel; j++) {
                        if (this.isTooManyItems()) {
                            sheet.mergeCellsDirect(firstRow + groupStarts[j], firstCol + j, firstRow + i - 1, firstCol + j, false);
                        } else {
                            sheet.mergeCellsDirect(firstRow + j, firstCol + groupStarts[j], firstRow + j, firstCol + i - 1, false);
                        }
                    }
                    openLevel = level;
                }
            }
        }
    }

    /**
     * Resets all build state and prepares each field for a new build. It loops only when a field
     * had to be removed, since the field list and counts then change.
     */
    protected void refreshItems() throws ProtectionException, CellException {
        while (true) {
            int fieldCount = this.getFieldCount2();
            // Tables are cleared before the early return, so with nothing to show the area ends
            // with no lines.
            this.itemTable.clear();
            this.lineItems.clear();
            this.singleFieldFilter = false;
            this.previousItems = null;
            if (!this.getOwner().isShowItems() && this.getOwner().getPageArea().getSummaryCount() == 0) {
                return;
            }
            this.keyRecord.setSize(fieldCount, true);
            this.workRecord.setSize(fieldCount, true);
            this.resetIndexMap();
            this.hasDataField = false;
            this.dataFieldIndex = -1;
            this.nextOrder = 0;
            this.namedItemLevel = -1;
            this.hasHiddenItems = false;
            this.subtotalsAllowed = true;
            boolean removed = false;
            // Fields are visited last to first; the data field is noted here, and item fields have
            // flags cleared, subtotal permission checked and their items rebuilt.
            int index = this.getFieldCount2();
            while (--index >= 0) {
                PivotField field = this.getField2(index);
                // Called for every field, and called again after an automatic sort.
                field.onDetach();
                if (field.isDataField2()) {
                    this.hasDataField = true;
                    this.dataFieldIndex = index;
                    continue;
                }
                CachePivotField itemField = (CachePivotField) field;
                // A field that can no longer be reordered is dropped from the area and the owner
                // is told to rebuild data.
                if (!itemField.isReorderable()) {
                    this.getOwner().setNeedsDataRebuild(true);
                    this.removeField(itemField);
                    removed = true;
                    break;
                }
                itemField.clearItemFlags();
                if (itemField.isCannotUseCustomSubtotals()) {
                    itemField.getAutoSorter().sort();
                    field.onDetach();
                }
                // Date fields and twice-entered fields forbid custom subtotals for the whole
                // build.
                if (itemField.isDate()) {
                    this.subtotalsAllowed = false;
                }
                if (itemField.isTwiceEnteredFieldsAndCalcItems()) {
                    this.subtotalsAllowed = false;
                }
                itemField.rebuildItems();
                // namedItemLevel becomes the highest position whose field has calculated items.
                if (itemField.hasCalculatedItems() && index > this.namedItemLevel) {
                    this.namedItemLevel = index;
                }
            }
            if (removed) {
                // a field was dropped from the area, start over
                continue;
            }
            // Each name in the cache's calculated items that is not in error can raise
            // namedItemLevel to its field's position in this area.
            Cache cache = this.getOwner().getCache();
            int itemCount = cache.getItemListSize();
            for (int i = 0; i < itemCount; i++) {
                CalcFormulas.Item item = (CalcFormulas.Item) cache.getItemAt(i).getData();
                int nameCount = item.getNameCount();
                for (int j = 0; j < nameCount; j++) {
                    Name name = item.getName(j);
                    if (!name.isNameError()) {
                        // indexOfField gives a position below 0 for a field not in this area,
                        // which never raises the level and skips the flagging below.
                        CachePivotField field = this.getOwner().getItem(name.getCacheField().getLegacyNewIndex());
                        int position = this.indexOfField(field);
                        if (position > this.namedItemLevel) {
                            this.namedItemLevel = position;
                        }
                        // Items named by reference are flagged so buildLineItems can hide their
                        // lines; a hidden one sets hasHiddenItems for applyFieldTitleFilter.
                        if (name.isItemReference() && !name.isNameError() && position >= 0) {
                            SD pivotItem = field.findItem(name.getValueRef());
                            pivotItem.setAddFilter(true);
                            if (pivotItem.isHidden()) {
                                this.hasHiddenItems = true;
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Filters a cache record before it is summarized. A record that passes the previous-build
     * check still goes through the visibility loop below.
     */
    protected boolean acceptsRecord(PivotRangeImpl.CacheRecord record) {
        // Builds the record's item-line key as buildLineItems does: under a collapsed item, deeper
        // cells become null unless a named level exists. The data slot holds the first summary,
        // and the record passes if that type-0 line exists now or in the previous build.
        if (this.previousItems != null) {
            int fieldCount = this.getFieldCount2();
            LineItem.Record key = this.keyRecord;
            int depth = 0;
            PivotLayout.DataField dataField = null;
            boolean collapsed = false;
            for (int i = 0; i < fieldCount; i++) {
                PivotField field = this.getField2(i);
                if (field.isDataField2()) {
                    depth = i + 1;
                    dataField = (PivotLayout.DataField) field;
                } else {
                    CachePivotField itemField = (CachePivotField) field;
                    CacheField cacheField = itemField.getCacheField();
                    if (collapsed && !this.hasNamedItemLevel()) {
                        key.setObject(i, field.getNullItem());
                    } else {
                        depth++;
                        SD item = itemField.getShownItem(((CacheItem) record.getObject(cacheField.getLegacyNewIndex())).getLegacyNewIndex());
                        key.setObject(i, item);
                        if (!collapsed) {
                            collapsed = item.isCollapsed();
                        }
                    }
                }
            }
            // The data field's index value picks the key slot, as in buildLineItems.
            if (dataField != null) {
                key.setObject(dataField.getLegacyNewIndex(), dataField.getSummary2(0));
            }
            long hash = this.computeItemKey((short) 0, false, depth, key);
            if (this.itemTable.find(hash, depth, (short) 0, false, key) == null
                    && this.previousItemTable.find(hash, depth, (short) 0, false, key) == null) {
                return false;
            }
        } else if (this.singleFieldFilter) {
            CachePivotField field = (CachePivotField) this.getField2(0);
            int cacheIndex = ((CacheItem) record.getObject(field.getCacheField().getLegacyNewIndex())).getLegacyNewIndex();
            SD item = ((CachePivotField) this.getField2(0)).getShownItem(cacheIndex);
            return item != null && !item.isMissing() && field.getArea2().isItemVisible(field, item);
        }
        // A record of an item the area does not show (hidden, and named by no calculated item) is
        // left out, as the page fields leave out the records of their hidden items.
        for (int i = 0; i < this.getFieldCount2(); i++) {
            PivotField field = this.getField2(i);
            if (!field.isDataField2()) {
                CachePivotField itemField = (CachePivotField) field;
                CacheItem value = (CacheItem) record.getObject(itemField.getCacheField().getLegacyNewIndex());
                SD item = value != null ? itemField.getShownItem(value.getLegacyNewIndex()) : null;
                if (item != null && !this.isItemVisible(itemField, item)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every item field's auto show is stopped. If field 0 is the only date field it is restarted
     * alone and records are tested by singleFieldFilter; any other mix of date fields triggers a
     * full filtered rebuild. For example, fields date, text take the first path; text, date take
     * the second.
     */
    protected void markCustomSubtotal() throws FillException {
        int count = 0;
        int i = this.getFieldCount2();
        while (--i >= 0) {
            PivotField field = this.getField2(i);
            if (!field.isDataField2()) {
                CachePivotField itemField = (CachePivotField) field;
                itemField.stopAutoShow();
                if (itemField.isDate()) {
                    count++;
                }
            }
        }
        if (count == 1 && !this.getField2(0).isDataField2() && ((CachePivotField) this.getField2(0)).isDate()) {
            this.singleFieldFilter = true;
            ((CachePivotField) this.getField2(0)).startAutoShow();
        } else if (count > 0) {
            this.rebuildFilteredItems();
        }
    }

    /**
     * Runs a complete build over every cache row. It summarizes, sorts, adds calculated-item
     * lines, totals, prunes and applies auto show, then keeps the result as the previous build and
     * leaves lineItems empty for the next pass, which acceptsRecord filters.
     */
    protected void rebuildFilteredItems() throws FillException {
        this.previousItems = null;
        this.previousItemTable = null;
        PivotRangeImpl.CacheRecord record = new PivotRangeImpl.CacheRecord();
        PivotRangeImpl owner = this.getOwner();
        Cache cache = owner.getCache();
        int rowCount = cache.getRowCount();
        PivotLayout layout = owner.getPageArea();
        int summaryCount = layout.getSummaryCount();
        int calculatedCount = cache.getCalculatedCount();
        // Calculated items are rebuilt before any row is read and reset at the end.
        layout.rebuildCalcItems(this);
        record.setSize(owner.getItemCount(), true);
        for (int row = 0; row < rowCount; row++) {
            // Only the calculated fields' slots are filled for each row; the record is sized to
            // the owner's item count before the loop.
            int i = calculatedCount;
            while (--i >= 0) {
                CacheField cacheField = cache.getCalculatedItem(i);
                CacheItem value = cacheField.getDerivedRecordAt(row);
                record.setObject(cacheField.getLegacyNewIndex(), value);
            }
            // Each built line for a matching record is added to the page area with its row, last
            // built line first.
            if (owner.matchesRecord(record)) {
                LineItem.Array lines = this.buildLineItems(record, summaryCount, false);
                int size = lines.getSize();
                while (--size >= 0) {
                    layout.addRecord(lines.get(size), null, row);
                }
            }
        }
        // The first sort sets levels, which rebuildLines reads before it adds the calculated-item
        // lines.
        this.sortAndCompact();
        owner.setNeedsFieldRebuild(false);
        // Calculated-item lines are added only when the cache has calculated items, then the list
        // is sorted and filtered again.
        if (cache.getItemListSize() > 0) {
            this.rebuildLines(false);
            this.sortAndCompact();
            layout.applyCalcItemRules(this);
            this.applyFieldTitleFilter();
        }
        int count = this.getItemCount();
        if (cache.getFieldListSize() > 0) {
            for (int i = 0; i < count; i++) {
                LineItem line = this.getItem(i);
                // Pending lines that show data get their summaries: the line's own summary when
                // the data field is in this area, else every summary in turn.
                if (line.isPending() && this.showsData(line) && this.getFieldCount2() > 0) {
                    if (this.containsDataField()) {
                        layout.setLineSummary(this, line, layout.getSummary(line.getSummaryIndex()));
                    } else {
                        for (int j = 0; j < layout.getSummaryCount(); j++) {
                            layout.setLineSummary(this, line, layout.getSummary(j));
                        }
                    }
                }
            }
        }
        for (int i = 0; i < count; i++) {
            LineItem line = this.getItem(i);
            if (line.isPending()) {
                layout.accumulateRowTotals(line);
            }
        }
        // All hidden lines go, hidden grand totals included.
        this.pruneLineItems(false);
        if (layout.hasDataItemSummary()) {
            int itemCount = this.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                // Each line is linked with the same area code getAreaType returns.
                layout.linkDataFields(i, this, this.isTooManyItems() ? 1 : 2);
            }
        }
        // Built only for its constructor's effects: values are computed, lines beyond each page
        // count are hidden, and the list is pruned.
        new AutoShowArray(this);
        // The table is filled after pruning, so only surviving lines are indexed for
        // acceptsRecord.
        this.previousItemTable = new RecordHashTable();
        int itemCount = this.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            this.previousItemTable.add(this.getItem(i));
        }
        // A new array replaces lineItems, so previousItems keeps the old list while the next build
        // fills the new one.
        this.previousItems = this.lineItems;
        this.lineItems = new LineItem.Array();
        this.itemTable.clear();
        layout.resetCalcItems();
    }

    /**
     * Always false in column mode. A field qualifies only with the no-complex-summaries flag,
     * exactly one subtotal item and, when a data field is present, an index value above the data
     * field's position.
     */
    protected boolean isOutlineField(CachePivotField field) {
        if (!this.isTooManyItems()) {
            return false;
        }
        return field.isNoComplexSummariesAndCalcItems() && this.isTooManyItems() && field.getSubtotalItemCount() == 1
                && (!this.hasDataField || field.getLegacyNewIndex() > this.dataFieldIndex);
    }

    /**
     * Adds the item line for a key and, only the first time a visible line is initialized, the
     * related total, subtotal, outline and type-14 lines, which it attaches to the returned line
     * as sub lines.
     */
    private LineItem addItemLines(int depth, int lastField, LineItem.Record record, boolean hidden, boolean belowCollapsed, boolean generated, boolean withSubtotals) {
        int fieldCount = this.getFieldCount2();
        // Nested means more than one item field; fields A, data, B give 3 - 1 = 2, so nested.
        boolean nested = fieldCount - (this.hasDataField ? 1 : 0) > 1;
        LineItem line = this.addFilteredItem((short) 0, depth, hidden || belowCollapsed, generated, record);
        LineItem result = line;
        // A hidden call never initializes the line, so a later visible call for the same key still
        // adds its related lines.
        if (!hidden && !line.isInitialized()) {
            line.markInitialized();
            LineItem.Record work = this.workRecord;
            // Without subtotals, only date fields above the last level get a group line, typed by
            // the subtotal type of the field's name source.
            if (!withSubtotals) {
                if (nested) {
                    boolean collapsed = false;
                    for (int i = 0; i <= lastField; i++) {
                        if (i != this.dataFieldIndex && !record.get(i).isNullItem()) {
                            // The first item position is 0 unless the data field sits at 0, in
                            // which case it is 1.
                            boolean first = i == (this.dataFieldIndex != 0 ? 0 : 1);
                            boolean last = i == lastField;
                            CachePivotField field = (CachePivotField) this.getField2(i);
                            SD item = (SD) record.get(i);
                            if (!collapsed && item.isCollapsed()) {
                                last = true;
                            }
                            // The group line keeps cells up to i and nulls later item cells,
                            // giving depth i + 1.
                            if (field.isDate() && (first && !last || !last) && !collapsed) {
                                work.copyFrom(record);
                                for (int j = i + 1; j < fieldCount; j++) {
                                    if (j != this.dataFieldIndex) {
                                        work.setObject(j, this.getField2(j).getNullItem());
                                    }
                                }
                                result.addSubLine(this.addGroupItem(LineItem.subtotalLineType(field.getNameSource().getSubtotalType()), false, i + 1, false, work));
                            }
                        }
                    }
                }
                return result;
            }
            // collapsedIndex is the first position holding a collapsed item, or the field count
            // when there is none or the line is not below a collapsed item.
            int collapsedIndex = fieldCount;
            if (belowCollapsed) {
                for (int i = 0; i < fieldCount; i++) {
                    PivotCell cell = record.get(i);
                    if (!cell.isNullItem() && cell instanceof SD && ((SD) cell).isCollapsed()) {
                        collapsedIndex = i;
                        break;
                    }
                }
            }
            // collapsed becomes true after the first collapsed item, stopping subtotals and
            // outline lines for deeper levels.
            boolean collapsed = false;
            for (int i = 0; i <= lastField; i++) {
                if (i != this.dataFieldIndex && !record.get(i).isNullItem()) {
                    int subDepth = i + 1;
                    boolean first = i == (this.dataFieldIndex != 0 ? 0 : 1);
                    boolean lastInArea = i + 1 == fieldCount;
                    boolean last = i == lastField;
                    CachePivotField field = (CachePivotField) this.getField2(i);
                    SD item = (SD) record.get(i);
                    if (!collapsed && item.isCollapsed()) {
                        last = true;
                    }
                    // Only the first non-data field adds the grand total line, once per record; its
                    // cells are the fields' null items, so that it sorts after every item line.
                    if (first) {
                        // grand total line
                        work.copyFrom(record);
                        // Every item slot of the copy becomes null while the data slot keeps its
                        // summary, so there is one grand total per summary.
                        int j = fieldCount;
                        while (--j >= 0) {
                            if (j != this.dataFieldIndex) {
                                work.setObject(j, this.getField2(j).getNullItem());
                            }
                        }
                        // The total line is hidden when the owner's grand total setting for this
                        // orientation is off.
                        boolean totalHidden = this.isTooManyItems() ? !this.getOwner().isRowGrandTotals() : !this.getOwner().isColumnGrandTotals();
                        result.addSubLine(this.addFilteredItem((short) 13, subDepth, totalHidden, false, work));
                    }
                    if (nested) {
                        boolean allItems = false;
                        boolean subtotal = false;
                        boolean collapsedTotal = false;
                        // A custom subtotal on the last field keeps only that field's item and
                        // nulls the others. When subtotals are forbidden the continue also skips
                        // the type-14 and outline steps for this position.
                        if (lastInArea && field.isCustomSubtotalsActive()) {
                            if (!this.subtotalsAllowed) {
                                continue;
                            }
                            allItems = true;
                            work.copyFrom(record);
                            int j = fieldCount;
                            while (--j >= 0) {
                                if (j != i && j != this.dataFieldIndex) {
                                    work.setObject(j, this.getField2(j).getNullItem());
                                }
                            }
                        } else if ((first && !last || !last) && !this.isOutlineField(field) && !collapsed) {
                            subtotal = true;
                            work.copyFrom(record);
                            for (int j = i + 1; j < fieldCount; j++) {
                                if (j != this.dataFieldIndex) {
                                    work.setObject(j, this.getField2(j).getNullItem());
                                }
                            }
                        } else if ((last && !collapsed && i == collapsedIndex || i > collapsedIndex && i < this.getFieldCount2() - (this.dataFieldIndex != this.getFieldCount2() - 1 ? 2 : 1))
                                && belowCollapsed) {
                            collapsedTotal = true;
                            work.copyFrom(record);
                            for (int j = i + 1; j < fieldCount; j++) {
                                if (j != this.dataFieldIndex) {
                                    work.setObject(j, this.getField2(j).getNullItem());
                                } else {
                                    subDepth = i + 1;
                                }
                            }
                        }
                        if (!collapsed) {
                            collapsed = item.isCollapsed();
                        }
                        if (!allItems && !subtotal) {
                            if (collapsedTotal) {
                                // The total's depth reaches past the data field when it sits
                                // deeper; it is hidden unless i is the collapsed position itself.
                                LineItem totalLine = this.addGroupItem((short) 0, false, this.dataFieldIndex <= subDepth ? subDepth : this.dataFieldIndex + 1, i != collapsedIndex, work);
                                totalLine.setGroupEnd(true);
                                result.addSubLine(totalLine);
                                collapsed = true;
                            }
                        } else {
                            // Automatic subtotals add one type-1 line. Custom subtotals add one
                            // line for each enabled subtotal index from 0 to 10.
                            Subtotal.ESubtotalType type = field.getSubtotalType();
                            if (type == Subtotal.ESubtotalType.eAutomatic) {
                                result.addSubLine(this.addGroupItem((short) 1, allItems, subDepth, false, work));
                            } else if (type == Subtotal.ESubtotalType.eCustom) {
                                for (int k = 0; k < 11; k++) {
                                    if (field.isSubtotalEnabled(k)) {
                                        result.addSubLine(this.addGroupItem(LineItem.subtotalLineType(k), allItems, subDepth, false, work));
                                    }
                                }
                            }
                        }
                    }
                    // In rowAxis mode, fields with the item-formula flag above the last level get
                    // a type-14 line. Deeper item slots are nulled and the data slot holds the
                    // owner's first summary.
                    if (!lastInArea && !collapsed && field.isItemFormulaWithIndexName() && this.isTooManyItems()) {
                        work.copyFrom(record);
                        for (int j = i + 1; j < fieldCount; j++) {
                            if (j != this.dataFieldIndex) {
                                work.setObject(j, this.getField2(j).getNullItem());
                            } else {
                                work.setObject(j, this.getOwner().getDataField2().getSummary2(0));
                            }
                        }
                        result.addSubLine(this.addFilteredItem((short) 14, subDepth, false, false, work));
                    }
                    // In rowAxis mode, generic fields above the last level always register an
                    // outline line, with the data slot nulled too. It becomes a sub line only for
                    // outline fields, and only those lines get an order number in findOrAddItem.
                    if (!lastInArea && !collapsed && field.isGeneric() && this.isTooManyItems()) {
                        work.copyFrom(record);
                        for (int j = i + 1; j < fieldCount; j++) {
                            work.setObject(j, this.getField2(j).getNullItem());
                        }
                        LineItem outlineLine = this.findOrAddItem((short) 0, true, false, subDepth, false, false, work);
                        if (this.isOutlineField(field)) {
                            result.addSubLine(outlineLine);
                        }
                    }
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Builds the key for one cache record and returns the lines it produced in builtItems: one
     * line, or one per data summary.
     */
    protected LineItem.Array buildLineItems(PivotRangeImpl.CacheRecord record, int summaryCount, boolean withSubtotals) {
        this.builtItems.clear();
        int fieldCount = this.getFieldCount2();
        // With neither fields nor summaries the returned array is empty.
        if (fieldCount == 0 && summaryCount == 0) {
            return this.builtItems;
        }
        LineItem.Record key = this.keyRecord;
        int depth = 0;
        int lastItemField = -1;
        PivotLayout.DataField dataField = null;
        boolean collapsed = false;
        boolean hidden = false;
        boolean belowCollapsed = false;
        // depth counts the data field's position plus each item field kept. For example, fields A,
        // data, B with nothing collapsed give depth 3; if A is collapsed and no named level
        // exists, B becomes null and depth stays 2 with lastItemField 0.
        for (int i = 0; i < fieldCount; i++) {
            PivotField field = this.getField2(i);
            if (field.isDataField2()) {
                depth = i + 1;
                dataField = (PivotLayout.DataField) field;
            } else {
                CachePivotField itemField = (CachePivotField) field;
                CacheField cacheField = itemField.getCacheField();
                // Under a collapsed item, deeper fields are nulled unless a named level exists,
                // since calculated items may still need those cells.
                if (collapsed && !this.hasNamedItemLevel()) {
                    key.setObject(i, itemField.getNullItem());
                } else {
                    depth++;
                    lastItemField = i;
                    SD item = itemField.getShownItem(((CacheItem) record.getObject(cacheField.getLegacyNewIndex())).getLegacyNewIndex());
                    key.setObject(i, item);
                    // Only items both hidden and flagged by a calculated-item name hide the line.
                    if (item.isHidden() && item.getAddFilter()) {
                        hidden = true;
                    }
                    // belowCollapsed can only become true when a named level keeps the cells under
                    // a collapsed item.
                    if (collapsed) {
                        belowCollapsed = true;
                    } else {
                        collapsed = item.isCollapsed();
                    }
                }
            }
        }
        if (dataField == null) {
            LineItem line = this.addItemLines(depth, lastItemField, key, hidden, belowCollapsed, false, withSubtotals);
            this.builtItems.add(line);
        } else {
            // The data field's index value is used as its key slot, and each summary in turn fills
            // it.
            int position = dataField.getLegacyNewIndex();
            int count = dataField.getSummaryCount2();
            for (int i = 0; i < count; i++) {
                key.setObject(position, dataField.getSummary2(i));
                LineItem line = this.addItemLines(depth, lastItemField, key, hidden, belowCollapsed, false, withSubtotals);
                // One line a summary: the record is summarized in each.
                this.builtItems.add(line);
            }
        }
        return this.builtItems;
    }

    /**
     * Gives every line its level, drops consecutive blank lines, and drops a blank line left at
     * the end (before any hidden grand totals).
     */
    private void compact() {
        int size = this.lineItems.getSize();
        if (size == 0) {
            return;
        }
        boolean removed = false;
        LineItem previous = null;
        for (int i = 0; i < size; i++) {
            LineItem line = this.lineItems.get(i);
            int level = 0;
            if (previous != null) {
                // The first grand total ends the level pass; it and any later lines keep the
                // levels they already had.
                if (line.isGrandTotal()) {
                    break;
                }
                // Two full-width lines in a row share everything, so the later one takes the last
                // field's position as its level.
                if (line.isFullWidth() && previous.isFullWidth()) {
                    level = this.getFieldCount2() - 1;
                } else {
                    if (previous.isBlank() && line.isBlank()) {
                        this.lineItems.setObject(i, null);
                        removed = true;
                        continue;
                    }
                    // Non-item lines count one level less. Example: previous cells A1, B1 and this
                    // line A1, B2, both depth-2 item lines, share one leading cell, so the level
                    // is 1.
                    int previousDepth = previous.getDepth() - (previous.isItemLine() ? 0 : 1);
                    int depth = line.getDepth() - (line.isItemLine() ? 0 : 1);
                    int common = previousDepth <= depth ? previousDepth : depth;
                    // number of leading cells shared with the previous line
                    for (int j = 0; j < common && line.getCell(j) == previous.getCell(j); j++) {
                        level++;
                    }
                }
            }
            previous = line;
            previous.setLevel(level);
        }
        // Removed slots are nulled first and squeezed out here, so the index loop above never
        // shifts under itself.
        if (removed) {
            this.lineItems.compact(0);
            size = this.lineItems.getSize();
            removed = false;
        }
        // Trailing hidden grand totals are stepped over, stopping at the first line, and a blank
        // line just before them is removed.
        int offset = 1;
        LineItem last = this.lineItems.get(size - offset);
        while (last.isGrandTotal() && last.isHidden() && offset < size) {
            offset++;
            last = this.lineItems.get(size - offset);
        }
        if (last != null && last.isBlank()) {
            this.lineItems.setObject(size - offset, null);
            removed = true;
        }
        if (removed) {
            this.lineItems.compact(0);
        }
    }

    /**
     * Sorts, then compacts. An empty result with grand totals enabled for this orientation gets
     * grand total lines: one, or one per summary when the data field is present.
     */
    protected void sortAndCompact() {
        this.lineItems.sort();
        this.compact();
        PivotLayout layout = this.getOwner().getPageArea();
        if (this.getItemCount() == 0 && (this.isTooManyItems() ? this.getOwner().isRowGrandTotals() : this.getOwner().isColumnGrandTotals())) {
            int summaryCount = layout.getSummaryCount();
            LineItem.Record work = this.workRecord;
            // The grand total key uses each item field's first item; the line is added after
            // sorting, so it is the only line.
            if (!this.containsDataField()) {
                int i = work.getSize();
                while (--i >= 0) {
                    PivotField field = this.getField2(i);
                    if (!field.isDataField2()) {
                        work.setObject(i, ((CachePivotField) field).getItemAt(0));
                    }
                }
                this.addFilteredItem((short) 13, 0, false, false, work);
                return;
            }
            for (int s = 0; s < summaryCount; s++) {
                PivotSummary summary = layout.getSummary(s);
                work.setObject(this.getDataFieldIndex(), summary);
                int i = work.getSize();
                while (--i >= 0) {
                    PivotField field = this.getField2(i);
                    if (!field.isDataField2()) {
                        work.setObject(i, ((CachePivotField) field).getItemAt(0));
                    }
                }
                this.addFilteredItem((short) 13, 0, false, false, work);
            }
        }
    }

    /**
     * An empty area reports 12 lines in rowAxis mode and 5 otherwise.
     */
    protected int getMinItemCount() {
        int count = this.getItemCount();
        if (count == 0) {
            return this.isTooManyItems() ? 12 : 5;
        }
        return count;
    }

    protected int getItemCount() {
        return this.lineItems.getSize();
    }

    protected int countVisibleItems() {
        int count = this.getItemCount();
        int visible = 0;
        for (int i = 0; i < count; i++) {
            if (!this.lineItems.get(i).isHidden()) {
                visible++;
            }
        }
        return visible;
    }

    protected LineItem getItem(int index) {
        return this.lineItems.get(index);
    }

    /**
     * The field's position in this area picks the cell.
     */
    protected PivotCell getCellItem(PivotField field, int index) {
        return this.getItem(index).getCell(this.indexOfField(field));
    }

    /**
     * Example: an untransposed area starting at row 10 gives 3 for row 13.
     */
    protected int getRelativeIndex(int row, int col) {
        int value = this.itemsLayout.isTransposed() ? col : row;
        TArea area = this.itemsLayout.getArea();
        return value - (this.itemsLayout.isTransposed() ? area.getCol1() : area.getRow1());
    }

    /**
     * Scans forward from the given line while lines stay at or below the field's position and
     * returns the last item-line cell differing by identity from the start cell, or null.
     */
    protected SD findLastOtherCell(PivotField field, int index) {
        int position = this.indexOfField(field);
        PivotCell cell = this.getItem(index).getCell(position);
        PivotCell found = null;
        int count = this.getItemCount();
        for (int i = index + 1; i < count; i++) {
            LineItem line = this.getItem(i);
            if (line.getLevel() < position) {
                break;
            }
            if (line.isItemLine()) {
                PivotCell other = this.getItem(i).getCell(position);
                if (other != cell) {
                    found = other;
                }
            }
        }
        return (SD) found;
    }

    /**
     * Same scan as findLastOtherCell, but returns the first differing cell.
     */
    protected SD findNextOtherCell(PivotField field, int index) {
        int position = this.indexOfField(field);
        PivotCell cell = this.getItem(index).getCell(position);
        int count = this.getItemCount();
        for (int i = index + 1; i < count; i++) {
            LineItem line = this.getItem(i);
            if (line.getLevel() < position) {
                return null;
            }
            if (line.isItemLine()) {
                PivotCell other = this.getItem(i).getCell(position);
                if (other != cell) {
                    return (SD) other;
                }
            }
        }
        return null;
    }

    /**
     * Scans backward while the parent cell (position - 1) stays the same and returns the first
     * differing item-line cell; for position 0 there is no parent limit.
     */
    protected SD findPreviousOtherCell(PivotField field, int index) {
        int position = this.indexOfField(field);
        int parentPosition = position - 1;
        PivotCell cell = this.getItem(index).getCell(position);
        PivotCell parent = parentPosition >= 0 ? this.getItem(index).getCell(parentPosition) : null;
        for (int i = index - 1; i >= 0; i--) {
            LineItem line = this.getItem(i);
            // Leaving the parent's group ends the search with null.
            if (parent != null && line.getCell(parentPosition) != parent) {
                return null;
            }
            if (line.isItemLine()) {
                PivotCell other = line.getCell(position);
                if (other != cell) {
                    return (SD) other;
                }
            }
        }
        return null;
    }

    /**
     * Returns false when the range misses the selection and throws when it spans several rows and
     * several columns.
     */
    @Override
    protected boolean validateEdit(int row1, int col1, int row2, int col2) throws FillException {
        if (!this.getSelectionArea().intersects(row1, col1, row2, col2)) {
            return false;
        }
        if (row1 != row2 && col1 != col2) {
            throw new FillException(FillException.eCannotChangeThisPart);
        }
        if (this.headerLayout != null && this.headerLayout.getArea().contains(row1, col1)) {
            if ((CachePivotField) this.getFieldAt(row1, col1) == null) {
                throw new FillException(FillException.eCannotChangeThisPart);
            }
        } else {
            TArea area = this.itemsLayout.getArea();
            int lineIndex = this.itemsLayout.isTransposed() ? col1 - area.getCol1() : row1 - area.getRow1();
            int cellIndex = this.itemsLayout.isTransposed() ? row1 - area.getRow1() : col1 - area.getCol1();
            LineItem line = this.lineItems.get(lineIndex);
            // Blank or full-width lines and cells before the line's level (parent cells shared
            // with the line above) cannot be edited.
            if (line.isBlank() || line.isFullWidth() || cellIndex < line.getLevel()) {
                throw new FillException(FillException.eCannotChangeThisPart);
            }
            if (line.getCell(cellIndex).isNullItem()) {
                throw new FillException(FillException.eCannotChangeThisPart);
            }
            // In totals and subtotals only the cell at depth - 1, the label, can be edited; a
            // depth-2 subtotal allows cell index 1 only.
            if ((line.isGrandTotal() || line.isSubtotal()) && cellIndex != line.getDepth() - 1) {
                throw new FillException(FillException.eCannotChangeThisPart);
            }
        }
        return true;
    }

    /**
     * Applies typed text as a new name. Formulas and empty text are refused. Where the text
     * matches an existing name, positions are swapped or moved instead of renaming, so two entries
     * never end up sharing a name.
     */
    @Override
    protected boolean setCellText(int row, int col, CellData data) throws ProtectionException, FillException, PivotFieldException, CellException {
        if (data.isFormula()) {
            throw new FillException(FillException.eNoFormulasAllowed);
        }
        PivotRangeImpl owner = this.getOwner();
        CharBuffer buffer = this.getEditBuffer();
        data.getValue().getText(buffer, this.getOwner().getListenerGroup());
        if (buffer.isEmpty()) {
            throw new FillException(FillException.eNoNullName);
        }
        TArea area = this.itemsLayout.getArea();
        if (area.contains(row, col)) {
            int lineIndex = this.itemsLayout.isTransposed() ? col - area.getCol1() : row - area.getRow1();
            int cellIndex = this.itemsLayout.isTransposed() ? row - area.getRow1() : col - area.getCol1();
            LineItem line = this.lineItems.get(lineIndex);
            PivotCell cell = line.getCell(cellIndex);
            int ownerIndex = this.findOwnerIndex();
            // findOwnerIndex returns -1 when the data field is not in this area; then no cell is a
            // summary cell.
            if (ownerIndex != -1 && cellIndex == ownerIndex) {
                PivotSummary summary = (PivotSummary) cell;
                PivotLayout layout = owner.getPageArea();
                int existing = layout.findIndex(buffer);
                // A new name renames the summary; an existing name moves that summary to this
                // summary's index.
                if (existing == -1) {
                    summary.setName(buffer);
                } else if (summary != layout.getSummary(existing)) {
                    layout.moveSummary(existing, layout.indexOfSummary(summary));
                }
            } else if (line.isGrandTotal()) {
                owner.setGrandTotalCaption(buffer.toString());
            } else if (line.isSubtotal()) {
                ((CachePivotField) this.getFieldAt(row, col)).setSubtotalCaption(buffer.toString());
            } else {
                SD item = (SD) cell;
                CachePivotField field = (CachePivotField) this.getFieldAt(row, col);
                int existing = field.findItemIndex(buffer);
                if (existing == -1) {
                    item.setName(buffer);
                } else {
                    SD other = field.getItemAt(existing);
                    if (item != other) {
                        other.setPosition(field.indexOfItem((PivotCell) item));
                    }
                }
            }
        } else if (this.headerLayout != null) {
            TArea headerArea = this.headerLayout.getArea();
            CachePivotField field = (CachePivotField) this.getFieldAt(row, col);
            int position = this.headerLayout.isTransposed() ? row - headerArea.getRow1() : col - headerArea.getCol1();
            int existing = owner.indexOfField(buffer);
            if (existing == -1) {
                PivotLayout.DataField dataField = owner.getDataField2();
                // Typing the data field's name inserts it here, and the data field must already be
                // in some area.
                if (dataField.getName().compare(this.getOwner().getListenerGroup(), buffer, true) == 0) {
                    if (dataField.getArea2() == null) {
                        throw new PivotFieldException(PivotFieldException.eDataFieldNotAvailable);
                    }
                    this.insertField(null, dataField, position);
                } else {
                    field.setName(buffer);
                }
            } else {
                CachePivotField other = owner.getItem(existing);
                // A name belonging to another field moves that field here; the field's own name
                // changes nothing.
                if (other != field) {
                    this.insertField(null, other, position);
                }
            }
        }
        return true;
    }

    /**
     * Finds the line whose cells match the given field items and summary, or -1. An exact item
     * line wins; a second exact match makes the answer -1. Without one, a subtotal (or a line of
     * an all-outline set) may match, and a grand total is the last choice.
     */
    protected int findMatchingLine(PivotSummary summary, PivotField.Array fields, SD.Array items) {
        if (this.matchFields == null) {
            this.matchFields = new PivotField.Array();
        }
        if (this.matchItems == null) {
            this.matchItems = new SD.Array();
        }
        this.matchFields.clearContents();
        this.matchItems.clearContents();
        // When the data field is in this area, depth starts just past it and allOutline is ruled
        // out.
        int ownerIndex = this.findOwnerIndex();
        boolean hasOwner = ownerIndex > -1;
        this.matchFields.setSize(this.getFieldCount2(), true);
        this.matchItems.setSize(this.getFieldCount2(), true);
        int depth = 0;
        boolean allOutline = true;
        if (hasOwner) {
            this.matchFields.setObject(ownerIndex, this.getOwner().getDataField2());
            allOutline = false;
            depth = ownerIndex + 1;
        }
        // Only fields in this area are used; depth becomes one past the deepest one used.
        for (int i = 0; i < fields.getSize(); i++) {
            CachePivotField field = (CachePivotField) fields.get(i);
            if (field.getArea2() == this) {
                int position = this.indexOfField(field);
                this.matchFields.setObject(position, field);
                this.matchItems.setObject(position, items.itemAt(i));
                if (position + 1 > depth) {
                    depth = position + 1;
                }
                if (!field.isNoComplexSummariesAndCalcItems()) {
                    allOutline = false;
                }
            }
        }
        // With nothing to match, allOutline is off, so only grand totals at depth 0 can match.
        if (depth == 0) {
            allOutline = false;
        }
        int count = this.getItemCount();
        int match = -1;
        boolean foundSummary = false;
        boolean foundSubtotal = false;
        // One flag per depth, closed after the first subtotal match at that depth.
        boolean[] open = new boolean[this.getFieldCount2()];
        for (int i = 0; i < this.getFieldCount2(); i++) {
            open[i] = true;
        }
        for (int i = 0; i < count; i++) {
            LineItem line = this.lineItems.get(i);
            // An exact match is an item line that shows its subtotal, has exactly this depth and
            // matches the items and summary.
            boolean summaryMatch = this.showsSubtotal(line) && line.getDepth() == depth && line.matches(summary, this.matchItems, hasOwner);
            boolean subtotalMatch = (line.isSubtotal() && line.getLineType() == 1 || allOutline) && (hasOwner || depth == line.getDepth())
                    && line.matches(summary, this.matchItems, hasOwner);
            // Grand totals match only while no exact or subtotal match is held, except with the
            // data field present and the held match already cleared to -1; with it, the line's
            // summary must be this summary.
            boolean totalMatch = this.isGrandTotalLine(line) && (hasOwner || depth == 0) && (!hasOwner || summary == this.getOwner().getPageArea().getSummary(line.getSummaryIndex()))
                    && (!foundSummary || hasOwner && foundSummary && match == -1)
                    && (!foundSubtotal || hasOwner && foundSubtotal && match == -1);
            // A second exact match clears the result, so an ambiguous request returns -1.
            if (summaryMatch) {
                if (foundSummary) {
                    match = -1;
                } else {
                    foundSummary = true;
                    match = i;
                }
            } else if (subtotalMatch) {
                if (foundSummary && (!hasOwner || !foundSummary || match != -1)) {
                    open[line.getDepth() - 1] = false;
                } else if (open[line.getDepth() - 1]) {
                    if (match == -1) {
                        foundSubtotal = true;
                        match = i;
                        open[line.getDepth() - 1] = false;
                    }
                } else if (foundSubtotal) {
                    match = -1;
                }
            } else if (totalMatch) {
                match = i;
            }
        }
        return match;
    }

    /**
     * True for item lines at full depth. Otherwise the deepest item cell is used, stepping back
     * past the data field and null cells: true when that item is collapsed, or its field is
     * generic and an outline field.
     */
    protected boolean showsSubtotal(LineItem line) {
        if (line.isItemLine() && this.getFieldCount2() != 0) {
            if (line.getDepth() == this.getFieldCount2()) {
                return true;
            }
            int position = line.getDepth() - 1;
            if (this.containsDataField() && this.getField2(position).isDataField2()) {
                do {
                    position--;
                } while (line.getCell(position).isNullItem());
            }
            if (((SD) line.getCell(position)).isCollapsed()) {
                return true;
            }
            return ((CachePivotField) this.getField2(position)).isGeneric() && this.isOutlineField((CachePivotField) this.getField2(position));
        }
        return false;
    }

    /**
     * True for ordered, unsuppressed item lines that are at the last level, whose last cell is not
     * a plain item, that cannot collapse, or whose last item is collapsed.
     */
    protected boolean isExpandable(LineItem line) {
        int position = line.getDepth() - 1;
        return line.isItemLine() && !line.isSuppressed() && this.getFieldCount2() != 0 && line.getOrder() != -1
                && (position == this.getFieldCount2() - 1 || !(line.getCell(position) instanceof SD) || !line.canCollapse() || ((SD) line.getCell(position)).isCollapsed());
    }

    /**
     * Like isExpandable, but also true when there are no fields or the only field is the data
     * field.
     */
    protected boolean showsData(LineItem line) {
        int position = line.getDepth() - 1;
        return line.isItemLine() && !line.isSuppressed() && line.getOrder() != -1 && (this.getFieldCount2() == 0 || this.getFieldCount2() == 1 && this.getField2(0).isDataField2() || position == this.getFieldCount2() - 1
                || !(line.getCell(position) instanceof SD) || !line.canCollapse() || ((SD) line.getCell(position)).isCollapsed());
    }

    /**
     * True for visible, ordered item lines whose last cell is an item that can collapse and is
     * expanded.
     */
    protected boolean isCollapsible(LineItem line) {
        int position = line.getDepth() - 1;
        return !line.isHidden() && line.isItemLine() && this.getFieldCount2() != 0 && line.getOrder() != -1 && line.getCell(position) instanceof SD && line.canCollapse()
                && !((SD) line.getCell(position)).isCollapsed();
    }

    /**
     * With no fields, every item line counts as a grand total.
     */
    protected boolean isGrandTotalLine(LineItem line) {
        return line.isGrandTotal() || line.isItemLine() && this.getFieldCount2() == 0;
    }

    /**
     * Returns the first collapsed non-null item in from..to - 1, or the record size when none; for
     * a size-4 record with none collapsed this gives 4, which every position is below.
     */
    private int findCollapsedIndex(LineItem.Record record, int from, int to) {
        int size = record.getSize();
        for (int i = from; i < to; i++) {
            PivotCell cell = record.get(i);
            if (!cell.isNullItem() && cell instanceof SD && ((SD) cell).isCollapsed()) {
                return i;
            }
        }
        return size;
    }

    /**
     * Depth-first walk over every item of each field from this position on; each complete
     * combination is passed to buildLineItems. The record slot of each field takes the chosen
     * item's value.
     */
    private void enumerateItems(PivotRangeImpl.CacheRecord record, LineItem.Record key, int position, boolean withSubtotals) {
        // Data field positions add nothing to the walk; rebuildLines sets the data slot to summary
        // 0 beforehand.
        if (this.getField2(position).isDataField2()) {
            if (position == this.getFieldCount2() - 1) {
                this.buildLineItems(record, this.getOwner().getPageArea().getSummaryCount(), withSubtotals);
            } else {
                this.enumerateItems(record, key, position + 1, withSubtotals);
            }
        } else {
            CachePivotField field = (CachePivotField) this.getField2(position);
            for (int i = 0; i < field.getItemsSize(); i++) {
                SD item = ((CachePivotField) this.getField2(position)).getItemAt(i);
                key.setObject(position, item);
                // Hidden, missing and calculated items and items with no value are skipped, as are
                // items the relevance test finds no data for; that test is not run when there are
                // no summaries.
                if (!item.isHidden() && !item.isMissing() && !item.isCalculated() && item.getField() != null
                        && (this.noSummaries || this.relevantEvaluator.hasMatch(this, key, position))) {
                    record.setObject(field.getCacheField().getLegacyNewIndex(), item.getField());
                    if (position == this.getFieldCount2() - 1) {
                        this.buildLineItems(record, this.getOwner().getPageArea().getSummaryCount(), withSubtotals);
                    } else {
                        this.enumerateItems(record, key, position + 1, withSubtotals);
                    }
                }
            }
        }
    }

    /**
     * Adds the lines that calculated items need. If the other orientation has named items, every
     * item combination is enumerated first. Then, for each existing item line, calculated items of
     * the next field are combined with the visible items of every deeper field.
     */
    protected void rebuildLines(boolean withSubtotals) {
        PivotLayout layout = this.getOwner().getPageArea();
        if (this.relevantEvaluator == null) {
            this.relevantEvaluator = this.getOwner().getCache().createLastRelevantEvaluator(this.getOwner());
        }
        LineItem.Record key = new LineItem.Record();
        key.setSize(this.getFieldCount2(), false);
        int[] indexes = new int[this.getFieldCount2()];
        // The opposite RowGroup: the column area for a rowAxis area, else the row area.
        RowGroup other = this.isTooManyItems() ? this.getOwner().getColumnArea() : this.getOwner().getRowArea();
        this.noSummaries = layout.getSummaryCount() == 0;
        if (this.containsDataField()) {
            key.setObject(this.getDataFieldIndex(), layout.getSummary(0));
        }
        if (other.namedItemLevel >= 0 && this.getFieldCount2() > 0) {
            PivotRangeImpl.CacheRecord record = new PivotRangeImpl.CacheRecord();
            record.setSize(this.getOwner().getItemCount(), true);
            this.enumerateItems(record, key, 0, withSubtotals);
            this.sortAndCompact();
        }
        // The size is read before adding, so lines appended below are not revisited by this loop.
        int size = this.lineItems.getSize();
        int summaryCount = layout.getSummaryCount();
        // Per position, the calculated items that are visible or hidden but named.
        SD.Array[] extraItems = new SD.Array[this.getFieldCount2()];
        int firstTwiceEntered = this.getFieldCount2();
        for (int i = 0; i < this.getFieldCount2(); i++) {
            extraItems[i] = new SD.Array();
            if (!this.getField2(i).isDataField2()) {
                CachePivotField field = (CachePivotField) this.getField2(i);
                if (i < firstTwiceEntered && field.isTwiceEnteredFieldsAndCalcItems()) {
                    firstTwiceEntered = i;
                }
                int itemCount = field.getItemsSize();
                for (int j = 0; j < itemCount; j++) {
                    SD item = field.getItemAt(j);
                    if (item.isCalculated() && (!item.isHidden() || item.getAddFilter())) {
                        extraItems[i].add(item);
                    }
                }
            }
        }
        // These values keep the first line's level range and the following adjustment apart.
        boolean started = false;
        int previousIndex = -2;
        int previousLast = -2;
        for (int lineIndex = 0; lineIndex < size; lineIndex++) {
            LineItem line = this.lineItems.get(lineIndex);
            if (line.isItemLine() && this.getFieldCount2() != 0 && !line.isBlank()) {
                // The first line starts at level -1, so calculated items of field 0 are tried too.
                // Later lines go down only to their own level, since shared parents were handled
                // by an earlier line.
                int lowest = started ? line.getLevel() : -1;
                // Directly after a shallower line, one more level is tried.
                if (previousIndex == lineIndex - 1 && previousLast < line.getDepth() - 1 && lowest > 0) {
                    lowest--;
                }
                int highest = line.getDepth() - 1;
                // When the deepest position is the data field with a null item before it, the walk
                // starts at the last non-null item.
                if (this.getField2(highest).isDataField2() && highest > 0 && line.getCell(highest - 1).isNullItem()) {
                    highest--;
                    for (; highest > 0 && line.getCell(highest - 1).isNullItem(); highest--) {
                    }
                }
                started = true;
                previousIndex = lineIndex;
                previousLast = line.getDepth() - 1;
                for (int level = highest; level >= lowest; level--) {
                    // Only levels whose next field has calculated items produce lines.
                    if (level < this.getFieldCount2() - 1 && extraItems[level + 1].getSize() > 0) {
                        for (int j = 0; j <= level; j++) {
                            key.setObject(j, line.getCell(j));
                        }
                        for (int j = 0; j < extraItems[level + 1].getSize(); j++) {
                            key.setObject(level + 1, extraItems[level + 1].itemAt(j));
                            // When level + 1 is not the second-to-last position, deeper fields
                            // must be walked; otherwise the key is complete with the calculated
                            // item.
                            if (level != this.getFieldCount2() - 2) {
                                for (int k = 0; k < this.getFieldCount2(); k++) {
                                    indexes[k] = -1;
                                }
                                // walk every combination of the remaining fields
                                int position = level + 2;
                                // Odometer walk: indexes[p] holds the current choice at position
                                // p, -1 before the first. The position moves right to reset the
                                // next field and left when a field runs out, and stops on backing
                                // up to level + 1. With two items at level + 2 and two summaries
                                // at level + 3 the walk yields four keys.
                                while (position > level + 1) {
                                    PivotField field = this.getField2(position);
                                    // Data field positions step through summary indexes.
                                    if (field.isDataField2()) {
                                        int next = ++indexes[position];
                                        if (next < summaryCount) {
                                            key.setObject(position, this.getOwner().getPageArea().getSummary(next));
                                            if (position < this.getFieldCount2() - 1) {
                                                position++;
                                                indexes[position] = -1;
                                                continue;
                                            }
                                            // The collapsed search starts at the first
                                            // twice-entered field, so collapses above it do not
                                            // mark the line as under a collapsed item.
                                            int collapsedIndex = this.findCollapsedIndex(key, firstTwiceEntered, position + 1);
                                            int lastField = position;
                                            if (this.containsDataField() && this.getDataFieldIndex() == lastField) {
                                                lastField--;
                                            }
                                            // Combinations with no matching data are skipped when
                                            // summaries exist; continue advances the same
                                            // position.
                                            if (summaryCount != 0 && !this.relevantEvaluator.hasMatch(this, key, lastField)) {
                                                continue;
                                            }
                                            this.addItemLines(position + 1, lastField, key, false, position >= collapsedIndex, true, withSubtotals);
                                            continue;
                                        }
                                        // Summaries exhausted: reset and move left.
                                        indexes[position] = -1;
                                        position--;
                                        continue;
                                    }
                                    CachePivotField itemField = (CachePivotField) field;
                                    // nextVisibleIndex from -1 gives the first visible item; -1
                                    // ends this field's run.
                                    int next = itemField.nextVisibleIndex(indexes[position]);
                                    if (next == -1) {
                                        indexes[position] = -1;
                                        position--;
                                        continue;
                                    }
                                    indexes[position] = next;
                                    key.setObject(position, itemField.getItemAt(next));
                                    if (position < this.getFieldCount2() - 1) {
                                        position++;
                                        indexes[position] = -1;
                                        continue;
                                    }
                                    int collapsedIndex = this.findCollapsedIndex(key, firstTwiceEntered, position + 1);
                                    int lastField = position;
                                    if (this.containsDataField() && this.getDataFieldIndex() == lastField) {
                                        lastField--;
                                    }
                                    if (summaryCount != 0 && !this.relevantEvaluator.hasMatch(this, key, lastField)) {
                                        continue;
                                    }
                                    this.addItemLines(position + 1, lastField, key, false, position >= collapsedIndex, true, withSubtotals);
                                }
                            } else {
                                // The key is complete with the calculated item at level + 1.
                                int collapsedIndex = this.findCollapsedIndex(key, firstTwiceEntered, level + 2);
                                int lastField = level + 1;
                                if (this.containsDataField() && this.getDataFieldIndex() == lastField) {
                                    lastField--;
                                }
                                if (summaryCount == 0 || this.relevantEvaluator.hasMatch(this, key, lastField)) {
                                    this.addItemLines(level + 2, lastField, key, false, level + 1 >= collapsedIndex, true, withSubtotals);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Slots are cleared so the key does not hold items after the build.
        key.clearContents();
    }

    /**
     * Filters hidden lines in place, keeping order, and hidden grand totals too when asked, then
     * recompacts so levels match the new neighbours.
     */
    protected void pruneLineItems(boolean keepGrandTotals) {
        int count = this.getItemCount();
        int kept = 0;
        for (int i = 0; i < count; i++) {
            LineItem line = this.lineItems.get(i);
            if (!line.isHidden() || keepGrandTotals && line.isGrandTotal()) {
                this.lineItems.setObject(kept++, line);
            }
        }
        this.lineItems.setSize(kept, false);
        this.compact();
    }

    /**
     * Drops any line with a hidden item among its leading non-null cells; summary cells never hide
     * a line.
     */
    protected void applyFieldTitleFilter() {
        if (!this.hasHiddenItems) {
            return;
        }
        int count = this.getItemCount();
        int kept = 0;
        for (int i = 0; i < count; i++) {
            LineItem line = this.lineItems.get(i);
            boolean hidden = false;
            // The scan stops at the first null cell, so the deeper null part of totals and
            // subtotals is never checked.
            for (int j = 0; j < line.getDepth(); j++) {
                PivotCell cell = line.getCell(j);
                if (cell.isNullItem()) {
                    break;
                }
                if (!cell.isSummary() && ((SD) cell).isHidden()) {
                    hidden = true;
                    break;
                }
            }
            if (!hidden) {
                this.lineItems.setObject(kept++, line);
            }
        }
        this.lineItems.setSize(kept, false);
        this.compact();
    }

    /**
     * Walks back from index itself to the nearest line whose level is at most the given one; for
     * levels 2, 1, 2, 2 and level 1 from index 3 it returns 1. With no such line it returns index.
     */
    private int findGroupStart(int index, int level) {
        for (int i = index; i >= 0; i--) {
            if (this.getItem(i).getLevel() <= level) {
                return i;
            }
        }
        return index;
    }

    /**
     * Adds format rules for each part of the range: field titles, the blank header strip, and item
     * cells, where runs of lines that share an item share one rule.
     */
    @Override
    protected void collectRules(PivotContext context, TAreaConst range) {
        int fieldCount = this.getFieldCount2();
        if (fieldCount == 0) {
            return;
        }
        int lastField = fieldCount - 1;
        PivotRangeImpl owner = this.getOwner();
        // Title rules are added one per title cell inside the range.
        if (this.headerLayout != null) {
            TArea area = this.headerLayout.getArea();
            if (range.intersects(area)) {
                for (int i = 0; i < fieldCount; i++) {
                    if (range.contains(area.getRow1(), area.getCol1() + i)) {
                        context.addRule(FormatRule.createFieldTitleRule(this.getOwner(), this.getField2(i)));
                    }
                }
                // Example: a blank strip on columns 7 to 10 and a range covering 8 to 10 give a
                // partial rule starting at column 8; the end is kept, so no end column is set.
                if (!this.isTooManyItems() && this.blankHeaderArea != null && range.intersects(this.blankHeaderArea)) {
                    this.scratchArea.copy(range);
                    this.scratchArea.intersect(this.blankHeaderArea);
                    boolean partial = this.scratchArea.getCol1() > this.blankHeaderArea.getCol1()
                            || this.scratchArea.getCol2() < this.blankHeaderArea.getCol2();
                    FormatRule rule = FormatRule.createBlankColumnHeaderRule(owner, partial);
                    if (partial) {
                        rule.setPartialCol1(this.scratchArea.getCol1());
                        if (this.scratchArea.getCol2() != this.blankHeaderArea.getCol2()) {
                            rule.setPartialCol2(this.scratchArea.getCol2());
                        }
                    }
                    context.addRule(rule);
                }
            }
        }
        // The rest handles the item area.
        TArea area = this.itemsLayout.getArea();
        if (range.intersects(area)) {
            this.scratchArea.copy(range);
            this.scratchArea.intersect(area);
            // The range is shifted to the item area's origin and transposed when needed, so row
            // means line index and column means field position below.
            this.scratchArea.add(-area.getRow1(), -area.getCol1());
            if (this.itemsLayout.isTransposed()) {
                this.scratchArea.transpose();
            }
            if (owner.isShowItems() || owner.getPageArea().getSummaryCount() > 0) {
                // No lines, no item rules.
                int size = this.lineItems.getSize();
                if (size == 0) {
                    return;
                }
                // The inner loop may move row forward past lines it has merged into a rule, so
                // those lines are not visited again in this column.
                for (int col = this.scratchArea.getCol1(); col <= this.scratchArea.getCol2(); col++) {
                    boolean firstCol = col == this.scratchArea.getCol1();
                    for (int row = this.scratchArea.getRow1(); row <= this.scratchArea.getRow2(); row++) {
                        LineItem line = this.getItem(row);
                        int level = line.getLevel();
                        // A grand total line gets one rule, added only while scanning the first
                        // column.
                        if (firstCol && line.isGrandTotal()) {
                            boolean partial = this.scratchArea.getCol1() != 0 || this.scratchArea.getCol2() < lastField;
                            FormatRule rule = FormatRule.createDataItemsRule(owner, partial, false, false);
                            if (this.itemsLayout.isTransposed()) {
                                rule.setColumnGrandTotal(true);
                            } else {
                                rule.setRowGrandTotal(true);
                            }
                            if (line.hasDataCell()) {
                                int position = this.indexOfField(owner.getDataField2());
                                ItemFilter filter = new ItemFilter(rule, this.getField2(position), false);
                                filter.addItem(line.getCell(position));
                                rule.addFilter(filter);
                            }
                            if (partial) {
                                // Partial columns are stored relative to the line's level.
                                rule.setPartialCol1(this.scratchArea.getCol1() - level);
                                if (this.scratchArea.getCol2() < lastField) {
                                    rule.setPartialCol2(this.scratchArea.getCol2() - level);
                                }
                                if (this.itemsLayout.isTransposed()) {
                                    rule.transposePartialArea();
                                }
                            }
                            context.addRule(rule);
                        } else {
                            // Subtotal, full-width and blank lines get one rule on the first
                            // column: filters pin the parent cells, and the level's field carries
                            // the line type as a hit flag.
                            if (firstCol && (line.isSubtotal() || line.isFullWidth() || line.isBlank())) {
                                boolean partial = this.scratchArea.getCol1() > level || this.scratchArea.getCol2() < lastField;
                                FormatRule rule = FormatRule.createDataItemsRule(owner, partial, false, false);
                                if (line.hasDataCell()) {
                                    int position = this.indexOfField(owner.getDataField2());
                                    if (position > level) {
                                        ItemFilter filter = new ItemFilter(rule, this.getField2(position), false);
                                        filter.addItem(line.getCell(position));
                                        rule.addFilter(filter);
                                    }
                                }
                                // One filter per parent position before the level pins the parent
                                // items.
                                for (int i = 0; i < level; i++) {
                                    ItemFilter filter = new ItemFilter(rule, this.getField2(i), false);
                                    filter.addItem(line.getCell(i));
                                    rule.addFilter(filter);
                                }
                                ItemFilter filter = new ItemFilter(rule, this.getField2(level), true);
                                filter.setHitFlag(line.getLineType(), true);
                                filter.addItem(line.getCell(level));
                                rule.addFilter(filter);
                                if (partial) {
                                    if (this.scratchArea.getCol1() <= level) {
                                        rule.setPartialCol1(0);
                                    } else {
                                        rule.setPartialCol1(this.scratchArea.getCol1() - level);
                                    }
                                    if (this.scratchArea.getCol2() < lastField) {
                                        rule.setPartialCol2(this.scratchArea.getCol2() - level);
                                    }
                                    if (this.itemsLayout.isTransposed()) {
                                        rule.transposePartialArea();
                                    }
                                }
                                context.addRule(rule);
                            }
                            // Item lines, and cells in the repeated-parent zone (column below the
                            // level), get grouped item rules.
                            if (line.isItemLine() || level > col) {
                                FormatRule rule = null;
                                ItemFilter itemFilter = null;
                                // groupStart is where this item's block begins; a range starting
                                // later makes the rule partial.
                                int groupStart = this.findGroupStart(row, col);
                                boolean startsGroup = groupStart == row;
                                while (true) {
                                    // skip the deeper lines that belong to the same item
                                    for (int next = row + 1; next <= this.scratchArea.getRow2(); next++) {
                                        LineItem nextLine = this.getItem(next);
                                        if (nextLine.getLevel() <= col) {
                                            break;
                                        }
                                        line = nextLine;
                                        row = next;
                                    }
                                    if (rule == null) {
                                        // Partial when the range starts inside the block, or when
                                        // the following line (if any) is deeper than this column.
                                        boolean partial = !startsGroup || row != size - 1 && this.getItem(row + 1).getLevel() > col;
                                        rule = FormatRule.createDataItemsRule(owner, partial, false, false);
                                        for (int i = 0; i < col; i++) {
                                            ItemFilter filter = new ItemFilter(rule, this.getField2(i), false);
                                            filter.addItem(line.getCell(i));
                                            rule.addFilter(filter);
                                        }
                                        itemFilter = new ItemFilter(rule, this.getField2(col), true);
                                        rule.addFilter(itemFilter);
                                        if (partial) {
                                            rule.setPartialRow1(row - groupStart);
                                        }
                                        context.addRule(rule);
                                    }
                                    // Each line's cell at this column joins the item filter; the
                                    // next line joins the same rule when it sits at this level
                                    // with the same line type.
                                    itemFilter.addItem(line.getCell(col));
                                    if (row < this.scratchArea.getRow2()) {
                                        LineItem nextLine = this.getItem(row + 1);
                                        if (nextLine.getLevel() == col && nextLine.getLineType() == line.getLineType()) {
                                            line = nextLine;
                                            row++;
                                            continue;
                                        }
                                    }
                                    // A partial rule stops before the deeper lines that follow.
                                    if (rule != null && rule.isPartial()) {
                                        if (row != size - 1 && this.getItem(row + 1).getLevel() > col) {
                                            rule.setPartialRow2(row - groupStart);
                                        }
                                        if (this.itemsLayout.isTransposed()) {
                                            rule.transposePartialArea();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For fields marked inner, adds lines for items that no record produced, so each inner item
     * appears under every parent shown. indexes holds the last index emitted per position, -1
     * before any; lines are sorted and compacted at the end.
     */
    protected void fillBlankItems(boolean withSubtotals) {
        boolean any = false;
        boolean[] inner = new boolean[this.getFieldCount2()];
        for (int i = 0; i < this.getFieldCount2(); i++) {
            if (this.getField2(i).isInner2()) {
                inner[i] = true;
                any = true;
            }
        }
        // Without inner fields nothing is added.
        if (!any) {
            return;
        }
        int[] indexes = new int[this.getFieldCount2()];
        for (int i = 0; i < this.getFieldCount2(); i++) {
            indexes[i] = -1;
        }
        int count = this.getItemCount();
        boolean started = false;
        // Only lines accepted by isExpandable drive the filling.
        for (int lineIndex = 0; lineIndex < count; lineIndex++) {
            LineItem line = this.lineItems.get(lineIndex);
            if (this.isExpandable(line)) {
                if (started) {
                    int common;
                    // common is the leading run of positions already at or past this line's cells.
                    for (common = 0; common < line.getDepth(); common++) {
                        PivotCell cell = line.getCell(common);
                        if (cell == null || cell.isNullItem() || indexes[common] < cell.getLegacyNewIndex()) {
                            break;
                        }
                    }
                    int position;
                    // Deeper inner positions left open by the previous line are completed to their
                    // last item first; date fields jump to their end without adding lines.
                    for (position = this.getFieldCount2() - 1; position > common; position--) {
                        PivotField field = this.getField2(position);
                        if (indexes[position] != -1 && field.isInner2()) {
                            if (!field.isDataField2() && ((CachePivotField) field).isDate()) {
                                indexes[position] = ((CachePivotField) field).getItemsSize();
                            } else {
                                CachePivotField itemField = (CachePivotField) field;
                                while (++indexes[position] < itemField.getItemsSize()) {
                                    this.addItemCombinations(indexes, position, withSubtotals);
                                }
                            }
                        }
                    }
                    // Positions after the shared run restart at -1.
                    position++;
                    for (; position < this.getFieldCount2(); position++) {
                        indexes[position] = -1;
                    }
                }
                started = true;
                // Missing indexes up to this line's cell are filled. Example: indexes[1] = 0 and a
                // cell index of 3 add items 1 and 2, then set 3. Non-inner and date fields just
                // jump to the cell's index.
                for (int position = 0; position < line.getDepth(); position++) {
                    PivotField field = this.getField2(position);
                    if (indexes[position] < line.getCell(position).getLegacyNewIndex()) {
                        // Deeper positions restart once a position advances.
                        if (field.isInner2() && (field.isDataField2() || !((CachePivotField) field).isDate())) {
                            while (indexes[position] + 1 < line.getCell(position).getLegacyNewIndex()) {
                                indexes[position]++;
                                this.addItemCombinations(indexes, position, withSubtotals);
                            }
                            indexes[position]++;
                        } else {
                            indexes[position] = line.getCell(position).getLegacyNewIndex();
                        }
                        if (position < this.getFieldCount2() - 1) {
                            indexes[position + 1] = -1;
                        }
                    }
                }
            }
        }
        // After the last line, inner positions still open are completed to their last item.
        for (int position = this.getFieldCount2() - 1; position >= 0; position--) {
            if (indexes[position] != -1 && this.getField2(position).isInner2()) {
                CachePivotField field = (CachePivotField) this.getField2(position);
                while (++indexes[position] < field.getItemsSize()) {
                    this.addItemCombinations(indexes, position, withSubtotals);
                }
            }
        }
        this.sortAndCompact();
    }

    /**
     * Adds lines for one index combination, expanding deeper positions over all their items (or
     * summaries) unless this is the last position or the item is collapsed. Hidden, calculated and
     * value-less items are ignored.
     */
    private void addItemCombinations(int[] indexes, int position, boolean withSubtotals) {
        SD item = null;
        if (!this.getField2(position).isDataField2()) {
            item = ((CachePivotField) this.getField2(position)).getItemAt(indexes[position]);
            if (item.isHidden() || item.isCalculated() || item.getField() == null) {
                return;
            }
        }
        // Recursion fills indexes left to right until the last position or a collapsed item.
        if (position != this.getFieldCount2() - 1 && (item == null || !item.isCollapsed())) {
            if (this.getField2(position + 1).isDataField2()) {
                PivotLayout layout = this.getOwner().getPageArea();
                for (int i = 0; i < layout.getSummaryCount(); i++) {
                    indexes[position + 1] = i;
                    this.addItemCombinations(indexes, position + 1, withSubtotals);
                }
            } else {
                CachePivotField next = (CachePivotField) this.getField2(position + 1);
                for (int i = 0; i < next.getItemsSize(); i++) {
                    indexes[position + 1] = i;
                    this.addItemCombinations(indexes, position + 1, withSubtotals);
                }
            }
        } else {
            // Leaf: the key takes each chosen item or summary up to this position.
            LineItem.Record key = this.keyRecord;
            for (int i = 0; i <= position; i++) {
                if (this.getField2(i).isDataField2()) {
                    key.setObject(i, this.getOwner().getPageArea().getSummary(indexes[i]));
                } else {
                    key.setObject(i, ((CachePivotField) this.getField2(i)).getItemAt(indexes[i]));
                }
            }
            this.builtItems.clear();
            // When the data field sits deeper, the positions between are nulled and one line is
            // added per summary, with depth just past the data field.
            if (this.containsDataField() && this.getDataFieldIndex() > position) {
                int dataIndex = this.getDataFieldIndex();
                for (int i = position + 1; i < dataIndex; i++) {
                    key.setObject(i, this.getField2(i).getNullItem());
                }
                for (int i = 0; i < this.getOwner().getPageArea().getSummaryCount(); i++) {
                    key.setObject(dataIndex, this.getOwner().getPageArea().getSummary(i));
                    this.addItemLines(dataIndex + 1, position, key, false, false, false, withSubtotals);
                }
            } else {
                this.addItemLines(position + 1, position, key, false, false, false, withSubtotals);
            }
        }
    }

    /**
     * AutoShowArray.computeValues calls this before it uses each line's index as a slot in an
     * array sized to the line count.
     */
    protected void resetIndexes() {
        this.lineItems.setNewIndexToIdentity();
    }

    /**
     * Adds all-items subtotal lines for every shown, expanded, non-missing item of the last field,
     * for each enabled subtotal index from 0 to 10. An area of only the data field and one item
     * field gets none.
     */
    protected void addSummaryRules() {
        int fieldCount = this.getFieldCount2();
        if (fieldCount >= 2) {
            PivotField lastField = this.getField2(fieldCount - 1);
            // The last field must be an item field with some subtotal enabled.
            if (!lastField.isDataField2() && (fieldCount != 2 || !this.getField2(0).isDataField2())) {
                CachePivotField field = (CachePivotField) lastField;
                if (field.hasSubtotalEnabled()) {
                    LineItem.Record work = this.workRecord;
                    int i = fieldCount - 1;
                    while (--i >= 0) {
                        if (i != this.dataFieldIndex) {
                            work.setObject(i, this.getField2(i).getNullItem());
                        }
                    }
                    PivotLayout layout = this.getOwner().getPageArea();
                    int summaryCount = layout.getSummaryCount();
                    // Slots before the last field are nulled once; each line differs only in its
                    // last item, subtotal type and summary.
                    for (int j = 0; j < field.getItemsSize(); j++) {
                        SD item = field.getItemAt(j);
                        if (!item.isHidden() && !item.isMissing() && item.isShowingDetail()) {
                            for (int k = 0; k < 11; k++) {
                                work.setObject(fieldCount - 1, item);
                                if (field.isSubtotalEnabled(k)) {
                                    if (this.containsDataField()) {
                                        for (int s = 0; s < summaryCount; s++) {
                                            work.setObject(this.getDataFieldIndex(), layout.getSummary(s));
                                            this.addGroupItem(LineItem.subtotalLineType(k), true, fieldCount, false, work);
                                        }
                                    } else {
                                        this.addGroupItem(LineItem.subtotalLineType(k), true, fieldCount, false, work);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives each run of item lines the running maximum value of item lines so far; non-item lines
     * keep their values. Example: values 3, 1, 9, 5 for item, item, subtotal, item become 3, 3, 9,
     * 5.
     */
    protected void propagateIndexes(int[] values) {
        int fillFrom = 0;
        int maximum = 0;
        int limit = values.length <= this.getItemCount() ? values.length : this.getItemCount();
        for (int i = 0; i < limit; i++) {
            // A non-item line writes the maximum over the item lines before it, back to the last
            // non-item line.
            if (this.lineItems.get(i).isItemLine()) {
                if (values[i] > maximum) {
                    maximum = values[i];
                }
            } else {
                if (fillFrom < i) {
                    do {
                        values[fillFrom] = maximum;
                    } while (++fillFrom < i);
                }
                fillFrom = i + 1;
            }
        }
        // The tail after the last non-item line takes the final maximum.
        if (fillFrom < this.lineItems.getSize()) {
            do {
                values[fillFrom] = maximum;
                fillFrom++;
            } while (fillFrom < values.length);
        }
    }

    /**
     * A CellException from addField is caught and dropped, so the caller gets no sign of it.
     */
    public void add(PivotField field) {
        try {
            this.addField(field);
        } catch (CellException e) {
        }
    }

    /**
     * The line gets key 0, depth 0 and a null item for every field; it goes through
     * createLineItem, so itemTable does not hold it.
     */
    public LineItem makeLineItem(int type) {
        LineItem line = this.createLineItem(0, (short) type, 0);
        for (int i = 0; i < this.getFieldCount2(); i++) {
            line.addCell(this.getField2(i).getNullItem());
        }
        return line;
    }

    /**
     * Each line in list order is attached to this area.
     */
    void attachItems() {
        for (int i = 0; i < this.getItemCount(); i++) {
            this.getItem(i).attach(this);
        }
    }

    public int getLineItemCount() {
        return this.getItemCount();
    }

    /**
     * Does all its work in the constructor: computes a sort value per line, then for each date
     * field ranks each group of lines, hides those past the page count and prunes the owner's
     * list. fieldIndex and sortByValue are shared with compareItems and hideUnmatched.
     */
    public static class AutoShowArray extends SortableArray {
        private RowGroup owner;
        private LineItem[] lines;
        private double[] sortValues;
        private int fieldIndex;
        private boolean sortByValue;
        CellValue values = new CellValue();

        /**
         * Lines are renumbered first, since sortValues is indexed by each line's index.
         */
        private void computeValues() {
            this.owner.resetIndexes();
            int count = this.owner.getItemCount();
            this.sortValues = new double[count];
            PivotLayout layout = this.owner.getOwner().getPageArea();
            for (int i = 0; i < count; i++) {
                int position = this.getFieldLevel(this.owner.getItem(i));
                CachePivotField field = (CachePivotField) this.owner.getField2(position);
                // Only date fields get a value; lines of other fields keep 0.0.
                if (field.isDate()) {
                    PivotSummary summary = field.getNameSource();
                    this.sortValues[i] = layout.statisticValue(this.owner.getItem(i).getOrder(), 0, summary.getParentField().getCacheField().getLegacyNewIndex(), summary.getSubtotalType(), field.isAutoShowAscending());
                }
            }
        }

        /**
         * Runs per date field, group by group; an exception stops the field's remaining groups,
         * yet auto show is still stopped and the final prune still runs.
         */
        private void applyAutoShow() {
            int count = this.owner.getItemCount();
            for (this.fieldIndex = 0; this.fieldIndex < this.owner.getFieldCount2(); this.fieldIndex++) {
                if (this.owner.getField2(this.fieldIndex).isDataField2()) {
                    continue;
                }
                CachePivotField field = (CachePivotField) this.owner.getField2(this.fieldIndex);
                if (!field.isDate()) {
                    continue;
                }
                int start = 0;
                try {
                    while (start < count) {
                        LineItem line = this.owner.getItem(start);
                        // Lines above this field's level and hidden lines are skipped until a
                        // group starts.
                        if (this.getFieldLevel(line) < this.fieldIndex || line.isHidden()) {
                            start++;
                            continue;
                        }
                        // The array is refilled for each group.
                        this.clearContents();
                        // collect the lines of one group at this field's level
                        int end = start;
                        // Each entry is the last line of one item's block: deeper lines and
                        // same-level subtotals are stepped over first. The group ends at the first
                        // line above this field's level.
                        do {
                            for (; end < count - 1 && (this.owner.getItem(end + 1).getLevel() > this.fieldIndex
                                    || this.owner.getItem(end + 1).getLevel() == this.fieldIndex && this.owner.getItem(end + 1).isSubtotal()); end++) {
                            }
                            this.add(this.owner.getItem(end));
                        } while (++end < count && this.owner.getItem(end).getLevel() >= this.fieldIndex);
                        end--;
                        // Ranking uses the computed values, with item order breaking ties.
                        this.sortByValue = true;
                        field.startAutoShow();
                        this.sort(field.isAutoShowAscending());
                        double lastValue = Double.NaN;
                        int size = this.getSize();
                        int shown = 0;
                        for (int i = 0; i < size; i++) {
                            // When two neighbours share an item, the later duplicate is hidden.
                            if (i > 0 && this.getLine(i - 1).getCell(this.fieldIndex) == this.getLine(i).getCell(this.fieldIndex)) {
                                this.getLine(i).setHidden(true);
                            } else if (shown++ >= field.getItemPageCount() && this.sortValues[this.getLine(i).getLegacyNewIndex()] != lastValue) {
                                this.getLine(i).setHidden(true);
                            } else {
                                lastValue = this.sortValues[this.getLine(i).getLegacyNewIndex()];
                            }
                        }
                        // Hidden entries leave the array, and the rest are put back in line order
                        // so hideUnmatched can walk them beside the owner's list.
                        this.compact(0);
                        this.sortByValue = false;
                        this.sort(false);
                        // The next group starts after this one's last line.
                        this.hideUnmatched(start, end);
                        start = end + 1;
                    }
                } catch (Exception e) {
                    // a failing group ends the work on this field
                }
                // Auto show is stopped even when a group threw.
                field.stopAutoShow();
            }
            // Hidden grand totals are kept; every other hidden line is removed.
            this.owner.pruneLineItems(true);
        }

        /**
         * Walks the group's lines against the kept entries in order. Lines whose cells match the
         * current kept entry up to fieldIndex stay, except a subtotal at that level; unmatched
         * lines before any match are hidden.
         */
        protected void hideUnmatched(int start, int end) {
            int index = 0;
            LineItem kept = this.getLine(index);
            boolean matched = false;
            // Already hidden lines are left alone.
            for (int i = start; i <= end; i++) {
                LineItem line = this.owner.getItem(i);
                if (!line.isHidden()) {
                    int common = Integer.MIN_VALUE;
                    if (kept != null) {
                        for (common = 0; common <= this.fieldIndex && kept.getCell(common) instanceof SD
                                && kept.getCell(common) == line.getCell(common); common++) {
                        }
                    }
                    // When kept is null, common stays at the minimum value, so nothing matches and
                    // following lines are hidden.
                    if (common > this.fieldIndex) {
                        if (line.isSubtotal() && line.getDepth() - 1 == this.fieldIndex) {
                            line.setHidden(true);
                        }
                        matched = true;
                    } else if (!matched) {
                        line.setHidden(true);
                    } else {
                        index++;
                        if (index < this.getSize()) {
                            kept = this.getLine(index);
                        } else {
                            kept = null;
                        }
                        i--;
                        matched = false;
                    }
                }
            }
        }

        /**
         * A line ending at the data field maps to the nearest non-null item before it; other lines
         * map to their last level.
         */
        protected int getFieldLevel(LineItem line) {
            if (this.owner.containsDataField()) {
                if (line.getDepth() - 1 == this.owner.getDataFieldIndex()) {
                    int position = this.owner.getDataFieldIndex();
                    do {
                        position--;
                    } while (line.getCell(position).isNullItem());
                    return position;
                }
                return line.getDepth() - 1;
            }
            return line.getDepth() - 1;
        }

        /**
         * Drops null and hidden lines from position from on, keeping order, and clears the vacated
         * slots.
         */
        @Override
        public void compact(int from) {
            int target = from;
            int size = this.getSize();
            for (int i = from; i < size; i++) {
                LineItem line = this.lines[i];
                this.lines[i] = null;
                if (line != null && !line.isHidden()) {
                    this.lines[target++] = line;
                }
            }
            this.setSize(target, false);
        }

        /**
         * Keeps a typed view of the backing array so getLine and compact read lines without casts.
         */
        @Override
        protected void setData(Object[] data) {
            super.setData(data);
            this.lines = (LineItem[]) data;
        }

        protected LineItem getLine(int index) {
            return this.lines[index];
        }

        /**
         * With value sorting, higher values compare greater and ties fall to the item index at
         * fieldIndex. Otherwise lines compare by index; neither mode ever returns 0.
         */
        @Override
        protected int compareItems(BufferKey first, BufferKey second, CompareOptions options) {
            LineItem line = (LineItem) first;
            LineItem other = (LineItem) second;
            if (this.sortByValue) {
                if (this.sortValues[line.getLegacyNewIndex()] > this.sortValues[other.getLegacyNewIndex()]) {
                    return 1;
                }
                if (this.sortValues[line.getLegacyNewIndex()] < this.sortValues[other.getLegacyNewIndex()]) {
                    return -1;
                }
                return ((SD) line.getCell(this.fieldIndex)).getLegacyNewIndex() <= ((SD) other.getCell(this.fieldIndex)).getLegacyNewIndex()
                        ? -1 : 1;
            }
            return line.getLegacyNewIndex() <= other.getLegacyNewIndex() ? -1 : 1;
        }

        /**
         * The constructor runs the whole auto show, so making one is enough to apply it.
         */
        public AutoShowArray(RowGroup owner) {
            super(LineItem.class);
            this.owner = owner;
            this.computeValues();
            this.applyAutoShow();
        }
    }
}
