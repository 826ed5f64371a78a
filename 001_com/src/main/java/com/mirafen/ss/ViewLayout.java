/*
 * Computes the pixel layout of one axis of a sheet pane: which row or column indexes are shown and
 * at which pixel ranges, kept in the spans array. With horizontal set it measures through the
 * painter's rowLayout and row page breaks, otherwise through colLayout and column breaks. Callers
 * record a request through setFirst, ensureVisible or the limit setters, which raise m_toFirst or
 * m_toLast. layout() then runs relayout only while a request is pending, placing frozen spans
 * first (indexes below spanCount) and then scrolling spans up to visibleSpanCount. The other
 * methods map between indexes and pixels from that result, and getScrollDelta compares it with a
 * copied snapshot.
 */
package com.mirafen.ss;

public class ViewLayout {
    /**
     * Pending request to lay out so that m_targetPos ends the view; relayout turns it into a
     * m_toFirst request.
     */
    boolean m_toLast;
    /**
     * Pending request to start the scrolling spans at m_targetPos; setup raises it, so the first
     * layout always runs.
     */
    boolean m_toFirst;
    /**
     * When set, relayout uses 2097151 as the next page break for the first entry.
     */
    boolean hasColumnFreeze;
    /**
     * When set, relayout skips the view callbacks, stops at the first page break and does not lock
     * spans at breaks; getMin also ignores frozen entries.
     */
    boolean hiddenRows;
    /**
     * Selects row sizes and row breaks when true, and decides which CellPosition field posToRC
     * writes.
     */
    boolean horizontal;
    boolean initialized;
    boolean showOutlines;
    /** the scroll bars have to be brought in line with the layout */
    boolean m_posDirty;
    /**
     * Spans in pixel order: firstRow to lastRow is the pixel range, firstCol the index, locked
     * marks a break or the frozen edge, and lastCol and xfIndex carry outline level and visibility
     * when outlines exist.
     */
    CellRangeBounds[] spans;
    /**
     * The index of each span, refilled by relayout.
     */
    int[] breakRows = new int[0];
    /**
     * Last pixel of the last span, or m_lineEnd when there are no spans.
     */
    int m_extent;
    /**
     * Last pixel before the first scrolling span: the header plus all frozen spans.
     */
    int m_headerEnd;
    int frozenStart;
    int m_frozenCount;
    /**
     * Number of frozen spans at the front of spans.
     */
    int spanCount;
    /**
     * Both start at m_origin; only scrollBaseEnd grows by the outline gutter.
     */
    int scrollBase;
    int scrollBaseEnd;
    int outlineLevel;
    /**
     * m_lineStart is the first header pixel and m_lineEnd its last.
     */
    int m_lineStart;
    int m_lineEnd;
    /**
     * Last index laid out in full, returned by getLastFull.
     */
    int endRC;
    /**
     * Largest index of the axis, used for whole-axis repaints and to stop the walk in
     * firstRCFromLPos.
     */
    int m_maxRC;
    /**
     * Upper index bound for layout and searches; setup sets it to the axis maximum.
     */
    int m_lastRC;
    /**
     * Lower index bound, raised past frozen entries by getMin.
     */
    int topRC;
    /**
     * Index that the next relayout should start from, or end at when m_toLast is set.
     */
    int m_targetPos;
    int m_origin;
    /**
     * Pixel position where the layout stops adding spans.
     */
    int m_limit;
    /**
     * Index of the last span laid out, which may be only partly shown.
     */
    int m_lastVisible;
    /**
     * Pixel range to repaint, computed by markRows.
     */
    int m_dirtyStart;
    int m_dirtyEnd;
    /**
     * Total number of spans, frozen and scrolling.
     */
    int visibleSpanCount;
    /**
     * Copy of the previous layout, kept between getScrollDelta calls.
     */
    ViewLayout snapshot;
    PanePainter painter;
    /**
     * Index of the first scrolling entry; it may be shared with the caller through the
     * constructor.
     */
    final RCModel m_firstRC;
    /**
     * Reused by markRows to avoid an allocation on each call.
     */
    private CellBorder scratch = new CellBorder();
    /**
     * Output of calcPos, read back through getPosStart and getPosEnd.
     */
    private long[] lposBounds = new long[2];
    /**
     * Outputs of calcRCFromLPos, read back through getRCFromLPosRC and getRCFromLPosOffset.
     */
    private int[] rcOut = new int[1];
    private short[] offsetOut = new short[1];
    private int[] intBuffer = new int[1];
    private short[] shortBuffer = new short[1];
    private long[] longBuffer = new long[2];

    HeaderSizeCalculator getSizes() {
        if (this.horizontal) {
            return this.painter.rowLayout;
        }
        return this.painter.colLayout;
    }

    /**
     * Returns span i and grows the array on demand: to 12 slots at first, then by half, and at
     * least to i+1. Old objects are kept and new slots get fresh objects, so every slot is
     * non-null. Example: with 12 slots, i=12 gives 18.
     */
    CellRangeBounds getSpan(int i) {
        int len;
        if (this.spans == null) {
            len = 0;
        } else {
            len = this.spans.length;
        }
        if (i >= len) {
            int l;
            if (len < 12) {
                l = 12;
            } else {
                l = len + (len / 2);
            }
            if (l < i + 1) {
                l = i + 1;
            }
            CellRangeBounds[] newSpans = new CellRangeBounds[l];
            if (len > 0) {
                System.arraycopy(this.spans, 0, newSpans, 0, len);
            }
            while (len < l) {
                newSpans[len] = new CellRangeBounds();
                len++;
            }
            this.spans = newSpans;
        }
        return this.spans[i];
    }

    /**
     * The painter must be set here before any layout, since getSizes reads it. Both index limits
     * become maxRC, and a first layout is requested.
     */
    void setup(PanePainter painter, boolean horizontal, boolean hiddenRows, int maxRC, boolean showOutlines) {
        this.painter = painter;
        this.horizontal = horizontal;
        this.hiddenRows = hiddenRows;
        this.m_maxRC = maxRC;
        this.m_lastRC = maxRC;
        this.m_toFirst = true;
        this.initialized = true;
        this.showOutlines = showOutlines;
    }

    /**
     * Unfreezing (count going from non-zero to 0) requests the old frozenStart as the first index,
     * so the entries that were frozen come back into view. Otherwise invalidateSizes re-requests
     * the current first index.
     */
    void setFrozen(int firstRC, int count) {
        if (this.m_frozenCount > 0 && count == 0) {
            setFirst(this.frozenStart);
        }
        this.frozenStart = firstRC;
        this.m_frozenCount = count;
        invalidateSizes();
    }

    /**
     * Limits the layout to entries first..last (printing a range).
     */
    void setRange(int first, int last) {
        // topRC is set directly; the relayout request comes from setLast.
        this.topRC = first;
        setLast(last);
    }

    /**
     * Drops the frozen entries, so that positions are measured as if none were frozen.
     */
    void resetFrozen() {
        setFrozen(0, 0);
    }

    void setMinRC(int minRC) {
        this.topRC = minRC;
        invalidateSizes();
    }

    void setLast(int limitRC) {
        this.m_lastRC = limitRC;
        invalidateSizes();
    }

    /**
     * Only marks dirty when nothing is pending, so an earlier scroll target in m_targetPos is not
     * overwritten.
     */
    void invalidateSizes() {
        if (!isChanged()) {
            // Re-requesting the current first index keeps the scroll position and still forces
            // sizes to be measured again.
            setFirst(this.m_firstRC.getIndex());
        }
    }

    Sheet getSheet() {
        return this.painter.m_sheet;
    }

    void setFirst(int rc) {
        this.m_toFirst = true;
        this.m_targetPos = rc;
    }

    boolean isChanged() {
        return this.m_toFirst || this.m_toLast;
    }

    PageBreakList getBreaks() {
        Sheet sheet = getSheet();
        PrintInfo pi = sheet.printInfo;
        if (this.horizontal) {
            return pi.m_rowBreaks;
        }
        return pi.m_colBreaks;
    }

    boolean isHiddenRows() {
        return this.hiddenRows;
    }

    /**
     * Returns true when a relayout was requested. An index before the first shown one becomes the
     * new first, and one past the last fully shown one becomes the new last. Example: first 10,
     * last full 30, rc 35 sets m_toLast with target 35. An index already fully shown changes
     * nothing, judged by the last layout.
     */
    boolean ensureVisible(int rc) {
        if (rc < this.m_firstRC.getIndex()) {
            this.m_toFirst = true;
            this.m_targetPos = rc;
            return true;
        } else if (rc <= getLastFull()) {
            return false;
        } else {
            this.m_toLast = true;
            this.m_targetPos = rc;
            return true;
        }
    }

    int nextVisible(int rc, int defValue) {
        return findVisible(rc, defValue, true);
    }

    int prevVisible(int rc, int defValue) {
        return findVisible(rc, defValue, false);
    }

    /**
     * Clamps rc into minRC to m_lastRC, then walks from defValue by edgeIndex toward rc until an
     * entry with non-zero size is found; a defValue outside the range scans in from the nearer
     * limit.
     */
    int findVisible(int rc, int defValue, boolean succ) {
        int minRC = getMin();
        // The direction is taken before rc is clamped: when defValue is at or after rc, the search
        // steps forward with edgeIndex, otherwise backward.
        int dir = defValue >= rc ? 1 : -1;
        if (rc < minRC) {
            rc = minRC;
        } else if (rc > this.m_lastRC) {
            rc = this.m_lastRC;
        }
        HeaderSizeCalculator sizes = getSizes();
        while (true) {
            if (defValue < minRC) {
                for (int i = minRC; i < rc; i = sizes.edgeIndex(i, true)) {
                    // A backward search (succ false) returns minRC at once whenever minRC is below
                    // rc.
                    if (hasSize(i) || !succ) {
                        return i;
                    }
                }
                return rc;
            } else if (defValue > this.m_lastRC) {
                for (int i2 = this.m_lastRC; i2 > rc; i2 = sizes.edgeIndex(i2, false)) {
                    if (hasSize(i2)) {
                        return i2;
                    }
                }
                return rc;
            }
            // A backward search accepts defValue even with zero size when it equals rc or 0.
            if (hasSize(defValue) || ((defValue == rc || defValue == 0) && !succ)) {
                return defValue;
            }
            defValue = sizes.edgeIndex(defValue, dir > 0);
        }
    }

    /**
     * With no scrolling span this returns the first index; otherwise it returns the index of the
     * first scrolling span.
     */
    int getTotalCount() {
        if (this.visibleSpanCount <= this.spanCount) {
            return this.m_firstRC.getIndex();
        }
        return this.spans[this.spanCount].firstCol;
    }

    boolean hasSize(int rc) {
        return getSizes().measureSize(rc) != 0;
    }

    void layout() {
        if (isChanged()) {
            relayout();
        }
    }

    /**
     * Rebuilds spans from m_targetPos in order: outline gutter and header, frozen spans, an
     * optional backward fit for m_toLast, then scrolling spans until m_limit, m_lastRC or, with
     * hiddenRows, a page break. It clears the pending flags, sets m_extent and breakRows, and
     * marks the painter dirty.
     */
    void relayout() {
        RowColInfoList outline = null;
        this.outlineLevel = 0;
        this.scrollBase = this.scrollBaseEnd = this.m_origin;
        HeaderSizeCalculator sizes = getSizes();
        if (!isHiddenRows() && this.painter.view != null) {
            this.painter.view.invalidateSelection();
            if (this.painter.view.getSheetViewInfo().isShowOutlines()) {
                Sheet sh = getSheet();
                RowColInfoList topRCI;
                if (this.horizontal) {
                    topRCI = sh.m_colInfo;
                    outline = sh.m_rowInfo;
                } else {
                    topRCI = sh.m_rowInfo;
                    outline = sh.m_colInfo;
                }
                // outlineLevel comes from the other axis' info list (colInfo when horizontal),
                // while outline, used for per-span data at the end, is this axis' list.
                this.outlineLevel = topRCI.maxOutlineLevel;
                if (this.outlineLevel > 0) {
                    // One extra level is counted. When the painter's flag for this axis is set
                    // (bit 1 for horizontal, bit 2 otherwise), the gutter is 4 plus 13 pixels per
                    // level: a maximum level of 2 becomes 3 and adds 43 pixels.
                    this.outlineLevel++;
                    if ((this.painter.outlineFlags & (this.horizontal ? 1 : 2)) != 0) {
                        this.scrollBaseEnd += 4 + (this.outlineLevel * 13);
                    }
                }
                // Without outline levels on this axis, outline is dropped so the final loop writes
                // no outline data.
                if (outline.maxOutlineLevel == 0) {
                    outline = null;
                }
            }
        }
        // The header band starts after the outline gutter, so m_headerEnd and m_lineEnd both point at
        // the last pixel before the first data span.
        this.m_headerEnd = this.m_lineEnd = (this.m_lineStart = this.scrollBaseEnd) + sizes.headerSize() - 1;
        this.visibleSpanCount = 0;
        int minRC = getMin();
        // Clamping to getMin keeps the scroll start past the frozen entries unless hiddenRows is
        // set.
        if (this.m_targetPos < minRC) {
            this.m_targetPos = minRC;
        }
        if (this.m_frozenCount != 0) {
            int end;
            // Frozen entries cover frozenStart to frozenStart+m_frozenCount-1; for example 3 and 2
            // cover 3 and 4, so frozenEnd is 4.
            int frozenEnd = (this.frozenStart + this.m_frozenCount) - 1;
            // Stop the frozen band just before m_targetPos when the scroll target falls inside it,
            // so the same entry is never laid out twice.
            if (this.m_targetPos <= frozenEnd) {
                end = this.m_targetPos - 1;
            } else {
                end = frozenEnd;
            }
            // Frozen spans start right after the header. Hidden (zero-size) entries get no span,
            // and each kept span also extends m_headerEnd, so scrolling spans start after the
            // frozen band.
            int pos = this.m_lineEnd + 1;
            int rc = this.frozenStart;
            while (rc <= end) {
                int size = sizes.measureSize(rc);
                if (size != 0) {
                    CellRangeBounds span = getSpan(this.visibleSpanCount);
                    span.firstRow = pos;
                    span.lastRow = (pos + size) - 1;
                    this.m_lastVisible = rc;
                    span.firstCol = rc;
                    span.locked = false;
                    this.m_headerEnd += size;
                    this.visibleSpanCount++;
                    pos += size;
                    if (pos >= this.m_limit) {
                        break;
                    }
                }
                rc++;
            }
            if (this.visibleSpanCount != 0) {
                // The last frozen span is locked, marking the edge between frozen and scrolling
                // parts.
                getSpan(this.visibleSpanCount - 1).locked = true;
            }
        }
        this.spanCount = this.visibleSpanCount;
        // scrolled past the end: find the first position from which the last cells fill the view
        boolean doIt = this.m_toLast;
        while (doIt) {
            doIt = false;
            int pos2 = this.m_headerEnd + 1;
            // Walks backward from near m_targetPos, adding sizes until the next one would pass
            // m_limit; firstFitting is the earliest index that still fits. Example: m_headerEnd
            // 19, m_limit 100, sizes of 20: positions 40, 60, 80 and 100 fit, and 120 does not, so
            // four entries fit.
            int rc = prevVisible(getLastFull(), this.m_targetPos);
            int firstFitting = rc;
            int fitCount = 0;
            int prev;
            do {
                int size2 = sizes.measureSize(rc);
                if (size2 != 0) {
                    pos2 += size2;
                    if (pos2 > this.m_limit) {
                        break;
                    }
                    firstFitting = rc;
                    fitCount++;
                }
                prev = rc;
                rc = prev - 1;
            } while (prev > minRC);
            this.m_toLast = doIt;
            if (!doIt) {
                // The last-request becomes a first-request at firstFitting, which the pass below
                // uses.
                this.m_targetPos = firstFitting;
                this.m_toFirst = true;
                break;
            }
        }
        boolean diff;
        int count;
        do {
            diff = false;
            PageBreakList breaks = getBreaks();
            int pos3 = this.m_headerEnd + 1;
            // The first scrolling index is found from m_targetPos through prevVisible and stored
            // in m_firstRC; endRC and m_lastVisible start there.
            int rc = prevVisible(this.m_firstRC.getIndex(), this.m_targetPos);
            count = this.visibleSpanCount;
            this.endRC = rc;
            this.m_lastVisible = rc;
            this.m_firstRC.setIndex(rc);
            // The next break is masked to its low 21 bits, so 2097151 (the largest such value)
            // lies beyond any break.
            int nextBreak = this.hasColumnFreeze ? 2097151 : breaks.getNextBreak(rc + 1) & 0x1fffff;
            boolean isLocked = false;
            while (true) {
                int size3 = sizes.measureSize(rc);
                // An entry just before a page break locks its span; if that entry is hidden, the
                // flag carries over to the next span that has a size.
                if (nextBreak == rc + 1 && !this.hiddenRows) {
                    isLocked = true;
                }
                if (size3 != 0) {
                    CellRangeBounds span2 = getSpan(count);
                    span2.firstRow = pos3;
                    span2.lastRow = (pos3 + size3) - 1;
                    this.m_lastVisible = rc;
                    span2.firstCol = rc;
                    span2.locked = isLocked;
                    isLocked = false;
                    count++;
                    pos3 += size3;
                    // Reaching exactly m_limit means the last span fits fully; going past it leaves
                    // a partly shown span that is dropped when outlines are shown and more than
                    // one scrolling span exists.
                    if (pos3 >= this.m_limit) {
                        if (pos3 == this.m_limit) {
                            this.endRC = rc;
                            break;
                        }
                        if (this.showOutlines && count > this.spanCount + 1) {
                            count--;
                            this.m_lastVisible = getSpan(count - 1).firstCol;
                        }
                        break;
                    }
                } else {
                    // a hidden entry: jump to the end of its range
                    int rangeEnd = sizes.headerInfo(rc).getLastRC();
                    // A hidden range is clipped to m_lastRC-1 so that the rc++ below cannot step
                    // beyond m_lastRC.
                    if (rangeEnd >= this.m_lastRC) {
                        rangeEnd = this.m_lastRC - 1;
                    }
                    if (rangeEnd > rc) {
                        rc = rangeEnd;
                        // Jumping over a hidden range that reaches the next break locks the next
                        // shown span.
                        if (rc >= nextBreak) {
                            isLocked = true;
                        }
                    }
                }
                // When the last span is cut off, the loop breaks before this point, so endRC stays
                // on the previous entry, the last one shown in full.
                this.endRC = rc;
                rc++;
                // The last entry was m_lastRC; the final span is locked so the end of the sheet
                // draws like a break.
                if (rc - 1 >= this.m_lastRC) {
                    if (!this.hiddenRows && count > this.spanCount) {
                        getSpan(count - 1).locked = true;
                    }
                    break;
                }
                // Between breaks the walk just goes on. At a break, a hiddenRows layout ends;
                // otherwise the next break is fetched.
                if (rc < nextBreak) {
                    continue;
                }
                if (this.hiddenRows) {
                    break;
                }
                nextBreak = breaks.getNextBreak(rc + 1);
            }
        } while (diff);
        // With both flags now clear, isChanged is false and layout() does nothing until a new
        // request.
        this.m_toFirst = false;
        this.visibleSpanCount = count;
        int tableLastPos;
        if (this.visibleSpanCount == 0) {
            tableLastPos = this.m_lineEnd;
        } else {
            tableLastPos = getSpan(this.visibleSpanCount - 1).lastRow;
        }
        this.m_extent = tableLastPos;
        // With a view attached, the scroll bars are flagged as out of date and the view is asked
        // to update its scroll position.
        if (!(isHiddenRows() || this.painter.view == null)) {
            this.m_posDirty = true;
            this.painter.view.invalidateScrollPos(false);
        }
        this.painter.markDirty();
        // breakRows is reallocated only when the span count changes. Each span also gets its
        // outline level in lastCol and its visibility state in xfIndex when outline data exists.
        if (this.breakRows.length != count) {
            this.breakRows = new int[count];
        }
        for (int i = count - 1; i >= 0; i--) {
            this.breakRows[i] = this.spans[i].firstCol;
            if (outline != null) {
                this.spans[i].lastCol = outline.getOutlineLevel(this.breakRows[i]);
                this.spans[i].xfIndex = outline.getVisibilityState(this.breakRows[i]);
            }
        }
    }

    /**
     * Works out the pixel range to repaint for entries minRC to maxRC; the full range repaints
     * from 0 to m_extent-1.
     */
    boolean markRows(int minRC, int maxRC, boolean horizontal) {
        if (minRC == 0 && maxRC == this.m_maxRC) {
            this.m_dirtyStart = 0;
            this.m_dirtyEnd = this.m_extent - 1;
            return true;
        } else if (!fillScratch(this.scratch, minRC, maxRC, horizontal)) {
            return false;
        } else {
            // diagonal and diagonalDown hold the first and last shown index of the chosen part,
            // and right is the span index the search starts from.
            if (minRC <= this.scratch.diagonalDown && maxRC >= this.scratch.diagonal) {
                int i = this.scratch.right;
                // A range starting before the first shown index repaints from 2 pixels before the
                // spans' first pixel.
                if (minRC < this.scratch.diagonal) {
                    this.m_dirtyStart = this.scratch.left - 2;
                } else {
                    while (minRC > this.spans[i].firstCol) {
                        i++;
                    }
                    this.m_dirtyStart = this.spans[i].firstRow + 1;
                }
                if (maxRC > this.scratch.diagonalDown) {
                    // When the range runs past the view, the end is the last pixel plus a margin,
                    // or plus 2 when the content reaches m_limit.
                    this.m_dirtyEnd = this.scratch.top + (this.scratch.top >= this.m_limit ? 2 : -1);
                } else {
                    while (maxRC > this.spans[i].firstCol) {
                        i++;
                    }
                    if (maxRC < this.spans[i].firstCol) {
                        i--;
                    }
                    this.m_dirtyEnd = this.spans[i].lastRow - 1;
                }
            } else if (maxRC == this.scratch.diagonal - 1) {
                this.m_dirtyStart = this.scratch.left - 2;
                this.m_dirtyEnd = this.m_dirtyStart;
            } else {
                // Otherwise minRC is one past the last shown index, so only the pixel 2 after the
                // part's last pixel is marked.
                this.m_dirtyStart = this.scratch.top + 2;
                this.m_dirtyEnd = this.m_dirtyStart;
            }
            return true;
        }
    }

    /**
     * Fills cb for one part: with horizontal true the scrolling spans, otherwise the frozen ones;
     * left gets the part's first pixel and top its last. A range that neither overlaps nor touches
     * the shown indexes, such as minRC two beyond the last one, returns false, as does an empty
     * part.
     */
    boolean fillScratch(CellBorder cb, int minRC, int maxRC, boolean horizontal) {
        if (horizontal) {
            cb.right = this.spanCount;
            cb.bottom = this.visibleSpanCount - 1;
            if (cb.right > cb.bottom) {
                return false;
            }
            cb.diagonalDown = this.spans[cb.bottom].firstCol;
            if (minRC - 1 > cb.diagonalDown) {
                return false;
            }
            cb.diagonal = this.spans[this.spanCount].firstCol;
            if (maxRC + 1 < cb.diagonal) {
                return false;
            }
            cb.left = this.m_headerEnd + 1;
            cb.top = this.m_extent;
        } else {
            cb.right = 0;
            cb.bottom = this.spanCount - 1;
            if (cb.right > cb.bottom) {
                return false;
            }
            cb.diagonalDown = this.spans[cb.bottom].firstCol;
            if (minRC - 1 > cb.diagonalDown) {
                return false;
            }
            cb.diagonal = this.spans[0].firstCol;
            if (maxRC + 1 < cb.diagonal) {
                return false;
            }
            cb.left = this.m_lineEnd + 1;
            cb.top = this.m_headerEnd;
        }
        return true;
    }

    /**
     * Finds the last span whose first pixel is at or before pos, then returns the first pixel of
     * the span dir steps away, clamped into the spans. Example: spans start at 20, 40 and 60; pos
     * 45 with dir 1 gives 60. With no such span, pos is returned.
     */
    int snapToLine(int pos, int dir) {
        int i = this.visibleSpanCount;
        do {
            int i2 = i;
            i = i2 - 1;
            if (i2 <= 0) {
                return pos;
            }
        } while (this.spans[i].firstRow > pos);
        return this.spans[Math.min(Math.max(i + dir, 0), this.visibleSpanCount - 1)].firstRow;
    }

    /**
     * Keeps the old layout in a snapshot, relays out, and returns in dy the pixel shift to blit
     * when old and new ranges overlap, and in paintYRange the rows to repaint, clamped to m_limit.
     */
    boolean getScrollDelta(int[] dy, int[] paintYRange) {
        // The snapshot is made once and reused; it has its own RCModel, so copying into it leaves
        // m_firstRC alone.
        ViewLayout va = this.snapshot;
        if (va == null) {
            va = this.snapshot = new ViewLayout();
        }
        va.copy(this);
        relayout();
        boolean scrolled = false;
        // A blit is only possible when the old and new index ranges overlap.
        if (va.m_firstRC.getIndex() <= getLastFull() && va.getLastFull() >= this.m_firstRC.getIndex()) {
            // Scrolling toward lower indexes: dy is the height of the new spans before the old
            // first index. Example: m_headerEnd 19 and new spans ending at 59 give dy 40.
            if (this.m_firstRC.getIndex() < va.m_firstRC.getIndex()) {
                int index = this.spanCount;
                while (this.spans[index].firstCol < va.m_firstRC.getIndex()) {
                    index++;
                }
                if (index > this.spanCount) {
                    dy[0] = this.spans[index - 1].lastRow - this.m_headerEnd;
                }
                scrolled = true;
            } else if (this.m_firstRC.getIndex() > va.m_firstRC.getIndex()) {
                int index2 = this.visibleSpanCount - 1;
                while (this.spans[index2].firstCol > va.m_lastVisible) {
                    index2--;
                }
                dy[0] = this.spans[index2].lastRow - va.spans[va.visibleSpanCount - 1].lastRow;
                scrolled = true;
            }
        }
        // The repaint range runs from the first scrolling pixel to 2 past the larger of the old
        // and new extents, but not beyond m_limit.
        paintYRange[0] = this.m_headerEnd + 1;
        int n = this.m_extent <= va.m_extent ? va.m_extent : this.m_extent;
        paintYRange[1] = n + 2;
        if (paintYRange[1] > this.m_limit) {
            paintYRange[1] = this.m_limit;
        }
        return scrolled;
    }

    int getLastFull() {
        return this.endRC;
    }

    int getLastVisible() {
        return this.m_lastVisible;
    }

    int getFirst() {
        return this.m_firstRC.getIndex();
    }

    /**
     * The lower bound is topRC, raised past the frozen entries unless hiddenRows is set, and never
     * above m_lastRC. Example: topRC 0 with frozen start 3 and count 2 gives 5.
     */
    int getMin() {
        int minRC = this.topRC;
        if (!isHiddenRows() && this.m_frozenCount != 0 && minRC < this.frozenStart + this.m_frozenCount) {
            minRC = this.frozenStart + this.m_frozenCount;
        }
        if (minRC > this.m_lastRC) {
            return this.m_lastRC;
        }
        return minRC;
    }

    int getLimitRC() {
        return this.m_lastRC;
    }

    /**
     * Puts the pixel range of indexes rc to maxRC into p, measured against the scrolling spans
     * when top is true or the frozen spans otherwise. Indexes before the part are counted back
     * from its first pixel, shown ones are read from spans, and later ones are counted forward
     * from its last pixel. Each block found through headerInfo counts as measureSize times its
     * length.
     */
    void lposRange(int rc, int maxRC, long[] p, boolean top) {
        HeaderSizeCalculator sizes = getSizes();
        int startLPos = this.m_headerEnd + 1;
        int endLPos = this.m_extent;
        int sc2 = this.spanCount;
        int sc = this.visibleSpanCount - 1;
        int ec = this.m_firstRC.getIndex();
        int c2 = this.m_lastVisible;
        long lpos = 0L;
        long last = 0L;
        if (!top) {
            startLPos = this.m_lineEnd + 1;
            endLPos = this.m_headerEnd;
            sc2 = 0;
            sc = this.spanCount - 1;
            ec = this.frozenStart;
            c2 = sc < 0 ? ec : this.spans[sc].firstCol;
        }
        boolean isFrozen = false;
        int s = sc2;
        if (rc < ec) {
            lpos = startLPos;
            int i = ec - 1;
            // When the range ends before the part's first index, last is worked out here up to
            // maxRC, and isFrozen makes the span lookup below be skipped.
            if (i >= maxRC) {
                int rangeStart;
                // Once lpos drops below -1073741823, the next step jumps straight to maxRC, so
                // distant blocks stop adding sizes.
                for (; i > maxRC; i = (lpos >= -1073741823L ? rangeStart : maxRC) - 1) {
                    rangeStart = sizes.headerInfo(i).getFirstRC();
                    if (rangeStart < maxRC + 1) {
                        rangeStart = maxRC + 1;
                    }
                    lpos -= (long) sizes.measureSize(i) * (i - rangeStart + 1);
                }
                last = lpos - 1L;
                isFrozen = true;
            }
            int rangeStart;
            for (; i >= rc; i = (lpos >= -1073741823L ? rangeStart : rc) - 1) {
                rangeStart = sizes.headerInfo(i).getFirstRC();
                if (rangeStart < rc) {
                    rangeStart = rc;
                }
                lpos -= (long) sizes.measureSize(i) * (i - rangeStart + 1);
            }
        } else if (rc <= c2) {
            while (rc > this.spans[s].firstCol) {
                s++;
            }
            lpos = this.spans[s].firstRow;
        }
        if (!isFrozen) {
            if (maxRC <= c2) {
                while (s < sc && maxRC >= this.spans[s + 1].firstCol) {
                    s++;
                }
                // When maxRC falls in a hidden gap before span s, the range ends one pixel before
                // that span.
                last = maxRC < this.spans[s].firstCol ? (long) (this.spans[s].firstRow - 1) : (long) this.spans[s].lastRow;
            } else {
                last = endLPos;
                int i3 = c2 + 1;
                if (i3 <= rc) {
                    int rangeEnd;
                    // Once last passes 1048575, the forward walk jumps straight to the end index.
                    for (; i3 < rc; i3 = (last <= 1048575L ? rangeEnd : rc) + 1) {
                        rangeEnd = sizes.headerInfo(i3).getLastRC();
                        if (rangeEnd > rc - 1) {
                            rangeEnd = rc - 1;
                        }
                        last += (long) sizes.measureSize(i3) * (rangeEnd - i3 + 1);
                    }
                    lpos = last + 1L;
                }
                int rangeEnd;
                for (; i3 <= maxRC; i3 = (last <= 1048575L ? rangeEnd : maxRC) + 1) {
                    rangeEnd = sizes.headerInfo(i3).getLastRC();
                    if (rangeEnd > maxRC) {
                        rangeEnd = maxRC;
                    }
                    last += (long) sizes.measureSize(i3) * (rangeEnd - i3 + 1);
                }
            }
        }
        p[0] = lpos;
        p[1] = last;
    }

    final long getPosStart() {
        return this.lposBounds[0];
    }

    final long getPosEnd() {
        return this.lposBounds[1];
    }

    /**
     * The positions are those of the current layout, so a pending change is laid out first.
     */
    void calcPos(int rc, int maxRC, boolean top) {
        layout();
        lposRange(rc, maxRC, this.lposBounds, top);
    }

    /**
     * Copies the state getScrollDelta compares, including the first index and the spans up to
     * visibleSpanCount; scrollBase, outlineLevel, the dirty range and breakRows are not copied.
     */
    void copy(ViewLayout x) {
        this.m_lineStart = x.m_lineStart;
        this.m_lineEnd = x.m_lineEnd;
        this.m_headerEnd = x.m_headerEnd;
        this.m_extent = x.m_extent;
        this.m_origin = x.m_origin;
        this.m_limit = x.m_limit;
        this.frozenStart = x.frozenStart;
        this.m_frozenCount = x.m_frozenCount;
        this.spanCount = x.spanCount;
        int value = x.m_firstRC.getIndex();
        this.m_firstRC.setIndex(value);
        this.m_lastVisible = x.m_lastVisible;
        this.m_targetPos = x.m_targetPos;
        this.visibleSpanCount = x.visibleSpanCount;
        this.m_maxRC = x.m_maxRC;
        this.endRC = x.endRC;
        this.topRC = x.topRC;
        this.m_lastRC = x.m_lastRC;
        this.painter = x.painter;
        copySpans(x.spans, x.visibleSpanCount);
        this.horizontal = x.horizontal;
        this.m_toFirst = x.m_toFirst;
        this.m_toLast = x.m_toLast;
        this.hiddenRows = x.hiddenRows;
        this.showOutlines = x.showOutlines;
    }

    /**
     * Copies into this layout's own span objects from the highest index down, so getSpan grows the
     * array once.
     */
    void copySpans(CellRangeBounds[] spans, int count) {
        int i = count;
        count--;
        while (i > 0) {
            getSpan(count).copy(spans[count]);
            i = count;
            count--;
        }
    }

    /**
     * Turns pixel lpos into an index and an offset inside it, scaled to max, or when max is 0 to
     * 256 for the horizontal (row) layout and 1024 otherwise. Example: first index 5 of size 20
     * after m_headerEnd 19, lpos 29 gives index 5 and offset 256*10/20 rounded, 128.
     */
    void firstRCFromLPos(long lpos, int[] rc, short[] offset, short max) {
        int i = this.m_firstRC.getIndex();
        HeaderSizeCalculator sizes = getSizes();
        int size = sizes.measureSize(i);
        int pos = this.m_headerEnd;
        double maxSub = max != 0 ? max : this.horizontal ? 256.0 : 1024.0;
        while (pos > lpos) {
            // At index 0 there is nothing earlier, so index 0 and offset 0 are returned.
            if (i == 0) {
                rc[0] = i;
                offset[0] = 0;
                return;
            }
            i--;
            size = sizes.measureSize(i);
            pos -= size;
        }
        // At m_maxRC the offset is set to the full scale and the search stops, so the walk never
        // runs beyond the last entry.
        while (pos + size <= lpos) {
            if (i == this.m_maxRC) {
                rc[0] = i;
                offset[0] = (short) (int) maxSub;
                return;
            } else {
                pos += size;
                i++;
                size = sizes.measureSize(i);
            }
        }
        rc[0] = i;
        offset[0] = (short) (int) (maxSub * ((double) lpos - pos) / size + 0.5);
    }

    /**
     * The results are read back through getRCFromLPosRC and getRCFromLPosOffset.
     */
    public void calcRCFromLPos(long lpos) {
        firstRCFromLPos(lpos, this.rcOut, this.offsetOut, (short) 0);
    }

    public void calcRCFromLPos(long lpos, short max) {
        firstRCFromLPos(lpos, this.rcOut, this.offsetOut, max);
    }

    public final int getRCFromLPosRC() {
        return this.rcOut[0];
    }

    public final short getRCFromLPosOffset() {
        return this.offsetOut[0];
    }

    /**
     * This constructor gives the layout its own RCModel; the other one shares the caller's model,
     * which relayout then updates.
     */
    ViewLayout() {
        this.m_firstRC = new RCModel();
    }

    ViewLayout(RCModel rcModel) {
        this.m_firstRC = rcModel;
    }

    /**
     * Finds the span (frozen or scrolling) that holds pos; with end set, a miss maps to the entry before the
     * first shown one or after the last, clamped to 0 and m_lastRC.
     */
    boolean posToRC(int pos, CellPosition cp, boolean end) {
        boolean found = false;
        int i = 0;
        int rc = 0;
        while (true) {
            if (i == this.visibleSpanCount) {
                if (end) {
                    if (pos <= this.m_headerEnd) {
                        rc = this.m_firstRC.getIndex() - 1;
                        if (rc < 0) {
                            rc = 0;
                        }
                    } else {
                        rc = this.m_lastVisible + 1;
                        if (rc > this.m_lastRC) {
                            rc = this.m_lastRC;
                        }
                    }
                    found = true;
                }
                break;
            }
            // Spans are tested in order, frozen first; a pos on a span's first or last pixel
            // counts as inside it.
            if (pos >= this.spans[i].firstRow && pos <= this.spans[i].lastRow) {
                rc = this.spans[i].firstCol;
                found = true;
                break;
            }
            i++;
        }
        // Only this axis' coordinate is written, and a miss without end leaves cp untouched.
        if (found) {
            if (this.horizontal) {
                cp.row = rc;
            } else {
                cp.col = rc;
            }
        }
        return found;
    }

    /**
     * Mutable holder for the first scrolling index, which a layout can share with its owner.
     */
    static class RCModel {
        private int value;

        int getIndex() {
            return value;
        }

        void setIndex(int value) {
            this.value = value;
        }
    }
}
