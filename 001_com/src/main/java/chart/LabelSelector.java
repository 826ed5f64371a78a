/*
 * Sizes, places and paints a strip of field shapes for one slot of the painter's area list, and
 * shows a tip text instead when that slot has no fields. measureFields must run first: it stores
 * each shape's preferred size in its client anchor and sets this element's width and height.
 * layoutFields then sets the position from the slot index and calls positionFields, which lays the
 * shapes out in a row or a bottom-up column and shrinks them through shrinkFields and
 * distributeSpace when they overflow. For an empty slot the tip is painted through drawSelection,
 * and its font is fitted by the font-reduction overrides, which compare fullRect with the
 * available text bounds. The painter's shared size, rectangle and array buffers are each borrowed
 * and then released.
 */
package chart;

import com.mirafen.CellException;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Size;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.TextFormat;
import com.mirafen.util.Array;
import com.mirafen.util.TextSink;

public class LabelSelector extends ChartElement
{
    /**
     * True when the last measureFields found no fields for this slot; it switches the element from
     * laying out shapes to showing the tip text.
     */
    private boolean empty;
    /**
     * Sum of the measured field widths (cx) and heights (cy); positionFields compares it with the
     * element's own size to decide whether the shapes must shrink.
     */
    private Size contentSize;
    /**
     * Rectangle the tip text is laid out into by layoutWithCurrentFonts; the font-reduction
     * methods compare it with getTextBounds.
     */
    private SizedRect fullRect = new SizedRect();

    LabelSelector(ChartPainter painter)
    {
        super(painter);
        contentSize = new Size();
    }

    @Override
    protected LayoutBounds getModelLocation()
    {
        return null;
    }

    @Override
    protected BackDrop getBackDrop()
    {
        return getLabel().getBackDrop();
    }

    @Override
    protected Label getLabel()
    {
        return getFieldSource().getLabel();
    }

    void measureFields(DeviceContext dc)
    {
        FieldSource fieldList = getFieldSource();
        ChartViewSource viewSource = m_painter.getChartView().getViewSource();
        // Borrows the painter's shared Size as a scratch buffer for every shape; it is released
        // only after the loop, so nothing else may take it in between.
        Size fieldSize = m_painter.getGlobalSize();

        int maxWidth = 0;
        int maxHeight = 0;
        int sumWidth = 0;
        int sumHeight = 0;

        // The slot index is this element's position in the painter's area list and selects which
        // group of fields is measured.
        int entityType = getAreaIndex();
        int count = fieldList.getFieldCount(entityType);
        for (int i = 0; i < count; i++) {
            ShapeImpl shape = fieldList.getField(entityType, i);
            viewSource.getPreferredSize(dc, shape, fieldSize);
            int width = fieldSize.cx;
            int height = fieldSize.cy;

            maxWidth = Math.max(maxWidth, width);
            maxHeight = Math.max(maxHeight, height);
            sumWidth += width;
            sumHeight += height;

            // Each anchor is reset to the origin with its preferred size; positionFields later
            // moves it and relies on its width and height being these measured values.
            ResizableBounds clientAnchor = (ResizableBounds) shape.getClientAnchor();

            clientAnchor.left = 0;
            clientAnchor.top = 0;
            clientAnchor.right = clientAnchor.left + width;
            clientAnchor.bottom = clientAnchor.top + height;

            shape.releaseClientAnchor();
        }

        m_painter.releaseGlobalSize();

        contentSize.cx = sumWidth;
        contentSize.cy = sumHeight;

        empty = count == 0;
        // With no fields the element is still sized for the tip: a fixed width of 120 and 180
        // percent of the chart label's font height, so a font height of 200 gives 360 before
        // scaleHeight.
        if (empty) {
            int fontHeight = getDefaultFontHeight();
            width = 120;
            int percent = 180;

            height = m_painter.scaleHeight(percent * fontHeight / 100);
        } else {
            // A vertical selector stacks its fields and needs the widest field and the summed
            // heights; otherwise the fields sit side by side.
            if (isVertical()) {
                width = maxWidth;
                height = sumHeight;
            } else {
                width = sumWidth;
                height = maxHeight;
            }
        }

        // Must run after width and height are set, because it only lowers the height that was just
        // computed.
        fitHeight();
    }

    void drawSelection(DeviceContext dc, ChartSelection selectionList)
    {
        // A null device context marks a hit-testing pass: nothing is painted, and a hit is checked
        // only while a selection is in progress.
        if (dc == null) {
            if (selectionList.isSelecting()) {
                selectIfHit(selectionList);
            }
        } else {
            paintTip(dc);
        }
    }

    FieldSource getFieldSource()
    {
        return m_painter.getFieldSource();
    }

    ReservedAreas getPainterState()
    {
        return m_painter.getReservedAreas();
    }

    void layoutFields(DeviceContext dc)
    {
        // Needs the width and height from measureFields; only x, y and sometimes width are set
        // here before the fields and the tip are positioned.
        boolean centerVertically = false;
        boolean verticalField = false;

        switch (getAreaIndex()) {
            // Slots 0 and 3: a vertical selector has its bottom edge on the plot's top edge and
            // takes the plot's width; otherwise it sits at the bottom of the painter, m_iY72 above
            // the lower edge.
            case 0:
            case 3:
                if (isVertical()) {
                    SizedRect plotBounds = m_painter.getPlotBounds();
                    x = plotBounds.x;
                    y = plotBounds.y - height;
                    width = plotBounds.width;
                    verticalField = true;
                } else {
                    SizedRect fullBounds = getAreaBounds();
                    x = fullBounds.x;
                    y = m_painter.height - height - m_painter.m_iY72;
                    width = fullBounds.width;
                    centerVertically = true;
                }
                break;

            // Slot 1 sits above the plot bounds with an m_iY36 gap.
            case 1:
                SizedRect wallRect = getAreaBounds();
                x = wallRect.x;
                y = wallRect.y - height - m_painter.m_iY36;
                width = wallRect.width;
                break;

            // Slot 2 starts at the painter's m_iX72, m_iY72 corner and takes the painter's width
            // less m_iX144.
            case 2:
                x = m_painter.m_iX72;
                y = m_painter.m_iY72;
                width = m_painter.width - m_painter.m_iX144;
                break;

            // Any other index, including a not-found result from the area list, keeps the previous
            // position.
            default:
                break;
        }

        invalidateView();
        positionFields(centerVertically, verticalField);
        layoutTip(dc);
    }

    private void fitHeight()
    {
        Size fullSize = m_painter.getGlobalSize();
        // The size is given as percentages of the inner area: 100 percent wide, and 40 percent
        // high for the vertical selector or 100 percent otherwise; getInnerSizeFromPercent turns
        // them into lengths.
        fullSize.set(100, (byte) (isVertical() ? 40 : 100));
        m_painter.getInnerSizeFromPercent(fullSize);
        // Only the height is limited; the width keeps its measured value.
        height = Math.min(height, fullSize.cy);
        m_painter.releaseGlobalSize();
    }

    private String getTipString()
    {
        int tipResId;
        // Slot 0 and any unlisted index share the default resource id.
        switch (getAreaIndex()) {
            case 1:
                tipResId = 1073741866;
                break;

            case 2:
                tipResId = 1073741867;
                break;

            case 3:
                tipResId = 1073741868;
                break;

            default:
                tipResId = 1073741865;
                break;
        }

        return m_painter.getRscString(tipResId);
    }

    private TextSink appendTip(TextSink buffer)
    {
        String tipString = getTipString();
        buffer.append(tipString);
        return buffer;
    }

    private SizedRect getTextBounds()
    {
        // Slot 1 draws its tip inside the plot bounds; other slots use this element's own
        // rectangle.
        return usesAreaBounds() ? getAreaBounds() : this;
    }

    private int getDefaultFontHeight()
    {
        return m_painter.getChart().m_label.getFont().getHeight();
    }

    private SizedRect getAreaBounds()
    {
        return m_painter.getPlotBounds();
    }

    private int getAreaIndex()
    {
        // Searched again on each call, so the result follows the current order of the area list.
        return getPainterState().getAreaList().find(this);
    }

    private boolean isTipVisible()
    {
        // The tip shows only for an empty slot whose target bounds are not empty.
        return empty && !getTextBounds().isEmpty();
    }

    private boolean usesAreaBounds()
    {
        return getAreaIndex() == 1;
    }

    private void positionFields(boolean centerVertically, boolean fillFields)
    {
        // Does nothing for an empty slot. fillFields selects the column layout; the centring flag
        // shifts a row right by half the spare width, or raises a column's start by half the spare
        // height.
        if (!empty) {
            FieldSource fieldSource = getFieldSource();
            int entityType = getAreaIndex();
            int count = fieldSource.getFieldCount(entityType);

            if (!fillFields) {
                // For example, width 500 and content 300 leave 200, so a centred row starts at x +
                // 100.
                int extraSpace = width - contentSize.cx;
                int x2;

                if (extraSpace >= 0) {
                    x2 = x;

                    if (centerVertically) {
                        x2 += extraSpace / 2;
                    }
                } else {
                    // Overflowing fields start at the left edge and are narrowed first, so the
                    // loop below reads the reduced widths.
                    x2 = x;
                    shrinkFields(fillFields);
                }

                for (int i = 0; i < count; i++) {
                    ShapeImpl shape = fieldSource.getField(entityType, i);
                    ResizableBounds clientAnchor = (ResizableBounds) shape.getClientAnchor();
                    int shapeWidth = clientAnchor.getWidth();

                    // Each shape takes the element's full height, and the next one starts where
                    // this one ends.
                    clientAnchor.left = x2;
                    clientAnchor.top = y;
                    clientAnchor.right = x2 + shapeWidth;
                    clientAnchor.bottom = y + height;

                    x2 = clientAnchor.right;
                    shape.releaseClientAnchor();
                }
            } else {
                int extraSpace = height - contentSize.cy;
                int y2;

                if (extraSpace >= 0) {
                    // The column fills from the bottom edge upward, so the first field ends up
                    // lowest.
                    y2 = y + height;
                    if (centerVertically) {
                        y2 -= extraSpace / 2;
                    }
                } else {
                    y2 = y + height;
                    shrinkFields(fillFields);
                }

                for (int i = 0; i < count; i++) {
                    ShapeImpl shape = fieldSource.getField(entityType, i);
                    ResizableBounds clientAnchor = (ResizableBounds) shape.getClientAnchor();
                    int shapeHeight = clientAnchor.getHeight();

                    // Each shape takes the full width; the next field's bottom is this one's top.
                    clientAnchor.left = x;
                    clientAnchor.top = y2 - shapeHeight;
                    clientAnchor.right = x + width;
                    clientAnchor.bottom = y2;

                    y2 = clientAnchor.top;
                    shape.releaseClientAnchor();
                }
            }
        }
    }

    private void shrinkFields(boolean fillFields)
    {
        // Needs at least one field, since distributeSpace divides by the count. Passes drop fields
        // that already fit their equal share and subtract their size, stopping when fewer than two
        // remain or a pass drops none; the rest then split the remaining space equally. Space 300
        // with sizes 50, 200, 200: share 100 drops the 50, leaving 250; share 125 drops none, so
        // both get 125.
        Array fieldArray = getFieldSource().getFieldArray(getAreaIndex());
        int count = fieldArray.getSize();

        if (count > 1) {
            // Fields are removed from the array returned by getGlobalArray, which is released at
            // the end.
            Array globalArray = m_painter.getGlobalArray(fieldArray);
            int extraSpace = fillFields ? height : width;

            int count2;
            while (true) {
                count2 = globalArray.getSize();
                extraSpace = distributeSpace(globalArray, extraSpace, false, fillFields);
                count = globalArray.getSize();
                if (count < 2 || count == count2) {
                    break;
                }
            }

            distributeSpace(globalArray, extraSpace, true, fillFields);
            m_painter.releaseGlobalArray();
        } else {
            // A single field gets the whole width or height.
            distributeSpace(fieldArray, fillFields ? height : width, true, fillFields);
        }
    }

    // Either gives every shape an equal share of the space, or removes the shapes
    // that already fit in a share and returns the space left for the others.
    private int distributeSpace(Array shapeArray, int extraSpace, boolean fillField, boolean fillFields)
    {
        int count = shapeArray.getSize();
        // Integer division drops the remainder, and count must not be zero.
        int delta = extraSpace / count;
        int fieldSize;

        for (int i = count; --i >= 0; ) {
            ShapeImpl shape = (ShapeImpl) shapeArray.getObject(i);
            ResizableBounds clientAnchor = (ResizableBounds) shape.getClientAnchor();

            // The final pass changes only bottom or right, so top and left keep the position set
            // earlier.
            if (fillField) {
                if (fillFields) clientAnchor.bottom = clientAnchor.top + delta;
                else clientAnchor.right = clientAnchor.left + delta;
            } else {
                if (fillFields) fieldSize = clientAnchor.getHeight();
                else fieldSize = clientAnchor.getWidth();

                // A field no larger than the share keeps its size and leaves the array, and its
                // size leaves the space still to share.
                if (fieldSize <= delta) {
                    extraSpace -= fieldSize;
                    shapeArray.remove(shape);
                }
            }

            shape.releaseClientAnchor();
        }

        return extraSpace;
    }

    private void paintTip(DeviceContext dc)
    {
        if (isTipVisible()) {
            SizedRect device = getTextBounds();
            // Maps the bounds into the painter's shared pixel rectangle, which is released below
            // whether or not anything is drawn.
            SizedRect pixel = m_painter.getGlobalRectangle(device);

            if (m_painter.isVisible(pixel)) {
                // Slot 1 draws inside the plot area, so only the other slots paint their own
                // backdrop.
                if (!usesAreaBounds()) {
                    drawBackDrop(dc);
                }

                Label label = getLabel();
                TextFormat style = label.getTextStyle();

                m_painter.selectFontForPaint(dc, label, fontHeight);

                // The text is raised by m_iY18 before it is drawn.
                pixel.y -= m_painter.m_iY18;
                dc.drawText(appendTip(m_painter.getGlobalBuffer()), pixel, style);
            }

            m_painter.releaseGlobalRectangle();
        }
    }

    private boolean isVertical() {
        return getPainterState().getVerticalSelector() == this;
    }

    private void layoutTip(DeviceContext dc)
    {
        if (isTipVisible()) {
            layoutWithFontManager(dc);
        }
    }

    public Format getSelectedFormat()
    {
        return null;
    }

    public Object getSelectedItem()
    {
        return null;
    }

    public String getSelectedTip()
    {
        return getTipString();
    }

    public short getSelectedType()
    {
        return 1000;
    }

    public boolean isSelectionDraggable()
    {
        return false;
    }

    @Override
    public boolean isSelectionPaintable()
    {
        return false;
    }

    /**
     * Any format is accepted and ignored; nothing is stored and nothing is thrown.
     */
    public void setSelectedFormat(Format format) throws CellException
    {
    }

    @Override
    public boolean doReduceFonts(DeviceContext dc)
    {
        SizedRect device = getTextBounds();
        // Fonts are reduced only when both rectangles are non-empty and the laid-out text is wider
        // or taller than its bounds.
        return !device.isEmpty() && !fullRect.isEmpty() && (fullRect.width > device.width || fullRect.height > device.height);
    }

    @Override
    public int getFontHeightReduceMin()
    {
        return 0;
    }

    @Override
    public int getOptimalFontReductionPercent()
    {
        // Bounds of 200x100 and text of 400x120 give 50 and 83, and the smaller, 50, is returned;
        // text that fits gives 100.
        int percent = 100;
        SizedRect device = getTextBounds();
        if (fullRect.width > device.width) {
            percent = device.width * 100 / fullRect.width;
        }
        if (fullRect.height > device.height) {
            percent = Math.min(percent, device.height * 100 / fullRect.height);
        }
        return percent;
    }

    @Override
    public void initFontItem(DeviceContext dc, int percent)
    {
        // The percent argument is not used: the font height starts at the full text-bounds height
        // converted to twips, and never below 0.
        int height = dc.device2TwipsY(getTextBounds().height);
        setFontHeight(Math.max(0, height));
    }

    @Override
    public boolean isOptimalFontReduction()
    {
        return true;
    }

    @Override
    public void layoutWithCurrentFonts(DeviceContext dc)
    {
        Label label = getLabel();
        // Lays out the tip with the font for the current fontHeight, targeting fullRect, the
        // rectangle that the reduction checks read.
        m_painter.selectFontForLayout(dc, label, fontHeight);
        dc.drawText(appendTip(m_painter.getGlobalBuffer()), fullRect, label.getTextStyle(), 32768L);
    }
}
