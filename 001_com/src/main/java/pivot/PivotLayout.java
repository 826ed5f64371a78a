/*
 * Lays out and fills the value cells of a pivot range. It keeps the ordered list of summaries,
 * places a value at each crossing of a row line and a column line, and answers layout questions
 * about a data region and an optional header region. clearSelection works out the data and header
 * layouts and the format bounds from the owner range. resetLayout then walks the visible row lines
 * against the visible column lines, asks computeCell for the value the shared SubtotalEngine has
 * accumulated, applies the summary's calculation type and writes the sheet cell. Summaries are
 * created, moved and removed here: the data field is inserted into the active area when a second
 * summary appears and removed when only one is left. The accumulate methods, addRecord and
 * addCellTo write into the same engine that computeCell reads.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.ExtendedFormat;
import com.mirafen.ss.CellData;
import com.mirafen.ss.FileSettings;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.TAreaConst;
import com.mirafen.ss.Cell;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CellValue;
import com.mirafen.ss.ProtectionException;

/**
 * The summaries list is the shared index space of this class: the summary index stored on
 * data-item lines (getSummaryIndex), the inner DataField's item indexes and getField2 all point
 * into it. Nearly every method reads the owner's row area (named pt0 in the code) and column area
 * (pt1) as the two axes of the value grid.
 */
public class PivotLayout extends PivotFieldList
        implements FileSettings {
    // default values for calculated subtotals, indexed by item type
    private static CellValue[] errorValues = new CellValue[13];

    /**
     * The shared values are only ever read, through CellValue.copy, in this code, so one instance
     * can back several slots of errorValues.
     */
    private static CellValue zeroValue = new CellValue();
    private static CellValue errorValue;

    static {
        zeroValue.setValue(0);
        errorValue = new CellValue();
        errorValue.setError((short) 2);
        errorValues[2] = zeroValue;
        errorValues[3] = null;
        errorValues[4] = errorValue;
        errorValues[5] = zeroValue;
        errorValues[6] = zeroValue;
        errorValues[7] = zeroValue;
        errorValues[8] = zeroValue;
        errorValues[9] = errorValue;
        errorValues[10] = errorValue;
        errorValues[11] = errorValue;
        errorValues[12] = errorValue;
    }

    /**
     * Scratch rectangle that collectRules reuses to intersect the requested rectangle with
     * formatBounds, so no TArea is allocated per call.
     */
    private final TArea tempArea = new TArea();
    /**
     * baseRowItem and baseColumnItem hold the start lines that accumulateTotals and
     * accumulateRowTotals set before their recursive walks. The walkers compare against them to
     * skip the start cell, so its values are not merged back into itself.
     */
    private LineItem baseRowItem;
    private LineItem baseColumnItem;
    /**
     * itemBuffer, calcItemRows and calcItemColumns exist only while applyCalcItemRules runs: they
     * are allocated at its start and set to null at its end. getRangeCache and getCellKey index
     * them, so those methods work only inside that window.
     */
    private PivotCell[] itemBuffer;
    private boolean[] calcItemRows;
    private boolean[] calcItemColumns;
    /**
     * Cleared before each applyRule call in applyCalcItemRules. This class only stores the flag
     * and exposes it through the getter and setter.
     */
    private boolean createDataItemsRule;
    /**
     * cellValue and baseValue are created together on the first resetLayout that has summaries.
     * cellValue holds the current cell's value and baseValue the comparison, total or base cell's
     * value. setCellValue reads cellValue, so it is only meaningful right after resetLayout has
     * computed a cell.
     */
    private CellValue cellValue;
    private CellValue baseValue;
    /**
     * Holds the accumulated statistics for each pair of row and column data indexes. The
     * accumulate, addRecord, addCellTo and merge paths write to it. computeCell and fetchDataValue
     * read it. resetCalcItems and rebuildCalcItems rebuild it.
     */
    private final SubtotalEngine subtotalEngine;
    /**
     * dataLayout and headerLayout are rebuilt on every clearSelection. headerLayout is null when
     * the owner needs no extra rows, and getRegionCount, getFieldAt, isFormatCell, validateEdit
     * and resetLayout all test for that null.
     */
    private PivotFieldList.LayoutInfo dataLayout;
    private PivotFieldList.LayoutInfo headerLayout;
    /**
     * The top-left block that collectRules turns into format rules. The TArea is reused between
     * calls and set to null when there are two or more summaries and the column area has no lines.
     */
    private TArea formatBounds;
    /**
     * Created lazily by getRangeCache from the owner's cache and kept for later calls.
     */
    RuleList.LastRelevantEvaluator ruleEvaluator;
    /**
     * Ordered summaries. Their position is the summary index used throughout; new summaries are
     * appended and only insertField or moveSummary reorders them.
     */
    private final PivotSummary.Array summaries = new PivotSummary.Array();

    // ------------------------------------------------------------------------

    PivotLayout(PivotRangeImpl pr) {
        // Passes the owner and a fixed constant to the base list. The engine is built from
        // getOwner(), so it needs the owner that super() has just stored.
        super(pr, 1073741892);
        subtotalEngine = new SubtotalEngine(getOwner());
    }

    @Override
    protected com.mirafen.util.CloneableNode sharedNewInstance(com.mirafen.util.CopyContext si) {
        // The copy is attached to the destination copy of the owner range, so a copied layout
        // refers to the copied range and not to the source.
        return new PivotLayout((PivotRangeImpl) getOwner().getDstCopy(si));
    }

    @Override
    protected void sharedCopy(com.mirafen.util.BufferKey x_, com.mirafen.util.CopyContext si) {
        PivotLayout that = (PivotLayout) x_;
        // The summaries list is copied from the source layout before the base-class copy runs.
        summaries.copy(that.summaries, si);
        super.sharedCopy(x_, si);
    }

    protected boolean getCreateDataItemsRule() {
        return createDataItemsRule;
    }

    protected void setCreateDataItemsRule(boolean b) {
        createDataItemsRule = b;
    }

    @Override
    protected void clearSelection()
            throws ProtectionException, CellException {
        // The base class clears first. Everything below is recomputed from the owner's current
        // bounds, header column and end column, so call this after the owner's geometry changes
        // and before resetLayout.
        super.clearSelection();

        PivotRangeImpl pr = getOwner();
        TArea bounds = pr.getBounds();

        // The selection runs from the position given by getHeaderColumn() and getEndColumn() to
        // the bottom-right corner of the bounds. The clear area is the whole bounds rectangle.
        setSelectionArea(pr.getHeaderColumn(), pr.getEndColumn(),
                bounds.getRow2(), bounds.getCol2());
        setClearArea(bounds.getRow1(), bounds.getCol1(),
                bounds.getRow2(), bounds.getCol2());
        dataLayout = createLayoutInfo(getSelectionArea(),
                false, 0, 0, 0, false);

        int nSummaryCount = getSummaryCount();

        // header layout
        if (pr.needsExtraRows()) {
            // Header height: the column area's line count, less one when the row area also has
            // lines. Example: 3 column lines and 2 row lines give nOffset 2, so the header spans
            // rows row1 to row1 + 2 and columns col1 to getEndColumn() - 1. With no column lines
            // nOffset stays 0 and the header is a single row.
            int nOffset = pr.getColumnArea().getItemCount();
            if (nOffset != 0)
                nOffset -= (pr.getRowArea().getItemCount() != 0) ? 1 : 0;

            headerLayout = createLayoutInfo(bounds.getRow1(), bounds.getCol1(), bounds.getRow1() + nOffset,
                    pr.getEndColumn() - 1, false, 0, 0, 0, false);

            // With exactly one summary, the top-left bounds cell becomes a region cell;
            // resetLayout writes that summary's name there.
            if (nSummaryCount == 1)
                addRegionCell(bounds.getRow1(), bounds.getCol1());
        } else
            headerLayout = null;

        // ---
        int nColumns = pr.getColumnArea().getItemCount();
        int nRows = pr.getRowArea().getItemCount();

        // The format block is kept when there are fewer than two summaries or the column area has
        // lines. Its last row is getHeaderColumn() - 2 when the row area has lines and - 1
        // otherwise. Example: header column 10 with row lines gives rows row1 to 8.
        // containedInRegion builds the same rectangle.
        if (nSummaryCount < 2
                || nColumns > 0
                ) {
            if (formatBounds == null)
                formatBounds = new TArea();
            formatBounds.setRow1(bounds.getRow1());
            formatBounds.setCol1(bounds.getCol1());
            formatBounds.setRow2(pr.getHeaderColumn()
                    - ((nRows > 0) ? 2 : 1));
            formatBounds.setCol2(pr.getEndColumn() - 1);
        } else
            formatBounds = null;
    }

    @Override
    protected PivotFieldList.LayoutInfo getLayoutInfo(int n) {
        // Region 1 is the header and every other index returns the data layout. When headerLayout
        // is null, index 1 yields null, so callers go through getRegionCount first.
        return (n != 1) ? dataLayout : headerLayout;
    }

    @Override
    protected int getRegionCount() {
        return (headerLayout != null) ? 2 : 1;
    }

    // ------------------------------------------------------------------------

    @Override
    protected PivotField getFieldAt(int nRow, int nCol) {
        // Header cells resolve only when there is a single summary. Data cells resolve to that
        // single summary, or, with several, to the summary that the data field's area (cast to
        // RowGroup) reports at the cell. Outside both regions and without extra rows, the column's
        // offset from the column area's selection start picks the summary: with col1 4 and nCol 6
        // it is summary 2. Every other case returns null.
        int nSummaryCount = getSummaryCount();

        if (headerLayout != null
                && headerLayout.getArea().contains(nRow, nCol)
                ) {
            if (nSummaryCount == 1)
                return getDataField().getSummary2(0);
        } else if (dataLayout.getArea().contains(nRow, nCol)) {
            if (nSummaryCount == 1)
                return getSummary(0);
            if (nSummaryCount > 1) {
                RowGroup table = (RowGroup) getDataField().getArea2();
                return table.getSummaryAt(nRow, nCol);
            }
        } else if (!getOwner().needsExtraRows()) {
            int n = nCol
                    - getOwner().getColumnArea().getSelectionArea().getCol1();
            PivotSummary summary = getSummary(n);
            if (summary != null)
                return summary;
        }

        return null;
    }

    // ------------------------------------------------------------------------

    @Override
    protected void addField(PivotField field)
            throws ProtectionException, FillException, CellException {
        // The base list adds the field first; only then is the row-axis flag set.
        super.addField(field);

        // Every field in this list is flagged as lying on the row axis, both here and in
        // insertField.
        field.setRowAxis(true);
    }

    @Override
    protected void insertField(PivotFieldList source, PivotField field,
                              int n, boolean bAttach)
            throws ProtectionException, FillException, CellException {
        // With calculated items in the cache, a field that already sits in another area, or that
        // is already the parent of a summary, is refused with the same FieldException before
        // anything changes.
        PivotRangeImpl pr = getOwner();

        if (pr.getCache().getCalculatedItemCount() > 0) {
            if (field.getArea2() != null
                    && field.getArea2() != source
                    )
                throw (new FieldException(FieldException.eTwiceEnteredFieldsAndCalcItems));

            for (int i = 0;
                 i < getSummaryCount();
                 i++)
                if (field == getSummary(i).getParentField())
                    throw (new FieldException(FieldException.eTwiceEnteredFieldsAndCalcItems));
        }

        // check for data field
        if (field.isDataField2())
            return;

        // ---
        if (n > summaries.getSize()
                || n < 0
                ) {
            // A target outside 0..size, including a negative one, means append at the end. The
            // clamp is taken from the size before any new summary is created.
            n = summaries.getSize();
        }

        // ---
        PivotSummary summary;

        // if readding old summary then don't create new one.
        if (field.isSummary())
            summary = (PivotSummary) field;
        else {
            // A plain field coming from another list is taken out of it without detaching (false).
            // It is then wrapped in a new summary, which createNamedSummary appends to the end of
            // summaries.
            if (source != null
                    && source != this
                    )
                source.removeField(field, false);

            // ---
            summary = createSummary((CachePivotField) field);

            // add Data Field if #Summaries = 2
            if (getSummaryCount() == 2) {
                // The data field is inserted only when this new summary makes the count exactly
                // two. With one summary there is no data field, and with three or more it is
                // already in place.
                pr.getActiveArea().insertField(null,
                        getDataField(),
                        pr.getDataPositionValue());
            }
        }

        // moving ?
        if (indexOfSummary(summary) != n) {
            // Moving removes the summary and reinserts it at n. n equal to the size is decremented
            // because the removal shrinks the list by one. Example: moving summary 0 of three with
            // n 3 gives n 2, so it ends up last. A new summary appended at index 2 with n clamped
            // to 2 is not moved at all; with n 0 it goes to the front.
            if (n == summaries.getSize())
                --n;

            summaries.remove(summary);
            summaries.insert(summary, n);
        }

        // Set again here because the summary path above does not pass through addField.
        field.setRowAxis(true);

        // ---
        if (bAttach)
            field.onAttach();

        // ---
        pr.markAllDirty();
    }

    @Override
    protected void removeField(PivotField field, boolean bDetach)
            throws ProtectionException, CellException {
        // remove field
        if (!field.isSummary()) {
            // The base list drops the field without detaching, and its row-axis flag is cleared.
            super.removeField(field, false);

            field.setRowAxis(false);

            // delete all summaries of removed Field
            boolean b = false;
            // Walks from the end so that removing an entry does not shift the entries still to be
            // visited. b records whether any summary of this field was removed.
            for (int i = getSummaryCount(); --i >= 0; ) {
                PivotSummary s = summaries.getItem2(i);
                if (s.getParentField() == field) {
                    b = true;
                    summaries.remove(s);
                }
            }

            // remove Data Field if #Summaries falls to 1
            if (b) {
                // The data field is taken out only when exactly one summary is left after the
                // removals; with none left this test does not fire.
                if (summaries.getSize() == 1) {
                    DataField dp = getDataField();
                    dp.getArea2().removeField(dp, true);
                }
            }
        } else
            removeSummary((PivotSummary) field);

        // ---
        if (bDetach)
            field.onAttach();
    }

    // ------------------------------------------------------------------------

    @Override
    protected boolean overlapsRegion(TAreaConst area) {
        // Overlap is decided by the same rule as selectionIntersects.
        return selectionIntersects(area);
    }

    @Override
    protected boolean containedInRegion(TAreaConst area) {
        PivotRangeImpl pr = getOwner();
        // The rectangle matches the one clearSelection stores in formatBounds: from the bounds'
        // top-left corner to getHeaderColumn() minus 2 (minus 1 without row lines) and
        // getEndColumn() - 1. Any intersection counts as contained.
        TArea aOwner = new TArea(pr.getBounds().getRow1(), pr.getBounds().getCol1(),
                pr.getHeaderColumn()
                        - ((pr.getRowArea().getItemCount() > 0) ? 2 : 1),
                pr.getEndColumn() - 1);

        return area.intersects(aOwner);
    }

    @Override
    protected boolean isHeaderRegion(TAreaConst area) {
        return false;
    }

    @Override
    protected boolean selectionIntersects(TAreaConst area) {
        PivotRangeImpl pr = getOwner();

        // With extra rows, only the single top-left bounds cell matches, and only when there is
        // exactly one summary. Otherwise the area must lie wholly inside the column area's
        // selection.
        if (pr.needsExtraRows())
            return (getSummaryCount() == 1
                    && area.getRow1() == getOwner().getBounds().getRow1()
                    && area.getCol1() == getOwner().getBounds().getCol1()
                    && area.getNrRows() == 1
                    && area.getNrCols() == 1
                    );
        else
            return pr.getColumnArea().getSelectionArea().contains(area);
    }

    @Override
    protected int getStartOffset(TAreaConst area) {
        // With extra rows both offsets are 0. Otherwise they are column offsets from the column
        // area's selection start, clamped to the summary range. Example: selection col1 4, area
        // columns 2 to 9 and 3 summaries give a start of max(0, -2) = 0 and an end of min(2, 5) =
        // 2.
        if (getOwner().needsExtraRows())
            return 0;

        return Math.max(0, area.getCol1()
                - getOwner().getColumnArea().getSelectionArea().getCol1());
    }

    @Override
    protected int getEndOffset(TAreaConst area) {
        if (getOwner().needsExtraRows())
            return 0;

        return Math.min(getSummaryCount() - 1, area.getCol2()
                - getOwner().getColumnArea().getSelectionArea().getCol1());
    }

    @Override
    protected PivotField getField2(int n) {
        // Indexes summaries, so base-class code that iterates fields by index sees the summaries,
        // not the parent fields.
        return summaries.getItem2(n);
    }

    final protected DataField getDataField() {
        // The data field belongs to the owner range; this class only looks it up.
        return getOwner().getDataField2();
    }

    protected PivotSummary createSummary(CachePivotField field)
            throws ProtectionException, FillException, CellException {
        // Type 0 is chosen only when the cache field holds neither strings nor blanks, so a
        // numeric column with even one blank gets type 1. The summary is created with index 0 and
        // no name, which makes buildName generate one.
        CacheField cacheField = field.getCacheField();

        // non-numeric fields are counted, others are summed
        return (createNamedSummary(field, !cacheField.containsString() && !cacheField.containsBlank() ? (short) 0 : (short) 1, 0, null));
    }

    protected CharBuffer buildName(CachePivotField field,
                                   short nType, CharBuffer name) {
        // Without a given name, the owner's function name for nType is formatted with the field's
        // name.
        if (name == null) {
            name = new CharBuffer(
                    com.mirafen.util.LocalizedResources.formatString(
                            getOwner().getSummaryFunctionName(nType),
                            field.getName().toString()));
        }

        // append number if name already exists
        CharBuffer name2 = getEditBuffer();
        // name2, the shared edit buffer, keeps the unsuffixed text. The loop tries the base, then
        // base + 2, base + 3 and so on until indexOfName returns -1. Example: if "X" and "X2"
        // exist, the result is "X3". A name passed in is changed in place, and the edit buffer's
        // previous content is overwritten.
        name2.copy(name);

        int nAppendix = 1;
        int nFound = 0;
        while (nFound != -1) {
            if (nAppendix > 1) {
                name.copy(name2);
                name.append(nAppendix);
            }

            nFound = summaries.indexOfName(name);
            nAppendix++;
        }

        return name;
    }

    protected PivotSummary createNamedSummary(CachePivotField field,
                                              short nType, int nIndex, CharBuffer name)
            throws ProtectionException, FillException, CellException {
        // The cast selects the inherited indexOfField(PivotField), not this class's
        // indexOfField(CachePivotField), which searches the summaries' parents. The parent field
        // is therefore added to the base list once, however many summaries it gets.
        if (indexOfField((PivotField) field) < 0)
            addField((PivotField) field);

        name = buildName(field, nType, name);

        PivotSummary s =
                new PivotSummary(field, nType, nIndex, name);
        // addSummary appends, so a new summary always starts at the end; insertField moves it
        // afterwards if needed.
        addSummary(s);

        return s;
    }


    // ------------------------------------------------------------------------

    public void addSummary(PivotSummary s) {
        // Appends without checking for duplicates and without touching the data field. The
        // summary-count rules live in insertField and removeSummary.
        summaries.add(s);
    }

    protected void removeSummary(PivotSummary s)
            throws ProtectionException, CellException {
        summaries.remove(s);

        // Listeners are notified after the summary has left the list, so they already see the
        // reduced list.
        s.fireSummaryRemoved();

        // delete field of removed Summary,
        // if it's not used by other Summaries
        CachePivotField field = s.getParentField();
        // If any remaining summary still uses the same parent field, field is set to null and the
        // field stays in the list.
        for (int i = 0, iSize = getSummaryCount(); i < iSize; i++) {
            PivotSummary items = getSummary(i);
            if (items.getParentField() == field) {
                field = null;
                break;
            }
        }

        // removeField with a plain field takes the non-summary path; it finds no further summaries
        // of this field and unsets the row axis.
        if (field != null)
            removeField(field, true);

        // remove Data Field if #Summaries falls to 1
        if (summaries.getSize() == 1) {
            // As in removeField, the data field leaves its area when exactly one summary remains.
            DataField dp = getDataField();
            dp.getArea2().removeField(dp, true);
        }
    }

    protected PivotSummary getSummary(int i) {
        // Callers pass indexes taken from loops over getSummaryCount or from line items' summary
        // indexes.
        return (PivotSummary) summaries.getObject(i);
    }

    protected int indexOfSummary(PivotField field) {
        // insertField compares this position with the target index to decide whether a move is
        // needed.
        return summaries.find(field);
    }

    protected int getSummaryCount() {
        return summaries.getSize();
    }

    protected int findIndex(CharBuffer name) {
        return summaries.indexOfName(name);
    }

    protected int findIndexByName(CharBuffer name) {
        // Unlike findIndex, this matches the parent field's name, not the summary's own name. It
        // scans from the end, so with two summaries of the same field the higher index wins.
        int nSummaries = getSummaryCount();

        com.mirafen.util.ThreadLocale locale = null;
        while (nSummaries-- > 0) {
            PivotSummary s = getSummary(nSummaries);
            CachePivotField field = s.getParentField();

            // The locale is fetched once, from the first summary visited, and reused for every
            // comparison.
            if (locale == null)
                locale = s.getParentField().getPivotTable().getLocale();
            if (field.getName().compare(locale, name, true) == 0)
                return nSummaries;
        }

        return -1;
    }

    protected void moveSummary(int nSource, int nTarget) {
        // One entry is moved, and the list call takes the target before the source.
        summaries.move(nTarget, nSource, 1);
    }

    protected PivotSummary findSummary(String sName) {
        // Fills the shared edit buffer with sName, replacing whatever it held. findIndex then
        // matches summary names through indexOfName.
        CharBuffer b = getEditBuffer();
        b.init(sName);

        int nIndex = findIndex(b);
        if (nIndex == -1)
            return null;
        return getSummary(nIndex);
    }

    @Override
    protected void resetIndexMap() {
        // The summaries' index map is reset to identity.
        summaries.setNewIndexToIdentity();
    }

    // ------------------------------------------------------------------------

    protected final void resetCalcItems() throws FillException {
        // Both variants reset the index map to identity and rebuild the engine, without a group
        // here and from the given RowGroup in rebuildCalcItems.
        summaries.setNewIndexToIdentity();
        subtotalEngine.build(null);
    }

    protected final void rebuildCalcItems(RowGroup pt) throws FillException {
        summaries.setNewIndexToIdentity();
        subtotalEngine.build(pt);
    }

    // ------------------------------------------------------------------------

    @Override
    protected boolean isReadOnly() {
        return true;
    }

    @Override
    protected short getAreaType() {
        // A fixed area type code that this list reports to its callers.
        return 4;
    }

    @Override
    protected boolean clearAreaContains(int nRow, int nCol) {
        // Header cells count as clear-area cells in addition to what the base class reports.
        return isFormatCell(nRow, nCol)
                || super.clearAreaContains(nRow, nCol);
    }

    protected boolean isFormatCell(int nRow, int nCol) {
        // False whenever there is no header layout.
        return (headerLayout != null
                && headerLayout.getArea().contains(nRow, nCol));
    }

    // ------------------------------------------------------------------------

    @Override
    protected void resetLayout() {
        // The grid is filled from the engine's data. The accumulate methods and clearSelection
        // must have run first, because computeCell reads the engine and selectionArea comes from
        // dataLayout.
        PivotRangeImpl pr = getOwner();
        CellAnchors anchors = pr.getCellAnchors();

        int nSummaryCount = getSummaryCount();
        // With no summaries the whole data layout area is cleared and the grid is skipped; the
        // header block below still runs.
        if (nSummaryCount <= 0) {
            pr.clearArea((TAreaConst) dataLayout.getArea());
        } else {
            Sheet ws = getSheet();

            // cellValue and baseValue are allocated once and reused for every cell of every later
            // call.
            if (cellValue == null) {
                cellValue = new CellValue();
                baseValue = new CellValue();
            }

            RowGroup pt0 = pr.getRowArea();
            RowGroup pt1 = pr.getColumnArea();

            // countVisibleItems bounds the loops. getItemCount, which counts all lines, is what
            // cases 5 to 8 use to locate the total lines.
            int nRowLineItemCount = pt0.countVisibleItems();
            int nColumnLineItemCount = pt1.countVisibleItems();

            int nRowAreaCount = pt0.getItemCount();
            int nColumnAreaCount = pt1.getItemCount();

            TArea selectionArea = dataLayout.getArea();

            // per summary calculation settings
            int[] nCalculationType = new int[nSummaryCount];
            CachePivotField[] baseFields = new CachePivotField[nSummaryCount];
            PivotFieldList[] baseAreas = new PivotFieldList[nSummaryCount];
            int[] nBaseIndex = new int[nSummaryCount];
            SD[] baseItems = new SD[nSummaryCount];
            int[] nFieldIndex = new int[nSummaryCount];
            // The settings are precomputed per summary so the inner loop only indexes arrays. The
            // base field, its area and, inside a RowGroup, its position are read for types 1 to 4.
            // The base item index and item are read only for types 1 to 3, because type 4 uses no
            // base item. Other types leave zeros and nulls.
            for (int n = 0; n < nSummaryCount; n++) {
                PivotSummary s = getSummary(n);
                int type = nCalculationType[n] = s.getCalculationType();
                if (type == 1 || type == 3 || type == 2 || type == 4) {
                    baseFields[n] = s.getBaseFieldRef();
                    baseAreas[n] = baseFields[n].getArea2();
                    if (baseAreas[n] instanceof RowGroup)
                        nFieldIndex[n] = baseAreas[n].indexOfField(baseFields[n]);
                    if (type != 4) {
                        nBaseIndex[n] = s.getBaseItemIndex();
                        baseItems[n] = s.getBaseItemRef();
                    }
                }
            }

            // active summary
            int nActive = 0;
            // Summary 0 is active at first. A data-item row or column line switches the active
            // summary, and the choice carries over to later cells, across rows too, until another
            // data-item line changes it.
            PivotSummary summary = getSummary(0);
            int calcType = nCalculationType[0];
            CachePivotField baseField = baseFields[0];
            PivotFieldList baseArea = baseAreas[0];
            int baseIndex = nBaseIndex[0];
            SD baseItem = baseItems[0];
            int fieldIndex = nFieldIndex[0];

            for (int nRow = 0; nRow < nRowLineItemCount; nRow++) {
                int nLayoutRow = selectionArea.getRow1() + nRow;
                // Cells beyond row 65535 or column 255 are never written, but the loops still run
                // over their lines.
                if (nLayoutRow <= 65535) {
                    LineItem kdR = pt0.getItem(nRow);
                    if (!kdR.isHidden()) {
                        int nRowDataIndex = kdR.getDataIndex();
                        // A row line with data index -1 never switches the summary, and every cell
                        // in that row gets only the anchors' base format.
                        if (nRowDataIndex != -1 && kdR.isDataItem()) {
                            nActive = kdR.getSummaryIndex();
                            summary = getSummary(nActive);
                            calcType = nCalculationType[nActive];
                            baseField = baseFields[nActive];
                            baseArea = baseAreas[nActive];
                            fieldIndex = nFieldIndex[nActive];
                            baseIndex = nBaseIndex[nActive];
                            baseItem = baseItems[nActive];
                        }
                        for (int nCol = 0; nCol < nColumnLineItemCount; nCol++) {
                            int nLayoutCol = selectionArea.getCol1() + nCol;
                            if (nLayoutCol <= 255) {
                                LineItem kdC = pt1.getItem(nCol);
                                if (!kdC.isHidden()) {
                                    // A cell gets a computed value only when both lines have a
                                    // data index. Otherwise it gets null text with the anchors'
                                    // base format.
                                    if (nRowDataIndex != -1 && kdC.getDataIndex() != -1) {
                                        if (kdC.isDataItem()) {
                                            nActive = kdC.getSummaryIndex();
                                            summary = getSummary(nActive);
                                            calcType = nCalculationType[nActive];
                                            baseField = baseFields[nActive];
                                            baseArea = baseAreas[nActive];
                                            fieldIndex = nFieldIndex[nActive];
                                            baseIndex = nBaseIndex[nActive];
                                            baseItem = baseItems[nActive];
                                        }
                                        // Only the branches that set hasValue write cellValue to
                                        // the sheet. Every other break, including breaks after
                                        // cellValue has been changed, leaves the cell with null
                                        // text and the summary's format.
                                        boolean hasValue = false;
                                        switch (calcType) {
                                            case 0:
                                                // Type 0 shows the plain accumulated value unless
                                                // computeCell reports that the cell has no value
                                                // (2).
                                                if (computeCell(nRow, nCol, cellValue) != 2) {
                                                    hasValue = true;
                                                }
                                                break;
                                            case 1:
                                            case 2:
                                            case 3: {
                                                // A result of 2 leaves the cell blank, except where
                                                // a grand-total column meets a row area holding the
                                                // data field, or a grand-total row meets a column
                                                // area holding it.
                                                int result = computeCell(nRow, nCol, cellValue);
                                                if (result == 2 && (!kdC.isGrandTotal() || !pt0.containsDataField())
                                                        && (!kdR.isGrandTotal() || !pt1.containsDataField())) {
                                                    break;
                                                }
                                                // A base field that lies on neither the row axis nor
                                                // the column axis yields error code 7, shown as a
                                                // value.
                                                if (baseArea != pt0) {
                                                    if (baseArea != pt1) {
                                                        cellValue.setError((short) 7);
                                                        hasValue = true;
                                                        break;
                                                    }
                                                    // Column lines are left blank when they show neither
                                                    // data nor their own subtotal, or sit no deeper than
                                                    // the base field. For types 1 and 3 with a previous
                                                    // or next base, subtotals at or above the base
                                                    // field's or the data field's depth are also left
                                                    // blank.
                                                    if (!pt1.showsData(kdC) && (!kdC.isSubtotal() && !pt1.showsSubtotal(kdC)
                                                            || kdC.getDepth() <= fieldIndex)
                                                            || kdC.isSubtotal() && (calcType == 1 || calcType == 3)
                                                            && (baseIndex == -1 || baseIndex == -2)
                                                            && (kdC.getDepth() <= fieldIndex
                                                            || kdC.getDepth() <= pt1.getDataFieldIndex())) {
                                                        break;
                                                    }
                                                    // This is the base column itself, or, for type 2
                                                    // with a sibling base, a data-item subtotal above
                                                    // the data field. Types 1 and 3 stay blank. Type 2
                                                    // turns any nonzero number into 1.0 and zero into
                                                    // error code 2. An empty cell (result 1) also gets
                                                    // error code 2. Example: 42 becomes 1.0.
                                                    if (baseIndex != -1 && baseIndex != -2 && kdC.getItem(fieldIndex) == baseItem
                                                            || (baseIndex == -1 || baseIndex == -2) && calcType == 2
                                                            && kdC.isSubtotal() && kdC.isDataItem()
                                                            && kdC.getDepth() - 1 < pt1.getDataFieldIndex()) {
                                                        if (calcType != 2) {
                                                            break;
                                                        }
                                                        if (cellValue.isNumber()) {
                                                            if (cellValue.m_nNumber == 0.0) {
                                                                cellValue.setError((short) 2);
                                                            } else {
                                                                cellValue.m_nNumber = 1.0;
                                                            }
                                                        } else if (!cellValue.isError()) {
                                                            if (result != 1) {
                                                                break;
                                                            }
                                                            cellValue.setError((short) 2);
                                                        }
                                                        hasValue = true;
                                                        break;
                                                    }
                                                    int line;
                                                    // Looks leftwards from nCol for a column line with
                                                    // the same depth, line kind, summary, collapse state
                                                    // and item type, whose items agree with kdC at every
                                                    // level except the base field's. The labelled loop
                                                    // leaves line at the match, or at
                                                    // nColumnLineItemCount when nothing matches.
                                                    if (baseIndex == -1) {
                                                        // previous sibling column
                                                        line = nCol;
                                                        previousColumn:
                                                        while (true) {
                                                            if (line-- <= 0) {
                                                                break;
                                                            }
                                                            LineItem kd2 = pt1.getItem(line);
                                                            if (kd2.getDepth() == kdC.getDepth() && kd2.isDataLine() == kdC.isDataLine()
                                                                    && kd2.getSummaryIndex() == kdC.getSummaryIndex() && !kd2.isBlankLine()
                                                                    && kd2.isCollapsed() == kdC.isCollapsed()
                                                                    && kd2.getItemType() == kdC.getItemType()) {
                                                                while (true) {
                                                                    int m = kd2.getDepth();
                                                                    while (true) {
                                                                        if (m-- > 0) {
                                                                            if (pt1.getField2(m) == baseField || kd2.getItem(m) == kdC.getItem(m)) {
                                                                                continue;
                                                                            }
                                                                            if (line-- > 0) {
                                                                                kd2 = pt1.getItem(line);
                                                                                if (kd2.getDepth() == kdC.getDepth() && kd2.isDataLine() == kdC.isDataLine()
                                                                                        && kd2.getSummaryIndex() == kdC.getSummaryIndex() && !kd2.isBlankLine()
                                                                                        && kd2.isCollapsed() == kdC.isCollapsed()
                                                                                        && kd2.getItemType() == kdC.getItemType()) {
                                                                                    break;
                                                                                }
                                                                                continue previousColumn;
                                                                            }
                                                                            if (line >= 0) {
                                                                                break previousColumn;
                                                                            }
                                                                            line = nColumnLineItemCount;
                                                                            if (calcType != 2 || !kdC.isSubtotal() || !kdC.isDataItem()
                                                                                    || kdC.getDepth() - 1 <= pt1.getDataFieldIndex()) {
                                                                                break previousColumn;
                                                                            }
                                                                            if (cellValue.isNumber() || cellValue.isError()) {
                                                                                if (cellValue.isNumber()) {
                                                                                    if (cellValue.m_nNumber == 0.0) {
                                                                                        cellValue.setError((short) 2);
                                                                                    } else {
                                                                                        cellValue.m_nNumber = 1.0;
                                                                                    }
                                                                                }
                                                                                hasValue = true;
                                                                            }
                                                                        }
                                                                        if (line < 0) {
                                                                            line = nColumnLineItemCount;
                                                                            if (calcType == 2 && kdC.isSubtotal() && kdC.isDataItem()
                                                                                    && kdC.getDepth() - 1 > pt1.getDataFieldIndex()) {
                                                                                if (!cellValue.isNumber() && !cellValue.isError()) {
                                                                                    continue previousColumn;
                                                                                }
                                                                                if (cellValue.isNumber()) {
                                                                                    if (cellValue.m_nNumber == 0.0) {
                                                                                        cellValue.setError((short) 2);
                                                                                    } else {
                                                                                        cellValue.m_nNumber = 1.0;
                                                                                    }
                                                                                }
                                                                                hasValue = true;
                                                                                continue previousColumn;
                                                                            }
                                                                        }
                                                                        break previousColumn;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // No previous column was found. A type 2 data-item
                                                        // subtotal deeper than the data field shows 1.0 for
                                                        // a nonzero number, error code 2 for zero, and
                                                        // passes an error through; any other value leaves
                                                        // the cell blank.
                                                        if (line < 0) {
                                                            line = nColumnLineItemCount;
                                                            if (calcType == 2 && kdC.isSubtotal() && kdC.isDataItem()
                                                                    && kdC.getDepth() - 1 > pt1.getDataFieldIndex()) {
                                                                if (!cellValue.isNumber() && !cellValue.isError()) {
                                                                    break;
                                                                }
                                                                if (cellValue.isNumber()) {
                                                                    if (cellValue.m_nNumber == 0.0) {
                                                                        cellValue.setError((short) 2);
                                                                    } else {
                                                                        cellValue.m_nNumber = 1.0;
                                                                    }
                                                                }
                                                                hasValue = true;
                                                                break;
                                                            }
                                                        }
                                                    } else if (baseIndex == -2) {
                                                        // next sibling column
                                                        nextColumn:
                                                        for (line = nCol + 1; line < nColumnLineItemCount; line++) {
                                                            LineItem kd2 = pt1.getItem(line);
                                                            if (kd2.getDepth() == kdC.getDepth() && kd2.isDataLine() == kdC.isDataLine()
                                                                    && kd2.getSummaryIndex() == kdC.getSummaryIndex() && !kd2.isBlankLine()
                                                                    && kd2.isCollapsed() == kdC.isCollapsed()
                                                                    && kd2.getItemType() == kdC.getItemType()) {
                                                                int m = kd2.getDepth();
                                                                do {
                                                                    if (m-- <= 0) {
                                                                        break nextColumn;
                                                                    }
                                                                } while (pt1.getField2(m) == baseField
                                                                        || kd2.getItem(m) == kdC.getItem(m));
                                                            }
                                                        }
                                                        // Same handling as the previous-column fallback,
                                                        // applied when the rightward scan reaches the end
                                                        // without a match.
                                                        if (line == nColumnLineItemCount && calcType == 2 && kdC.isSubtotal()
                                                                && kdC.isDataItem() && kdC.getDepth() - 1 > pt1.getDataFieldIndex()) {
                                                            if (!cellValue.isNumber() && !cellValue.isError()) {
                                                                break;
                                                            }
                                                            if (cellValue.isNumber()) {
                                                                if (cellValue.m_nNumber == 0.0) {
                                                                    cellValue.setError((short) 2);
                                                                } else {
                                                                    cellValue.m_nNumber = 1.0;
                                                                }
                                                            }
                                                            hasValue = true;
                                                            break;
                                                        }
                                                    } else {
                                                        // column of the base item
                                                        baseColumn:
                                                        for (line = 0; line < nColumnLineItemCount; line++) {
                                                            LineItem kd2 = pt1.getItem(line);
                                                            if (kd2.getDepth() == kdC.getDepth() && kd2.isDataLine() == kdC.isDataLine()
                                                                    && kd2.getSummaryIndex() == kdC.getSummaryIndex() && !kd2.isBlankLine()
                                                                    && kd2.isCollapsed() == kdC.isCollapsed()
                                                                    && kd2.getItemType() == kdC.getItemType()) {
                                                                int m = kd2.getDepth();
                                                                do {
                                                                    if (m-- <= 0) {
                                                                        break baseColumn;
                                                                    }
                                                                } while (pt1.getField2(m) != baseField ? kd2.getItem(m) == kdC.getItem(m)
                                                                        : kd2.getItem(m) == baseItem);
                                                            }
                                                        }
                                                    }
                                                    // A base column was found; baseValue is computed at
                                                    // (nRow, line). Example with cell 30 and base 20:
                                                    // type 2 gives 30 / 20 = 1.5, type 3 gives (30 - 20)
                                                    // / 20 = 0.5, and type 1 gives 30 - 20 = 10.
                                                    if (line < nColumnLineItemCount) {
                                                        if (calcType == 2) {
                                                            if (!cellValue.isError()) {
                                                                // Type 2 divides only when the base cell computes
                                                                // (0) to a nonzero number. An empty current cell
                                                                // counts as 0. Any other base outcome replaces a
                                                                // non-error cell with error code 2.
                                                                if (computeCell(nRow, line, baseValue) == 0
                                                                        && baseValue.isNumber()
                                                                        && baseValue.m_nNumber != 0.0) {
                                                                    if (cellValue.isEmpty()) {
                                                                        cellValue.setValue(0.0);
                                                                    }
                                                                    cellValue.m_nNumber /= baseValue.m_nNumber;
                                                                    break;
                                                                }
                                                                cellValue.setError((short) 2);
                                                            }
                                                            break;
                                                        }
                                                        // Type 3 has the same guards as type 2 but subtracts
                                                        // before dividing. A non-number, non-error current
                                                        // cell is treated as 0, giving -1 for any valid
                                                        // base.
                                                        if (calcType == 3) {
                                                            if (!cellValue.isError()) {
                                                                if (computeCell(nRow, line, baseValue) == 0
                                                                        && baseValue.isNumber()
                                                                        && baseValue.m_nNumber != 0.0) {
                                                                    if (baseValue.isError()) {
                                                                        cellValue.copy(baseValue);
                                                                        break;
                                                                    }
                                                                    if (!cellValue.isNumber()) {
                                                                        cellValue.setValue(0.0);
                                                                    }
                                                                    cellValue.m_nNumber -= baseValue.m_nNumber;
                                                                    cellValue.m_nNumber /= baseValue.m_nNumber;
                                                                    break;
                                                                }
                                                                cellValue.setError((short) 2);
                                                            }
                                                            break;
                                                        }
                                                        // The remaining type is 1. A base that did not
                                                        // compute, or is empty, counts as 0. An empty
                                                        // current cell becomes minus the base, except on a
                                                        // grand-total column, which stays blank. Errors from
                                                        // either side win over arithmetic.
                                                        if (result == 2) {
                                                            break;
                                                        }
                                                        if (computeCell(nRow, line, baseValue) != 0
                                                                || baseValue.isEmpty()) {
                                                            baseValue.setValue(0.0);
                                                        }
                                                        if (cellValue.isEmpty()) {
                                                            if (kdC.isGrandTotal()) {
                                                                break;
                                                            }
                                                            cellValue.setValue(-baseValue.m_nNumber);
                                                            break;
                                                        }
                                                        if (!cellValue.isError()) {
                                                            if (baseValue.isError()) {
                                                                cellValue.copy(baseValue);
                                                                break;
                                                            }
                                                            if (!cellValue.isNumber()) {
                                                                cellValue.setValue(0.0);
                                                            }
                                                            cellValue.m_nNumber -= baseValue.m_nNumber;
                                                        }
                                                        break;
                                                    }
                                                    // No base column exists and the base is a sibling.
                                                    // Type 2 gives error code 2 to a non-data subtotal
                                                    // column with an item type other than 1 and no
                                                    // engine flag, when it meets a non-data,
                                                    // non-grand-total row that holds a value. Plain
                                                    // non-data lines stay as they are; the rest get 1.0.
                                                    if (calcType == 2 && (baseIndex == -2 || baseIndex == -1)) {
                                                        if (kdC.isSubtotal() && !kdR.isDataLine() && !kdR.isGrandTotal()
                                                                && kdC.getItemType() != 1
                                                                && !subtotalEngine.isFlagSet(kdC.getItemType() - 2)
                                                                && (cellValue.isNumber()
                                                                || cellValue.isError())) {
                                                            cellValue.setError((short) 2);
                                                            break;
                                                        }
                                                        if (!kdC.isDataLine() && (!kdC.isSubtotal()
                                                                || kdR.isGrandTotal() && !cellValue.isNumber())) {
                                                            break;
                                                        }
                                                        cellValue.setValue(1.0);
                                                        break;
                                                    }
                                                    // A fixed base item that has no column gives error
                                                    // code 7; a sibling base with no neighbour clears
                                                    // the value.
                                                    if (baseIndex != -2 && baseIndex != -1) {
                                                        cellValue.setError((short) 7);
                                                        break;
                                                    }
                                                    cellValue.setEmpty();
                                                    break;
                                                }
                                                // The base field is on the row axis. The same skip
                                                // rules as for columns apply, now tested on the row
                                                // line and the row area's data field position.
                                                if (!pt0.showsData(kdR) && (!kdR.isSubtotal() && !pt0.showsSubtotal(kdR)
                                                        || kdR.getDepth() <= fieldIndex)
                                                        || kdR.isSubtotal() && (calcType == 1 || calcType == 3)
                                                        && (baseIndex == -1 || baseIndex == -2)
                                                        && (kdR.getDepth() <= fieldIndex || kdR.getDepth() <= pt0.getDataFieldIndex())) {
                                                    break;
                                                }
                                                // This is the base row itself, or a type 2 data-item
                                                // subtotal above the data field; it gets the same
                                                // 1.0 / error code 2 handling as the base column
                                                // case.
                                                if (baseIndex != -1 && baseIndex != -2 && kdR.getItem(fieldIndex) == baseItem
                                                        || (baseIndex == -1 || baseIndex == -2) && calcType == 2
                                                        && kdR.isSubtotal() && kdR.isDataItem()
                                                        && kdR.getDepth() - 1 < pt0.getDataFieldIndex()) {
                                                    if (calcType != 2) {
                                                        break;
                                                    }
                                                    if (cellValue.isNumber()) {
                                                        if (cellValue.m_nNumber == 0.0) {
                                                            cellValue.setError((short) 2);
                                                        } else {
                                                            cellValue.m_nNumber = 1.0;
                                                        }
                                                    } else if (!cellValue.isError()) {
                                                        if (result != 1) {
                                                            break;
                                                        }
                                                        cellValue.setError((short) 2);
                                                    }
                                                    hasValue = true;
                                                    break;
                                                }
                                                int line;
                                                if (baseIndex == -1) {
                                                    // previous sibling row
                                                    line = nRow;
                                                    while (true) {
                                                        if (line-- <= 0) {
                                                            break;
                                                        }
                                                        LineItem kd2 = pt0.getItem(line);
                                                        if (kd2.getDepth() == kdR.getDepth() && kd2.isDataLine() == kdR.isDataLine()
                                                                && kd2.getSummaryIndex() == kdR.getSummaryIndex() && !kd2.isBlankLine()
                                                                && kd2.isCollapsed() == kdR.isCollapsed()
                                                                && kd2.getItemType() == kdR.getItemType()) {
                                                            int m = kd2.getDepth();
                                                            while (m-- > 0
                                                                    && (pt0.getField2(m) == baseField || kd2.getItem(m) == kdR.getItem(m))) {
                                                            }
                                                        }
                                                    }
                                                    // Fallback when no previous row is taken: only a
                                                    // type 2 data-item subtotal deeper than the data
                                                    // field is changed. A number becomes 1.0 (zero
                                                    // becomes error code 2) and an error is kept; both
                                                    // are shown.
                                                    if (line < 0) {
                                                        line = nRowLineItemCount;
                                                        if (calcType == 2 && kdR.isSubtotal() && kdR.isDataItem()
                                                                && kdR.getDepth() - 1 > pt0.getDataFieldIndex()) {
                                                            if (!cellValue.isNumber()
                                                                    && !cellValue.isError()) {
                                                                break;
                                                            }
                                                            if (cellValue.isNumber()) {
                                                                if (cellValue.m_nNumber == 0.0) {
                                                                    cellValue.setError((short) 2);
                                                                } else {
                                                                    cellValue.m_nNumber = 1.0;
                                                                }
                                                                hasValue = true;
                                                                break;
                                                            }
                                                            if (cellValue.isError()) {
                                                                hasValue = true;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } else if (baseIndex == -2) {
                                                    // next sibling row
                                                    nextRow:
                                                    for (line = nRow + 1; line < nRowLineItemCount; line++) {
                                                        LineItem kd2 = pt0.getItem(line);
                                                        if (kd2.getDepth() == kdR.getDepth() && kd2.isDataLine() == kdR.isDataLine()
                                                                && kd2.getSummaryIndex() == kdR.getSummaryIndex() && !kd2.isBlankLine()
                                                                && kd2.isCollapsed() == kdR.isCollapsed()
                                                                && kd2.getItemType() == kdR.getItemType()) {
                                                            int m = kd2.getDepth();
                                                            do {
                                                                if (m-- <= 0) {
                                                                    break nextRow;
                                                                }
                                                            } while (pt0.getField2(m) == baseField || kd2.getItem(m) == kdR.getItem(m));
                                                        }
                                                    }
                                                    // Same fallback after the downward scan for the next
                                                    // row reaches the end.
                                                    if (line == nRowLineItemCount && calcType == 2 && kdR.isSubtotal()
                                                            && kdR.isDataItem() && kdR.getDepth() - 1 > pt0.getDataFieldIndex()) {
                                                        if (!cellValue.isNumber()
                                                                && !cellValue.isError()) {
                                                            break;
                                                        }
                                                        if (cellValue.isNumber()) {
                                                            if (cellValue.m_nNumber == 0.0) {
                                                                cellValue.setError((short) 2);
                                                            } else {
                                                                cellValue.m_nNumber = 1.0;
                                                            }
                                                            hasValue = true;
                                                            break;
                                                        }
                                                        if (cellValue.isError()) {
                                                            hasValue = true;
                                                        }
                                                        break;
                                                    }
                                                } else {
                                                    // row of the base item
                                                    baseRow:
                                                    for (line = 0; line < nRowLineItemCount; line++) {
                                                        // The base row is the first line of the same shape
                                                        // whose item at the base field's level is baseItem
                                                        // and whose other levels match kdR.
                                                        LineItem kd2 = pt0.getItem(line);
                                                        if (kd2.getDepth() == kdR.getDepth() && kd2.isDataLine() == kdR.isDataLine()
                                                                && kd2.getSummaryIndex() == kdR.getSummaryIndex() && !kd2.isBlankLine()
                                                                && kd2.isCollapsed() == kdR.isCollapsed()
                                                                && kd2.getItemType() == kdR.getItemType()) {
                                                            int m = kd2.getDepth();
                                                            do {
                                                                if (m-- <= 0) {
                                                                    break baseRow;
                                                                }
                                                            } while (pt0.getField2(m) != baseField ? kd2.getItem(m) == kdR.getItem(m)
                                                                    : kd2.getItem(m) == baseItem);
                                                        }
                                                    }
                                                }
                                                // Same arithmetic as for columns, with baseValue
                                                // taken from (line, nCol). Example with cell 15 and
                                                // base 60: type 2 gives 0.25, type 3 gives -0.75,
                                                // and type 1 gives -45.
                                                if (line < nRowLineItemCount) {
                                                    if (calcType == 2) {
                                                        if (!cellValue.isError()) {
                                                            if (computeCell(line, nCol, baseValue) == 0
                                                                    && baseValue.isNumber()
                                                                    && baseValue.m_nNumber != 0.0) {
                                                                if (cellValue.isEmpty()) {
                                                                    cellValue.setValue(0.0);
                                                                }
                                                                cellValue.m_nNumber /= baseValue.m_nNumber;
                                                                break;
                                                            }
                                                            cellValue.setError((short) 2);
                                                        }
                                                        break;
                                                    }
                                                    if (calcType == 3) {
                                                        if (!cellValue.isError()) {
                                                            if (computeCell(line, nCol, baseValue) == 0
                                                                    && baseValue.isNumber()
                                                                    && baseValue.m_nNumber != 0.0) {
                                                                if (baseValue.isError()) {
                                                                    cellValue.copy(baseValue);
                                                                    break;
                                                                }
                                                                if (!cellValue.isNumber()) {
                                                                    cellValue.setValue(0.0);
                                                                }
                                                                cellValue.m_nNumber -= baseValue.m_nNumber;
                                                                cellValue.m_nNumber /= baseValue.m_nNumber;
                                                                break;
                                                            }
                                                            cellValue.setError((short) 2);
                                                        }
                                                        break;
                                                    }
                                                    if (result == 2) {
                                                        break;
                                                    }
                                                    if (computeCell(line, nCol, baseValue) != 0
                                                            || baseValue.isEmpty()) {
                                                        baseValue.setValue(0.0);
                                                    }
                                                    if (cellValue.isEmpty()) {
                                                        if (kdR.isGrandTotal()) {
                                                            break;
                                                        }
                                                        cellValue.setValue(-baseValue.m_nNumber);
                                                        break;
                                                    }
                                                    if (!cellValue.isError()) {
                                                        if (baseValue.isError()) {
                                                            cellValue.copy(baseValue);
                                                            break;
                                                        }
                                                        if (!cellValue.isNumber()) {
                                                            cellValue.setValue(0.0);
                                                        }
                                                        cellValue.m_nNumber -= baseValue.m_nNumber;
                                                    }
                                                    break;
                                                }
                                                // Mirror of the column case: the row line is the
                                                // subtotal under test and the column line decides
                                                // which data and grand-total exceptions apply.
                                                if (calcType == 2 && (baseIndex == -2 || baseIndex == -1)) {
                                                    if (kdR.isSubtotal() && !kdC.isDataLine() && !kdC.isGrandTotal()
                                                            && kdR.getItemType() != 1
                                                            && !subtotalEngine.isFlagSet(kdR.getItemType() - 2)
                                                            && (cellValue.isNumber()
                                                            || cellValue.isError())) {
                                                        cellValue.setError((short) 2);
                                                        break;
                                                    }
                                                    if (!kdR.isDataLine()
                                                            && (!kdR.isSubtotal() || kdC.isGrandTotal() && !cellValue.isNumber())) {
                                                        break;
                                                    }
                                                    cellValue.setValue(1.0);
                                                    break;
                                                }
                                                // A fixed base item without a row gives error code
                                                // 7; a sibling base with no neighbour clears the
                                                // value.
                                                if (baseIndex != -2 && baseIndex != -1) {
                                                    cellValue.setError((short) 7);
                                                    break;
                                                }
                                                cellValue.setEmpty();
                                                break;
                                            }
                                            case 4: {
                                                // running total
                                                int result = computeCell(nRow, nCol, cellValue);
                                                // An empty cell starts the running total at 0, so a
                                                // gap in the data still carries the earlier sum
                                                // forward.
                                                if (cellValue.isEmpty()) {
                                                    cellValue.setValue(0.0);
                                                }
                                                // Rows above the base field's level, rows that show
                                                // neither data nor a subtotal, and grand-total
                                                // columns whose cell has no value (2) keep the plain
                                                // value without adding anything.
                                                if (baseArea == pt0) {
                                                    if (kdR.getDepth() - 1 < fieldIndex
                                                            || !pt0.showsData(kdR) && (!kdR.isSubtotal() && !pt0.showsSubtotal(kdR)
                                                            || kdR.getDepth() <= fieldIndex)
                                                            || kdC.isGrandTotal() && result == 2) {
                                                        break;
                                                    }
                                                    // Rows deeper than the base field add the previous
                                                    // row's value, and so does a row at the base field's
                                                    // own level. With a data field on the rows, the row
                                                    // must also lie below the data field's level, or the
                                                    // base field must sit at or below it.
                                                    if (kdR.getDepth() - 1 > fieldIndex
                                                            && (!pt0.containsDataField() || kdR.getDepth() > pt0.getDataFieldIndex())
                                                            || kdR.getDepth() - 1 == fieldIndex
                                                            && (!pt0.containsDataField() || fieldIndex >= pt0.getDataFieldIndex())) {
                                                        // Looks upwards for the previous matching row. It
                                                        // reads that row's cell from the sheet, which
                                                        // already holds its running total because rows are
                                                        // written top-down. Example: values 5, 7 and 3 in
                                                        // successive matching rows are shown as 5, 12 and
                                                        // 15.
                                                        int line = nRow;
                                                        while (true) {
                                                            previousFound:
                                                            {
                                                                if (line-- > 0) {
                                                                    LineItem kd2 = pt0.getItem(line);
                                                                    // A match has the same depth and is either a data
                                                                    // line of the same summary, collapse state and item
                                                                    // type, or a subtotal of the same summary and item
                                                                    // type. Items must agree at every level except the
                                                                    // base field's and the data field's.
                                                                    if (kd2.getDepth() == kdR.getDepth() && (kd2.isDataLine() && kdR.isDataLine()
                                                                            && kd2.getSummaryIndex() == kdR.getSummaryIndex() && !kd2.isBlankLine()
                                                                            && kd2.isCollapsed() == kdR.isCollapsed()
                                                                            && kd2.getItemType() == kdR.getItemType() || kd2.isSubtotal()
                                                                            && kdR.isSubtotal() && kd2.getSummaryIndex() == kdR.getSummaryIndex()
                                                                            && kd2.getItemType() == kdR.getItemType())) {
                                                                        int m = kd2.getDepth();
                                                                        do {
                                                                            if (m-- <= 0) {
                                                                                break previousFound;
                                                                            }
                                                                        } while (pt0.getField2(m) == baseField || pt0.getField2(m).isDataField2()
                                                                                || kd2.getItem(m) == kdR.getItem(m));
                                                                    }
                                                                    continue;
                                                                }
                                                            }
                                                            if (line >= 0) {
                                                                Cell cell = ws.getCell(selectionArea.getRow1() + line,
                                                                        selectionArea.getCol1() + nCol);
                                                                if (cell != null) {
                                                                    // An error already written in the previous cell is
                                                                    // copied into this one and replaces the sum.
                                                                    if (cell.isError()) {
                                                                        cellValue.copy(cell);
                                                                        break;
                                                                    }
                                                                    if (cell.isNumber()) {
                                                                        cellValue.m_nNumber += cell.m_nNumber;
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } else if (baseArea == pt1) {
                                                    // Column version of the running total. The sum is
                                                    // taken from the cell to the left in the same sheet
                                                    // row, written earlier because columns are filled
                                                    // left to right. Here a grand-total row is skipped
                                                    // for any non-zero result, so an empty cell is
                                                    // skipped too.
                                                    if (kdC.getDepth() - 1 < fieldIndex || !pt1.showsData(kdC)
                                                            && (!kdC.isSubtotal() && !pt1.showsSubtotal(kdC) || kdC.getDepth() <= fieldIndex)
                                                            || kdR.isGrandTotal() && result != 0) {
                                                        break;
                                                    }
                                                    if (kdC.getDepth() - 1 > fieldIndex
                                                            && (!pt1.containsDataField() || kdC.getDepth() > pt1.getDataFieldIndex())
                                                            || kdC.getDepth() - 1 == fieldIndex
                                                            && (!pt1.containsDataField() || fieldIndex >= pt1.getDataFieldIndex())) {
                                                        int line = nCol;
                                                        while (true) {
                                                            previousFound:
                                                            {
                                                                if (line-- > 0) {
                                                                    LineItem kd2 = pt1.getItem(line);
                                                                    if (kd2.getDepth() == kdC.getDepth() && (kd2.isDataLine() && kdC.isDataLine()
                                                                            && kd2.getSummaryIndex() == kdC.getSummaryIndex() && !kd2.isBlankLine()
                                                                            && kd2.isCollapsed() == kdC.isCollapsed()
                                                                            && kd2.getItemType() == kdC.getItemType() || kd2.isSubtotal()
                                                                            && kdC.isSubtotal() && kd2.getSummaryIndex() == kdC.getSummaryIndex()
                                                                            && kd2.getItemType() == kdC.getItemType())) {
                                                                        int m = kd2.getDepth();
                                                                        do {
                                                                            if (m-- <= 0) {
                                                                                break previousFound;
                                                                            }
                                                                        } while (pt1.getField2(m) == baseField || pt1.getField2(m).isDataField2()
                                                                                || kd2.getItem(m) == kdC.getItem(m));
                                                                    }
                                                                    continue;
                                                                }
                                                            }
                                                            if (line >= 0) {
                                                                Cell cell = ws.getCell(nLayoutRow, selectionArea.getCol1() + line);
                                                                if (cell != null) {
                                                                    if (cell.isError()) {
                                                                        cellValue.copy(cell);
                                                                        break;
                                                                    }
                                                                    if (cell.isNumber()) {
                                                                        cellValue.m_nNumber += cell.m_nNumber;
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // A base field on neither axis gives error code 7.
                                                    // hasValue is set right after, so the error is
                                                    // shown.
                                                    cellValue.setError((short) 7);
                                                }
                                                hasValue = true;
                                                break;
                                            }
                                            case 5:
                                                // percentage of row total
                                                if (computeCell(nRow, nCol, cellValue) == 2 && !kdC.isDataLine() && !kdR.isDataLine()) {
                                                    break;
                                                }
                                                // Left blank only when the cell has no value (2) and
                                                // neither line is a data line. An empty value
                                                // becomes 0 so the division below yields 0 instead
                                                // of an error.
                                                if (cellValue.isEmpty()) {
                                                    cellValue.setValue(0.0);
                                                }
                                                if (cellValue.isNumber()) {
                                                    // The total column is the last column line. When the
                                                    // column area holds the data field it is the line
                                                    // summaryCount - nActive from the end. Example: 10
                                                    // lines, 3 summaries and active summary 1 give
                                                    // column 8.
                                                    int nTotalCol = nColumnAreaCount - 1;
                                                    if (pt1.containsDataField()) {
                                                        nTotalCol = nColumnAreaCount + nActive - getSummaryCount();
                                                    }
                                                    // A total that has no value (2) leaves the working
                                                    // value undivided and unwritten. divideBy turns a
                                                    // zero or non-numeric total into error code 2 and
                                                    // passes a total's error through.
                                                    if (computeCell(nRow, nTotalCol, baseValue) == 2) {
                                                        break;
                                                    }
                                                    divideBy(cellValue, baseValue);
                                                }
                                                hasValue = true;
                                                break;
                                            case 6:
                                                // percentage of column total
                                                if (computeCell(nRow, nCol, cellValue) == 2 && !kdC.isDataLine() && !kdR.isDataLine()) {
                                                    break;
                                                }
                                                if (cellValue.isEmpty()) {
                                                    cellValue.setValue(0.0);
                                                }
                                                if (cellValue.isNumber()) {
                                                    // Same as case 5 with the roles swapped: the total
                                                    // row is the last row line, or the line summaryCount
                                                    // - nActive from the end when the row area holds the
                                                    // data field.
                                                    int nTotalRow = nRowAreaCount - 1;
                                                    if (pt0.containsDataField()) {
                                                        nTotalRow = nRowAreaCount + nActive - getSummaryCount();
                                                    }
                                                    if (computeCell(nTotalRow, nCol, baseValue) == 2) {
                                                        break;
                                                    }
                                                    divideBy(cellValue, baseValue);
                                                }
                                                hasValue = true;
                                                break;
                                            case 7:
                                                // percentage of grand total
                                                if (computeCell(nRow, nCol, cellValue) == 2 && !kdC.isDataLine() && !kdR.isDataLine()) {
                                                    break;
                                                }
                                                if (cellValue.isEmpty()) {
                                                    cellValue.setValue(0.0);
                                                }
                                                if (cellValue.isNumber()) {
                                                    // Both total indexes start at the last line. Only
                                                    // one is shifted by the active summary: the column
                                                    // index when the column area holds the data field,
                                                    // otherwise the row index when the row area holds
                                                    // it.
                                                    int nTotalRow = nRowAreaCount - 1;
                                                    int nTotalCol = nColumnAreaCount - 1;
                                                    if (pt1.containsDataField()) {
                                                        nTotalCol = nColumnAreaCount + nActive - getSummaryCount();
                                                    } else if (pt0.containsDataField()) {
                                                        nTotalRow = nRowAreaCount + nActive - getSummaryCount();
                                                    }
                                                    if (computeCell(nTotalRow, nTotalCol, baseValue) == 2) {
                                                        break;
                                                    }
                                                    divideBy(cellValue, baseValue);
                                                }
                                                hasValue = true;
                                                break;
                                            case 8:
                                                // index
                                                if (computeCell(nRow, nCol, cellValue) == 2
                                                        && (kdC.isGrandTotal() && kdR.isSubtotal() || kdR.isGrandTotal() && kdC.isSubtotal()
                                                        || kdR.isGrandTotal() && kdC.isGrandTotal())) {
                                                    break;
                                                }
                                                if (cellValue.isEmpty()) {
                                                    cellValue.setValue(0.0);
                                                }
                                                if (cellValue.isNumber()) {
                                                    int nTotalRow = nRowAreaCount - 1;
                                                    int nTotalCol = nColumnAreaCount - 1;
                                                    if (pt1.containsDataField()) {
                                                        nTotalCol = nColumnAreaCount + nActive - getSummaryCount();
                                                    } else if (pt0.containsDataField()) {
                                                        nTotalRow = nRowAreaCount + nActive - getSummaryCount();
                                                    }
                                                    // The index is cell × grand total / (row total ×
                                                    // column total). Example: cell 6, grand total 100,
                                                    // row total 20 and column total 30 give 600 / 20 /
                                                    // 30 = 1.0. A grand total that does not compute (not
                                                    // 0) stops with the plain value unwritten.
                                                    if (computeCell(nTotalRow, nTotalCol, baseValue) != 0) {
                                                        break;
                                                    }
                                                    if (baseValue.isError()) {
                                                        cellValue.copy(baseValue);
                                                    } else if (baseValue.isNumber()) {
                                                        cellValue.m_nNumber *= baseValue.m_nNumber;
                                                        // A row or column total that has no value (2) skips
                                                        // that division, and the partial result is kept.
                                                        // Errors in either total replace the value, and a
                                                        // non-numeric total gives error code 2.
                                                        if (computeCell(nRow, nTotalCol, baseValue) != 2) {
                                                            if (baseValue.isError()) {
                                                                cellValue.copy(baseValue);
                                                            } else if (baseValue.isNumber()) {
                                                                divideBy(cellValue, baseValue);
                                                                if (cellValue.isNumber()
                                                                        && computeCell(nTotalRow, nCol, baseValue) != 2) {
                                                                    if (baseValue.isError()) {
                                                                        cellValue.copy(baseValue);
                                                                    } else if (baseValue.isNumber()) {
                                                                        divideBy(cellValue, baseValue);
                                                                    } else {
                                                                        cellValue.setError((short) 2);
                                                                    }
                                                                }
                                                            } else {
                                                                cellValue.setError((short) 2);
                                                            }
                                                        }
                                                    }
                                                }
                                                hasValue = true;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (hasValue) {
                                            // setCellValue reads cellValue, so it must directly
                                            // follow the switch that filled it.
                                            setCellValue(anchors, nLayoutRow, nLayoutCol, summary);
                                        } else {
                                            // The cell is cleared to null text but keeps the
                                            // summary-specific format from the anchors.
                                            ws.setTextAndFormat(nLayoutRow, nLayoutCol, null,
                                                    anchors.getSummaryFormat(nLayoutRow, nLayoutCol, summary), false);
                                        }
                                    } else {
                                        // Cells where either line has no data index get only the
                                        // anchors' base format.
                                        ws.setTextAndFormat(nLayoutRow, nLayoutCol, null,
                                                anchors.getFormat(nLayoutRow, nLayoutCol), false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // extra cell ?
        if (headerLayout != null) {
            // The header block is rewritten on every call: every cell gets the anchors' format,
            // and only the top-left cell gets text.
            TArea area = headerLayout.getArea();
            // The summary name is written only when there is exactly one summary; with several,
            // the header cells are formatted and left without text.
            PivotSummary items = (nSummaryCount != 1) ? null : getSummary(0);

            int r0 = area.getRow1();
            int c0 = area.getCol1();
            int r2 = area.getRow2();
            int c2 = area.getCol2();

            for (int nRow = r0; nRow <= r2; ++nRow) {
                for (int nCol = c0; nCol <= c2; ++nCol) {
                    ExtendedFormat cf = anchors.getFormat(nRow, nCol);
                    CharBuffer sText = (items != null) && (nRow == r0) && (nCol == c0) ?
                            items.getName() : null;
                    getSheet().setTextAndFormat(nRow, nCol, sText, cf, false);
                }
            }
        }
    }

    private static void divideBy(CellValue left, CellValue right) {
        // An error on the right side is copied over the left. A right side that is zero or not a
        // number gives error code 2. Example: 30 / 0 gives error code 2, and 30 / 4 gives 7.5.
        if (right.isError()) {
            left.copy(right);
        } else if (right.isNumber()
                && right.m_nNumber != 0) {
            left.m_nNumber /= right.m_nNumber;
        } else {
            left.setError((short) 2);
        }
    }

    // returns 0 if a value was computed, 1 if the cell is empty and 2 if the cell has no value
    private int computeCell(int nRow, int nCol, CellValue v) {
        // Each line is classed as total-like (bRow, bColumn) or plain, and one of three branches
        // picks the engine slot: both total-like, both plain, or one of each. nIndex is mostly an
        // item type minus 2, with item type 1 standing for the summary's own subtotal type.
        PivotRangeImpl pr = getOwner();
        RowGroup pt0 = pr.getRowArea();
        RowGroup pt1 = pr.getColumnArea();

        LineItem kdR = pt0.getItem(nRow);
        int nBaseFieldIndex = kdR.getDataIndex();
        // A row counts as total-like when it is a grand total, a subtotal, a line the area shows a
        // subtotal for, or a parent total. It also counts when it is a data line while the row
        // area reports no lines and only one summary exists.
        boolean bRow = (kdR.isGrandTotal()
                || kdR.isSubtotal()
                || pt0.showsSubtotal(kdR)
                || kdR.isParentTotal()
                || (kdR.isDataLine()
                && pt0.getItemCount() == 0
                && getSummaryCount() == 1));

        LineItem kd = pt1.getItem(nCol);
        int nBaseFieldIndex_ = kd.getDataIndex();
        boolean bColumn = (kd.isGrandTotal()
                || kd.isSubtotal()
                || pt1.showsSubtotal(kd)
                || kd.isParentTotal()
                || (kd.isDataLine()
                && pt1.getItemCount() == 0
                && getSummaryCount() == 1));

        // v is cleared first, so a branch that writes nothing makes the method return 1 (empty).
        v.setEmpty();

        if (bRow && bColumn) {
            // When both axes are checked the row area wins. kdCalc is the line on the data field's
            // axis and other is the line on the opposite axis; both are null when neither axis
            // holds the data field.
            RowGroup dataArea = pt0.containsDataField() ? pt0 : pt1.containsDataField() ? pt1 : null;
            LineItem kdCalc = pt0.containsDataField() ? kdR : pt1.containsDataField() ? kd : null;
            LineItem other = pt0.containsDataField() ? kd : pt1.containsDataField() ? kdR : null;
            PivotSummary s = getSummary(dataArea == null ? 0 : kdCalc.getSummaryIndex());
            int legacyNewIndex;
            int nIndex;
            if (!kdR.isGrandTotal() && !kdR.isSubtotal() || !kd.isGrandTotal() && !kd.isSubtotal()) {
                // Neither line is a grand total or subtotal (they are total-like only through
                // showsSubtotal or parent totals), so the summary's own subtotal type is used.
                if (!kdR.isGrandTotal() && !kdR.isSubtotal() && !kd.isGrandTotal() && !kd.isSubtotal()) {
                    legacyNewIndex = s.getParentField().getCacheField().getLegacyNewIndex();
                    nIndex = s.getSubtotalType();
                } else {
                    CacheField cf = s.getParentField().getCacheField();
                    legacyNewIndex = cf.getLegacyNewIndex();
                    LineItem plainLine = !kdR.isSubtotal() && !kdR.isGrandTotal() ? kdR : kd;
                    if (s.getParentField().hasDataItems()) {
                        nIndex = 0;
                    } else if (plainLine == kdCalc) {
                        if (cf.isFormulaField()) {
                            nIndex = 2;
                        } else {
                            nIndex = (kdCalc != kdR ? kdR : kd).getItemType();
                        }
                        if (nIndex == 1) {
                            nIndex = s.getSubtotalType();
                        } else {
                            nIndex -= 2;
                        }
                    } else if (dataArea == null) {
                        // Without a data axis, two non-subtotal lines use the summary's type, or a
                        // grand total's item type. A subtotal takes the parent-total-aware item
                        // type minus 2 unless one line has item type 1.
                        if (!kdR.isSubtotal() && !kd.isSubtotal()) {
                            if (!kdR.isGrandTotal() && !kd.isGrandTotal()) {
                                nIndex = s.getSubtotalType();
                            } else {
                                // Item type 1 (a grand total) uses the summary's own subtotal type.
                                nIndex = kdR.isGrandTotal() ? kdR.getItemType() : kd.getItemType();
                                nIndex = nIndex == 1 ? s.getSubtotalType() : nIndex - 2;
                            }
                        } else if (kdR.getItemType() != 1 && kd.getItemType() != 1) {
                            nIndex = (kdR.isParentTotal() ? kd.getItemType() : kdR.getItemType()) - 2;
                        } else {
                            nIndex = s.getSubtotalType();
                        }
                    } else {
                        // The total line is on the axis without the data field. An item type other
                        // than 1 must have its engine flag set; otherwise the default from
                        // errorValues for that item type is returned as computed (0).
                        nIndex = (!kdR.isGrandTotal() && !kdR.isSubtotal() ? kd : kdR).getItemType();
                        if (nIndex == 1) {
                            nIndex = s.getSubtotalType();
                        } else {
                            nIndex -= 2;
                            // check for calculated item
                            if (!subtotalEngine.isFlagSet(nIndex)) {
                                v.copy(errorValues[nIndex + 2]);
                                return 0;
                            }
                        }
                    }
                }
            } else if (s.getParentField().hasDataItems()) {
                // Both lines are grand totals or subtotals and the parent field has data items, so
                // only slot 0 is used. Crossings of two totals that are not both of item type 1
                // return 2 (no value).
                legacyNewIndex = s.getParentField().getCacheField().getLegacyNewIndex();
                nIndex = 0;
                if (kdCalc == null) {
                    if (kdR.getItemType() != 1 && kd.getItemType() != 1) {
                        return 2;
                    }
                } else if (kdCalc.isGrandTotal() && (other.isGrandTotal() || other.getItemType() != 1)
                        || kdCalc.isSubtotal() && kdCalc.getItemType() != 1
                        && (other.isGrandTotal() || other.isSubtotal() && other.getItemType() != 1)) {
                    return 2;
                }
            } else if (kdCalc == null) {
                // No data axis: two total item types other than 1 must be equal, otherwise 2 is
                // returned. Example: row type 4 with column type 4 gives nIndex 2; row type 4 with
                // column type 5 gives 2.
                legacyNewIndex = getSummary(0).getParentField().getCacheField().getLegacyNewIndex();
                if (kdR.getItemType() != 1 && kd.getItemType() != 1) {
                    if ((nIndex = kdR.getItemType() - 2) != kd.getItemType() - 2) {
                        return 2;
                    }
                } else if (kdR.getItemType() == 1 && kd.getItemType() == 1) {
                    nIndex = getSummary(0).getSubtotalType();
                } else {
                    // Exactly one line has item type 1, and the other's type minus 2 is used.
                    // Unless a grand total meets a subtotal, an index above 1 returns the
                    // errorValues default for that type.
                    nIndex = (kdR.getItemType() != 1 ? kdR.getItemType() : kd.getItemType()) - 2;
                    if ((!kdR.isGrandTotal() || !kd.isSubtotal()) && (!kd.isGrandTotal() || !kdR.isSubtotal())
                            && nIndex > 1) {
                        v.copy(errorValues[nIndex + 2]);
                        return 0;
                    }
                }
            } else {
                CacheField cf = s.getParentField().getCacheField();
                legacyNewIndex = cf.getLegacyNewIndex();
                // The data axis line is a grand total. A data-items parent yields empty (1).
                // Otherwise the non-1 item type decides, and two different non-1 types return 2.
                if (kdCalc.isGrandTotal()) {
                    short nRowType = kdR.getItemType();
                    short nColType = kd.getItemType();
                    if (s.getParentField().hasDataItems()) {
                        return 1;
                    }
                    if (nRowType == 1) {
                        nIndex = nColType - 2;
                    } else if (nColType == 1) {
                        nIndex = nRowType - 2;
                    } else if ((nIndex = nRowType - 2) != nColType - 2) {
                        return 2;
                    }
                } else {
                    short nCalcType = kdCalc.getItemType();
                    // The data axis line is a subtotal. The opposite line's item type wins when it
                    // is not 1, and it must agree with the data line's type unless the field is a
                    // formula field. A data-line type without an engine flag returns the
                    // errorValues default.
                    if (other.getItemType() != 1) {
                        nIndex = other.getItemType() - 2;
                        if (!cf.isFormulaField() && nCalcType != 1 && nIndex != nCalcType - 2) {
                            return 2;
                        }
                    } else if (nCalcType != 1) {
                        nIndex = nCalcType - 2;
                        if (!subtotalEngine.isFlagSet(nIndex)) {
                            v.copy(errorValues[nCalcType]);
                            return 0;
                        }
                    } else {
                        nIndex = s.getSubtotalType();
                    }
                }
            }
            // Every path that reaches this call sets legacyNewIndex and nIndex. The final true
            // differs from fetchDataValue, which passes false.
            subtotalEngine.setStatisticResult(v, nBaseFieldIndex, nBaseFieldIndex_, legacyNewIndex, nIndex, true);
        } else if (!bRow && !bColumn) {
            // Plain cells get a value only when both lines show data, or are data lines with data
            // values, or are data lines of an area that reports no lines.
            if ((pt0.showsData(kdR) || kdR.isDataLine() && kdR.hasDataValues() || kdR.isDataLine() && pt0.getItemCount() == 0)
                    && (pt1.showsData(kd) || kd.isDataLine() && kd.hasDataValues() || kd.isDataLine() && pt1.getItemCount() == 0)) {
                // With several summaries, the summary comes from the item at the data field's
                // level on whichever axis holds the data field; with one, summary 0 is used.
                fetchDataValue(v, nBaseFieldIndex, nBaseFieldIndex_, getSummaryCount() != 1
                        ? pt0.containsDataField() ? (PivotSummary) kdR.getItem(pt0.getDataFieldIndex())
                        : (PivotSummary) kd.getItem(pt1.getDataFieldIndex())
                        : getSummary(0));
            }
        } else {
            // Exactly one line is total-like. totalArea/totalLine belong to that axis and
            // otherArea/otherLine to the plain one.
            RowGroup totalArea = bRow ? pt0 : pt1;
            RowGroup otherArea = bRow ? pt1 : pt0;
            LineItem totalLine = bRow ? kdR : kd;
            LineItem otherLine = bRow ? kd : kdR;
            int legacyNewIndex;
            int nIndex;
            if (totalArea.containsDataField()) {
                // A line above the data field (an item heading its summaries' lines) has no value.
                if (!(totalLine.getItem(totalArea.getDataFieldIndex()) instanceof PivotSummary)) {
                    return 2;
                }
                PivotSummary s = (PivotSummary) totalLine.getItem(totalArea.getDataFieldIndex());
                // A collapsed subtotal uses the summary's subtotal type rather than its item type.
                legacyNewIndex = s.getParentField().getCacheField().getLegacyNewIndex();
                // Data lines, item type 13, type 1 and collapsed lines fall back to the summary's
                // subtotal type.
                nIndex = totalLine.isSubtotal() && totalLine.getItemType() != 13 && totalLine.getItemType() != 1 && !totalLine.isCollapsed()
                        ? totalLine.getItemType() - 2 : (int) s.getSubtotalType();
                if (s.getParentField().hasDataItems()
                        && (totalLine.isGrandTotal() || totalLine.isSubtotal() && totalLine.getItemType() != 1)) {
                    return 2;
                }
            } else if (otherArea.containsDataField()) {
                // The summary comes from the plain line's item at the data field level. An item
                // type 1 total uses the summary's type, while any other total of a data-items
                // parent returns 2.
                PivotSummary s = (PivotSummary) otherLine.getItem(otherArea.getDataFieldIndex());
                legacyNewIndex = s.getParentField().getCacheField().getLegacyNewIndex();
                if (!totalLine.isSubtotal() && !totalLine.isGrandTotal()) {
                    nIndex = s.getSubtotalType();
                } else {
                    nIndex = totalLine.getItemType();
                    if (nIndex == 1) {
                        nIndex = s.getSubtotalType();
                    } else {
                        if (s.getParentField().hasDataItems()) {
                            return 2;
                        }
                        nIndex -= 2;
                    }
                }
            } else {
                PivotSummary s = getSummary(0);
                CacheField cf = s.getParentField().getCacheField();
                legacyNewIndex = cf.getLegacyNewIndex();
                // No data field on either axis, so summary 0 decides. An item type 1 total uses 0
                // when the cache field contains numbers and 1 otherwise, the same choice as
                // createSummary.
                if (totalLine.isSubtotal() && totalLine.getItemType() != 1 || totalLine.isGrandTotal()) {
                    if (s.getParentField().hasDataItems()) {
                        return 2;
                    }
                    nIndex = totalLine.getItemType();
                    if (nIndex == 1) {
                        nIndex = cf.containsNumber() ? 0 : 1;
                    } else {
                        nIndex -= 2;
                    }
                } else {
                    nIndex = s.getSubtotalType();
                }
            }
            subtotalEngine.setStatisticResult(v, nBaseFieldIndex, nBaseFieldIndex_, legacyNewIndex, nIndex, true);
        }

        // Return 2 (no value) comes only from the early returns above; every completed path
        // returns 1 for empty and 0 for a value.
        return (v.isEmpty()) ? 1 : 0;
    }

    protected void fetchDataValue(CellValue v,
                                  int nBaseFieldIndex, int nBaseFieldIndexY,
                                  PivotSummary items) {
        // The parent cache field's legacy index and the summary's subtotal type select the engine
        // slot. The final flag is false here but true in computeCell's total paths.
        int nBaseItemIndex = items.getParentField()
                .getCacheField()
                .getLegacyNewIndex();
        short nBaseItemIndex_ = items.getSubtotalType();

        subtotalEngine.setStatisticResult(v,
                nBaseFieldIndex, nBaseFieldIndexY,
                nBaseItemIndex,
                nBaseItemIndex_, false);
    }

    protected double statisticValue(int nBaseFieldIndex,
                                    int nBaseFieldIndex_,
                                    int nBaseItemIndex,
                                    int nBaseItemIndex_, boolean bCellBreaks) {
        // Passes straight through to the engine with unchanged arguments.
        return (subtotalEngine.
                statisticValue(nBaseFieldIndex,
                        nBaseFieldIndex_,
                        nBaseItemIndex,
                        nBaseItemIndex_,
                        bCellBreaks));
    }

    private void setCellValue(CellAnchors f, int nLayoutRow, int nLayoutCol,
                              PivotSummary items) {

        // Numbers get the anchors' value format for this summary, with the summary's default value
        // format as the fallback argument.
        if (cellValue.isNumber()) {
            ExtendedFormat cf =
                    f.getValueFormat(
                            nLayoutRow, nLayoutCol,
                            items,
                            items.getDefaultValueFormat2());
            getSheet().setNumberAndFormat(nLayoutRow, nLayoutCol, cellValue.m_nNumber,
                    cf, false);
        } else {
            ExtendedFormat cf
                    = f.getFormat(nLayoutRow, nLayoutCol);

            if (cellValue.isEmpty()) {
                // An empty value becomes 0 unless the owner shows a missing caption, in which case
                // that caption's text is written.
                if (!getOwner().isMissingCaptionShown())
                    getSheet().setNumberAndFormat(nLayoutRow, nLayoutCol, 0.0, cf, false);
                else
                    getSheet().setTextAndFormat(nLayoutRow, nLayoutCol, getOwner().getMissingCaptionBuffer(),
                            cf, false);
            } else {
                CharBuffer errorCaption = getOwner().getErrorCaptionBuffer();

                // Any remaining non-number, non-error value is turned into error code 3 before it
                // is displayed.
                if (!cellValue.isError())
                    cellValue.setError((short) 3);

                if (getOwner().isErrorCaptionShown()) {
                    // An empty error caption is written as null text, so the cell shows nothing.
                    if (errorCaption != null
                            && errorCaption.isEmpty()
                            )
                        errorCaption = null;

                    getSheet().setTextAndFormat(nLayoutRow, nLayoutCol, errorCaption, cf, false);
                } else {
                    // The error code is read back from m_nNumber and narrowed to short.
                    getSheet().setErrorAndFormat(nLayoutRow, nLayoutCol, (short) (int) cellValue.m_nNumber,
                            cf, false);
                }

            }

        }
    }

    // --- Area

    protected void setSummaryEntries(LineItem kdR, LineItem kdY,
                                     int nItemChange) {
        // Does nothing without summaries. A missing column line uses column index 0, and
        // nItemChange goes to the same accumulate slot that addRecord fills with a record number.
        if (getSummaryCount() == 0)
            return;

        int rowIndex = kdR.getDataIndex();
        int rowIndexY = kdY != null ? kdY.getDataIndex() : 0;
        subtotalEngine.accumulate(rowIndex, rowIndexY, nItemChange);
    }

    /**
     * Adds the values of cache record `record` to the cell where its row line and its column line
     * cross; a null line stands for an area without lines (its one cell, index 0).
     */
    protected void addRecord(LineItem rowLine, LineItem columnLine, int record) {
        subtotalEngine.accumulate(rowLine != null ? rowLine.getDataIndex() : 0,
                columnLine != null ? columnLine.getDataIndex() : 0, record);
    }

    /** Adds the values summarized in the cell of (row, column) to the cell of (toRow, toColumn). */
    protected void addCellTo(LineItem row, LineItem column, LineItem toRow, LineItem toColumn) {
        // Each cell's slice of engine data is located by the getData/getOffset pair for its two
        // data indexes. The source slice is merged into the target slice and the source is left as
        // it is.
        subtotalEngine.mergeData(subtotalEngine.getData(toRow.getDataIndex(), toColumn.getDataIndex()),
                subtotalEngine.getOffset(toRow.getDataIndex(), toColumn.getDataIndex()),
                subtotalEngine.getData(row.getDataIndex(), column.getDataIndex()),
                subtotalEngine.getOffset(row.getDataIndex(), column.getDataIndex()));
    }

    protected void accumulateTotals(LineItem rowItem, LineItem startItem) {
        // Returns early when there are no summaries, when either line has no data index, or when
        // either line is a data item whose summary has a legacy index above 0.
        if (getSummaryCount() == 0
                || rowItem.getDataIndex() == -1
                || startItem.getDataIndex() == -1
                || (rowItem.isDataItem()
                && getSummary(rowItem.getSummaryIndex()).getLegacyNewIndex() > 0)
                || (startItem.isDataItem()
                && getSummary(startItem.getSummaryIndex()).getLegacyNewIndex() > 0)
                )
            return;

        // The start lines are stored in the fields so the walkers can skip the start cell, which
        // already holds these values.
        baseRowItem = rowItem;
        baseColumnItem = startItem;

        // The start cell's data and offset are read once and merged unchanged into every target,
        // so the targets receive the start cell's values, not cascaded sums.
        double[] values = subtotalEngine
                .getData(rowItem.getDataIndex(),
                        startItem.getDataIndex());
        int nItem = subtotalEngine
                .getOffset(rowItem.getDataIndex(),
                        startItem.getDataIndex());

        accumulateRows(baseRowItem, values, nItem);
    }

    /**
     * Visits the row, then its whole child subtree, then its later siblings and their subtrees, so
     * the start row's following siblings are covered too. Rows without a data index are not
     * crossed with columns, but their children still are.
     */
    private void accumulateRows(LineItem rowItem, double[] values, int nCount) {
        if (rowItem.getDataIndex() != -1)
            accumulateColumns(rowItem, baseColumnItem, values, nCount);

        if (rowItem.getChild() != null)
            accumulateRows(rowItem.getChild(), values, nCount);

        if (rowItem.getSibling() != null)
            accumulateRows(rowItem.getSibling(), values, nCount);
    }

    private void accumulateColumns(LineItem rowItem, LineItem columnItem, double[] values,
                                   int nCount) {

        // The start cell is skipped. Only cells where the row or the column does not show data
        // (total-like cells) receive the values; ordinary data cells keep their own accumulations.
        if (rowItem != baseRowItem
                || columnItem != baseColumnItem
                ) {
            if (!getOwner().getRowArea().showsData(rowItem)
                    || !getOwner().getColumnArea().showsData(columnItem)
                    ) {
                int rowIndex_ = rowItem.getDataIndex();
                int columnIndex_ = columnItem.getDataIndex();
                // Columns without a data index receive nothing, but their children and siblings
                // are still visited.
                if (columnIndex_ != -1) {
                    subtotalEngine
                            .mergeData(subtotalEngine.getData(rowIndex_, columnIndex_),
                                    subtotalEngine.getOffset(rowIndex_, columnIndex_),
                                    values,
                                    nCount);
                }
            }
        }

        if (columnItem.getChild() != null)
            accumulateColumns(rowItem, columnItem.getChild(), values, nCount);

        if (columnItem.getSibling() != null)
            accumulateColumns(rowItem, columnItem.getSibling(), values, nCount);
    }

    /**
     * Row-only variant of accumulateTotals: the column index is fixed at 0, and the same
     * early-return conditions apply without a column line.
     */
    protected void accumulateRowTotals(LineItem rowItem) {
        if (getSummaryCount() == 0
                || rowItem.getDataIndex() == -1
                || (rowItem.isDataItem()
                && getSummary(rowItem.getSummaryIndex()).getLegacyNewIndex() > 0)
                )
            return;

        baseRowItem = rowItem;

        double[] values = subtotalEngine
                .getData(rowItem.getDataIndex(),
                        0);
        int nItem = subtotalEngine
                .getOffset(rowItem.getDataIndex(),
                        0);

        accumulateRowTotalsFrom(baseRowItem, values, nItem);
    }

    private void accumulateRowTotalsFrom(LineItem rowItem, double[] values,
                                         int nCount) {
        // Every visited row other than the start row that does not show data has the values merged
        // into its column-0 slot.
        if (rowItem != baseRowItem) {
            if (!getOwner().getRowArea().showsData(rowItem)) {
                int rowIndex_ = rowItem.getDataIndex();
                if (rowIndex_ != -1) {
                    subtotalEngine
                            .mergeData(subtotalEngine.getData(rowIndex_, 0),
                                    subtotalEngine.getOffset(rowIndex_, 0),
                                    values,
                                    nCount);
                }
            }
        }

        if (rowItem.getChild() != null)
            accumulateRowTotalsFrom(rowItem.getChild(), values, nCount);

        // Siblings are walked with accumulateRowTotalsFrom, like children, so they only take
        // row totals.
        if (rowItem.getSibling() != null)
            accumulateRowTotalsFrom(rowItem.getSibling(), values, nCount);
    }

    // --- Cache

    protected void bindSummaries(PivotRangeImpl pr) {
        // Each summary is bound to the given range, in list order.
        for (int i = 0; i < summaries.getSize(); ++i) {
            PivotSummary s = summaries.getItem2(i);
            s.bind(pr);
        }
    }

    // --- editing
    @Override
    protected boolean validateEdit(int nRow0, int nCol0, int nRow2, int nCol2)
            throws FillException {
        // Edits spanning several rows and several columns are refused. A single-row or
        // single-column edit is accepted only when its first cell lies outside the selection and
        // inside the header. Example: a one-cell edit inside the data selection throws
        // eCannotChangeThisPart.
        boolean b = (nRow0 != nRow2)
                && (nCol0 != nCol2);

        if (!b) {
            b = !(!getSelectionArea().contains(nRow0, nCol0)
                    && headerLayout != null
                    && headerLayout.getArea().contains(nRow0, nCol0));
        }

        if (b)
            throw (new FillException(FillException.eCannotChangeThisPart));

        return true;
    }

    @Override
    protected boolean setCellText(int nRow, int nCol,
                                  CellData f) {
        // The cell text is read into the shared edit buffer using the owner's locale, and it
        // always renames summary 0, whatever cell was edited.
        CharBuffer cb = getEditBuffer();
        f.getValue().getText(cb, getOwner().getLocale());

        PivotSummary s = summaries.getItem2(0);
        s.setName(cb);

        return true;
    }

    protected boolean hasDuplicateItems() {
        // Compares every pair of summaries. It returns true as soon as two share a parent field,
        // so two summaries of one field count as a duplicate.
        int nSummaries = getSummaryCount();

        for (int i = 0; i < nSummaries; i++) {
            PivotSummary s = getSummary(i);
            for (int j = i + 1; j < nSummaries; ++j) {
                PivotSummary s2 = getSummary(j);
                if (s.getParentField() == s2.getParentField())
                    return true;
            }
        }

        return false;
    }

    protected long getCellKey(int row, int col, Name n, int mode) {
        // Turns a calculated-item name reference into a key for the line that holds the referenced
        // item. Returns -1 when the item cannot be resolved and -2 when no line carries that item
        // combination. Relies on itemBuffer being allocated, which holds only during
        // applyCalcItemRules.
        CacheField k = n.getCacheField();
        CachePivotField field = getOwner().getItem(k.getLegacyNewIndex());

        // Mode 2 skips the row area and searches only the column area. A field not found in the
        // row area is looked up in the column area.
        int idx = (mode != 2) ? getOwner().getRowArea().indexOfField(field) : -1;
        boolean isRow = (idx >= 0);
        if (!isRow)
            idx = getOwner().getColumnArea().indexOfField(field);

        RowGroup pt = (isRow) ? getOwner().getRowArea() : getOwner().getColumnArea();

        SD zo2;
        // The item comes from the name's value reference, from a signed offset relative to the
        // current line's item, or from a plain index into the field's items.
        if (!n.isIndexed())
            zo2 = field.getLegacyItem(n.getValueRef().getLegacyNewIndex());
        else if (n.isSigned()) {
            int nOffset = n.getIndexValue();

            // An offset of 0 flags the owner for a data and field rebuild and returns -1.
            if (nOffset == 0) {
                getOwner().setNeedsDataRebuild(true);
                getOwner().setNeedsFieldRebuild(true);

                return -1L;
            }

            zo2 = field.findAdjacentItem((SD) pt.getItem((isRow) ? row : col).getItem(idx), nOffset);
        } else {
            zo2 = field.getItemAt(n.getIndexValue());
        }

        if (zo2 == null)
            return -1L;

        // ---
        LineItem kd = pt.getItem((isRow) ? row : col);
        // The current line's items are copied and the item at the field's level is replaced. The
        // search below then looks for a line whose items equal that modified list.
        for (int i = 0; i < kd.getDepth(); ++i)
            itemBuffer[i] = kd.getItem(i);

        // switch the item index now.
        itemBuffer[idx] = zo2;

        // ---
        int nLineItemCount = pt.getItemCount();

        int j = kd.getDepth();
        int i;
        for (i = 0; i < nLineItemCount; ++i) {
            LineItem kd2 = pt.getItem(i);

            if (kd2.getDepth() == j && !kd2.isGrandTotal()
                    && !kd2.isGrandTotal()
                    && !kd2.isParentTotal()
                    && !kd2.isBlankLine()) {
                int jj;
                for (jj = 0; jj < j && kd2.getItem(jj) == itemBuffer[jj]; ++jj) {
                }

                if (jj == j)
                    break;
            }
        }

        // no hit ?
        if (i == nLineItemCount)
            return -2L;

        // return the hit as a 64bit identifier, build from row and col
        return (long) (!isRow && mode != 2 ? row : i) << 32
                | (!isRow && mode != 2 ? i : col);
    }

    private void markCalcItemRows(RowGroup pt, boolean[] calcItemRows) {
        // Every entry of the area's lines is reset, then set when any item at any depth is a
        // calculated SD. A null area leaves the array untouched.
        if (pt != null) {
            int nLineItemCount = pt.getItemCount();
            for (int i = 0; i < nLineItemCount; ++i) {
                calcItemRows[i] = false;

                LineItem kd2 = pt.getItem(i);
                for (int j = 0; j < kd2.getDepth(); ++j) {
                    PivotCell kItem = kd2.getItem(j);

                    if (kItem instanceof SD && ((SD) kItem).isCalculated())
                        calcItemRows[i] = true;
                }
            }
        }
    }

    private FormatRule getRangeCache(int nRow, int nCol, int area) {
        // The rule evaluator is created on first use and kept.
        if (ruleEvaluator == null)
            ruleEvaluator = getOwner().getCache().createLastRelevantEvaluator(getOwner());

        // Area 0 consults the evaluator at (nRow, nCol) when either the row or the column holds a
        // calculated item. Area 1 uses (nRow, -1) and area 2 uses (-1, nRow), both only for rows
        // marked as calculated. Everything else returns null.
        if (area == 0) {
            if (calcItemRows[nRow]
                    || calcItemColumns[nCol]
                    ) {
                return ruleEvaluator.findLast(nRow, nCol);
            }
        } else if (calcItemRows[nRow]) {
            return ruleEvaluator.findLast((area != 1) ? -1 : nRow,
                    (area != 1) ? nRow : -1);
        }

        return null;
    }

    protected void applyCalcItemRules(RowGroup pt) throws FillException {
        // Does nothing without summaries or without calculated items in the cache.
        if (getSummaryCount() == 0
                || getOwner().getCache().getCalculatedItemCount() == 0)
            return;

        // Without pt, the owner's row lines are crossed with its column lines. With pt, the lines
        // of pt are paired with the indexes of pt's fields, and no column area is used.
        RowGroup rowPivot = (pt != null) ? pt : getOwner().getRowArea();
        RowGroup columnPivot = (pt != null) ? null : getOwner().getColumnArea();

        int nRowLineItemCount = rowPivot.getItemCount();
        int nColumnLineItemCount = (pt != null) ? pt.getItemCount() : columnPivot.getItemCount();

        int nRowColumnCount = rowPivot.getItemCount();
        int nOtherColumnCount = (pt != null) ? 0 : columnPivot.getItemCount();

        // itemBuffer is sized to the larger of the two line counts.
        itemBuffer = new PivotCell[(nRowColumnCount > nOtherColumnCount) ?
                nRowColumnCount : nOtherColumnCount];

        // --- rows holding calculated items
        calcItemRows = new boolean[nRowLineItemCount];
        markCalcItemRows(rowPivot, calcItemRows);

        // --- columns holding calculated items
        calcItemColumns = new boolean[nColumnLineItemCount];
        // bCreate is true when any column holds a calculated item; then every qualifying row is
        // visited, not only rows with calculated items.
        boolean bCreate = false;

        if (columnPivot != null) {
            markCalcItemRows(columnPivot, calcItemColumns);
            for (int i = 0; i < nColumnLineItemCount; ++i) {
                if (calcItemColumns[i]) {
                    bCreate = true;

                    break;
                }
            }
        }

        // Grand totals, subtotals and blank lines are skipped. Parent totals are skipped too,
        // unless the area's only line belongs to the data field.
        for (int nRow = 0; nRow < nRowLineItemCount; nRow++) {
            LineItem kdR0 = rowPivot.getItem(nRow);

            // only normal and subtotal
            if (kdR0.isGrandTotal()
                    || kdR0.isSubtotal()
                    || kdR0.isBlankLine()
                    || (kdR0.isParentTotal()
                    && (rowPivot.getItemCount() > 1
                    ||
                    (rowPivot.getItemCount() == 1
                            && !rowPivot.getField2(0).isDataField2()
                    )
            )
                    )
                    ) {
                continue;
            }

            if (!calcItemRows[nRow]
                    && !bCreate
                    ) {
                continue;
            }

            // check for Hidden Detail Dimension
            if (kdR0.isDataLine()
                    && !rowPivot.showsSubtotal(kdR0)
                    ) {
                continue;
            }

            // In grid mode, total-like and blank columns are skipped, and a cell is processed only
            // when its row or its column holds a calculated item.
            for (int nCol = 0; nCol < nColumnLineItemCount; nCol++) {
                if (pt == null) {
                    LineItem kdC0 = columnPivot.getItem(nCol);

                    // don't care about total cells
                    if (kdC0.isGrandTotal()
                            || kdC0.isSubtotal()
                            || kdC0.isBlankLine()
                            || (kdC0.isParentTotal()
                            && (columnPivot.getItemCount() > 1
                            ||
                            (columnPivot.getItemCount() == 1
                                    && !columnPivot.getField2(0).isDataField2()
                            )
                    )
                            )
                            ) {
                        continue;
                    }

                    if (!calcItemRows[nRow]
                            && !calcItemColumns[nCol]
                            ) {
                        continue;
                    }

                    // The data-items rule flag is cleared before each rule application.
                    setCreateDataItemsRule(false);
                    applyRule(nRow, nCol, -1, null, 0);
                } else {
                    // Single-area mode: nCol indexes pt's fields. The data field, rows without
                    // calculated items and fields without calculated items are skipped. fType 1 is
                    // passed when pt has too many items and 2 otherwise, and getRangeCache maps
                    // these to different evaluator lookups.
                    PivotField field = rowPivot.getField2(nCol);

                    if (field.isDataField2())
                        continue;

                    if (!calcItemRows[nRow])
                        continue;

                    if (!((CachePivotField) field).hasCalculatedItems())
                        continue;

                    setCreateDataItemsRule(false);
                    applyRule(nRow, nCol, -1, (CachePivotField) field, pt.isTooManyItems() ? 1 : 2);
                }
            }
        }

        // clear all markers
        itemBuffer = null;
        // Clearing the arrays ends the window in which getRangeCache and getCellKey can be used.
        calcItemRows = null;
        calcItemColumns = null;
    }

    // --- Calc Item Support

    protected void applyRule(int nRow, int nCol, int nRowFor__, CachePivotField field, int fType) {
        // When no rule applies, getRangeCache returns null and the engine is not called.
        FormatRule rc = getRangeCache(nRow, nCol, fType);

        if (rc != null)
            subtotalEngine.evaluateItem(nRow, nCol, rc, nRowFor__, field, fType);
    }

    @Override
    protected void collectRules(PivotContext ct, TAreaConst rectangle) {
        // A rectangle covering formatBounds adds a full top-left rule. A partial overlap adds a
        // partial rule with offsets relative to formatBounds; row2 and col2 are set only when the
        // overlap stops short. Example: bounds rows 5..9, cols 2..6 and rectangle rows 7..20, cols
        // 0..4 give partial row1 2, col1 0, col2 2, and no row2.
        PivotRangeImpl pr = getOwner();

        if (formatBounds != null) {
            if (rectangle.contains(formatBounds)) {
                ct.addRule(FormatRule.createTopLeftRule(pr, false));
            } else if (rectangle.intersects(formatBounds)) {
                FormatRule ru = FormatRule.createTopLeftRule(pr, true);

                // ---
                tempArea.copy(rectangle);
                tempArea.intersect(formatBounds);

                // ---
                ru.setPartialRow1(tempArea.getRow1() - formatBounds.getRow1());
                ru.setPartialCol1(tempArea.getCol1() - formatBounds.getCol1());

                if (tempArea.getRow2() < formatBounds.getRow2())
                    ru.setPartialRow2(tempArea.getRow2() - formatBounds.getRow1());
                if (tempArea.getCol2() < formatBounds.getCol2())
                    ru.setPartialCol2(tempArea.getCol2() - formatBounds.getCol1());

                ct.addRule(ru);
            }
        }

        // invalidate the whole data items value layer.
        if (getSummaryCount() > 0) {
            // The data-items rule is added only when the rectangle covers the whole selection; a
            // partial overlap adds nothing for the data layer.
            TArea a = getSelectionArea();
            if (rectangle.contains(a))
                ct.addRule(FormatRule.createDataItemsRule(pr, false, false, false));
        }
    }

    protected void refreshSummaries() {
        // Refreshes each summary in list order.
        for (int i = 0; i < getSummaryCount(); i++) {
            PivotSummary summary = getSummary(i);
            summary.refresh();
        }
    }

    protected boolean hasDataItemSummary() {
        // True as soon as any summary's parent field has data items.
        for (int i = 0; i < getSummaryCount(); i++) {
            if (getSummary(i).getParentField().hasDataItems())
                return true;
        }
        return false;
    }

    // ---

    protected void linkDataField(int row, int col) {
        // Runs only when both lines have a data index and a data-items summary applies to the
        // cell. That summary is the row's, then the column's, or summary 0 when it is the only
        // summary.
        LineItem kdR = getOwner().getRowArea().getItem(row);
        LineItem kd = getOwner().getColumnArea().getItem(col);

        if (kdR.getDataIndex() == -1
                || kd.getDataIndex() == -1
                || !((getSummaryCount() == 1
                && getSummary(0).getParentField().hasDataItems())
                ||
                (kdR.isDataItem()
                        && getSummary(kdR.getSummaryIndex()).getParentField().hasDataItems())
                ||
                (kd.isDataItem()
                        && getSummary(kd.getSummaryIndex()).getParentField().hasDataItems())
        )
                )
            return;

        PivotSummary items;

        if (kdR.isDataItem()
                && getSummary(kdR.getSummaryIndex()).getParentField().hasDataItems())
            items = getSummary(kdR.getSummaryIndex());
        else if (kd.isDataItem()
                && getSummary(kd.getSummaryIndex()).getParentField().hasDataItems())
            items = getSummary(kd.getSummaryIndex());
        else
            items = getSummary(0);

        // The engine is given the parent's table field, with no group and type 0.
        subtotalEngine.recalcField(row, col,
                ((PivotTableField) items.getParentField().getCacheField()).getTableField(), null, 0);
    }

    protected void linkDataFields(int row, RowGroup pt, int fType) {
        // Returns early for a line without a data index or when there are no summaries.
        LineItem kd = pt.getItem(row);

        if (kd.getDataIndex() == -1 || getSummaryCount() == 0)
            return;

        // A read-only area makes a single pass with summary 0. Otherwise each pass uses the line's
        // own summary index, and only summaries whose parent has data items trigger recalcField.
        int summaryCount = (pt.isReadOnly()) ? 1 : getSummaryCount();

        for (int g = 0; g < summaryCount; g++) {
            PivotSummary summary = getSummary((!pt.isReadOnly() && getSummaryCount() > 0) ? kd.getSummaryIndex() : g);

            if (summary.getParentField().hasDataItems()) {
                subtotalEngine.recalcField(row, 0,
                        ((PivotTableField) summary.getParentField().getCacheField()).getTableField(), pt, fType);
            }
        }
    }

    /**
     * Overload for cache fields: it returns the index of the first summary whose parent is the
     * field, not the field's position in the base list.
     */
    protected int indexOfField(CachePivotField field) {
        for (int i = 0; i < getSummaryCount(); i++) {
            if (getSummary(i).getParentField() == field)
                return i;
        }
        return -1;
    }

    protected void exchangeLines(LineItem kd, LineItem kd1) {
        // Delegates to the engine's initNaNs for the two lines.
        subtotalEngine.initNaNs(kd, kd1);
    }

    protected void setLineSummary(RowGroup pt, LineItem kd, PivotSummary s) {
        // Delegates to the engine, which fills the line's children for the given summary.
        subtotalEngine.fillChildren(pt, kd, s);
    }

    public PivotSummary addSummary(CachePivotField field) {
        // Returns null when createSummary throws a CellException instead of passing it on.
        try {
            return createSummary(field);
        } catch (CellException e) {
            return null;
        }
    }

    /**
     * Presents the summaries as the items of a field, so axis code can place the data field like
     * any other field. Item indexes are positions in the enclosing layout's summaries list.
     */
    public class DataField extends PivotField {
        /**
         * Set by prepare, cleared by apply, and reported by isValid.
         */
        boolean allHit = false;

        @Override
        public com.mirafen.util.CloneableNode sharedNewInstance(com.mirafen.util.CopyContext si) {
            // The copy is created on the destination copy of the enclosing layout, with the
            // destination range as its owner.
            PivotRangeImpl dstCopy = (PivotRangeImpl) getPivotTable().getDstCopy(si);
            return ((PivotLayout) getDstCopy(si)).new DataField(dstCopy);
        }

        @Override
        public int getIndex() {
            // A fixed index of -2 identifies the data field.
            return -2;
        }

        /** The data field's items are the summaries; refreshing it refreshes them. */
        @Override
        protected void refresh() {
            PivotLayout.this.refreshSummaries();
        }

        @Override
        protected void onDetach() {
            // Passes the detach on to every summary in list order.
            int count = getSummaryCount2();
            for (int i = 0; i < count; i++) {
                getSummary2(i).onDetach();
            }
        }

        private PivotLayout getLayout() {
            return PivotLayout.this;
        }

        @Override
        protected boolean isDataField2() {
            return true;
        }

        @Override
        public CharBuffer getName() {
            // Without its own name, the field shows the range's data field caption.
            CharBuffer name = super.getName();
            if (name == null) {
                name = getPivotTable().getDataFieldCaption();
            }
            return name;
        }

        /**
         * Binding does nothing here; summaries are bound separately through bindSummaries.
         */
        @Override
        protected void bind(PivotRangeImpl pr) {
        }

        @Override
        protected void onAttach() throws ProtectionException, CellException {
            // Detached with more than one summary, the whole summaries list is cleared and
            // refreshed. Attached to an area, the area's type becomes the data orientation and the
            // field's index becomes the data position, stored as -1 when the field is last.
            if (getArea2() == null) {
                if (getSummaryCount2() > 1) {
                    PivotLayout.this.summaries.clear();
                    PivotLayout.this.refreshSummaries();
                }
            } else {
                getPivotTable().setDataOrientation(getArea2().getAreaType());
                int i = getArea2().indexOfField(this);
                getPivotTable().setDataFieldPosition(i != getArea2().getFieldCount2() - 1 ? i : -1);
            }
        }

        @Override
        protected int getSummaryCount2() {
            // Counts the enclosing layout's summaries.
            return getLayout().getSummaryCount();
        }

        protected int indexOfSummaryItem(PivotSummary ys) {
            return indexOfItem((PivotCell) ys);
        }

        @Override
        protected PivotSummary getSummary2(int i) {
            return getLayout().getSummary(i);
        }

        protected void resetItemIndexes() {
            // Resets the enclosing layout's summary index map to identity, the same as
            // resetIndexMap.
            PivotLayout.this.summaries.setNewIndexToIdentity();
        }

        @Override
        protected boolean isFilterable() {
            return true;
        }

        @Override
        protected boolean isSortable() {
            return true;
        }

        @Override
        protected boolean isSubtotalable() {
            return false;
        }

        @Override
        protected boolean isAllowedDefault() {
            return true;
        }

        @Override
        protected DataFieldSettings getDataFieldSettings2() {
            // A new settings object is built and loaded from this field on every call.
            DataFieldSettingsImpl sc = new DataFieldSettingsImpl(getGroup());
            sc.load(this);
            return sc;
        }

        @Override
        public void setDataFieldSettings(DataFieldSettings settings) throws CellException {
            // at least one item must stay visible
            boolean visible = false;
            int itemCount = settings.getItemCount();
            // Scans from the last item and stops at the first visible one. With no visible item,
            // including when there are no items at all, it throws eAllItemsHidden before
            // committing.
            while (--itemCount >= 0) {
                visible = settings.isVisible(itemCount);
                if (visible) {
                    break;
                }
            }
            if (!visible) {
                throw new FillException(FillException.eAllItemsHidden);
            }
            ((DataFieldSettingsImpl) settings).commit(this);
            // The whole range is marked dirty after the commit so every area is laid out again.
            getPivotTable().markAllDirty();
        }

        @Override
        public PivotCell getAbstractItem(int i) {
            // Integer.MAX_VALUE stands for the null item; any other index is a summary position.
            return i != Integer.MAX_VALUE ? getSummary2(i) : getNullItem();
        }

        @Override
        protected int indexOfItem(PivotCell item) {
            return PivotLayout.this.summaries.find(item);
        }

        @Override
        protected int getItemCount2() {
            return getSummaryCount2();
        }

        @Override
        void prepare() {
            // Repeated calls do nothing until apply clears allHit. Otherwise every summary and the
            // null item are marked as hit.
            if (!allHit) {
                int i = getSummaryCount2();
                while (i-- > 0) {
                    getSummary2(i).setHit();
                }
                getNullItem().setHit();
                allHit = true;
            }
        }

        @Override
        void apply() {
            // Clears the hit mark on every summary and the null item, and resets allHit.
            int i = getSummaryCount2();
            while (i-- > 0) {
                getSummary2(i).clearHit();
            }
            getNullItem().clearHit();
            allHit = false;
        }

        @Override
        boolean isValid() {
            return allHit;
        }

        @Override
        public CharBuffer getSourceName() {
            return getPivotTable().getDataFieldCaption();
        }

        @Override
        public boolean setHitItems(int i) {
            // 15 marks everything. 0 marks the only summary when there is exactly one, and 8 marks
            // the last summary. Other values mark by bits: for example, i = 3 with three summaries
            // marks summaries 0 and 1 only, because the last one needs its alternating bit and bit
            // 3. Returns whether anything was marked.
            boolean z = false;
            int count = getSummaryCount2();
            if (i == 15) {
                prepare();
                z = true;
            } else if (i == 0) {
                apply();
                if (count == 1) {
                    getSummary2(0).setHit();
                    z = true;
                }
            } else if (i == 8) {
                apply();
                if (count > 0) {
                    getSummary2(count - 1).setHit();
                    z = true;
                }
            } else {
                apply();
                // bit 0: first item, bits 1/2: alternating inner items, bit 3: last item
                boolean hit = (i & 1) != 0;
                boolean odd = false;
                int n = 0;
                PivotSummary ys = getSummary2(0);
                while (++n < count) {
                    PivotSummary next = getSummary2(n);
                    if (hit) {
                        ys.setHit();
                        z = true;
                    }
                    ys = next;
                    hit = (i & (odd ? 4 : 2)) != 0;
                    odd = !odd;
                }
                if (hit && (i & 8) != 0) {
                    ys.setHit();
                    z = true;
                }
            }
            return z;
        }

        /**
         * The enclosing layout is captured implicitly, and the range is passed to the base field.
         */
        DataField(PivotRangeImpl pr) {
            super(pr);
        }
    }
}
