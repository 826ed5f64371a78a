/*
 * Lets the user resize a table, or one of its cells, by dragging a thin strip along the view's end
 * edge or bottom edge, and writes the result back as pixel CSS sizes. Table and cell views report
 * their painted shapes through setBounds, which caches a HandleData per view. Mouse movement is
 * hit-tested against those handles to pick the view, the axis and the cursor. A press records the
 * view's inner bounds, a drag draws a guide line and a size tool tip, and a release turns the
 * pointer offset into attribute changes inside one DocumentModifier transaction. setParent must
 * attach the resizer to a pane before any event arrives.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.table.TableModel;
import com.lorvoria.editlive.java2.editor.ui.ResizingToolTipComponent;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Acts as both mouse and motion listener on the hosting HTMLPane; all drag state below lives from
 * a press to the next release.
 */
public class TableResizer extends MouseAdapter implements MouseMotionListener {

    /**
     * The table this resizer serves; its own handle is hit-tested before any cell's and its RTL
     * flag decides which side the end edge is on.
     */
    private ETableView _view;
    private HTMLPane _container;
    /**
     * Taken from the pane in setParent; every attribute edit goes through it.
     */
    DocumentModifier _modifier;
    /**
     * View whose handle was last hit, or null; it is reset on each hit test and after each
     * release.
     */
    javax.swing.text.View _resizeView;
    /**
     * Set by the hit test when the end-edge strip was hit, meaning a width change; at most one of
     * this and _resizeSouth is true.
     */
    boolean _resizeLineEnd = false;
    boolean _resizeSouth = false;
    private HandleData _resizeData = null;
    /**
     * Pointer position at the press; non-null only between a press on a handle and the release.
     */
    Point _startDragPoint;
    /**
     * The resized view's bounds at the press, shrunk by its border insets, so the deltas are
     * measured from the inner edge.
     */
    Rectangle _startDragBounds = new Rectangle();
    /**
     * Maps each View to its HandleData; filled by setBounds and cleared when the resizer leaves a
     * pane.
     */
    Map _handles = new HashMap();
    /**
     * Guide line shown while dragging; created on the first drag event and removed on release, so
     * non-null means a drag really happened.
     */
    private JSeparator _line;
    private ResizingToolTipComponent _resizerToolTip;
    /**
     * Keys handed to DocumentModifier for removal when a pixel width or height is written,
     * covering both the HTML attribute and the CSS property.
     */
    static final java.util.List WIDTH_REMOVE = Arrays.asList(new Object[] { HTML.Attribute.WIDTH, CSS.Attribute.WIDTH});
    static final java.util.List HEIGHT_REMOVE = Arrays.asList(new Object[] { HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT });
    private final XMLConfig _config;

    /**
     * Cached geometry for one view: its full bounds, a 4-pixel strip along the end edge and a
     * 4-pixel strip along the bottom.
     */
    static class HandleData {
        Rectangle lineEnd = new Rectangle();
        Rectangle south = new Rectangle();
        Rectangle bounds = new Rectangle();
    }

    public TableResizer(ETableView view, XMLConfig config) {
        _view = view;
        _config = config;
    }

    /**
     * Caches the view's shape and derives its two grab strips. Example, LTR bounds (10,20,100,50):
     * lineEnd becomes (106,20,4,46) and south becomes (10,66,96,4). Each strip stops 4 pixels
     * short of the bottom-right corner, so in LTR that corner square hits neither strip.
     */
    public void setBounds(javax.swing.text.View v, Shape shape) {
        int lineEndX;
        final Rectangle bounds = ViewUtils.convertToRectangle(shape);
        HandleData data = (HandleData) _handles.get(v);
        if (data == null) {
            data = new HandleData();
            _handles.put(v, data);
        }
        data.bounds.x = bounds.x;
        data.bounds.y = bounds.y;
        data.bounds.width = bounds.width;
        data.bounds.height = bounds.height;
        // In RTL the end edge is the left edge, so the strip starts at bounds.x rather than 4
        // pixels inside the right edge.
        if (_view.isRTL()) {
            lineEndX = bounds.x;
        } else {
            lineEndX = (bounds.x + bounds.width) - 4;
        }
        int bottomY = (bounds.y + bounds.height) - 4;
        data.lineEnd.x = lineEndX;
        data.lineEnd.y = data.bounds.y;
        data.lineEnd.width = 4;
        data.lineEnd.height = data.bounds.height - 4;
        data.south.x = data.bounds.x;
        data.south.y = bottomY;
        data.south.width = data.bounds.width - 4;
        data.south.height = 4;
    }

    /**
     * Moves the resizer to the pane holding the given parent, or detaches it when parent is null.
     */
    public void setParent(View parent) {
        // Cached handles describe the old pane's layout, so they are dropped together with the
        // listeners.
        if (_container != null) {
            _container.removeMouseListener(this);
            _container.removeMouseMotionListener(this);
            _container = null;
            _handles.clear();
        }

        if (parent != null) {
            _container = (HTMLPane) parent.getContainer();
            // Registered at the start of the pane's listener lists, so consuming an event here can
            // keep later listeners that check for consumption from acting on a handle press.
            _container.addMouseListenerAtStart(this);
            _container.addMouseMotionListenerAtStart(this);
            _modifier = _container.getDocumentModifier();
            // The tool tip is built only once, on the first non-null parent.
            if (_resizerToolTip == null) {
                _resizerToolTip = new ResizingToolTipComponent(_container);
            }
        }
    }

    /**
     * Picks the view whose handle contains the pointer and stores it with its data in _resizeView
     * and _resizeData, or leaves both null.
     */
    private void checkInDragArea(MouseEvent e) {
        _resizeView = null;
        _resizeData = null;
        // The table's own handle wins. Only when it misses are the cells tried, in HashMap
        // iteration order, stopping at the first hit.
        HandleData data = (HandleData) _handles.get(_view);
        if (data != null && checkInDragArea(e, data)) {
            _resizeView = _view;
            _resizeData = data;
        } else {
            Set handleEntries = _handles.entrySet();
            Iterator i = handleEntries.iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                data = (HandleData) entry.getValue();
                if (checkInDragArea(e, data)) {
                    _resizeView = (View) entry.getKey();
                    _resizeData = data;
                    break;
                }
            }
        }
    }

    /**
     * Tests one handle and sets the axis flags. The end strip is tried before the bottom strip,
     * and the pointer must also lie inside the full bounds.
     */
    private boolean checkInDragArea(MouseEvent e, HandleData data) {
        Point p = e.getPoint();
        // Both flags are cleared on every call; because the loop in the caller stops at the first
        // hit, they end up describing the chosen view, or both stay false.
        _resizeLineEnd = false;
        _resizeSouth = false;
        if (data.bounds != null && data.bounds.contains(p)) {
            int cursor = -1;
            if (data.lineEnd.contains(p)) {
                cursor = Cursor.E_RESIZE_CURSOR;
                _resizeLineEnd = true;
            } else if (data.south.contains(p)) {
                cursor = Cursor.S_RESIZE_CURSOR;
                _resizeSouth = true;
            }
            // The cursor changes only on a hit; a miss does not restore it here.
            if (cursor != -1) {
                _container.setCursor(Cursor.getPredefinedCursor(cursor));
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a finished drag to the document. The table view gets a table resize; any other view
     * is handled as a cell, using _resizeView.
     */
    void resize(View view, Point p, TableModel model) {
        final Rectangle deltaRectangle = calculateDeltas(p);

        // Every attribute edit of this drag goes into one element-properties transaction, and the
        // finally block closes it even if an edit throws.
        _modifier.startElementPropertiesTransaction();
        try {
            if (view instanceof ETableView) {
                resizeTable(view, deltaRectangle.x, deltaRectangle.y, deltaRectangle.width, deltaRectangle.height, model);
            } else
                resizeCell(p, model, deltaRectangle.x, deltaRectangle.y);
        } finally {
            _modifier.endElementPropertiesTransaction();
        }
    }

    /**
     * Moves the border after the grabbed cell: the column or row holding the cell's last grid slot
     * grows by the delta and the neighbour beyond it shrinks by the same amount, then any
     * percentage sizes in the table become pixels.
     */
    private void resizeCell(Point p, TableModel model, int deltaX, int deltaY) {
        // The model gives the cell's grid position and span as a rectangle: x and y are the first
        // column and row, width and height the spans.
        Rectangle resizeCellPos = model.find(_resizeView.getElement());
        ECellView cellView = (ECellView) _resizeView;
        if (_resizeLineEnd) {
            int thisCol;
            int nextCol;
            // In RTL the grown column is x+width and the shrunk one is the column before it.
            if (_view.isRTL()) {
                thisCol = resizeCellPos.x + resizeCellPos.width;
                nextCol = thisCol - 1;
            } else {
                // LTR example: a cell at column 1 spanning 2 grows column 2 and shrinks column 3.
                thisCol = resizeCellPos.x + resizeCellPos.width - 1;
                nextCol = thisCol + 1;
            }
            // The cell's left and right insets are taken off the pointer delta. Example: a delta
            // of 20 with insets 2 and 2 moves the columns by 16.
            deltaX = deltaX - (cellView.getLeftInset() + cellView.getRightInset());
            adjustWidthOfColumn(deltaX, model, WIDTH_REMOVE, thisCol, true);
            adjustWidthOfColumn(deltaX, model, WIDTH_REMOVE, nextCol, false);
            // Uses the widths just cached in the handles, so it must run after both columns were
            // adjusted.
            makeWidthsAbsolute(model);
        } else {
            // Row case: the grown row is the last one the cell spans and the next row shrinks.
            int thisRow = resizeCellPos.y + resizeCellPos.height - 1;
            int nextRow = thisRow + 1;
            deltaY = deltaY - (cellView.getTopInset() + cellView.getBottomInset());
            adjustHeightOfRow(deltaY, model, HEIGHT_REMOVE, thisRow, true);
            adjustHeightOfRow(deltaY, model, HEIGHT_REMOVE, nextRow, false);
            makeHeightsAbsolute(model);
        }
    }

    /**
     * Applies one height change to every cell view found in the given row that has cached handle
     * data; slots without an ECellView or without a handle are skipped.
     */
    void adjustHeightOfRow(int deltaY, TableModel model, java.util.List remove, int rowIndex, boolean adding) {
        for (int i = 0; i < model.getDisplayCols(); i++) {
            ECellView cell = getCellView(model, rowIndex, i);
            if (cell != null) {
                HandleData cellData = (HandleData) _handles.get(cell);
                if (cellData != null) {
                    adjustHeightOfRow(cell, cellData, deltaY, remove, adding);
                }
            }
        }
    }

    /**
     * Computes the new height from the cached bounds, writes it back to the cache so later passes
     * see it, and sets it as a pixel CSS height.
     */
    private void adjustHeightOfRow(ECellView cell, HandleData cellData, int deltaY, java.util.List remove, boolean adding) {
        int targetCellHeight = calculateNewCellDimension(deltaY, adding, cellData.bounds.height);
        cellData.bounds.height = targetCellHeight;
        SimpleAttributeSet add = new SimpleAttributeSet();
        int cellNewCSSHeight = targetCellHeight;
        add.addAttribute(CSS.Attribute.HEIGHT, new StringBuffer().append(cellNewCSSHeight).append("px").toString());
        _modifier.setElementAttributes(cell.getElement(), add, remove);
    }

    /**
     * Width counterpart of the row method: walks every display row at the given column index.
     */
    void adjustWidthOfColumn(int deltaX, TableModel model, java.util.List remove, int columnIndex, boolean adding) {
        for (int i = 0; i < model.getDisplayRows(); i++) {
            ECellView cell = getCellView(model, i, columnIndex);
            if (cell != null) {
                HandleData cellData = (HandleData) _handles.get(cell);
                if (cellData != null) {
                    adjustWidthOfColumn(cell, cellData, deltaX, remove, adding);
                }
            }
        }
    }

    /**
     * Returns null for grid slots whose view is not a cell view, which every caller treats as
     * nothing to change.
     */
    private ECellView getCellView(TableModel model, int row, int col) {
        final View view = model.getView(row, col);
        if (view instanceof ECellView) {
            return (ECellView) view;
        } else {
            return null;
        }
    }

    /**
     * Same steps as the height version: the cached bounds width is updated first, then the pixel
     * CSS width is written.
     */
    private void adjustWidthOfColumn(ECellView cell, HandleData cellData, int deltaX, java.util.List remove, boolean adding) {
        int targetCellWidth = calculateNewCellDimension(deltaX, adding, cellData.bounds.width);
        cellData.bounds.width = targetCellWidth;
        SimpleAttributeSet add = new SimpleAttributeSet();
        int cellNewCSSWidth = targetCellWidth;
        add.addAttribute(CSS.Attribute.WIDTH, new StringBuffer().append(cellNewCSSWidth).append("px").toString());
        _modifier.setElementAttributes(cell.getElement(), add, remove);
    }

    /**
     * Growing adds the delta with no lower bound. Shrinking subtracts it and stops at zero.
     * Example: current 80 and delta 16 give 96 or 64, and a shrink by 100 gives 0.
     */
    private int calculateNewCellDimension(int delta, boolean adding, int currentValue) {
        if (adding) {
            return currentValue + delta;
        } else {
            return Math.max(0, currentValue - delta);
        }
    }

    /**
     * Resizes the whole table on one axis: cells on the far edge with non-percentage sizes absorb
     * the delta, then the table itself gets the new total as a pixel value.
     */
    void resizeTable(javax.swing.text.View view, int deltaX, int deltaY, int newWidth, int newHeight, TableModel model) {
        java.util.List remove;
        CSS.Attribute cssKey;
        remove = new ArrayList(2);
        int val;
        if (_resizeLineEnd) {
            remove = WIDTH_REMOVE;
            cssKey = CSS.Attribute.WIDTH;
            val = newWidth;
        } else {
            remove = HEIGHT_REMOVE;
            cssKey = CSS.Attribute.HEIGHT;
            val = newHeight;
        }
        if (_resizeLineEnd) {
            // Only the last display column is changed. Cells there with a percentage width are
            // left alone.
            for (int j = 0; j < model.getDisplayRows(); j++) {
                ECellView cell = getCellView(model, j, model.getDisplayCols() - 1);
                if (cell != null) {
                    HandleData cellData = (HandleData) _handles.get(cell);
                    ELengthValue lengthVal = ELengthValue.parseCSSValue(cell.getAttributes().getAttribute(CSS.Attribute.WIDTH));
                    if (lengthVal == null || !lengthVal.isPercentage()) {
                        if (cellData != null) {
                            // In RTL, widening by dragging left makes deltaX negative, so it is
                            // negated to grow the cells. Example: deltaX -10 adds 10 pixels.
                            adjustWidthOfColumn(cell, cellData, _view.isRTL() ? -deltaX : deltaX, remove, true);
                        }
                    }
                }
            }
        } else {
            // Height case: only the last display row's cells are changed, with deltaY used as it
            // is.
            for (int i = 0; i < model.getDisplayCols(); i++) {
                ECellView cell = getCellView(model, model.getDisplayRows() - 1, i);
                if (cell != null) {
                    HandleData cellData = (HandleData) _handles.get(cell);
                    ELengthValue lengthVal = ELengthValue.parseCSSValue(cell.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
                    if (lengthVal == null || !lengthVal.isPercentage()) {
                        if (cellData != null) {
                            adjustHeightOfRow(cell, cellData, deltaY, remove, true);
                        }
                    }
                }
            }
        }

        // val is the inner width or height from calculateDeltas, i.e. start size plus the pointer
        // delta.
        final SimpleAttributeSet add = new SimpleAttributeSet();
        add.addAttribute(cssKey, new StringBuffer().append(val).append("px").toString());
        _modifier.setElementAttributes(view.getElement(), add, remove);
    }

    /**
     * Turns percentage widths into pixels after a column drag. Each such cell gets its cached
     * bounds width, and a percentage table width becomes the widest row's sum of inner cell
     * widths.
     */
    private void makeWidthsAbsolute(TableModel model) {
        int maxRowWidth = 0;

        for (int i = 0; i < model.getDisplayRows(); i++) {
            int thisRowWidth = 0;
            javax.swing.text.View lastCell = null;
            for (int j = 0; j < model.getDisplayCols(); j++) {
                final javax.swing.text.View cell = getCellView(model, i, j);
                // A spanning cell occupies several grid slots, and this check skips repeats of the
                // same cell along the row.
                if (cell != lastCell && cell != null) {
                    lastCell = cell;
                    final HandleData data = (HandleData) _handles.get(cell);
                    if (data != null) {
                        final Insets insets = ((ECellView) cell).getBorderPainter().getInsets();
                        // Row sums use inner widths, cached bounds minus border insets, while the
                        // rewritten cell value uses the full cached width.
                        thisRowWidth += (data.bounds.width - insets.left - insets.right);
                        final Object cssWidthAttribute = cell.getAttributes().getAttribute(CSS.Attribute.WIDTH);
                        final ELengthValue widthValue = ELengthValue.parseCSSValue(cssWidthAttribute);
                        if (widthValue != null && widthValue.isPercentage()) {
                            final SimpleAttributeSet add = new SimpleAttributeSet();
                            add.addAttribute(CSS.Attribute.WIDTH, new StringBuffer().append(data.bounds.width).append("px").toString());
                            _modifier.setElementAttributes(cell.getElement(), add, WIDTH_REMOVE);
                        }
                    }
                }
            }
            // The widest row sets the table width. Example: rows summing to 180 and 200 give
            // 200px.
            maxRowWidth = Math.max(thisRowWidth, maxRowWidth);
        }

        final Object cssWidthAttribute = _view.getAttributes().getAttribute(CSS.Attribute.WIDTH);
        final ELengthValue widthValue = ELengthValue.parseCSSValue(cssWidthAttribute);
        if (widthValue != null && widthValue.isPercentage()) {
            final SimpleAttributeSet add = new SimpleAttributeSet();
            add.addAttribute(CSS.Attribute.WIDTH, new StringBuffer().append(maxRowWidth).append("px").toString());
            _modifier.setElementAttributes(_view.getElement(), add, WIDTH_REMOVE);
        }
    }

    /**
     * Height version of the above, walking down each column: repeats of a cell spanning rows are
     * skipped, and the tallest column sum replaces a percentage table height.
     */
    private void makeHeightsAbsolute(TableModel model) {
        int totalRowHeight = 0;

        for (int i = 0; i < model.getDisplayCols(); i++) {
            int thisColHeight = 0;
            javax.swing.text.View lastCell = null;
            for (int j = 0; j < model.getDisplayRows(); j++) {
                final javax.swing.text.View cell = getCellView(model, j, i);
                // Only consecutive repeats of the same cell are skipped, which covers a cell
                // spanning several rows in this column.
                if (cell != lastCell && cell != null) {
                    lastCell = cell;
                    final HandleData data = (HandleData) _handles.get(cell);
                    final Insets insets = ((ECellView) cell).getBorderPainter().getInsets();
                    if (data != null) {
                        thisColHeight += (data.bounds.height - insets.top - insets.bottom);
                        final ELengthValue heightValue = ELengthValue.parseCSSValue(cell.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
                        if (heightValue != null && heightValue.isPercentage()) {
                            final SimpleAttributeSet add = new SimpleAttributeSet();
                            add.addAttribute(CSS.Attribute.HEIGHT, new StringBuffer().append(data.bounds.height).append("px").toString());
                            _modifier.setElementAttributes(cell.getElement(), add, HEIGHT_REMOVE);
                        }
                    }
                }
            }
            // totalRowHeight holds the tallest column sum, not a sum over columns.
            totalRowHeight = Math.max(thisColHeight, totalRowHeight);
        }

        final ELengthValue heightValue = ELengthValue.parseCSSValue(_view.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
        if (heightValue != null && heightValue.isPercentage()) {
            final SimpleAttributeSet add = new SimpleAttributeSet();
            add.addAttribute(CSS.Attribute.HEIGHT, new StringBuffer().append(totalRowHeight).append("px").toString());
            _modifier.setElementAttributes(_view.getElement(), add, HEIGHT_REMOVE);
        }
    }

    /**
     * Starts a drag when the press lands on a handle, recording the start point and the view's
     * inner bounds.
     */
    public void mousePressed(MouseEvent e) {
        checkInDragArea(e);
        if (_resizeView != null) {
            // Consumed so the press on a handle is not also treated as an ordinary press on the
            // pane.
            e.consume();
            _startDragPoint = e.getPoint();
            Insets insets;
            // Insets come from the border painter of the table or cell view, whichever was hit.
            if (_resizeView instanceof ETableView) {
                insets = ((ETableView) _resizeView).getBorderPainter().getInsets();
            } else {
                insets = ((ECellView) _resizeView).getBorderPainter().getInsets();
            }
            // Example: cached bounds (10,20,100,50) with insets of 4 on every side give drag
            // bounds (14,24,92,42).
            _startDragBounds.x = _resizeData.bounds.x + insets.left;
            _startDragBounds.y = _resizeData.bounds.y + insets.top;
            _startDragBounds.width = _resizeData.bounds.width - insets.left - insets.right;
            _startDragBounds.height = _resizeData.bounds.height - insets.top - insets.bottom;
        }
    }

    /**
     * Ends a drag. The document changes only if a guide line exists, so a click on a handle
     * without dragging changes nothing.
     */
    public void mouseReleased(MouseEvent e) {
        if (_line != null) {
            e.consume();
            // The line's old area is repainted before removal so its pixels are cleared from the
            // pane.
            _container.repaint(_line.getX(), _line.getY(), _line.getWidth(), _line.getHeight());
            _container.remove(_line);
            _line = null;
            // A new TableModel is built from the table view at release, so the grid matches the
            // document as it is now.
            resize(_resizeView, e.getPoint(), new TableModel(_view, _config));
        }
        _resizerToolTip.hideToolTip();
        _startDragPoint = null;
        _resizeView = null;
    }

    /**
     * Moves the guide line to the pointer along the drag axis and shows the resulting size and
     * delta in the tool tip.
     */
    public void mouseDragged(MouseEvent e) {
        // When the table view now belongs to another container, this resizer drops itself from the
        // old pane's motion events and ignores the event.
        if (_view.getContainer() != _container) {
            _container.removeMouseMotionListener(this);
            return;
        }
        if (_startDragPoint != null && _resizeView != null) {
            e.consume();
            Point p = e.getPoint();
            if (_line == null) {
                _line = new JSeparator();
                _container.add(_line);
            }
            // The old line area is repainted before the line moves so no trace is left behind.
            _container.repaint(_line.getX(), _line.getY(), _line.getWidth(), _line.getHeight());
            if (_resizeLineEnd) {
                _line.setBounds(p.x, 0, p.x, _container.getHeight());
                _line.setOrientation(SwingConstants.VERTICAL);
            } else {
                _line.setBounds(0, p.y, _container.getWidth(), p.y);
                _line.setOrientation(SwingConstants.HORIZONTAL);
            }
            _line.repaint();
            final Rectangle deltaRectangle = calculateDeltas(p);
            int x = deltaRectangle.x;
            // The tool tip shows the RTL x delta with its sign flipped, matching the negation used
            // when the table is resized.
            if (_view.isRTL()) {
                x = -x;
            }
            _resizerToolTip.showToolTip(p, deltaRectangle.width, deltaRectangle.height, x, deltaRectangle.y);
        }
    }

    /**
     * Calculate the new width and height of the view given the current
     * mouse coordinates.
     *
     * @return - a rectangle representing the x axis  delta, the y axis delta,
     * the new width of the view and the new height of the view in that order.
     */
    private Rectangle calculateDeltas(Point p) {
        // Only the axis picked by the hit test yields a non-zero delta, so the other size stays at
        // its start value.
        int deltaX = calculateDeltaX(p, _resizeLineEnd);
        int deltaY = calculateDeltaY(p, _resizeSouth);
        int newWidth;
        // In RTL the grabbed edge is the left one: moving left gives a negative delta and a larger
        // width. Example: start x 14, width 92, pointer at x 4 gives deltaX -10 and width 102.
        if (_view.isRTL()) {
            newWidth = _startDragBounds.width - deltaX;
        } else {
            newWidth = _startDragBounds.width + deltaX;
        }
        // LTR example for width: drag bounds x 14 and width 92 put the edge at 106, so a pointer
        // at 126 gives deltaX 20 and width 112.
        int newHeight = _startDragBounds.height + deltaY;
        return new Rectangle(deltaX, deltaY, newWidth, newHeight);
    }

    /**
     * Calculate the change in the y axis.
     */
    private int calculateDeltaY(Point p, boolean resize) {
        return calculateDelta(resize, p.y, _startDragBounds.y, _startDragBounds.height);
    }

    /**
     * Calculate the change in the x axis taking into account the rtl conditions.
     * In RTL, the delta is measured from the left hand edge of the drag bounds.
     * In LTR, the delta is measured from the right hand edge.
     */
    private int calculateDeltaX(Point p, boolean resize) {
        if (_view.isRTL()) {
            return calculateDelta(resize, p.x, _startDragBounds.x, 0);
        } else {
            return calculateDelta(resize, p.x, _startDragBounds.x, _startDragBounds.width);
        }
    }

    /**
     *
     * @param resize - is this view resizable in the current direction
     * @param start - the current mouse location on this axis.
     * @param dragBoundStart - what is the edge of the drag bounds for this axis.
     * @param dragBoundSize - what is the size of the view bounds in this axis.
     */
    private int calculateDelta(boolean resize, int start, int dragBoundStart, int dragBoundSize) {
        int delta;
        if (resize) {
            // The delta is the distance from the chosen edge, start plus size, to the pointer; it
            // is negative when the pointer is before that edge.
            delta = start - (dragBoundStart + dragBoundSize);
        } else {
            delta = 0;
        }
        return delta;
    }

    /**
     * Hovering hit-tests the handles, which also sets the resize cursor, and consumes the event
     * while the pointer is over one.
     */
    public void mouseMoved(MouseEvent e) {
        // Same container check as for dragging: the resizer unregisters from motion events of a
        // pane the table has left.
        if (_view.getContainer() != _container) {
            _container.removeMouseMotionListener(this);
            return;
        }
        checkInDragArea(e);
        if (_resizeView != null) {
            e.consume();
        }
    }

}
