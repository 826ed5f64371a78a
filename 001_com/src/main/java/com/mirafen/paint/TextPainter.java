/*
 * Lays out, measures and draws styled text inside a rectangle on a DeviceContext. It can also
 * measure through a FallbackMeasure when there is no device. Plain single-font text takes a short
 * path through drawAligned, measureInto and drawSegment. All other text goes through layoutText,
 * which breaks it into LineItem records by words, characters or explicit line breaks, then sets
 * each line's ascent and space count. One of drawLines, drawVertical, drawColumns or
 * drawRotatedLines then renders those records according to the orientation. Measurements travel as
 * a long, with the height in the high 32 bits and the width in the low 32. The dirty bits, the
 * last size and resolution, and cachedSize decide when layout and measurement are reused. The
 * public entry points wrap their device work in beginFinalRendering and endFinalRendering.
 */
package com.mirafen.paint;

import com.mirafen.mvc.ComponentView;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.ThreadLocale;

/**
 *
 * Renders and measures styled text, handling word/character wrap, line
 * breaking, text rotation, and justified alignment.
 */
public class TextPainter extends BufferBase {

    /**
     * Text being laid out and drawn. It is normally the same object as source; copy can point it
     * at cachedText instead, and layoutText resets it to source.
     */
    StyledText current;

    /**
     * Text handed in by the constructor or by drawText(StyledText); layout always starts from it.
     */
    StyledText source;

    /**
     * Private clone filled by copy; current refers to it when the copied painter's current was not
     * its source.
     */
    StyledText cachedText;

    /**
     * Owning view. When set, it supplies the character flags and the locale group for newInstance.
     */
    private ComponentView model;

    /**
     * Bit set of pending changes. Any nonzero value makes layoutChanged report a change, and
     * layoutText clears it to 0.
     */
    private int dirty;

    /**
     * Device X resolution at the last layout, compared by layoutChanged to detect a device change.
     */
    private int logPixelsX;

    private int logPixelsY;

    /**
     * Width and height used by the last layout, stored after the swap that orientations 2 and 3
     * apply.
     */
    private int lastWidth;

    private int lastHeight;

    /**
     * Number of lines appended by addLine during the current layout; layoutLines trims lineItems
     * to this length.
     */
    private int lineCount;

    /**
     * Line records of the last layout, grown in steps of 10. LineItem objects are reused through
     * lineAt rather than reallocated on every layout.
     */
    private LineItem[] lineItems;

    /**
     * Measuring source used by every measure and font call when the DeviceContext argument is
     * null.
     */
    private FallbackMeasure fallback;

    /**
     * Created lazily from uiLocale by getLayoutInfo.
     */
    private TextLayoutInfo layoutInfo = null;

    /**
     * Flag array reused between calls when the painter has no view, so computeCharFlags does not
     * allocate each time.
     */
    private int[] textLayoutCache = null;

    /**
     * Packed result of the last measure. A value of -1 marks it invalid, which forces a new layout
     * on the next measure.
     */
    private long cachedSize = -1;

    /**
     * Sine, cosine and tangent of the absolute rotation angle. They are set by measure for
     * orientation 4 and read by drawGlyphs and drawRotatedLines.
     */
    private double sinAngle;

    private double cosAngle;

    private double tanAngle;

    /**
     * Set from the rotation in degrees by measure, and overwritten with -PI/2 by drawVerticalLine;
     * drawGlyphs draws at -angle.
     */
    private double angle; // in radians

    /**
     * Scratch StyledText shared by the drawText and textOut overloads that take a raw CharBuffer.
     */
    private StyledText kludgeText;

    /**
     * Width passed to the last layoutText; drawGlyphs spreads justified space against it.
     */
    private int availableWidth;

    /**
     * Extent figures left by the last measure; drawText(StyledText) returns them packed.
     */
    private int measuredHeight;

    private int measuredWidth;

    /**
     * Locale family flags. Family three reverses the direction of vertical columns and routes
     * flagged clusters to drawGlyphs; family four remaps orientation type 1 to 4 and rotation 91
     * to 90.
     */
    private boolean familyThree;

    private boolean familyFour;

    /**
     * Digit substitution mode from the locale, or 2 when no locale is given. A nonzero value can
     * switch on digitShapes.
     */
    short digitSubstitution;

    /**
     * True only for one locale value with nonzero digit substitution. When set, isPlainText treats
     * digits as not plain and layoutText may transform the text.
     */
    boolean digitShapes;

    /**
     * Separators read from the locale's basic info when the painter is built.
     */
    char thousandsSep;

    char decimalSep;

    int uiLocale;

    /**
     * Reused rectangle for drawing and measuring simple text, so those paths do not allocate.
     */
    private Rect bounds = new Rect();

    /**
     * Flags that request measuring the text instead of drawing it.
     */
    private static long widthOnlyMask = 117502464L;

    /**
     * Created on the first complex textOut and reused as its unbounded target rectangle.
     */
    private Rect scratchRect = null;

    /**
     * Copy of the caller's rectangle that drawAligned measures into, so the caller's bounds stay
     * untouched.
     */
    private Rect scratchBounds = new Rect();

    /**
     * Creates a viewless painter that uses the supplied fallback for
     * measuring when no device context is available.
     */
    public TextPainter(FallbackMeasure fallback, ThreadLocale locale) {
        // Delegates with no text and no view; the fallback is assigned afterwards because the
        // other constructor does not take one.
        this(null, null, locale);
        this.fallback = fallback;

    }

    /**
     * Creates a painter for the given styled text, attached to a view and
     * thread locale used for digit substitution and text layout.
     */
    public TextPainter(StyledText text, ComponentView parent,
                       ThreadLocale locale) {

        LocaleSettings info;

        // A nonzero dirty value guarantees that the first layoutChanged call returns true and
        // forces a layout.
        dirty = 79;
        source = text;
        current = source;
        model = parent;

        // Without a thread locale, the default UI locale and its basic info are used, and digit
        // substitution is fixed at 2.
        if (locale == null) {
            digitSubstitution = 2;
            uiLocale = LocaleUtil.getDefault();
            info = LocaleUtil.getBasicLocaleInfo(null, uiLocale);
        } else {
            digitSubstitution = locale.getDigitSubstitution();
            uiLocale = locale.getUILocale();
            info = locale.getBasicLocaleInfo();
        }

        thousandsSep = info.m_ctThousandsSeparator.m_ch;

        decimalSep = info.m_ctDecimalSeparator.m_ch;

        // Only the low 11 bits of uiLocale are compared. Just one value can enable digitShapes,
        // and even then only when digit substitution is nonzero.
        switch (uiLocale & 0x7FF) {

        case 0x0032:

            digitShapes = digitSubstitution != 0;

            break;

        default:

            digitShapes = false;
        }

        familyThree = (LocaleUtil.getFamily(uiLocale) == 3);

        familyFour = (LocaleUtil.getFamily(uiLocale) == 4);
        
    }

    /**
     * ORs the bits in, so earlier requests stay pending until layoutText clears them all at once.
     */
    public void setDirty(int flags) {
        dirty |= flags;
    }

    /**
     * Drops both text references. cachedText and the line records are kept for reuse.
     */
    @Override
    public void clear() {
        source = null;
        current = null;
    }

    /**
     * The new painter shares the current text and the view, and takes its locale from the view's
     * group, or the default locale when there is no view.
     */
    @Override
    public CloneableNode newInstance(CopyContext context) {
        return new TextPainter(current, model, model != null ? model.getGroup() : null);
    }

    /**
     * Copies text state from another painter of this class. The line records are not copied, so
     * the copy lays out again when first used.
     */
    @Override
    public void copy(BufferKey source, CopyContext context) {

        super.copy(source, context);

        TextPainter src = (TextPainter) source;

        // source is shared by reference; only cachedText is cloned or copied in place.
        this.source = src.source;

        if (src.cachedText != null) {

            if (cachedText == null) {
                cachedText = (StyledText) src.cachedText.clone(context);
            } else {
                cachedText.copy(src.cachedText, context);
            }
        }

        // Keeps current playing the same role as in the source painter: either the shared source
        // or this painter's own cachedText.
        if (src.current == src.source) {
            current = this.source;
        } else {
            current = this.cachedText;
        }

        this.model = src.model;
        this.dirty = src.dirty;
    }

    /**
     * Callers must ensure current is non-null.
     */
    private CharBuffer getText() {
        return current.getCharBuffer();
    }

    private Font fontAt(int run) {
        return current.getFont(run);
    }

    /**
     * Maps a character position to its font run, then to that run's font.
     */
    private Font fontOf(int position) {
        int run = current.getRunIndex(position);
        return fontAt(run);
    }

    /**
     * With a device, the plain setFont is used when the scale is 100 and the font resolution
     * equals the device's Y resolution; otherwise the scaled overload gets both values. Without a
     * device the fallback receives the font, and with neither nothing happens.
     */
    private void applyFont(DeviceContext gc, Font font) {
        if (gc != null) {
            if (gc.getFontScale() == 100 && gc.getFontRes() == gc.getLogPixelsY()) {
                gc.setFont(font);
            } else {
                gc.setFont(font, gc.getFontScale(), gc.getFontRes());
            }
        } else if (fallback != null) {
            fallback.setFont(font, null, fallback.getFontScale(), fallback.getFontRes());
        }
    }

    private void selectFont(DeviceContext gc, int position) {
        Font font = fontOf(position);
        applyFont(gc, font);
    }

    /**
     * Height goes in the high 32 bits and width in the low 32. w is widened with its sign, so a
     * round trip only holds for non-negative widths. Example: pack(20, 75) gives 20·2^32 + 75, and
     * unpackHeight then returns 20 while unpackWidth returns 75.
     */
    private long pack(int h, int w) {
        return ((long)h) << 32 | w;
    }

    private int unpackHeight(long measure) {
        return (int)(measure >> 32);
    }

    private int unpackWidth(long measure) {
        return (int)(measure & 0xffffffff);
    }

    /**
     * Returns pack(last index to include on the line, index where the next word starts).
     * Characters with bit 0x100000, the bit counted as spaces elsewhere, never move the last
     * index, so trailing spaces add no width. Example: for "ab\r\ncd" from 0, when no flag break
     * comes first, the CR at index 2 gives pack(1, 4), skipping the LF. A start at or past the
     * length gives pack(wordStart, length).
     */
    private long findLineEnd(CharBuffer buffer, int wordStart, int[] flags) {

        boolean prevSpace;

        int length = buffer.m_nLength;
        int lineEnd = wordStart;
        int wordEnd = wordStart;

        prevSpace = true;

        for (int i = wordEnd; i < length; i++) {

            // A CR or LF ends the word at once. A paired LF or CR right after it is consumed too,
            // so the next word starts after both characters.
            if (buffer.charAt(i) == '\r') {

                // A break character at wordStart leaves lineEnd equal to wordStart, so the line
                // consists of that character alone.
                if (i > wordStart) {
                    lineEnd = i - 1;
                }

                wordEnd = i + 1;

                if (wordEnd < buffer.m_nLength && buffer.charAt(wordEnd) == '\n') {

                    wordEnd++;
                }

                return pack(lineEnd, wordEnd);

            } else if (buffer.charAt(i) == '\n') {

                if (i > wordStart) {
                    lineEnd = i - 1;
                }

                wordEnd = i + 1;

                if (wordEnd < buffer.m_nLength && buffer.charAt(wordEnd) == '\r') {
                    wordEnd++;
                }

                return pack(lineEnd, wordEnd);
            }

            int flag = flags[i];

            // prevSpace starts as true, so the first character is always taken. After that, a
            // break falls before i when the previous character lacked bit 0x20000 and this one
            // lacks bit 0x40000.
            if (!prevSpace && (flag & 0x40000) == 0) {
                return pack(lineEnd, i);
            }

            if ((flag & 0x100000) == 0) {
                lineEnd = i;
            }

            prevSpace = (flag & 0x20000) != 0;
        }

        return pack(lineEnd, length);
    }

    /**
     * Spacing is in twips, as the conversions in computeAscent and measureLineHeight show. It is 0
     * when there is no text.
     */
    public int getInterLineSpacing() {
        return current != null ? current.getStyle().getInterLineSpacing() : 0;
    }

    /**
     * Ascent of the selected font plus the extra line spacing. On a device, the font's leading is
     * used only when no spacing is set. The fallback converts twips to pixels by dividing by 20
     * and rounding, and adds no leading. Example: spacing 50 gives 50/20 + 0.5 = 3.0, so 3 extra
     * pixels.
     */
    private int computeAscent(DeviceContext gc) {

        int spacing = getInterLineSpacing();
        int textAscent;
        int lineAscent;

        if (gc != null) {

            textAscent = gc.getTextAscent();

            if (spacing == 0) {

                lineAscent = textAscent + gc.getLeading();

            } else {

                lineAscent = textAscent + gc.twips2DeviceY(spacing);
            }

        } else {

            textAscent = fallback.getTextAscent();

            if (spacing != 0) {

                lineAscent = textAscent + (int) (spacing / 20.0 + 0.5);

            } else {

                lineAscent = textAscent;
            }
        }

        return lineAscent;
    }

    /**
     * Largest ascent among the font runs that overlap rangeStart..rangeEnd. The font of the last
     * run examined stays selected on the device.
     */
    private int measureAscent(DeviceContext gc, int rangeStart, int rangeEnd) {

        int pos;
        int end;
        int maxAscent;

        selectFont(gc, rangeStart);

        maxAscent = computeAscent(gc);

        // The loop starts one character in. The first step may land in the same run as rangeStart
        // and compute the same value again, which cannot change the maximum.
        pos = rangeStart + 1;

        while (pos <= rangeEnd) {

            end = findRunEnd(pos);
            end = Math.min(rangeEnd, end);

            selectFont(gc, pos);

            if (computeAscent(gc) > maxAscent) {
                maxAscent = computeAscent(gc);
            }

            pos = end + 1;
        }

        return maxAscent;
    }

    /**
     * Finishes a layout: trims lineItems to lineCount, counts space-flagged characters per line
     * for justification, and stores each line's tallest ascent as its baseline offset.
     */
    private void layoutLines(DeviceContext gc, int[] flags) {
        
        LineItem[] newItems = null;

        if (flags == null) {

            for (int i = 0; i < lineItems.length; i++) {
                lineItems[i] = null;
            }

            lineItems = null;

        } else if (lineCount != lineItems.length) {

            newItems = new LineItem[lineCount];

            System.arraycopy(lineItems, 0, newItems, 0, lineCount);

            for (int i = 0; i < lineItems.length; i++) {
                lineItems[i] = null;
            }

            lineItems = newItems;
        }

        for (int i = 0; i < lineItems.length; i++) {

            int start = lineItems[i].m_iStart;
            int length = lineItems[i].m_iEnd;
            int numSpaces = 0;

            // Counts over the inclusive range start..m_iEnd. A line whose end was set to -1 counts
            // no spaces.
            while (start <= length) {

                if ((flags[start++] & 0x100000) != 0) {
                    numSpaces++;
                }
            }

            lineItems[i].m_iNumSpaces = numSpaces;

            lineItems[i].m_iAscent = measureAscent(gc,
                                                   lineItems[i].m_iStart,
                                                   lineItems[i].m_iEnd);
        }

        // A single-line layout is extended to the last character and measured again, so characters
        // the breaker left off its end are still included.
        if (lineItems != null && lineItems.length == 1 && lineItems[0] != null) {

            if (lineItems[0].m_iEnd != getText().m_nLength - 1) {

                lineItems[0].m_iEnd = getText().m_nLength - 1;

                long measure = measureRun(gc,
                                          lineItems[0].m_iStart,
                                          lineItems[0].m_iEnd,
                                          flags);

                lineItems[0].m_iWidth = unpackWidth(measure);
                lineItems[0].m_iHeight = unpackHeight(measure);
            }
        }
    }

    /**
     * Hands back the existing record at index for reuse, or a fresh one when the slot is out of
     * range or empty. Layout fields must therefore be overwritten in full.
     */
    LineItem lineAt(int index) {

        LineItem item;

        if (lineItems == null ||
            index < 0 ||
            index >= lineItems.length ||
            lineItems[index] == null) {

            item = new LineItem();

        } else {

            item = lineItems[index];
        }

        return item;
    }

    /**
     * The first call allocates 10 slots and resets lineCount to 0. After that the array grows by
     * 10 whenever it is full; for example, the 11th line grows it from 10 to 20 slots.
     */
    private void addLine(LineItem item) {

        LineItem[] moreItems;

        if (lineItems == null) {

            lineItems = new LineItem[10];

            lineCount = 0;

        } else if (lineCount >= lineItems.length) {

            moreItems = new LineItem[lineItems.length + 10];

            System.arraycopy(lineItems, 0, moreItems, 0, lineItems.length);

            lineItems = moreItems;
        }

        lineItems[lineCount++] = item;
    }

    /**
     * Appends the finished line, then starts a new empty line at pos with zero width, height and
     * spaces. It also selects the font at pos so the next measurement starts from it.
     */
    private LineItem splitLine(DeviceContext gc, LineItem item, int pos) {

        LineItem next;

        addLine(item);

        next = lineAt(lineCount);

        selectFont(gc, pos);

        next.m_iEnd = pos;
        next.m_iStart = pos;

        next.m_iWidth = 0;
        next.m_iHeight = 0;

        next.m_iNumSpaces = 0;

        next.m_bEndOfPara = false;

        return next;
    }

    TextLayoutInfo getLayoutInfo() {

        if (layoutInfo == null) {

            layoutInfo = TextLayoutInfo.getTextLayoutInfo(uiLocale);
        }

        return layoutInfo;
    }

    /**
     * Produces one flag int per character, which the break, space and cluster tests read. With a
     * view the view supplies the array; otherwise the layout info fills textLayoutCache, which is
     * reused between calls.
     */
    private int[] computeCharFlags(CharBuffer text) {

        int[] flags;

        if (model != null) { // if this painter is attached
            flags = model.getTextLayoutInfo(text);
        } else {
            textLayoutCache = getLayoutInfo().getTextLayoutInfo(textLayoutCache, text);
            flags = textLayoutCache;
        }

        return flags;
    }

    /**
     * Returns the last index of the font run that contains pos. With no runs, or in the final run,
     * it returns the text length, one past the last character, so callers clamp with Math.min.
     * Example: with runs starting at 0 and 5, pos 2 gives 4.
     */
    private int findRunEnd(int pos) {

        int runIndex;
        int runEnd;

        if (current.getNumFonts() == 0) {
            return getText().m_nLength;
        }

        runIndex = current.getRunIndex(pos);
        runIndex++;

        if (runIndex >= current.getNumFonts()) {

            runEnd = getText().m_nLength;

        } else {

            runEnd = current.getFontPos(runIndex) - 1;
        }

        return runEnd;
    }

    /**
     * When the style asks for it, measureText on a device uses the rotation-aware width call with
     * the current orientation.
     */
    private boolean usesWidthKludge() {

        return
            current != null &&
            current.getStyle() != null &&
            current.getStyle().isTextWidthKludge();
    }

    /**
     * Width of len characters from start. It is 0 for a null or empty buffer, for len ≤ 0, or when
     * there is neither a device nor a fallback.
     */
    private int measureText(DeviceContext gc, CharBuffer buffer, int start, int len) {

        int width;

        if (buffer != null && buffer.m_chars != null && buffer.m_nLength > 0 && len > 0) {

            if (gc != null) {

                if (usesWidthKludge()) {
                    width = gc.getTextWidthWithRotation(buffer.m_chars, start, len, getOrientation(gc));
                } else {
                    width = gc.getTextWidth(buffer.m_chars, start, len);
                }

            } else if (fallback != null) {

                width = fallback.width(buffer, start, len);

            } else {

                width = 0;
            }

        } else {

            width = 0;
        }

        return width;
    }

    /**
     * end is inclusive. Example: start 3 and end 7 measure 5 characters.
     */
    private int measureRange(DeviceContext gc, int start, int end) {
        return measureText(gc, getText(), start, end - start + 1);
    }

    /**
     * Text height of the selected font plus the extra line spacing. Unlike computeAscent, no
     * leading is added on a device. The fallback converts twips by dividing by 20 and rounding.
     */
    private int measureLineHeight(DeviceContext gc) {

        int height;
        int spacing = getInterLineSpacing();

        if (gc != null) {

            height = gc.getTextHeight();

            if (spacing != 0) {
                height = height + gc.twips2DeviceY(spacing);
            }

        } else {

            height = fallback.getTextHeight();

            if (spacing != 0) {
                height = height + (int) (spacing / 20.0 + 0.5);
            }
        }

        return height;
    }

    /**
     * Adds up the widths of every font run in start..end and keeps the tallest line height among
     * them, returned as pack(height, width). An empty range gives 0. The last run's font stays
     * selected.
     */
    private long measureSpan(DeviceContext gc, int start, int end) {

        int run_start = start;
        int run_end;
        int width = 0;
        int height = 0;

        for ( ; run_start <= end; run_start = run_end + 1) {

            run_end = Math.min(end, findRunEnd(run_start));

            selectFont(gc, run_start);

            width = width +
                measureRange(gc, run_start, run_end);

            height = Math.max(height, measureLineHeight(gc));
        }

        return pack(height, width);
    }

    /**
     * Returns the first index after pos whose flag lacks bit 0x200000, or the text length. Callers
     * subtract 1 to get the last index of the cluster that begins at pos. Example: pos 4, with the
     * bit set at 5 and not at 6, returns 6, so characters 4 and 5 stay together.
     */
    private int nextBreakIndex(int pos, int[] flags) {

        int limit;

        pos = pos + 1;
        limit = getText().m_nLength;

        while (pos < limit) {

            if ((flags[pos] & 0x200000) == 0) {

                return pos;
            }

            pos++;
        }

        return limit;
    }


    /**
     * Measures stacked vertical text (orientation 1) one cluster at a time. Each cluster's span
     * height is added to the column length, returned as width. The column thickness, returned as
     * height, is the largest of 1.2 times a cluster's width, rounded, and its height. Example: a
     * cluster 10 wide and 16 tall adds 16 to the length, and max(12, 16) = 16 to the thickness.
     */
    private long measureRotated(DeviceContext gc, int start, int end, int[] flags) {

        int cat_start = start;
        int wordEnd;
        int catEnd;
        int width = 0;
        int height = 0;

        while (cat_start <= end) {

            wordEnd = nextBreakIndex(cat_start, flags) - 1;

            catEnd = Math.min(wordEnd, end);

            long span = measureSpan(gc, cat_start, catEnd);

            int advance = unpackHeight(span);
            int measure = unpackWidth(span);

            width = width +  advance;

            height = Math.max(height, Math.max(
                                          (int) (measure * 1.2 + 0.5), advance));

            cat_start = catEnd + 1;
        }

        return pack(height, width);
    }

    /**
     * Family four turns type 1 into 4. Any type other than 0 or 1 drops to 0 when the device, or
     * the fallback, reports through isWordWrapped that it cannot rotate text.
     */
    private int getOrientation(DeviceContext gc) {

        int type = current != null ? current.getOrientationType() : 0;

        if (familyFour && type == 1) {
            type = 4;
        }

        if (type != 0 && type != 1 && !isWordWrapped(gc)) {

            type = 0;
        }

        return type;
    }

    /**
     * Rotation in degrees, or 0 when the device cannot rotate text. Family four turns 91 into 90.
     */
    private int getRotationAngle(DeviceContext gc) {

        int rot = current.getOrientationValue();

        if (familyFour && rot == 91) {
            rot = 90;
        }

        return isWordWrapped(gc) ? rot : 0;
    }

    /**
     * Only orientation 1 measures cluster by cluster; every other orientation measures along a
     * plain baseline.
     */
    private long measureRun(DeviceContext gc, int start, int end, int[] flags) {

        long measure;

        if (getOrientation(gc) != 1) {

            measure = measureSpan(gc, start, end);

        } else {

            measure = measureRotated(gc, start, end, flags);
        }

        return measure;
    }

    /**
     * The limit is the width, except in orientation 1, where a line runs down the column and the
     * height limits it.
     */
    private boolean overflowsWidth(DeviceContext gc, int test, int width, int height) {
        return getOrientation(gc) != 1 ? test > width : test > height;
    }

    private boolean reachesLimit(DeviceContext gc, int test, int width, int height) {
        return getOrientation(gc) != 1 ? test == width : test == height;
    }

    /**
     * Breaks only at CR and LF and never checks the width. Each line ends at the character before
     * the break, so an empty line ends at start - 1. Example: "a\r\nb" gives lines [0,0], marked
     * as a paragraph end, and [3,3].
     */
    private void layoutByLines(DeviceContext gc, int width, int height, int[] flags) {

        int length;
        CharBuffer text = getText();
        int start;
        int i;
        long measure;
        LineItem item;

        length = text.m_nLength;
        start = 0;

        while (start < length) {

            i = start;

            while (i < length &&
                   text.m_chars[i] != '\n' &&
                   text.m_chars[i] != '\r') {

                i++;
            }

            item = lineAt(lineCount);

            item.m_iStart = start;
            item.m_iEnd = i - 1;

            measure = measureRun(gc, start, i - 1, flags);

            item.m_iWidth = unpackWidth(measure);
            item.m_iHeight = unpackHeight(measure);
            item.m_bEndOfPara = (i < length);

            item.m_iNumSpaces = 0;

            addLine(item);

            // A CRLF or LFCR pair counts as a single break. A break as the last character adds no
            // empty line after it.
            if (i < length - 1) {

                if (text.m_chars[i] == '\n') {

                    if (text.m_chars[i + 1] == '\r') {
                        i++;
                    }

                } else if (text.m_chars[i] == '\r' &&
                           text.m_chars[i + 1] == '\n') {

                    i++;
                }
            }

            start = i + 1;
        }
    }

    /**
     * Fills each line one cluster at a time, starting from a line that holds only the first
     * character. A cluster that overflows closes the current line and begins a new one at i, which
     * is then measured again. An exact fit closes the line right after that cluster.
     */
    private void layoutByChars(DeviceContext gc, int width, int height, int[] flags) {

        boolean addIt;
        int i;
        long measure;
        CharBuffer text;
        LineItem item;

        text = getText();

        measure = measureRun(gc, 0, 0, flags);

        item = lineAt(0);
        item.m_iStart = 0;
        item.m_iEnd = 0;

        item.m_iWidth = unpackWidth(measure);
        item.m_iHeight = unpackHeight(measure);

        item.m_bEndOfPara = false;
        item.m_iNumSpaces = 0;

        i = nextBreakIndex(item.m_iStart, flags) - 1;

        while (i < text.m_nLength) {

            measure = measureRun(gc, item.m_iStart, i, flags);

            if (overflowsWidth(gc, unpackWidth(measure), width, height)) {

                item = splitLine(gc, item, i);
                measure = measureRun(gc, item.m_iStart, i, flags);
            }

            item.m_iEnd = i;

            item.m_iWidth = unpackWidth(measure);
            item.m_iHeight = unpackHeight(measure);

            i = i + 1;
            addIt = true;

            if (reachesLimit(gc, unpackWidth(measure), width, height)) {

                addIt = false;
                item = splitLine(gc, item, i);
            }

            // At the end of the text the open line is added, unless an exact fit has just closed
            // it. In that case the empty line splitLine created is dropped.
            if (i >= text.m_nLength) {

                if (addIt) {
                    addLine(item);
                }

                return;
            }

            i = nextBreakIndex(i, flags) - 1;
        }
    }

    /**
     * Breaks text at the word boundaries found by findLineEnd. A line is measured again from its
     * start each time a word is added.
     */
    private void layoutByWords(DeviceContext gc, int width, int height, int[] flags) {

        boolean addIt;
        int wordStart;
        int wordEnd;
        int newWordWidth;
        int newWidth;
        int newHeight;
        long measure;
        long lineEnd;
        CharBuffer text;
        LineItem item;
        int lastChar;
        int pos;

        text = getText();

        applyFont(gc, fontAt(0));

        item = lineAt(0);

        item.m_iStart = 0;
        item.m_iEnd = 0;

        item.m_iWidth = 0;
        item.m_iHeight = 0;

        item.m_bEndOfPara = false;
        item.m_iNumSpaces = 0;

        wordStart = 0;
        addIt = false;

        while (true) {

            // wordEnd is the last character to draw for this word; newWordWidth is where the next
            // word starts.
            lineEnd = findLineEnd(text, wordStart, flags);

            wordEnd = unpackHeight(lineEnd);
            newWordWidth = unpackWidth(lineEnd);

            measure = measureRun(gc, item.m_iStart, wordEnd, flags);

            newWidth = unpackWidth(measure);
            newHeight = unpackHeight(measure);

            if (overflowsWidth(gc, newWidth, width, height)) {

                // The line already holds a word, so the overflowing word moves to a new line.
                // continue retries the same word without advancing.
                if (addIt) {

                    addIt = false;
                    item = splitLine(gc, item, wordStart);

                    continue;

                } else if (current.isCharacterWrap()) {

                    measure = measureRun(gc, item.m_iStart, item.m_iStart, flags);

                    item.m_iEnd = item.m_iStart;

                    item.m_iWidth = unpackWidth(measure);
                    item.m_iHeight = unpackHeight(measure);

                    item.m_bEndOfPara = false;
                    item.m_iNumSpaces = 0;

                    pos = nextBreakIndex(item.m_iStart, flags) - 1;

                    while (pos < text.m_nLength) {

                        measure = measureRun(gc,
                                             item.m_iStart,
                                             pos,
                                             flags);

                        if (overflowsWidth(gc, unpackWidth(measure), width, height)) {
                            break;
                        }

                        item.m_iEnd = pos;

                        item.m_iWidth = unpackWidth(measure);
                        item.m_iHeight = unpackHeight(measure);

                        pos++;

                        if (pos >= text.m_nLength) {

                            addLine(item);

                            return;
                        }

                        pos = nextBreakIndex(pos, flags) - 1;

                        if (reachesLimit(gc, unpackWidth(measure), width, height)) {
                            break;
                        }
                    }

                    // The next line starts right after the last cluster that fitted, and word
                    // breaking resumes there.
                    pos = item.m_iEnd + 1;

                    item = splitLine(gc, item, pos);

                    if (pos >= text.m_nLength) {

                        return;
                    }

                    wordStart = pos;

                    continue;

                } else {

                    item.m_iEnd = wordEnd;

                    item.m_iWidth = newWidth;
                    item.m_iHeight = newHeight;

                    lastChar = newWordWidth - 1;

                    item.m_bEndOfPara = (lastChar >= 0) &&
                        lastChar < text.m_nLength &&
                        (text.m_chars[lastChar] == '\n' ||
                         text.m_chars[lastChar] == '\r');

                    if (newWordWidth >= text.m_nLength) {
                        addLine(item);
                        return;
                    }

                    wordStart = newWordWidth;

                    item = splitLine(gc, item, newWordWidth);

                    continue;
                }

            } else {

                // addIt records that the line now holds at least one word, so the next overflow
                // splits the line instead of breaking a word.
                addIt = true;
            }

            item.m_iEnd = wordEnd;

            // A line that holds only a break character gets end -1, so the draw and space-count
            // loops over start..end do nothing for it.
            if (item.m_iStart == item.m_iEnd &&
                (text.m_chars[item.m_iStart] == '\n' ||
                 text.m_chars[item.m_iStart] == '\r')) {

                item.m_iEnd = -1;
            }

            item.m_iWidth = newWidth;
            item.m_iHeight = newHeight;

            lastChar = newWordWidth - 1;

            // The line ends a paragraph when the character just before the next word is a CR or
            // LF.
            item.m_bEndOfPara = (lastChar >= 0) &&
                lastChar < text.m_nLength &&
                (text.m_chars[lastChar] == '\n' ||
                 text.m_chars[lastChar] == '\r');

            // When the last word ends with a break, an extra empty line is added at that break
            // character. It keeps width 0 and takes the height measured there, so the final blank
            // line still has height.
            if (newWordWidth >= text.m_nLength) {

                if (item.m_bEndOfPara) {

                    LineItem nextItem = splitLine(gc, item, lastChar);

                    measure = measureRun(gc, lastChar, lastChar, flags);

                    nextItem.m_iHeight = unpackHeight(measure);

                    addLine(nextItem);

                } else {

                    addLine(item);
                }

                return;
            }

            // A paragraph end or an exact fit closes the line. addIt is reset because the new line
            // holds no word yet.
            if (item.m_bEndOfPara || reachesLimit(gc, newWidth, width, height)) {

                item = splitLine(gc, item, newWordWidth);

                addIt = false;
            }

            wordStart = newWordWidth;
        }
    }

    /**
     * Resolution of the device, or of the fallback when there is no device, or 0 with neither. It
     * is stored for layoutChanged to compare.
     */
    private int getDeviceLogPixelsX(DeviceContext gc) {
        
        if (gc != null) {
            return gc.getLogPixelsX();
        }

        if (fallback != null) {
            return fallback.getLogPixelsX();
        }

        return 0;
    }

    private int getDeviceLogPixelsY(DeviceContext gc) {

        if (gc != null) {
            return gc.getLogPixelsY();
        }

        if (fallback != null) {
            return fallback.getLogPixelsY();
        }

        return 0;
    }

    /**
     * Runs a new layout only when layoutChanged says the text, resolution or relevant size has
     * changed; otherwise the existing line records stay as they are.
     */
    private void layoutText(DeviceContext gc, int width, int height) {

        int tmp;

        if (layoutChanged(gc, width, height)) {

            boolean needsTransform = false;

            // Orientations 2 and 3 lay lines out along the vertical axis, so width and height swap
            // before they are stored and used.
            switch (getOrientation(gc)) {
            case 2:
            case 3:
                {
                    tmp = width;
                    width = height;
                    height = tmp;
                }
            }

            logPixelsX = getDeviceLogPixelsX(gc);

            logPixelsY = getDeviceLogPixelsY(gc);

            lastWidth = width;
            lastHeight = height;

            // Clearing dirty and recording the size here is what allows later layoutChanged calls
            // to skip layout.
            dirty = 0;
            lineCount = 0;

            availableWidth = width;

            int[] flags = null;

            // Any cachedText that copy left in current is dropped, and layout always uses source.
            current = source;

            if (getText() != null &&
                getText().m_nLength > 0) {

                flags = computeCharFlags(getText());

                // Only the first character's flags decide whether transformText runs after layout:
                // bit 0x10000000 alone, or bit 0x20000000 together with digitShapes.
                tmp = flags[0];

                if ((tmp & 0x10000000) != 0 ||
                    ((tmp & 0x20000000) != 0 && digitShapes)) {

                    needsTransform = true;
                }

                // Word wrap takes precedence over character wrap; with neither, lines break only
                // at CR and LF.
                if (current.isWordWrap()) {

                    layoutByWords(gc, width, height, flags);

                } else if (current.isCharacterWrap()) {

                    layoutByChars(gc, width, height, flags);

                } else {

                    layoutByLines(gc, width, height, flags);
                }
            }

            layoutLines(gc, flags);

            if (needsTransform) {
                getLayoutInfo().transformText(this, flags);
            }

        }
    }

    /**
     * Draws start..end one font run at a time on the baseline top + ascent. left moves on by each
     * run's width, except after the last run.
     */
    private void drawRun(DeviceContext gc, int left, int top,
                         int start, int end, int ascent) {

        int rstart = start;
        int rend;
        CharBuffer text = getText();

        top = top + ascent;

        while (rstart <= end) {

            rend = Math.min(end, findRunEnd(rstart));

            selectFont(gc, rstart);

            gc.drawChars(text, rstart, rend - rstart + 1, left, top);

            if (rend < end) {
                left = left + measureRange(gc, rstart, rend);
            }

            rstart = rend + 1;
        }
    }

    private void drawLineItem(DeviceContext gc, int l, int t, int index) {
        drawRun(gc, l, t,
                lineItems[index].m_iStart, lineItems[index].m_iEnd,
                lineItems[index].m_iAscent);
    }

    /**
     * Returns the first space-flagged index in pos..endPos, or endPos when there is none, so the
     * final segment always ends at the line's end.
     */
    private int findSpace(int pos, int endPos, int[] flags) {

        while (pos <= endPos) {

            if ((flags[pos] & 0x100000) != 0) {
                return pos;
            }

            ++pos;
        }

        return endPos;
    }

    /**
     * Lines with no spaces, lines already exactly the target width, and paragraph-ending lines are
     * drawn without stretching.
     */
    private void drawJustified(DeviceContext gc, int l, int t, int index, int width) {

        if (lineItems[index].m_iNumSpaces <= 0 ||
            width == lineItems[index].m_iWidth ||
            lineItems[index].m_bEndOfPara) {

            drawLineItem(gc, l, t, index);

            return;
        }

        int rstart = lineItems[index].m_iStart;
        int pos;
        int rend;
        CharBuffer text;

        int end = lineItems[index].m_iEnd;

        text = getText();

        int[] flags = computeCharFlags(text);

        int top = t + lineItems[index].m_iAscent;

        int advance = (width - lineItems[index].m_iWidth) / lineItems[index].m_iNumSpaces;

        int surplus = (width - lineItems[index].m_iWidth) % lineItems[index].m_iNumSpaces;

        while (rstart <= end) {

            pos = findSpace(rstart, end, flags); // next space

            // A segment ends at the next space or at the end of a font run, whichever comes first.
            // Extra space is added only when the segment ended on the space itself.
            rend = Math.min(pos, Math.min(end, findRunEnd(rstart)));

            selectFont(gc, rstart);

            gc.drawChars(text, rstart, rend - rstart + 1, l, top);

            if (rend < end) {

                l = l + measureRange(gc, rstart, rend);

                if (rend == pos) {

                    l = l + advance;

                    if (surplus > 0) {

                        l = l + 1;
                        surplus--;
                    }
                }
            }

            rstart = rend + 1;
        }
    }

    /**
     * Draws horizontal lines (orientation 0). The vertical alignment places the block: 0 top, 1
     * center, 2 bottom, and 3 spreads the gaps between lines. The horizontal alignment places each
     * line: 1 left, 2 center, 3 right, 5 justified. Any other horizontal value draws nothing.
     * Example: height 100 with lines totalling 60, centered, starts 20 below top.
     */
    private void drawLines(DeviceContext gc, int left, int top, int width, int height) {

        int i;
        int interval = 0;
        int surplus = 0;
        int align = current.getVerticalAlignment();
        int original = top;
        int spread = 0;
        int halign;

        halign = current.getHorizontalAlignment();

        if (align != 0) {

            for (i = 0; i < lineItems.length; i++) {

                spread = spread + lineItems[i].m_iHeight;
            }

            switch (align) {
            case 2:
                {

                    top = top + height - spread;
                    break;
                }
            case 1:
                {

                    top = top + (height - spread) / 2;
                    break;
                }
            // Distributed lines share the spare height as gaps, with the remainder going one pixel
            // each to the first gaps. Example: height 100, total 69 and 3 lines give gaps of 16
            // and 15. When the text is taller than the box, the gaps become 0.
            case 3:
                {
                    if (lineItems.length > 1) {

                        interval = (height - spread) / (lineItems.length - 1);
                        surplus = (height - spread) % (lineItems.length - 1);

                        if (interval < 0) {
                            interval = surplus = 0;
                        }
                    }

                    break;
                }
            }

            // When the block would start above the box, for instance bottom- or center-aligned
            // text that overflows, top-line adjustment keeps the first line at the top edge.
            if (original > top && current.isTopLineAdjustment()) {
                top = original;
            }
        }

        for (i = 0; i < lineItems.length; i++) {

            switch (halign) {
            case 1:
                {

                    drawLineItem(gc, left, top, i);
                    break;
                }
            case 3:
                {

                    drawLineItem(gc, left + width - lineItems[i].m_iWidth, top, i);
                    break;
                }
            case 2:
                {

                    drawLineItem(gc, left + (width - lineItems[i].m_iWidth) / 2, top, i);
                    break;
                }
            case 5:
                {

                    drawJustified(gc, left, top, i, width);
                    break;
                }
            }

            top = top + lineItems[i].m_iHeight + interval;

            if (surplus > 0) {

                top++;
                surplus--;
            }
        }
    }

    /**
     * Draws one line as a column rotated by factor × 90 degrees. The baseline shifts across by the
     * ascent, and each run moves top along the column by factor × its width: downward for factor 1
     * and upward for -1.
     */
    private void drawRotatedRun(DeviceContext gc, int left, int top, int index, int factor) {

        int rstart = lineItems[index].m_iStart;
        CharBuffer text;
        int end = lineItems[index].m_iEnd;

        text = getText();

        left = left - factor * lineItems[index].m_iAscent;

        while (rstart <= end) {

            int rend = Math.min(end, findRunEnd(rstart));

            selectFont(gc, rstart);

            gc.drawChars(text, rstart, rend - rstart + 1, left, top, factor * Math.PI / 2);

            if (rend < end) {
                top = top + factor * measureRange(gc, rstart, rend);
            }

            rstart = rend + 1;
        }
    }

    /**
     * Justified form of drawRotatedRun. width here is the column length. The advance carries the
     * factor's sign, and the remainder pixels step in the factor's direction.
     */
    private void drawJustifiedRotated(DeviceContext gc, int left, int top,
                                      int index, int width, int factor) {

        if (lineItems[index].m_iNumSpaces <= 0 ||
            width == lineItems[index].m_iWidth ||
            lineItems[index].m_bEndOfPara) {

            drawRotatedRun(gc, left, top, index, factor);
            return;
        }

        int rstart = lineItems[index].m_iStart;
        int rend;
        int pos;
        CharBuffer text;

        int end = lineItems[index].m_iEnd;

        text = getText();

        int[] flags = computeCharFlags(text);

        left = left - factor * lineItems[index].m_iAscent;

        int advance = factor * ((width - lineItems[index].m_iWidth) / lineItems[index].m_iNumSpaces);

        int surplus = (width - lineItems[index].m_iWidth) % lineItems[index].m_iNumSpaces;

        while (rstart <= end) {

            pos = findSpace(rstart, end, flags);

            rend = Math.min(pos, Math.min(end, findRunEnd(rstart)));

            selectFont(gc, rstart);

            gc.drawChars(text, rstart, rend - rstart + 1, left, top, factor * Math.PI / 2);

            if (rend < end) {

                top = top + factor * measureRange(gc, rstart, rend);

                if (rend == pos) {

                    top = top + advance;

                    if (surplus > 0) {

                        top = top + factor;
                        surplus--;
                    }
                }
            }

            rstart = rend + 1;
        }
    }

    /**
     * Draws orientations 2 and 3 as rotated columns. m_iHeight is each column's thickness and
     * m_iWidth its length. With factor 1, draw starts at the right edge and columns step
     * leftwards; with factor -1 it starts at the bottom-left corner and columns step rightwards.
     * The horizontal alignment positions the whole block of columns; the vertical alignment
     * positions the text within each column.
     */
    private void drawColumns(DeviceContext gc, int left, int top,
                             int width, int height, int factor) {

        int i;
        int interval = 0;
        int surplus = 0;
        int halign = current.getHorizontalAlignment();
        int valign = current.getVerticalAlignment();
        int spread = 0;
        int original;

        for (i = 0; i < lineItems.length; i++) {

            spread = spread + lineItems[i].m_iHeight;
        }

        original = left;

        // The block is moved by the spare width, spread = total thickness. Case 1 places it on the
        // left and case 3 on the right; each shifts only for the factor whose starting edge is on
        // the opposite side. Case 2 centers it, and case 5 divides the spare width into gaps.
        switch (halign) {
        case 1:
            {

                if (factor == 1) {
                    left = left - (width - spread);
                }

                break;
            }
        case 2:
            {

                left = left - factor * ((width - spread) / 2);
                break;
            }
        case 5:
            {

                if (lineItems.length > 1) {

                    interval = (width - spread) / (lineItems.length - 1);
                    surplus = (width - spread) % (lineItems.length - 1);
                }

                break;
            }
        case 3:
            {

                if (factor != 1) {
                    left = left + (width - spread);
                }

                break;
            }
        }

        // Top-line adjustment stops an overflowing block from starting beyond its starting edge,
        // so the first column stays inside the box.
        if (current.isTopLineAdjustment()) {

            if (factor == 1) {

                if (original < left) {
                    left = original;
                }

            } else {

                if (original > left) {
                    left = original;
                }
            }
        }

        for (i = 0; i < lineItems.length; i++) {

            switch (valign) {
            case 0:
                {

                    if (factor == 1) {

                        drawRotatedRun(gc, left, top, i, factor);

                    } else {

                        // With factor -1 the text runs upward from the bottom, so top alignment
                        // first subtracts the spare length; the column then ends at the box's top
                        // edge.
                        drawRotatedRun(gc, left, top - (height - lineItems[i].m_iWidth), i, factor);
                    }
                    break;
                }
            case 2:
                {

                    if (factor == 1) {

                        drawRotatedRun(gc, left, top + (height - lineItems[i].m_iWidth), i, factor);

                    } else {

                        drawRotatedRun(gc, left, top, i, factor);
                    }
                    break;
                }
            case 1:
                {

                    drawRotatedRun(gc, left, top + factor * ((height - lineItems[i].m_iWidth) / 2), i, factor);
                    break;
                }
            case 3:
                {

                    drawJustifiedRotated(gc, left, top, i, height, factor);
                    break;
                }
            }

            // The next column steps by its thickness plus any distributed gap, in the direction
            // set by the factor, with remainder pixels going to the first gaps.
            left = left - factor * (lineItems[i].m_iHeight + interval);

            if (surplus > 0) {
                left = left - factor;
                surplus--;
            }
        }
    }

    /**
     * Draws one stacked vertical line (orientation 1) cluster by cluster, each upright and
     * centered across the column's thickness. width starts as the target column length for
     * justification and is then reused as the thickness. After a cluster that contains a space,
     * top also gains the justification gap.
     */
    private void drawVerticalLine(DeviceContext gc, int left, int top, int index, int width) {

        int rstart;
        int rend;
        int end;
        int interval = 0;
        int surplus = 0;
        CharBuffer text;

        if (lineItems[index].m_iNumSpaces > 0 &&
            width != lineItems[index].m_iWidth &&
            !lineItems[index].m_bEndOfPara) {

            interval = (width - lineItems[index].m_iWidth) / lineItems[index].m_iNumSpaces;
            surplus = (width - lineItems[index].m_iWidth) % lineItems[index].m_iNumSpaces;
        }

        rstart = lineItems[index].m_iStart;
        end = lineItems[index].m_iEnd;

        width = lineItems[index].m_iHeight;

        text = getText();

        int[] flags = computeCharFlags(text);

        // The shared angle is set here so drawGlyphs, which draws at -angle, turns flagged
        // clusters by PI/2. The value stays set after this call.
        angle = -Math.PI / 2;

        for ( ; rstart <= end; rstart = rend + 1) {

            rend = Math.min(nextBreakIndex(rstart, flags), end + 1) - 1;

            long span = measureSpan(gc, rstart, rend);

            // In family three, a cluster whose first character carries bit 0x800000 goes through
            // drawGlyphs instead of drawRun.
            if (familyThree && (flags[rstart] & 0x800000) != 0) {

                drawGlyphs(gc,
                           left + (width - unpackWidth(span)) / 2,
                           top,
                           index, rstart, rend,
                           measureAscent(gc, rstart, rend),
                           flags, width);

            } else {

                drawRun(gc,
                        left + (width - unpackWidth(span)) / 2,
                        top,
                        rstart, rend,
                        measureAscent(gc, rstart, rend));
            }

            top = top + unpackHeight(span);

            if (interval != 0 || surplus != 0) {

                boolean spaceFound = false;

                while (!spaceFound && rstart <= rend) {

                    spaceFound = (flags[rstart++] & 0x100000) != 0;
                }

                if (spaceFound) {
                    top = top + interval;
                    if (surplus > 0) {
                        top = top + 1;
                        surplus--;
                    }
                }
            }
        }
    }

    /**
     * Draws orientation 1 as side-by-side vertical columns: left to right normally, right to left
     * in family three. Horizontal alignment places the block of columns; vertical alignment places
     * each column's text, where 3 passes the box height as the length to justify to. Example:
     * width 100 with columns totalling 40, centered, starts 30 from left.
     */
    private void drawVertical(DeviceContext gc, int left, int top, int width, int height) {

        int i;
        int interval = 0;
        int surplus = 0;
        int halign;
        int valign;
        int original = left;
        int spread = 0;

        valign = current.getVerticalAlignment();

        halign = current.getHorizontalAlignment();

        // The total thickness is needed only to offset the block. Left-aligned, non-family-three
        // text skips it.
        if (halign != 1 || familyThree) {

            for (i = 0; i < lineItems.length; i++) {
                spread += lineItems[i].m_iHeight;
            }

            // Family three starts from the right end of the block and moves left before drawing
            // each column.
            if (familyThree) {

                left = left + spread;
                original = left;
            }

            switch (halign) {
            case 3:
                {

                    left = left + (width - spread);
                    break;
                }
            case 2:
                {

                    left = left + (width - spread) / 2;
                    break;
                }
            case 5:
                {

                    if (lineItems.length > 1) {
                        interval = (width - spread) / (lineItems.length - 1);
                        surplus = (width - spread) % (lineItems.length - 1);
                    }

                    break;
                }
            }

            if (original > left && current.isTopLineAdjustment()) {
                left = original;
            }
        }

        for (i = 0; i < lineItems.length; i++) {

            int t = top;
            int w = lineItems[i].m_iWidth;

            switch (valign) {
            case 2:
                {

                    t = t + height - lineItems[i].m_iWidth;
                    break;
                }
            case 1:
                {

                    t = t + (height - lineItems[i].m_iWidth) / 2;
                    break;
                }
            case 3:
                {

                    w = height;
                    break;
                }
            }

            if (familyThree) {

                left = left - (lineItems[i].m_iHeight + interval);

                if (surplus > 0) {
                    left = left - 1;
                    surplus--;
                }

                drawVerticalLine(gc, left, t, i, w);

            } else {

                drawVerticalLine(gc, left, t, i, w);

                left = left + lineItems[i].m_iHeight + interval;

                if (surplus > 0) {
                    left = left + 1;
                    surplus--;
                }
            }
        }
    }

    /**
     * The entry point for drawing. When the measured extent exceeds the cell, drawing is clipped,
     * and with the ellipsis style the text is shortened to fit. The ellipsis flag is cleared
     * during the draw, and it and the text are restored afterwards. Empty text and a zero-sized
     * cell draw nothing, but still pair the begin/end rendering calls.
     */
    public void draw(DeviceContext gc, int left, int top, int width, int height) {

        // Adds a simple-text path before orientation dispatch; the javadoc above covers clipping,
        // ellipsis and the empty case.
        boolean ellipses;
        int extentWidth;
        int extentHeight;
        boolean clip;
        String full = null;

        // Opened before any check, so the closing endFinalRendering runs on every path through
        // this method.
        gc.beginFinalRendering();

        if (current != null &&
            getText() != null &&
            getText().m_nLength >= 1 &&
            width >= 1 &&
            height >= 1) {

            // These measurements may run layoutText, and they decide whether the text overflows
            // the cell.
            extentWidth = getWidth(gc, width, height);
            extentHeight = getHeight(gc, width, height);
            clip = (extentWidth > width || extentHeight > height);
            ellipses = current.isEllipses();

            if (clip) {

                gc.saveClip(left, top, width, height);

                if (ellipses) {

                    // Clearing the ellipsis flag lets isSimpleText accept the shortened text. The
                    // full string is saved first so it can be put back after drawing.
                    current.setEllipses(false);
                    full = getText().toString();
                    getEllipseText(gc, width, height);
                }
            }

            // Simple text is drawn as a single line by drawAligned with no extra clip, since any
            // clip needed has already been saved.
            if (isSimpleText(current)) {

                bounds.left = left;
                bounds.top = top;
                bounds.right = left + width;
                bounds.bottom = top + height;

                drawAligned(gc,
                            current.getStyle() != null &&
                            current.getStyle().getRuns() != null ? current.getFont(0) : null,
                            bounds,
                            current.getHorizontalAlignment(),
                            current.getVerticalAlignment(),
                            current.getCharBuffer(),
                            false);

            } else {

                // 0 draws lines, 1 stacked vertical columns, 2 columns starting from the
                // bottom-left, and 3 columns starting from the top-right. Every other orientation
                // uses the rotated path, which lays out through measureSize itself.
                switch (getOrientation(gc)) {

                case 0:
                    {
                        layoutText(gc, width, height);
                        drawLines(gc, left, top, width, height);
                        break;
                    }

                case 1:
                    {
                        layoutText(gc, width, height);
                        drawVertical(gc, left, top, width, height);
                        break;
                    }

                case 2:
                    {
                        layoutText(gc, width, height);
                        drawColumns(gc, left, top + height, width, height, -1);
                        break;
                    }

                case 3:
                    {
                        layoutText(gc, width, height);
                        drawColumns(gc, left + width, top, width, height, 1);
                        break;
                    }

                default:
                    {
                        drawRotatedLines(gc, left, top, width, height);
                        break;
                    }
                }
            }

            if (clip) {

                gc.restoreClip();

                current.setEllipses(ellipses);

                if (full != null) {
                    // The shortened text is replaced by the full text, and cachedSize and the
                    // dirty bits are reset so the next measure or draw lays out the restored text.
                    getText().init(full);
                    cachedSize = -1;
                    setDirty(255);
                }
            }

        }

        gc.endFinalRendering();
    }

    /**
     * True when the text is dirty, the device resolution has changed, or, for word- or
     * character-wrapped text only, the available size differs from the last layout. Orientations
     * 2 and 3 compare the swapped size, matching what layoutText stored.
     */
    private boolean layoutChanged(DeviceContext gc, int width, int height) {

        int tmp;

        if (dirty != 0 ||
            getDeviceLogPixelsX(gc) != logPixelsX ||
            getDeviceLogPixelsY(gc) != logPixelsY) {

            return true;
        }

        if (!current.isWordWrap() && !current.isCharacterWrap()) { // layout has no width dependencies
            return false;
        }

        switch (getOrientation(gc)) {
        case 2:
        case 3:
            tmp = width;
            width = height;
            height = tmp;
        }

        return width != lastWidth || height != lastHeight;
    }

    /**
     * Width part of measureSize, wrapped in a rendering begin/end pair. It reuses cachedSize when
     * nothing has changed.
     */
    public int getWidth(DeviceContext gc, int width, int height) {

        gc.beginFinalRendering();

        int result = unpackWidth(measureSize(gc, width, height));

        gc.endFinalRendering();

        return result;
    }

    /**
     * Height part of measureSize, wrapped in a rendering begin/end pair.
     */
    public int getHeight(DeviceContext gc, int width, int height) {

        long result;

        gc.beginFinalRendering();

        result = measureSize(gc, width, height);

        gc.endFinalRendering();

        return unpackHeight(result);
    }

    /**
     * Rounds away from zero unless the value is within 1e-5 of an integer, so rotated extents
     * never come out too small. Examples: 2.3 gives 3, -2.3 gives -3, and 4.000001 gives 4.
     */
    private int roundOutward(double value) {

        int result = (int) value;

        if (Math.abs(value - result) > 1e-5) {

            if (result > 0) {
                result++;
            } else {
                result--;
            }
        }

        return result;
    }

    private long measureSize(DeviceContext gc, int width, int height) {
        return measure(gc, width, height, false);
    }

    /**
     * Returns pack(height, width) for the text's extent in the given box. With fitObject, counting
     * stops before the first line that would exceed the box, but it always keeps the first line.
     * Results are cached in cachedSize until the text, resolution or a relevant size changes.
     */
    private long measure(DeviceContext gc, int width, int height, boolean fitObject) {

        long result;

        if (current != null &&
            getText() != null &&
            getText().m_nLength >= 1) {

            // Simple text is one line, so its extent is the text width by the line height of the
            // first font.
            if (isSimpleText(current)) {

                bounds.left = 0;
                bounds.top = 0;
                bounds.right = width;
                bounds.bottom = height;

                measureInto(gc, current.getFont(0), bounds,
                            current.getCharBuffer(),
                            0, current.getCharBuffer().m_nLength);

                result = pack(bounds.bottom, bounds.right);

            } else {

                int wwid = 0;
                int hei = 0;

                // Wrapped text measured in a box with no room along its layout axis has no extent,
                // and 0 is returned without laying out.
                if (current.isWordWrap()) {

                    switch (getOrientation(gc)) {

                    case 0:
                        {
                            if (width < 1) {
                                return 0;
                            }

                            break;
                        }

                    case 1:
                    case 2:
                    case 3:
                        {
                            if (height < 1) {
                                return 0;
                            }

                            break;
                        }

                    default:
                        {
                            if (width < 1 || height < 1) {
                                return 0;
                            }

                            break;
                        }
                    }
                } // if (wordwrap)

                if (cachedSize == -1 || layoutChanged(gc, width, height)) {

                    int i;
                    int lineHeight;

                    if (getOrientation(gc) != 4) {

                        measuredWidth = 0;

                        layoutText(gc, width, height);

                        switch (getOrientation(gc)) {
                        case 0:
                            {
                                // Horizontal lines: the height is the sum of the line heights and
                                // the width is the longest line.
                                for (i = 0; i < lineItems.length; i++) {

                                    hei = hei + lineItems[i].m_iHeight;

                                    if (fitObject && hei > height && i > 0) {

                                        hei = hei - lineItems[i].m_iHeight;
                                        break;
                                    }

                                    if (lineItems[i].m_iWidth > wwid) {
                                        wwid = lineItems[i].m_iWidth;
                                    }
                                }

                                measuredHeight = hei;
                                break;
                            }

                        case 1:
                        case 2:
                        case 3:
                            {
                                // Vertical and column orientations: line thicknesses add up
                                // across, and the longest line gives the height. measuredHeight
                                // records the summed thickness.
                                for (i = 0; i < lineItems.length; i++) {
                                    wwid = wwid + lineItems[i].m_iHeight;

                                    if (fitObject && wwid > width && i > 0) {

                                        wwid = wwid - lineItems[i].m_iHeight;
                                        break;
                                    }

                                    if (lineItems[i].m_iWidth > hei) {
                                        hei = lineItems[i].m_iWidth;
                                    }
                                }

                                measuredHeight = wwid;
                                break;
                            }
                        }

                    } else {

                        double vert;
                        double hori;
                        int newHeight;
                        int newWidth;

                        // Rotated text uses the tallest line height among all fonts, so the usable
                        // slanted length leaves room for the thickest line.
                        applyFont(gc, current.getFont(0));

                        lineHeight = measureLineHeight(gc);

                        i = 1;

                        while (i < current.getNumFonts()) {

                            applyFont(gc, current.getFont(i));

                            if (measureLineHeight(gc) > lineHeight) {
                                lineHeight = measureLineHeight(gc);
                            }

                            i++;
                        }

                        angle = getRotationAngle(gc) * Math.PI / 180.0;
                        tanAngle = Math.tan(Math.abs(angle));
                        sinAngle = Math.sin(Math.abs(angle));
                        cosAngle = Math.cos(Math.abs(angle));

                        vert = height;
                        hori = vert / tanAngle;

                        if (hori > width) {
                            hori = width;
                            vert = hori * tanAngle;
                        }

                        hori = hori - sinAngle * lineHeight;
                        vert = vert - cosAngle * lineHeight;

                        newHeight = (int) Math.sqrt(hori * hori + vert * vert);
                        newWidth = (1 << 30) - 1;

                        // The hypotenuse goes in as the layout width, and the height is
                        // effectively unbounded, so only the line length limits breaking.
                        layoutText(gc, newHeight, newWidth);

                        double interval = 0;

                        wwid = 0;
                        hei = 0;

                        if (angle > 0) {

                            // interval accumulates each line's offset across the block. wwid is
                            // the largest offset plus projected line length, and hei the largest
                            // projected height of a single line.
                            for (i = 0; i < lineItems.length; i++) {

                                interval = interval + lineItems[i].m_iHeight * sinAngle;

                                int blah = roundOutward(interval + lineItems[i].m_iWidth * cosAngle);

                                if (blah > wwid) {
                                    wwid = blah;
                                }

                                if (i < lineItems.length - 1) {
                                    interval = interval + lineItems[i].m_iHeight * cosAngle / tanAngle;
                                }

                                blah = roundOutward(lineItems[i].m_iWidth * sinAngle + lineItems[i].m_iHeight * cosAngle);

                                if (blah > hei) {
                                    hei = blah;
                                }
                            }

                            measuredHeight = (int) (interval + 0.5);
                            measuredWidth = (int) (lineItems[0].m_iHeight * cosAngle / tanAngle + 0.5);

                        } else {

                            // Negative rotations accumulate from the last line back to the first,
                            // mirroring the positive case.
                            for (i = lineItems.length - 1; i >= 0; i--) {

                                interval = interval + lineItems[i].m_iHeight * sinAngle;

                                int blah = roundOutward(interval + lineItems[i].m_iWidth * cosAngle);

                                if (blah > wwid) {
                                    wwid = blah;
                                }

                                if (i > 0) {
                                    interval = interval + lineItems[i - 1].m_iHeight * cosAngle / tanAngle;
                                }

                                blah = roundOutward(lineItems[i].m_iWidth * sinAngle + lineItems[i].m_iHeight * cosAngle);

                                if (blah > hei) {
                                    hei = blah;
                                }
                            }

                            measuredHeight = (int) (interval + 0.5);
                            measuredWidth = (int) (lineItems[lineItems.length - 1].m_iHeight * cosAngle / tanAngle + 0.5);
                        }
                    }

                    cachedSize = pack(hei, wwid);
                }

                result = cachedSize;
            }

        } else {

            // Empty text with fonts, unrotated, still reports the tallest font line height with
            // width 0, so an empty cell keeps a line's height.
            if (current != null &&
                current.getNumFonts() != 0 &&
                getOrientation(gc) == 0) {
                int lineHeight;
                int i;

                applyFont(gc, current.getFont(0));

                lineHeight = measureLineHeight(gc);

                i = 1;

                while (i < current.getNumFonts()) {

                    applyFont(gc, current.getFont(i));

                    if (measureLineHeight(gc) > lineHeight) {
                        lineHeight = measureLineHeight(gc);
                    }

                    i++;
                }

                result = pack(lineHeight, 0);

            } else {

                result = 0;
            }
        }

        return result;
    }

    /**
     * Truncates the text and appends "..." so that it fits the given extent.
     */
    public void getEllipseText(DeviceContext gc, int width, int height) {

        int extentWidth = getWidth(gc, width, height);
        int extentHeight = getHeight(gc, width, height);

        if (extentWidth > width || extentHeight > height) {

            boolean fitToHeight;
            CharBuffer text;
            int min, max, mid;
            String raw;

            // Fits the dimension that overflows more. Example: extent 120×40 in a 100×30 box has a
            // width excess of 20 and a height excess of 10, so the width is fitted.
            fitToHeight = (Math.abs(extentWidth - width) <
                           Math.abs(extentHeight - height));

            text = getText();

            raw = text.toString();

            min = 0;
            max = text.length() - 1;

            // Binary search over prefix lengths mid + 1, each followed by "...", with the other
            // dimension unbounded. Each trial resets cachedSize and dirty so measuring lays the
            // text out again, and an exact fit ends the search at once.
            while (min <= max) {

                mid = (min + max) / 2;

                cachedSize = -1;

                setDirty(255);
                text.init(raw.substring(0, mid + 1));
                text.append("...");

                if (fitToHeight) {

                    extentHeight = getHeight(gc, width, (1 << 30) - 1);

                    if (extentHeight == height) {
                        min = mid + 1;
                        max = mid;
                    } else if (extentHeight > height) {
                        max = mid - 1;
                    } else {
                        min = mid + 1; //extentHeight < height
                    }

                    continue;
                }

                extentWidth = getWidth(gc, (1 << 30) - 1, height);

                if (extentWidth == width) {
                    min = mid + 1;
                    max = mid;
                } else if (extentWidth > width) {
                    max = mid - 1;
                } else {
                    min = mid + 1; //extentWidth < width
                }

            }

            // The search only approximates the cut. A linear scan then grows the prefix from at
            // least one character and stops at the first length that overflows.
            min = Math.min(min, max);

            if (min < 1) {
                min = 1;
            }

            max = raw.length() - 1;

            for (mid = min; mid <= max; mid++) {

                cachedSize = -1;

                setDirty(255);
                text.init(raw.substring(0, mid));
                text.append("...");

                if (fitToHeight) {
                    extentHeight = getHeight(gc, width, (1 << 30) - 1);

                    if (extentHeight > height) {
                        break;
                    }

                } else {
                    extentWidth = getWidth(gc, (1 << 30) - 1, height);

                    if (extentWidth > width) {
                        break;
                    }
                }
            }

            cachedSize = -1;

            setDirty(255);
            // mid is one past the last prefix length that fitted, or the raw length when no length
            // overflowed, so the kept text is mid - 1 characters plus "...". The text buffer is
            // changed in place, and draw restores it.
            text.init(raw.substring(0, mid - 1));
            text.append("...");
        }
    }

    /**
     * Draws a laid-out line along the slanted baseline, covering its full character range.
     */
    private void drawLineAt(DeviceContext gc, double left, double top, int index, int[] flags, int width) {

        drawGlyphs(gc, left, top, index,
                   lineItems[index].m_iStart, lineItems[index].m_iEnd,
                   lineItems[index].m_iHeight, flags, width);
    }

    /**
     * Draws characters along a baseline slanted by angle, turning each segment by -angle at
     * rounded coordinates. After each segment, the position moves by its width times sinAngle
     * across and times cosAngle up or down by the sign of angle. Example: at 30° a 20-pixel
     * segment moves left by 10 and top by about 17.3.
     */
    private void drawGlyphs(DeviceContext gc, double left, double top,
                           int index, int rstart, int rend,
                           int advance, int[] flags, int width) {

        int i;
        int pos;
        int rightLeft;
        CharBuffer text;
        int interval = 0;
        int surplus = 0;
        int align = current.getHorizontalAlignment();

        text = getText();

        // Right and center alignment slide the start along the slanted baseline by the slack, or
        // half of it. This is done only when there are several lines, since width is the widest
        // line.
        if ((align == 3 || align == 2)) {

            if (lineItems.length > 1) {

                double interval2 = width - lineItems[index].m_iWidth;

                if (align == 2) {
                    interval2 = interval2 / 2.0;
                }

                left = left + sinAngle * interval2;

                if (getRotationAngle(gc) >= 0) {
                    top = top - cosAngle * interval2;
                } else {
                    top = top + cosAngle * interval2;
                }
            }

        } else if (align == 5) {

            // Justification spreads availableWidth minus the line width over the spaces, with
            // remainder pixels going to the first spaces.
            if (lineItems[index].m_iNumSpaces >= 1) {

                interval = (availableWidth - lineItems[index].m_iWidth) / lineItems[index].m_iNumSpaces;
                surplus = (availableWidth - lineItems[index].m_iWidth) % lineItems[index].m_iNumSpaces;
            }
        }

        while (rstart <= rend) {

            rightLeft = -1;

            // Segments split at spaces only when there is justification space to insert.
            if (surplus != 0 || interval != 0) {

                rightLeft = findSpace(rstart, rend, flags);
                pos = Math.min(rightLeft, Math.min(rend, findRunEnd(rstart)));

            } else {

                pos = Math.min(rend, findRunEnd(rstart));
            }

            selectFont(gc, rstart);

            gc.drawChars(text, rstart, pos - rstart + 1, (int) (left + 0.5), (int) (top + 0.5), -angle);

            if (pos < rend) {

                i = measureRange(gc, rstart, pos);

                left = left + sinAngle * i;

                if (angle > 0) {
                    top = top - cosAngle * i;
                } else {
                    top = top + cosAngle * i;
                }

                if (pos == rightLeft) {

                    if (interval != 0) {

                        left = left + sinAngle * interval;

                        if (angle > 0) {
                            top = top - cosAngle * interval;
                        } else {
                            top = top + cosAngle * interval;
                        }
                    }

                    if (surplus > 0) {

                        left = left + sinAngle;

                        if (angle > 0) {
                            top = top - cosAngle;
                        } else {
                            top = top + cosAngle;
                        }

                        surplus--;
                    }
                }
            }

            rstart = pos + 1;
        }
    }

    /**
     * Draws orientation 4. measureSize lays out the rotated text and sets the trig fields first,
     * so it must run before anything else here. The vertical alignment chooses the starting
     * baseline: for non-negative rotation it sits toward the bottom because the lines rise. The
     * horizontal alignment shifts the block by the spare width, and 5 spreads it as gaps.
     */
    private void drawRotatedLines(DeviceContext gc, int left, int top, int width, int height) {

        long measure = measureSize(gc, width, height);

        int wwid = unpackWidth(measure);
        int hei = unpackHeight(measure);

        int i;
        int wi;
        int interval = 0;
        int surplus = 0;
        int valign;
        int halign;
        int vrotation;
        double hori;
        double vi;

        int[] flags = computeCharFlags(getText());

        valign = current.getVerticalAlignment();
        halign = current.getHorizontalAlignment();
        vrotation = getRotationAngle(gc);

        switch (valign) {
        case 0:
            {

                if (vrotation >= 0) {
                    top = top + hei;
                }

                break;
            }
        case 2:
            {

                top = vrotation < 0 ? top + height - hei : top + height;
                break;
            }
        case 1:
            {

                top = vrotation < 0 ? top + (height - hei) / 2 : top + height - (height - hei) / 2;
                break;
            }
        case 3:
            {

                if (vrotation >= 0) {
                    top = top + height;
                }

                break;
            }
        }

        switch (halign) {
        case 3:
            {

                left = left + width - wwid;
                break;
            }
        case 2:
            {

                left = left + (width - wwid) / 2;
                break;
            }
        case 5:
            {

                if (lineItems.length > 1) {

                    interval = (width - wwid) / (lineItems.length - 1);
                    surplus = (width - wwid) % (lineItems.length - 1);
                }

                break;
            }
        }

        hori = left;

        if (vrotation >= 0) {

            // Non-negative rotation draws the lines first to last. Each start is moved along the
            // slant by its ascent, and the next line begins after this line's height projection
            // plus the next line's height divided along the slant.
            for (i = 0; i < lineItems.length; i++) {

                wi = lineItems[i].m_iHeight - lineItems[i].m_iAscent;

                vi = top - wi * cosAngle;

                drawLineAt(gc, hori + lineItems[i].m_iAscent * sinAngle,
                           vi, i, flags, wwid);

                if (i < lineItems.length - 1) {
                    hori = hori + lineItems[i].m_iHeight * sinAngle + lineItems[i + 1].m_iHeight * cosAngle / tanAngle + interval;
                    if (surplus > 0) {
                        hori++;
                        surplus--;
                    }
                }
            }

        } else {

            // Negative rotation draws the lines last to first, mirroring the other case.
            for (i = lineItems.length - 1; i >= 0; i--) {

                vi = top + lineItems[i].m_iAscent * cosAngle;

                drawLineAt(gc, hori + (lineItems[i].m_iHeight - lineItems[i].m_iAscent) * sinAngle,
                           vi, i, flags, wwid);

                if (i > 0) {

                    hori = hori + lineItems[i].m_iHeight * sinAngle + lineItems[i - 1].m_iHeight * cosAngle / tanAngle + interval;

                    if (surplus > 0) {

                        hori++;
                        surplus--;
                    }

                    hori += interval;

                    if (surplus > 0) {

                        hori++;
                        surplus--;
                    }
                }
            }
        }
    }

    /**
     * Created once and attached to this painter via addView. Every raw-buffer call overwrites its
     * text, runs and style, so it holds no state between calls.
     */
    private StyledText getWidthKludgeText() {
        
        if (kludgeText == null) {

            kludgeText = new StyledText();
            kludgeText.addView(this);
        }

        return kludgeText;
    }

    /**
     * Font currently selected on the device or fallback, or null with neither. It gives raw text a
     * font when no runs are supplied.
     */
    private Font getActiveFont(DeviceContext gc) {

        if (gc != null) {
            return gc.getCurrentFont();
        }

        if (fallback != null) {
            return fallback.getCurrentFont();
        }

        return null;
    }

    /**
     * Reports whether the device, or the fallback, can rotate text, and false with neither.
     * Orientation and rotation fall back to unrotated when it is false.
     */
    private boolean isWordWrapped(DeviceContext gc) {

        if (gc != null) {
            return gc.canRotateText();
        }

        if (fallback != null) {
            return fallback.canRotateText();
        }

        return false;
    }

    /**
     * Draws or measures a StyledText into boundingRect. Any widthOnlyMask bit requests measuring,
     * and the result is written back into boundingRect. The simple path returns the line height
     * with width 0; the other path returns the packed measuredHeight and measuredWidth.
     */
    public long drawText(DeviceContext gc, StyledText styledText, Rect boundingRect, long textFlags) {

        long size;

        gc.beginFinalRendering();

        if (isSimpleText(styledText)) {

            if ((textFlags & widthOnlyMask) != 0) {

                measureInto(gc,
                            styledText.getStyle() != null &&
                            styledText.getStyle().getRuns() != null? styledText.getFont(0) : null,
                            boundingRect,
                            styledText.getCharBuffer(),
                            0, styledText.getCharBuffer().m_nLength);

            } else {

                drawAligned(gc,
                            styledText.getStyle() != null &&
                            styledText.getStyle().getRuns() != null? styledText.getFont(0) : null,
                            boundingRect,
                            styledText.getHorizontalAlignment(),
                            styledText.getVerticalAlignment(),
                            styledText.getCharBuffer(),
                            true);
            }

            size = pack(measureLineHeight(gc), 0);

            gc.endFinalRendering();

        } else {

            // The text is taken over for this call only and all dirty bits are set, so layout
            // always runs for it. Both references are cleared before returning.
            current = styledText;
            source = styledText;

            setDirty(65535);

            if ((textFlags & widthOnlyMask) != 0) {

                // With flag 0x200 and one zero dimension, the request is turned into flag 0x2000
                // (zero width) or 0x8000 (zero height).
                if ((textFlags & 0x200L) != 0 &&
                    (boundingRect.getWidth() > 0 || boundingRect.getHeight() > 0)) {

                    if (boundingRect.getWidth() == 0) {
                        textFlags &= ~0x200L;
                        textFlags |= 0x2000L;
                    }

                    if (boundingRect.getHeight() == 0) {
                        textFlags &= ~0x200L;
                        textFlags |= 0x8000L;
                    }
                }

                // The flag tests run in a fixed order, and only the first matching bit acts. An
                // unbounded dimension is (1 << 30) - 1.
                if ((textFlags & 0x1000L) != 0) {

                    boundingRect.right = boundingRect.left + getWidth(gc, (1 << 30) - 1, boundingRect.getHeight());

                } else if ((textFlags & 0x4000L) != 0) {

                    boundingRect.bottom = boundingRect.top + getHeight(gc, boundingRect.getWidth(), (1 << 30) - 1);

                    if ((styledText.getStyle().getOrientationValue() != 0)) {

                        fitHeight(gc, boundingRect);
                    }

                } else if ((textFlags & 0x2000L) != 0) {

                    long measure = measureSize(gc, (1 << 30) - 1, boundingRect.getHeight());

                    boundingRect.right = boundingRect.left + unpackWidth(measure);

                    boundingRect.bottom = boundingRect.top + unpackHeight(measure);

                } else if ((textFlags & 0x8000L) != 0) {

                    long measure = measureSize(gc, boundingRect.getWidth(), (1 << 30) - 1);

                    boundingRect.right = boundingRect.left + unpackWidth(measure);

                    boundingRect.bottom = boundingRect.top + unpackHeight(measure);

                } else if ((textFlags & 0x200L) != 0) {

                    long measure = measureSize(gc, boundingRect.getWidth(), boundingRect.getHeight());

                    // Flag 0x800 writes both edges back; otherwise only the bottom is updated and
                    // the caller's width is kept.
                    if ((textFlags & 0x800L) != 0) {

                        boundingRect.right = boundingRect.left + unpackWidth(measure);

                        boundingRect.bottom = boundingRect.top + unpackHeight(measure);

                    } else {

                        boundingRect.bottom = boundingRect.top + unpackHeight(measure);
                    }

                } else if ((textFlags & 0x1000000L) != 0) {

                    fitHeight(gc, boundingRect);

                } else if ((textFlags & 0x2000000L) != 0) {

                    fitWidth(gc, boundingRect);

                } else if ((textFlags & 0x4000000L) != 0) {

                    long measure = measure(gc, boundingRect.getWidth(), boundingRect.getHeight(), true);

                    boundingRect.right = boundingRect.left + unpackWidth(measure);

                    boundingRect.bottom = boundingRect.top + unpackHeight(measure);
                }

            } else {

                boolean clip = false;

                // Flag 0x400 clips the drawing to the rectangle, but only when the measured extent
                // is larger than the rectangle.
                if ((textFlags & 0x400L) != 0) {

                    long measure = measureSize(gc, boundingRect.getWidth(), boundingRect.getHeight());

                    clip = (unpackWidth(measure) > boundingRect.getWidth() ||
                            unpackHeight(measure) > boundingRect.getHeight());
                }

                if (clip) {

                    gc.saveClip(boundingRect);
                }

                draw(gc,
                     boundingRect.left,
                     boundingRect.top,
                     boundingRect.getWidth(),
                     boundingRect.getHeight());

                if (clip) {

                    gc.restoreClip();
                }
            }

            current = null;
            source = null;

            size = pack(measuredHeight, measuredWidth);

            gc.endFinalRendering();
        }

        return size;
    }

    /**
     * Searches for a layout width that keeps the height within the rectangle while moving the
     * width toward the measured height, then writes the resulting extent into the rectangle. The
     * binary search runs only when the text at full width is shorter than the rectangle and fits
     * its width.
     */
    private void fitWidth(DeviceContext gc, Rect extent) {

        int i = extent.getWidth();
        int j = extent.getHeight();
        int k = (1 << 30) - 1;

        long measure = measureSize(gc, i, k);

        int wwid = unpackWidth(measure);
        long value;
        int hei = unpackHeight(measure);

        if (hei < j && wwid <= i) {

            int min, max;
            int mid;

            min = 0;
            max = i - 1;

            mid = i;

            while (min <= max) {

                i = (min + max) / 2;

                value = measureSize(gc, i, k);

                wwid = unpackWidth(value);

                hei = unpackHeight(value);

                // A measured width larger than the trial width means a word that cannot break, and
                // the search stops.
                if (wwid > i) {
                    break;
                }

                if (hei <= j && wwid >= hei) {

                    if (i < mid) {
                        mid = i;
                    }

                    max = i - 1;

                } else {

                    min = i + 1;
                }
            }

            i = mid;

        } else {

            i = wwid;
        }

        // A linear pass narrows the width while the height still fits and the width exceeds the
        // height, then steps back one. A width below the height is raised to the height.
        if (i > hei) {

            i--;

            value = measureSize(gc, i, k);

            wwid = unpackWidth(value);

            hei = unpackHeight(value);

            while (hei <= j && i > hei) {

                i--;

                value = measureSize(gc, i, k);

                wwid = unpackWidth(value);
                hei = unpackHeight(value);
            }

            i++;

        } else if (i < hei) {
            i = hei;
        }

        measure = measureSize(gc, i, k);

        extent.right = extent.left + unpackWidth(measure);
        extent.bottom = extent.top + unpackHeight(measure);
    }

    /**
     * Same search as fitWidth with the axes swapped: it shrinks the layout height while the width
     * fits, moving the height toward the measured width.
     */
    private void fitHeight(DeviceContext gc, Rect extent) {

        int i = extent.getWidth();
        int j = extent.getHeight();
        int k = (1 << 30) - 1;

        long measure = measureSize(gc, k, j);

        int wwid = unpackWidth(measure);
        long value;
        int hei = unpackHeight(measure);

        if (hei <= j && wwid < i) {

            int min, max;
            int mid;

            min = 0;
            max = j - 1;
            mid = j;

            while (min <= max) {

                j = (min + max) / 2;

                value = measureSize(gc, k, j);

                wwid = unpackWidth(value);

                hei = unpackHeight(value);

                if (hei > j) {
                    break;
                }

                if (wwid <= i && hei >= wwid) {

                    if (j < mid) {
                        mid = j;
                    }

                    max = j - 1;

                } else {

                    min = j + 1;
                }
            }

            j = mid;

        } else {

            j = hei;
        }

        if (j > wwid) {

            j--;

            value = measureSize(gc, k, j);

            wwid = unpackWidth(value);

            hei = unpackHeight(value);

            while (wwid <= i && j > wwid) {

                j--;

                value = measureSize(gc, k, j);

                wwid = unpackWidth(value);

                hei = unpackHeight(value);
            }

            j++;

        } else if (j < wwid) {
            j = wwid;
        }

        measure = measureSize(gc, k, j);

        extent.right = extent.left + unpackWidth(measure);
        extent.bottom = extent.top + unpackHeight(measure);
    }

    /**
     * The bits are tested in a fixed order, so mixed masks resolve by priority. Example: mask 0x6
     * gives 3, because 0x4 is checked before 0x2. No bit gives 1.
     */
    private int decodeHorizontal(long mask) {

        int align;

        if ((mask & 0x1L) != 0) {

            align = 1;

        } else if ((mask & 0x4L) != 0) {

            align = 3;

        } else if ((mask & 0x2L) != 0) {

            align = 2;

        } else if ((mask & 0x8L) != 0) {

            align = 5;

        } else {

            align = 1;
        }

        return align;
    }

    /**
     * 0x10 gives 0, 0x40 gives 2, 0x20 gives 1; no bit gives 0.
     */
    private int decodeVertical(long mask) {

        int align;

        if ((mask & 0x10L) != 0) {

            align = 0;

        } else if ((mask & 0x40L) != 0) {

            align = 2;

        } else if ((mask & 0x20L) != 0) {

            align = 1;

        } else {

            align = 0;
        }

        return align;
    }

    /**
     * 0x10000000 gives 1 and 0x20000000 gives 2. 0 is left for callers to resolve from the text.
     */
    private int decodeReadingOrder(long mask) {

        int order;

        if ((mask & 0x10000000L) != 0) {

            order = 1;

        } else if ((mask & 0x20000000L) != 0) {

            order = 2;

        } else {

            order = 0;
        }

        return order;
    }

    /**
     * True when the horizontal alignment is 1, 2 or 3 and no orientation byte (bits 32–39) is set.
     * In addition, bit 0x100 must be clear, or come with 0x80 but without 0x40000000 and with
     * reading order 0. The same 0x100 and 0x80 combination turns wrapping off in drawText.
     */
    private boolean isSimpleLayout(long mask) {

        boolean simpleLayout =
            isValidAlignment(decodeHorizontal(mask)) &&
            ((mask & 0xff00000000L) >>> 32) == 0 &&
            ((mask & 0x100L) == 0 ||
             ((mask & 0x80L) != 0 &&
              (mask & 0x40000000L) == 0 &&
              decodeReadingOrder(mask) == 0));

        return simpleLayout;
    }

    /**
     * Draws or measures a raw buffer with optional font runs. When no reading order is set in the
     * flags, it is resolved from the buffer's contents. Plain single-font text takes the direct
     * path; everything else is loaded into the shared scratch text and passed to
     * drawText(StyledText).
     */
    public long drawText(DeviceContext gc, CharBuffer buffer, Rect boundingRect, long textFlags,
                         FontRuns fontRuns) {

        StyledText st;
        long size;
        boolean applyRuns;
        FontRuns oldRuns = null;
        int readingOrder;

        gc.beginFinalRendering();

        readingOrder = decodeReadingOrder(textFlags);

        if (readingOrder == 0) {
            readingOrder = getLayoutInfo().resolveContextReadingOrder(buffer);
        }

        if (isSimpleLayout(textFlags) &&
            isSingleFont(fontRuns) &&
            isPlainText(buffer, 0, buffer.m_nLength, readingOrder == 1)) {

            if ((textFlags & widthOnlyMask) != 0) {

                measureInto(gc,
                            fontRuns != null ? fontRuns.getFont(0) : null,
                            boundingRect,
                            buffer,
                            0, buffer.m_nLength);

            } else {

                drawAligned(gc,
                            fontRuns != null ? fontRuns.getFont(0) : null,
                            boundingRect,
                            decodeHorizontal(textFlags),
                            decodeVertical(textFlags),
                            buffer,
                            true);
            }

            size = pack(measureLineHeight(gc), 0);

            gc.endFinalRendering();

        } else {

            st = getWidthKludgeText();

            applyRuns = (fontRuns != null);

            // Caller runs are installed on the scratch text only for this call and swapped back
            // afterwards. Without runs, the device's current font is used.
            if (applyRuns) {

                st.setText(buffer);

                oldRuns = st.getRuns();

                st.setRuns(fontRuns);

            } else {

                st.setText(buffer, getActiveFont(gc));
            }

            // Word and character wrap are both set from the same condition: 0x100 on and 0x80 off.
            st.setWordWrap((textFlags & 0x100L) != 0 &&
                           (textFlags & 0x80L) == 0);

            st.setCharacterWrap((textFlags & 0x100L) != 0 &&
                                (textFlags & 0x80L) == 0);

            st.setHorizontalAlignment(decodeHorizontal(textFlags));

            st.setVerticalAlignment(decodeVertical(textFlags));

            st.setReadingOrder(readingOrder);

            // Bits 32–39 hold the orientation byte b. A nonzero b becomes b − 91, and zero stays
            // 0.
            int type = (int) ((textFlags & 0xff00000000L) >>> 32);

            st.setOrientationValue(type != 0 ? type - 91 : 0);

            // Top-line adjustment is applied only to unrotated text.
            st.setTopLineAdjustment(st.getOrientationValue() == 0);

            st.setEllipses((textFlags & 0x40000000L) != 0);

            size = drawText(gc, st, boundingRect, textFlags);

            if (applyRuns) {
                st.setRuns(oldRuns);
            }

            gc.endFinalRendering();
        }

        return size;
    }

    /**
     * format must not be null, because isSimple and the equals call both use it. The reading
     * direction for the plain check comes from bit 0x10000000.
     */
    public long drawText(DeviceContext gc, CharBuffer buffer, Rect boundingRect, TextFormat format,
                         long textFlags) {

        StyledText st;
        long size;

        gc.beginFinalRendering();

        if (isSimpleLayout(textFlags) && isSimple(format) &&
            isPlainText(buffer, 0, buffer.m_nLength, ((textFlags & 0x10000000L) != 0))) {

            if ((textFlags & widthOnlyMask) != 0) {

                measureInto(gc,
                            format != null && format.getRuns() != null? format.getFont(0) : null,
                            boundingRect,
                            buffer,
                            0, buffer.m_nLength);

            } else {

                drawAligned(gc,
                            format != null && format.getRuns() != null? format.getFont(0) : null,
                            boundingRect,
                            decodeHorizontal(textFlags),
                            decodeVertical(textFlags),
                            buffer,
                            true);
            }

            size = pack(measureLineHeight(gc), 0);

            gc.endFinalRendering();

        } else {

            st = getWidthKludgeText();

            st.setText(buffer);

            // The style is copied and dirtied only when it differs, so repeated calls with the
            // same format keep the cached layout.
            if (!format.equals(st.getStyle())) {

                st.getStyle().copy(format, null);
                st.setDirty(255);
            }

            if (st.getNumFonts() == 0) {

                st.setFont(getActiveFont(gc));
            }

            size = drawText(gc, st, boundingRect, textFlags);

            gc.endFinalRendering();
        }

        return size;
    }

    /**
     * Draws a range of the buffer with its top-left at x, y and no wrapping or alignment. Plain
     * text with at most one font is drawn directly; otherwise a substring is loaded into the
     * scratch text and drawn into an unbounded rectangle.
     */
    public void textOut(DeviceContext gc, int x, int y, CharBuffer buffer, int index, int length,
                        FontRuns runs, long flags) {

        StyledText st;
        FontRuns oldRuns = null;
        boolean applyRuns = false;
        int readingOrder;

        gc.beginFinalRendering();

        readingOrder = decodeReadingOrder(flags);

        if (readingOrder == 0) {
            readingOrder = getLayoutInfo().resolveContextReadingOrder(buffer.m_chars, index, length);
        }

        // A non-positive length draws nothing.
        if (length <= 0) {

            return;

        } else if ((flags & 0x30000000L) == 0 &&
            isPlainText(buffer, index, length, (readingOrder == 1))) {

            if (runs == null) {

                drawSegment(gc, null, x, y, buffer, index, length);
                gc.endFinalRendering();

                return;

            } else if (isSingleFont(runs)) {

                drawSegment(gc, runs.getFont(0), x, y, buffer, index, length);
                gc.endFinalRendering();

                return;
            }
        }

        st = getWidthKludgeText();

        if (index != 0 || length != buffer.m_nLength) {

            st.setText(buffer.toString().substring(index, index + length));

        } else {

            st.setText(buffer);
        }

        applyRuns = (runs != null);

        if (applyRuns) {

            oldRuns = st.getRuns();
            st.setRuns(runs);

        } else {

            st.setFont(getActiveFont(gc));
        }

        st.setWordWrap(false);

        st.setCharacterWrap(false);

        st.setHorizontalAlignment(1);

        st.setVerticalAlignment(0);

        st.setOrientationValue(0);

        st.setReadingOrder(readingOrder);

        if (scratchRect == null) {
            scratchRect = new Rect();
        }

        scratchRect.set(x, y, (1 << 30) - 1, (1 << 30) - 1);

        // Flag value 0 means no widthOnlyMask bit is set, so drawText draws rather than measures.
        drawText(gc, st, scratchRect, 0L);

        if (applyRuns) {

            st.setRuns(oldRuns);
        }

        gc.endFinalRendering();
    }

    /**
     * Returns false when the range holds a CR, LF or tab, or, when digitShapes is set, a digit 0–9
     * that may need shaping. Otherwise it returns true.
     */
    private boolean isPlainText(CharBuffer text, int index, int length, boolean isRTL) {

        boolean plain = true;
        int i;
        int j;
        int ch;

        ch = digitShapes ? '9' : '\r';

        i = index;
        j = index + length;

        while (i < j) {

            char c = text.m_chars[i];

            if ((c <= (byte) ch) &&
                (c == '\r' ||
                 c == '\n' ||
                 c == '\t' ||
                 c >= '0')) {

                return false;
            }

            i = i + 1;
        }

        return plain;
    }

    /**
     * A null run set counts as a single font.
     */
    private boolean isSingleFont(FontRuns fontRuns) {
        return fontRuns == null ? true : fontRuns.getNumFonts() == 1;
    }

    /**
     * Simple means no wrap, no rotation, alignment 1, 2 or 3, at most one font, reading order 0
     * and no ellipsis.
     */
    private boolean isSimple(TextFormat format) {

        boolean simple =
            !format.isWordWrap() &&
            !format.isCharacterWrap() &&
            format.getOrientationValue() == 0 &&
            isValidAlignment(format.getHorizontalAlignment()) &&
            isSingleFont(format.getRuns()) &&
            format.getReadingOrder() == 0 &&
            !format.isEllipses();

        return simple;
    }

    private boolean isSimpleText(StyledText st) {
        return
            isSimple(st.getStyle()) &&
            isPlainText(st.getCharBuffer(), 0, st.getCharBuffer().m_nLength, st.getStyle().getReadingOrder() == 2);
    }

    /**
     * Justified alignment (5) is excluded, so it always takes the full layout path.
     */
    private boolean isValidAlignment(int align) {
        return align == 1 ||
            align == 3 ||
            align == 2;
    }

    /**
     * The font is applied only when one is given; the baseline is y plus the ascent of whichever
     * font is selected.
     */
    private void drawSegment(DeviceContext gc, Font font, int x, int y,
                             CharBuffer text, int index, int length) {

        if (font != null) {
            applyFont(gc, font);
        }

        gc.drawChars(text, index, length, x,
                        y + gc.getTextAscent());
    }

    /**
     * Writes right = left + text width and bottom = top + line height into extentRect, after
     * applying the font when one is given.
     */
    private void measureInto(DeviceContext gc, Font font, Rect extentRect,
                             CharBuffer text, int index, int length) {

        if (font != null) {
            applyFont(gc, font);
        }

        extentRect.right = extentRect.left +
            measureText(gc, text, index, length);

        extentRect.bottom = extentRect.top +
            measureLineHeight(gc);
    }

    /**
     * Draws one line positioned in boundingRect. Horizontal 2 centers and 3 right-aligns; vertical
     * 1 centers and 2 bottom-aligns. Example: in a 100-wide box, 60 pixels of text start 20 in
     * when centered and 40 in when right-aligned.
     */
    private void drawAligned(DeviceContext gc, Font font, Rect boundingRect,
                             int horizontalAlignment, int verticalAlignment,
                             CharBuffer text, boolean clip) {

        int x;
        int y;

        // When clipping is requested, the text is measured into a copy of the rectangle, and the
        // clip is saved only when the text is wider or taller than the box.
        if (clip) {

            scratchBounds.copy(boundingRect);

            measureInto(gc, font, scratchBounds, text, 0, text.m_nLength);

            clip =
                boundingRect.getWidth() < scratchBounds.getWidth() ||
                boundingRect.getHeight() < scratchBounds.getHeight();

            if (clip) {

                gc.saveClip(boundingRect);
            }
        }

        x = boundingRect.left;
        y = boundingRect.top;

        switch (horizontalAlignment) {

        case 2:
            x += (boundingRect.getWidth() -
                  measureText(gc, text, 0, text.m_nLength)) / 2;
            break;

        case 3:
            x += boundingRect.getWidth() -
                measureText(gc, text, 0, text.m_nLength);
            break;
        }

        switch (verticalAlignment) {

        case 1:
            y += (boundingRect.getHeight() - measureLineHeight(gc)) / 2;
            break;

        case 2:
            y += boundingRect.getHeight() - measureLineHeight(gc);
            break;

        }

        drawSegment(gc, font, x, y, text, 0, text.m_nLength);

        if (clip) {
            gc.restoreClip();
        }
    }

    int getLineCount() {
        return lineCount;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Result of laying out one line. It is reused between layouts through lineAt.
     */
    public class LineItem {

        /**
         * Inclusive character range. The end can be below the start: -1 for a line holding only a
         * break, or start - 1 for an empty line from layoutByLines.
         */
        public int m_iStart;

        public int m_iEnd;

        /**
         * Length along the line and thickness across it. For orientation 1, measureRotated gives
         * the column length as width and the thickness as height.
         */
        public int m_iWidth;

        public int m_iHeight;

        /**
         * Count of space-flagged characters, used to divide the justification gap.
         */
        public int m_iNumSpaces;

        /**
         * Largest ascent among the line's fonts, used as the baseline offset from the line's top.
         */
        public int m_iAscent;

        /**
         * True when the line ended at a CR or LF; such lines are never justified.
         */
        public boolean m_bEndOfPara;

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
