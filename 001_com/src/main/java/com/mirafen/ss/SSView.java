/*
 * Shows a Book's active sheet in up to four panes, each drawn by a PanePainter, and keeps scroll
 * bars, sheet tabs, an optional edit bar and drawing and pivot overlays in step with that sheet.
 * Book changes arrive through modified(): some bits act at once, and every call is also folded
 * into pending fields that updateGUI applies later in one pass. Painting, measuring and coordinate
 * conversion all run inside a nested beginPaint/endPaint session, which lends a DeviceContext to
 * the painters; every successful beginPaint must be matched by endPaint. Pane layout is rebuilt
 * lazily: while layoutDirty is set, positions are read from the SheetViewInfo, and the next
 * getPainter re-initialises all four painters. Scroll positions, splits, frozen panes and
 * selections live in a BookViewInfo and its per-sheet SheetViewInfo, built on the first
 * getBookViewInfo call.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.drawing.ClientAnchor;
import com.mirafen.drawing.ClientController;
import com.mirafen.drawing.ClientPainter;
import com.mirafen.drawing.Drawing;
import com.mirafen.drawing.DrawingClient;
import com.mirafen.drawing.DrawingClientView;
import com.mirafen.drawing.SelectionGroup;
import com.mirafen.drawing.DrawingView;
import com.mirafen.drawing.MeasureDC;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.drawing.ShapeView;
import com.mirafen.drawing.DrawingGroupOwner;
import com.mirafen.mvc.NullViewAdapter;
import com.mirafen.mvc.ClipboardAccess;
import com.mirafen.mvc.Mouser;
import com.mirafen.mvc.TabView;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.DisplayPreferences;
import com.mirafen.paint.Rect;
import com.mirafen.paint.Font;
import com.mirafen.paint.Icon;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.RectRegion;
import com.mirafen.paint.Palette;
import com.mirafen.paint.FallbackMeasure;
import com.mirafen.paint.FontRuns;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.BufferKey;
import com.mirafen.util.ReferenceValue;
import com.mirafen.util.CryptException;
import com.mirafen.util.FormulaValue;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.TextSink;
import com.mirafen.util.ScrollGuard;
import com.mirafen.util.HintedBase;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

/**
 * Registered as a book listener in the main constructor and removed in destroy or when setBook
 * moves to another book. Panes are numbered 0 to 3: pane 3 is always shown, a pane with bit 0
 * clear needs a Y split and a pane with bit 1 clear needs an X split. Panes sharing bit 1 share
 * their columns, and panes sharing bit 0 share their rows.
 */
final public class SSView extends TabView
        implements BookViewListener {
    /**
     * Bits of the mask passed to beginPaint, getPainter and PanePainter.check, choosing which
     * layout checks a paint session runs.
     */
    public static final int kCheckRowLayout = 1;
    public static final int kCheckColLayout = 2;
    public static final int kCheckObjLayout = 4;
    public static final int kCheckRowHeight = 8;
    public static final int kCheckViewLayout = 16;
    public static final int kCheckPainter = 32;
    public static final int kCheckSplitLayout = 64;
    /**
     * Row, column, object and split layout together: 1 | 2 | 4 | 64 = 71.
     */
    public static final int kCheckLayout = 71;
    /**
     * All seven check bits, 1 through 64, OR-ed together.
     */
    public static final int kCheckAll = 127;
    /**
     * Overlay slot indexes passed to addOverlay and removeOverlay; this class fills the drawing
     * and pivot slots.
     */
    public static final int kDataRangeOverlay = 0;
    public static final int kDrawingOverlay = 1;
    public static final int kPivotRangeOverlay = 2;
    public static final int kMatrixRangeOverlay = 3;

    /**
     * Scratch rectangle that layoutView and layoutEditBar fill with the outer or client rectangle
     * before they place the edit bar.
     */
    private transient SizedRect clientBounds;
    /** invalidateAll asked for the whole view to be repainted and paint has not run since */
    private transient boolean invalidateAllPending;
    /**
     * Shared scratch rectangle; paint, invalidateCellRect, the band invalidators, invalidatePane
     * and getDefaultFCChartClientAnchor each overwrite it before use.
     */
    private transient Rect dirtyRect;
    transient RectRegion rowRegion;
    transient RectRegion colRegion;
    /**
     * columnDirty, rowDirty and dirtyRects hold the strips left uncovered after scrollWindow blits
     * a pane; at most four rectangles are queued for one scroll.
     */
    transient Rect columnDirty;
    transient Rect rowDirty;
    transient Rect[] dirtyRects;
    /**
     * True only for a view built by the copy constructor under an undo-save context; such a view
     * skips the body of updateGUI and does nothing in invalidateAll.
     */
    private final boolean undoCopy;
    /**
     * Index 0 is the leading vertical bar, 1 the trailing vertical, 2 the leading horizontal and 3
     * the trailing horizontal, matching the bindScrollbar calls in the constructor.
     */
    private ScrollbarModel[] scrollbarModels = new ScrollbarModel[4];
    private PanePainter[] panes = new PanePainter[]{
            new PanePainter(0),
            new PanePainter(1),
            new PanePainter(2),
            new PanePainter(3)
    };
    /**
     * Device lent to the painters by the outermost beginPaint and cleared by the matching
     * endPaint; setColWidthAuto and setRowHeightAuto open their own session only while it is null.
     */
    private DeviceContext deviceContext;
    /**
     * True when beginPaint took deviceContext from getDC itself, so endPaint, or a failed start,
     * must release it.
     */
    private boolean deviceOwned;
    /**
     * Starts true so the first getPainter initialises the painters. While it is set, getLeftCol
     * and getTopRow answer from the SheetViewInfo, because the painters' lists may be stale.
     */
    boolean layoutDirty = true;
    /**
     * Nesting depth of beginPaint calls; only the transition from 0 to 1 sets up a device and only
     * the return to 0 releases it.
     */
    private int paintDepth;
    /**
     * OR of every `what` bit passed to modified since the last flushPendingChanges.
     */
    private int pendingFlags;
    /**
     * OR of every `info` bit passed to modified; it is read and cleared only when pendingFlags is
     * nonzero.
     */
    private int pendingColFlags;
    /**
     * pendingChanged and pendingLayout collect the lowest and highest sheet numbers, and
     * pendingInterrupt and pendingRecalc the lowest and highest rows, that flushPendingChanges
     * checks before repainting a row band.
     */
    private int pendingChanged;
    private int pendingInterrupt;
    private int pendingInvoke;
    private int pendingLayout;
    private int pendingRecalc;
    private int pendingClear;
    /**
     * Adapter handed to the DrawingView so drawing code can reach this view's panes, selection and
     * controller.
     */
    private final ClientViewImpl clientView = new ClientViewImpl(this);
    /**
     * When set, the next updateScrollFlags recomputes checkRowScroll and checkColScroll;
     * invalidateCheckScroll sets it again.
     */
    private boolean scrollCheckNeeded = true;
    /**
     * Re-entrancy guard for the immediate part of modified; while it is set, nested modified calls
     * only accumulate and scrollbarChanged ignores scroll bar events.
     */
    public boolean m_bInModified;
    /**
     * Stops the selection branch of modified from running again while it is already invalidating
     * the selection.
     */
    public boolean m_bInEatSelectionChanged;
    /**
     * Set while the main body of updateGUI runs; it blocks re-entry into that body and makes
     * scrollbarChanged ignore events the update itself causes.
     */
    boolean updating;
    /**
     * Entered by scrollbarsChanged while the models announce changes, so scrollbarChanged does not
     * turn those announcements back into scrolling.
     */
    ScrollGuard scrollGuard = new ScrollGuard();
    /**
     * When set, updateGUI re-invalidates the selection of each visible pane through refreshPane
     * and then clears it.
     */
    transient boolean needsSplitRefresh;
    /**
     * Asks the next updateGUI to call selectionChanged on the view listeners once.
     */
    transient boolean pendingBookListener;
    /**
     * Asks the next updateGUI to fire viewChanged on the listeners once; set at construction and
     * when the active sheet changes.
     */
    transient boolean viewChangePending;
    /**
     * Set by invalidateLayout; while set, flushDirtyPanes recomputes the pane bounds.
     */
    transient boolean layoutPending;
    /**
     * Hyperlink target, tooltip, type and cell found by the last isHyperlink call;
     * followHyperlink() and getHyperlinkToolTipText read them.
     */
    private String hyperlinkTarget = null;
    private String hyperlinkToolTip = null;
    private int hyperlinkType = -1;
    private int hyperlinkRow;
    private int hyperlinkCol;
    transient int[] paneOffsets = new int[2];
    /**
     * Number of live entries in viewListeners; the array is longer and slots past the count are
     * null.
     */
    private int viewListenerCount;
    private BookEventListener[] viewListeners = new BookEventListener[2];
    /**
     * scrollDirection and scrollRemainder drive scroll mode: scrollStep adds step sizes to the
     * remainder, and scrollTo modes 8 and 9 turn each whole 10 of it into one line.
     */
    private int scrollDirection = 0;
    private int scrollRemainder = 0;
    /**
     * True while the anchored scroll mode started by setScrollMode is on; a timer and a drawn
     * anchor belong to it.
     */
    public boolean m_bInScrollMode = false;
    /**
     * Pixel position of the scroll-mode anchor, x then y.
     */
    private int[] scrollAnchor = new int[2];
    /**
     * Pane that getScrollPane reports when panes are not frozen; -1 means use the active pane.
     */
    public int m_nAutoScrollPane = -1;
    /**
     * Created in layoutView only when a controller exists, the view has a size and the edit bar is
     * shown.
     */
    transient EditBarView editBar;
    private EditInfo editInfo;
    /**
     * Book modified count already reported to the view listeners; flushModifiedEvents compares
     * against it.
     */
    transient long lastModifiedCount;
    private Object bookModel = null;
    private TabModelImpl tabModel = new TabModelImpl();
    protected Book m_book;
    /**
     * Client rectangle in pixels below the edit bar; pane bounds, split positions and the
     * scroll-mode cursor test are measured against it.
     */
    private SizedRect editBounds;
    /**
     * Pixel bounds of each pane, set by computeDirtyRects; panes that are not shown get cleared
     * rectangles.
     */
    private SizedRect[] paneBounds = new SizedRect[4];
    /**
     * Activity state seen by the previous updateGUI, so edit hand-over runs only when it changes.
     */
    private boolean lastActive;
    /**
     * Whether drag auto-scroll may move rows or columns; with frozen panes they start false on a
     * split axis until checkScroll allows them.
     */
    private boolean checkRowScroll;
    private boolean checkColScroll;
    /**
     * Drawing overlay, created on demand by getDrawingView and dropped by bookInited.
     */
    private DrawingView drawingContext;
    private PivotRanges.PivotRangeView pivotRangeView;
    /**
     * Whether selections are drawn, recomputed by refreshDrawingSelection from the sheet's
     * show-selections setting and, for setting 2, from whether the view is active.
     */
    transient boolean showSelection;
    /**
     * When set, modified copies this view's sheet or book view settings into that view and
     * forwards the change to it.
     */
    public SSView m_parentInfoView;
    /**
     * View settings of the book for this view, created lazily by getBookViewInfo; bookInited and a
     * book switch reset it to null.
     */
    private BookViewInfo bookViewInfo;

    /**
     * With a null book, the super constructor receives a fresh Book, which is read back through
     * getModel and locked for the setup; releaseLock at the end releases the group lock.
     */
    public SSView(Book book, ViewComponent adapter) {
        super(book != null ? book : new Book((ThreadLocale) null), adapter);

        // The scroll bars are bound before anything else, each to its own model; bindScrollbar
        // skips a bar the superclass did not create.
        bindScrollbar(vScrollbars[0], scrollbarModels[0] = new ScrollbarModel(true, false));

        bindScrollbar(vScrollbars[1], scrollbarModels[1] = new ScrollbarModel(true, true));

        bindScrollbar(hScrollbars[0], scrollbarModels[2] = new ScrollbarModel(false, false));

        bindScrollbar(hScrollbars[1], scrollbarModels[3] = new ScrollbarModel(false, true));
        setTabModel(tabModel);

        // A view built here is never an undo copy, so updateGUI and invalidateAll act normally.
        undoCopy = false;
        boolean needsRelease = false;
        if (book == null) {
            book = (Book) getModel();
            book.getLock();
            needsRelease = true;
        }
        this.m_book = book;
        createRects();
        initRepaintState();
        // The view settings are built only when the book has a sheet, since getBookViewInfo picks
        // an active sheet.
        if (book.getSheetCount() > 0) {
            getBookViewInfo();
        }
        book.addBookListener(this);
        // Starting from the current count means flushModifiedEvents only reports changes made
        // after construction.
        lastModifiedCount = book.getModifiedCount();
        if (needsRelease) {
            releaseLock();
        }
    }

    /**
     * Copy constructor used by sharedNewInstance; sharedCopy fills the view state afterwards, and
     * only an undo-save context marks the copy as undoCopy.
     */
    protected SSView(SSView source, CopyContext infoCtx) {
        super(source, infoCtx);

        setTabModel(tabModel);
        undoCopy = infoCtx != null && infoCtx.isUndoSave();
    }

    /**
     * Installs the model on a bar only when the bar exists.
     */
    private void bindScrollbar(app.controls.Scrollbar scrollbar, ScrollbarModel model) {
        if (scrollbar != null)
            scrollbar.setScrollbarModel(model);
    }

    @Override
    protected CloneableNode sharedNewInstance(CopyContext infoCtx) {
        return new SSView(this, infoCtx);
    }

    /**
     * Takes each view field from the view passed as dst: references go through Helpers.clone with
     * the same infoCtx, while pivotRangeView and the flags are taken as they are. super.sharedCopy
     * runs before m_parentInfoView and bookViewInfo are set, and invalidateAll at the end asks for
     * a full repaint.
     */
    @Override
    protected void sharedCopy(BufferKey dst, CopyContext infoCtx) {
        SSView dstView = (SSView) dst;
        m_book = (Book) Helpers.clone(dstView.m_book, infoCtx);
        editBounds = (SizedRect) Helpers.clone(dstView.editBounds, infoCtx);
        paneBounds = (SizedRect[]) Helpers.clone(dstView.paneBounds, infoCtx);
        lastActive = dstView.lastActive;
        checkRowScroll = dstView.checkRowScroll;
        checkColScroll = dstView.checkColScroll;
        drawingContext = (DrawingView) Helpers.clone(dstView.drawingContext, infoCtx);
        pivotRangeView = dstView.pivotRangeView;
        showSelection = dstView.showSelection;
        super.sharedCopy(dst, infoCtx);
        // The parent view is looked up with getDstCopy in the same context, not cloned through
        // Helpers.clone.
        m_parentInfoView = (SSView) Helpers.getDstCopy(dstView.m_parentInfoView, infoCtx);
        bookViewInfo = (BookViewInfo) Helpers.clone(dstView.bookViewInfo, infoCtx);
        invalidateAll();
    }

    /**
     * The adapter returned here is the one fromClientView accepts.
     */
    public DrawingClientView getClientView() {
        return clientView;
    }

    /**
     * Valid only for client views created by SSView; any other DrawingClientView fails the cast.
     */
    public static SSView fromClientView(DrawingClientView clientView) {
        return ((ClientViewImpl) clientView).getSheetView();
    }

    /**
     * Creates the drawing overlay before printing, so draw and paintOverlays find it when the book
     * has drawings.
     */
    @Override
    public void createOverlaysForPrinter() {
        ensureDrawingView();
    }

    /**
     * Builds the drawing overlay only when none exists yet and the book has a drawing group.
     */
    private void ensureDrawingView() {
        if ((getLastVisibleTab() == false)
                && m_book.hasDrawingGroup())
            getDrawingView();
    }

    /**
     * True once the drawing overlay exists; callers use it to touch the overlay without creating
     * it.
     */
    private boolean getLastVisibleTab() {
        return drawingContext != null;
    }

    /**
     * Creates the overlay on first use. Without an active sheet the view settings are rebuilt
     * first, so the new DrawingView starts from a valid sheet. A Controller, when present,
     * supplies the drawing controller, and the overlay is registered in the kDrawingOverlay slot.
     */
    public DrawingView getDrawingView() {
        if (drawingContext == null) {
            if (getSheet() == null) {
                resetSheetView();
                getBookViewInfo();
            }
            drawingContext = new DrawingView(m_book.getDrawingGroupImpl(), getClientView());
            if (viewController != null && viewController instanceof Controller)
                drawingContext.setController(((Controller) viewController).createDrawingController());
            addOverlay(kDrawingOverlay, drawingContext);
        }
        return drawingContext;
    }

    /**
     * Does nothing before the book is initialised, and creates the pivot overlay only when the
     * active sheet has at least one pivot range.
     */
    private void ensurePivotRangeView() {
        if (m_book.isInited() == false)
            return;
        Sheet sheet = getSheet();
        if ((pivotRangeView == null) && (sheet != null) &&
                (sheet.getPivotRangeCount() > 0)) {
            getPivotRangeView();
        }
    }

    /**
     * Calling this can create the pivot overlay as a side effect.
     */
    public boolean hasPivotRangeView() {
        ensurePivotRangeView();
        return pivotRangeView != null;
    }

    /**
     * Creates the overlay on first call, registers it in the kPivotRangeOverlay slot and attaches
     * a pivot controller when the view controller is a Controller.
     */
    public PivotRanges.PivotRangeView getPivotRangeView() {
        if (pivotRangeView == null) {
            pivotRangeView = new PivotRanges.PivotRangeView(this) {};
            addOverlay(kPivotRangeOverlay, pivotRangeView);
            if (viewController instanceof Controller)
                pivotRangeView.setController(((Controller) viewController).createPivotRangeController());
        }
        return pivotRangeView;
    }

    /**
     * Locking goes through the view group, so every view of the group shares one lock.
     */
    @Override
    public void getLock() {
        getGroup().getLock();
    }

    @Override
    public void releaseLock() {
        getGroup().releaseLock();
    }

    /**
     * Shows an error message to the user through the platform's message box.
     */
    public void showError(String message) {
        getAdapter().messageBox(message, null, (short) 0);
    }

    public void showError(CellException e) {
        showError(e.getMessage());
    }

    public Palette createPalette() {
        return new Palette();
    }

    /**
     * Delegates to the platform adapter.
     */
    public FallbackMeasure createTextLayout() {
        return getAdapter().createTextLayout();
    }

    /**
     * startRecalc and endRecalc relayout every ready pane, first with false and then with true.
     */
    public void startRecalc() {
        relayoutPanes(false);
    }

    /**
     * Empties the platform clipboard when the adapter offers clipboard access.
     */
    public void endClipboard() {
        ClipboardAccess ca = getAdapter().getClipboardAdapter();
        if (ca != null)
            ca.clearContents();
    }

    public void endRecalc(boolean bStartOfBook) {
        relayoutPanes(true);
    }

    /**
     * Lets every validation failure pass by handing back the flags it received.
     */
    public short validationFailed(Sheet sheetImpl, int r1, int c1,
                                  short grf,
                                  CharBuffer title, CharBuffer error) {
        return grf;
    }

    /**
     * The book listener is removed first, so no modified calls reach a view being torn down. Then
     * an edit in progress is ended through the controller with endEdit(false, false), format
     * painting is cancelled and the edit bar is destroyed before m_book is cleared.
     */
    @Override
    public void destroy() {
        m_book.removeBookListener(this);
        if (bookViewInfo != null) {
            bookViewInfo.clearListener();
        }
        Controller controller = (Controller) getController();
        if (controller != null) {
            controller.endEdit(false, false);
            controller.cancelFormatPaint();
            if (editBar != null)
                editBar.destroy();
        }
        m_book = null;
        super.destroy();
    }

    public void bookInited() {
        // a read replaced the sheets: the view's settings are made again from the book's
        bookViewInfo = null;
        // The drawing selection and overlay belong to the replaced sheets, so they are dropped;
        // getDrawingView builds a new overlay on the next use.
        getSelection().destroyDrawingSelection();
        removeOverlay(kDrawingOverlay);
        drawingContext = null;
    }

    public void bookUpdate(boolean bUserAction)
            throws InterruptedException {
    }

    /**
     * Applies the changes accumulated by modified, in order of precedence: bits 0xf mark the whole
     * layout dirty, otherwise info bits 0xc invalidate column or row sizes, otherwise bits 0xe0
     * repaint a row band. For example, after modified(0x40, 0, 2, 10, 0x4000, 2, 20, -2), a view
     * whose active sheet is number 2 gets invalidateRowRange(10, 20, false).
     */
    private void flushPendingChanges() {
        Controller controller = (Controller) getController();
        if (pendingFlags != 0) {
            // Bit 0x800 asks for the selection to be repainted.
            if ((pendingFlags & 0x800) != 0)
                invalidateSelection();
            // Any bit other than 8 cancels format painting.
            if ((controller != null) && ((pendingFlags & ~8) != 0))
                controller.cancelFormatPaint();
            if ((pendingFlags & 0x40000) != 0)
                invalidateTabView();
            if ((pendingFlags & 0xf) != 0) {
                markLayoutDirty();
            } else if ((pendingColFlags & 0xc) != 0) {
                // Only the size caches are dropped, keeping the layout, when no bit of 0xf asked
                // for a full relayout.
                for (int iPane = 0; iPane < 4; iPane++) {
                    if ((pendingColFlags & 8) != 0) {
                        panes[iPane].m_colList.invalidateSizes();
                    }
                    if ((pendingColFlags & 4) != 0) {
                        panes[iPane].m_rowList.invalidateSizes();
                    }
                }
                invalidate();
            } else if ((pendingFlags & 0xe0) != 0 && getSheet() != null) {
                int index = getSheet().getSheetNumber();
                // The row band is repainted only when the active sheet's number lies within the
                // collected sheet range.
                if ((index >= pendingChanged) &&
                        (index <= pendingLayout)) {
                    boolean objectLayout = (pendingColFlags & 0x10) != 0;
                    invalidateRowRange(pendingInterrupt, pendingRecalc,
                            objectLayout);
                }
            }
            // Reset to sentinels: lows start high and highs start at -2, so the next min and max
            // collection starts from an empty range.
            pendingFlags = 0;
            pendingColFlags = 0;
            pendingChanged = 0x00008000;
            pendingLayout = -2;
            pendingInterrupt = 1048576;
            pendingRecalc = -2;
            pendingInvoke = 0x00004000;
            pendingClear = -2;
        }
    }

    /**
     * Runs the full refresh only for a view that is not an undo copy and is not already updating;
     * otherwise it just calls super.updateGUI. The steps run in order: pending changes, activity
     * hand-over, listeners, drawing selection, edit bar, controller, per-pane paint checks, chart,
     * selection refresh, a second flush, modified events, view listeners and the calc engine.
     */
    @Override
    public void updateGUI() {
        if (!undoCopy && !updating) {
            updating = true;
            super.updateGUI();
            Controller controller = (Controller) getController();
            flushPendingChanges();
            boolean active = isActive();
            // The edit hand-over runs only when activity changed since the last update.
            if (lastActive != active) {
                lastActive = active;
                if (active) {
                    CellEdit editListener;
                    // On activation, if another view's controller is editing, this controller's
                    // active edit points at that edit; otherwise an active edit is re-targeted at
                    // the pending edit, or at the edit cell when none is pending.
                    if (controller != null && (editListener = controller.m_cellEdit) != null) {
                        SSView editView = editListener.getView();
                        if (editView != null && editView != this && editView.getController() != null
                                && ((Controller) editView.getController()).getEdit().isEditing()) {
                            controller.m_activeEdit = ((Controller) editView.getController()).m_cellEdit;
                        } else if (controller.m_activeEdit != null) {
                            controller.setCurCellEdit(editListener.hasPendingEdit()
                                    && controller.m_cellEdit.m_pendingEdit != null
                                    ? editListener.m_pendingEdit : editListener.getEditCell());
                        }
                    }
                } else if (controller != null && controller.m_activeEdit != controller.m_cellEdit) {
                    controller.m_activeEdit = null;
                }
                if (controller != null)
                    controller.activeChanged();
            }
            // Selection listeners fire here, once per update, for selection changes noted by
            // modified or sheetViewInfoChanged.
            if (pendingBookListener) {
                fireSelectionChanged();
                pendingBookListener = false;
            }
            refreshDrawingSelection();
            if (editBar != null)
                editBar.update();
            if (controller != null) {
                controller.update();
            }
            int activePane = getSheetViewInfo().getActivePane();
            // beginPaint runs for every pane, so each visible pane is checked against kCheckAll.
            // View-changed listeners fire at most once per update because viewChangePending is
            // cleared after the first fire. Every beginPaint that succeeds here is paired with endPaint.
            for (int iPane = 0; iPane < 4; iPane++) {
                boolean painting = beginPaint(iPane, null, kCheckAll);
                if (painting &&
                        isVisiblePane(iPane) && viewChangePending) {
                    fireViewChanged();
                    if (controller != null && iPane == activePane) {
                        controller.scrollPositionChanged();
                    }
                    viewChangePending = false;
                }
                if (painting)
                    endPaint(iPane);
            }
            // Chart sheets resync their scroll bars with the chart painter.
            refreshChart();
            for (int iPane = 0; iPane < 4; iPane++) {
                if (isVisiblePane(iPane))
                    refreshPane(iPane);
            }
            clearNeedsSplitRefresh();
            // A second flush picks up changes queued during this update, such as the row heights
            // auto-fitted inside beginPaint.
            flushPendingChanges();
            // Then the view listeners get modified and, through getLastFullyVisibleTab,
            // viewUpdate.
            flushModifiedEvents();
            getLastFullyVisibleTab();
            updating = false;
            Book book = getBook();
            // Runs after updating is cleared, so work it triggers can start another update.
            book.getCalcEngine().checkInvokeLater(book);
            super.updateGUI();
            return;
        }
        super.updateGUI();
    }

    /**
     * modified acts at once only after the view settings exist; before that it only accumulates.
     */
    private boolean isBookViewInfoSet() {
        return bookViewInfo != null;
    }

    /**
     * The defaults only widen the pending ranges: minima 0x4000, 100000 and 0x4000, maxima -2. A
     * two-argument call alone leaves pendingChanged at 0x4000 above pendingLayout, so the row-band
     * branch of flushPendingChanges matches no sheet numbered below 0x4000.
     */
    public void modified(int what, int info) {
        modified(what, info, 0x00004000, 100000,
                0x00004000, -2, -2, -2);
    }

    /**
     * Acts at once on some bits when the view settings exist, then folds every argument into the
     * pending fields: minChanged, interrupt and invoke keep their minimum, and layout, recalc and
     * clear keep their maximum.
     */
    public void modified(int what, int info,
                         int minChanged, int interrupt,
                         int invoke, int layout, int recalc, int clear) {
        if (isBookViewInfoSet()) {
            // A child view showing its parent's sheet mirrors changes with info 0 into it: what ==
            // 8 copies the sheet settings, bits 0x40002 copy the book settings when both views
            // share the book, and the parent gets modified(what, 0).
            if (m_parentInfoView != null && getSheet() == m_parentInfoView.getSheet() && info == 0) {
                if (what == 8 && getSheet() == m_parentInfoView.getSheet()) {
                    m_parentInfoView.getSheetViewInfo().copy(getSheetViewInfo());
                    m_parentInfoView.modified(what, 0);
                } else if ((what & 0x40002) != 0 && getBook() == m_parentInfoView.getBook()) {
                    m_parentInfoView.getBookViewInfo().copy(getBookViewInfo());
                    m_parentInfoView.modified(what, 0);
                }
            }
            // Bit 0x20000 repaints the tabs, 0x4000 invalidates the layout and 0x1000 tells the
            // drawing overlay the scale changed.
            if ((what & 0x20000) != 0) {
                invalidateTabs();
            }
            if ((what & 0x4000) != 0) {
                invalidateLayout();
            }
            if ((what & 0x1000) != 0) {
                notifyViewScaleChanged();
            }
            // Bit 0x100 repaints the selection at once and is then cleared from what, so it never
            // reaches pendingFlags. Selection listeners are queued for the next update unless the
            // controller is in the middle of selecting.
            if ((what & 0x100) != 0) {
                if (!m_bInEatSelectionChanged) {
                    m_bInEatSelectionChanged = true;
                    invalidateSelection();
                    Controller controller = (Controller) getController();
                    if (controller != null && !controller.isSelecting()) {
                        pendingBookListener = true;
                    }
                    m_bInEatSelectionChanged = false;
                }
                what &= ~0x100;
            }
            // Nested calls made while this block runs, for example through setBook or
            // sheetViewInfoChanged, skip it but still accumulate below.
            if (!m_bInModified) {
                m_bInModified = true;
                if ((what & 0x40000) != 0)
                    invalidateTabView();
                // Bits 0x1000f all end in markLayoutDirty; the sub-steps depend on the individual
                // bits and on info.
                if ((what & 0x1000f) != 0) {
                    // Info bit 0x80 marks the sheet view settings as changed.
                    if ((info & 0x80) != 0) {
                        sheetViewInfoChanged();
                    }
                    // Bits 1 and 4 need sheets: bit 1 rebinds the view to the book's stored active
                    // sheet, and bit 4 with info bits 0x300 brings the active tab into view. Both
                    // are then cleared from what, so only when the book has sheets are they kept
                    // out of pendingFlags.
                    if (m_book != null && m_book.getSheetCount() > 0) {
                        if ((what & 1) != 0) {
                            setBook(m_book, true, m_book.getHeadlessBookViewInfo().getActiveSheet(), true);
                        }
                        if ((what & 4) != 0 && (info & 0x300) != 0) {
                            ensureVisibleTab(getBookViewInfo().getActiveSheetIndex());
                        }
                        what &= ~5;
                    }
                    // Info bit 0x40 resets the sheet view.
                    if ((info & 0x40) != 0) {
                        resetSheetView();
                    }
                    if ((what & 2) != 0) {
                        layoutEditBar();
                    }
                    // Bits 2 or 8 make every scroll bar model re-read its values.
                    if ((what & 0xa) != 0) {
                        for (int i = 0; i < 4; i++)
                            scrollbarModels[i].changed();
                    }
                    // Bit 0x10000 refreshes the selection of every pane.
                    if ((what & 0x10000) != 0) {
                        for (int iPane = 0; iPane < 4; iPane++) {
                            getSelection(iPane).refresh();
                        }
                    }
                    markLayoutDirty();
                }
                // The repaint is queued rather than done here, so several modified calls in a row
                // share one update.
                updateGUILater();
                m_bInModified = false;
            }
        }
        // Runs even when the view settings do not exist yet, so nothing is lost before the first
        // update.
        pendingFlags |= what;
        pendingColFlags |= info;
        if (minChanged < pendingChanged)
            pendingChanged = minChanged;
        if (interrupt < pendingInterrupt)
            pendingInterrupt = interrupt;
        if (invoke < pendingInvoke)
            pendingInvoke = invoke;
        if (layout > pendingLayout)
            pendingLayout = layout;
        if (recalc > pendingRecalc)
            pendingRecalc = recalc;
        if (clear > pendingClear)
            pendingClear = clear;
    }

    /**
     * Grows the array by doubling, 2 then 4 then 8, when it is full; the same listener can be
     * added more than once.
     */
    public void addViewListener(BookEventListener listener) {
        if (viewListenerCount == viewListeners.length) {
            BookEventListener[] temp = new BookEventListener[viewListeners.length * 2];
            System.arraycopy(viewListeners, 0, temp, 0, viewListenerCount);
            viewListeners = temp;
        }
        viewListeners[viewListenerCount++] = listener;
    }

    /**
     * Compacts the array in place, keeping order and removing every occurrence of the listener,
     * then nulls the freed tail.
     */
    public void removeViewListener(BookEventListener listener) {
        int count = 0;
        for (int i = 0; i < viewListenerCount; i++) {
            if (viewListeners[i] != listener)
                viewListeners[count++] = viewListeners[i];
        }
        for (int i = count; i < viewListenerCount; i++) {
            viewListeners[i] = null;
        }
        viewListenerCount = count;
    }

    /**
     * Calls viewUpdate on every listener in registration order; updateGUI calls it near its end.
     */
    void getLastFullyVisibleTab() {
        for (int i = 0; i < viewListenerCount; i++) {
            viewListeners[i].viewUpdate();
        }
    }

    public void objectValueChanged(GRObject object) {
    }

    /**
     * Called from updateGUI once per update when pendingBookListener is set.
     */
    void fireSelectionChanged() {
        for (int i = 0; i < viewListenerCount; i++) {
            viewListeners[i].selectionChanged();
        }
    }

    /**
     * Called from updateGUI when viewChangePending is set, once per update.
     */
    void fireViewChanged() {
        for (int i = 0; i < viewListenerCount; i++) {
            viewListeners[i].viewChanged();
        }
    }

    /**
     * Called from flushModifiedEvents when the book's modified count moved.
     */
    void notifyModified() {
        for (int i = 0; i < viewListenerCount; i++) {
            viewListeners[i].modified();
        }
    }

    public int getLeftCol() {
        return getLeftCol(getSheetViewInfo().getActivePane());
    }

    /**
     * While the layout is dirty the painter lists may be stale, so the stored setting answers
     * instead.
     */
    public int getLeftCol(int pane) {
        return layoutDirty ? getSheetViewInfo().getLeftColInPane(pane) :
                panes[pane].getLeftCol();
    }

    public void setLeftCol(int col) {
        setLeftCol(getSheetViewInfo().getActivePane(), col);
    }

    /**
     * Stores the column first and, when that changed it, reads the stored value back, since the
     * setting can differ from col. With a current layout, a pane in the same column band (same bit
     * 1) showing another first column, or a pending column refresh, moves the requested pane's
     * column list to col. Any change repaints everything, and the settings are marked modified in
     * every case.
     */
    public void setLeftCol(int pane, int col) {
        boolean l$changed = getSheetViewInfo().setLeftColInPane(pane, col);
        if (l$changed) {
            col = getSheetViewInfo().getLeftColInPane(pane);
        }
        if (layoutDirty == false) {
            for (int i = 0; i < 4; i++) {
                if ((i & 2) == (pane & 2)) {
                    if ((panes[i].getLeftCol() != col)
                            || needsColsRefresh()) {
                        ViewLayout list = panes[pane].m_colList;
                        list.m_toLast = false;
                        list.setFirst(col);
                        l$changed = true;
                    }
                }
            }
        }
        if (l$changed)
            invalidateAll();
        getSheetViewInfo().modified();
    }

    public int getTopRow() {
        return getTopRow(getSheetViewInfo().getActivePane());
    }

    /**
     * Same fallback as getLeftCol, for the top row.
     */
    public int getTopRow(int pane) {
        return layoutDirty ? getSheetViewInfo().getTopRowInPane(pane) :
                panes[pane].getTopRow();
    }

    public void setTopRow(int row) {
        setTopRow(getSheetViewInfo().getActivePane(), row);
    }

    /**
     * Row twin of setLeftCol: the requested pane's row list is moved when its first row differs or
     * a row refresh is pending, the check repeating once per pane sharing bit 0.
     */
    public void setTopRow(int pane, int row) {
        boolean t$changed = getSheetViewInfo().setTopRowInPane(pane, row);
        if (t$changed) {
            row = getSheetViewInfo().getTopRowInPane(pane);
        }
        if (layoutDirty == false) {
            for (int i = 0; i < 4; i++) {
                if ((i & 1) == (pane & 1)) {
                    if ((panes[pane].getTopRow() != row)
                            || needsRowsRefresh()) {
                        ViewLayout list = panes[pane].m_rowList;
                        list.m_toLast = false;
                        list.setFirst(row);
                        t$changed = true;
                    }
                }
            }
        }
        if (t$changed)
            invalidateAll();
        getSheetViewInfo().modified();
    }

    /**
     * Reference-counted paint session. Only the outermost call (depth 1) obtains a device. It uses
     * the view's DeviceContext, or a MeasureDC when none is available. It then runs the checks in mask:
     * layout, deferred row auto-height, then the painter check. A true return must be matched by
     * endPaint. On a false return the depth has already been restored.
     */
    boolean beginPaint(int pane, DeviceContext bestDevice, int mask) {
        paintDepth++;
        PanePainter painter;
        // Fails at once, undoing the depth increase, when repaint is off or the pane has no
        // painter.
        if (isRepaint() && (painter = getPainter(pane, 0)) != null) {
            // Nested calls skip device setup and return true, so the device of the outer session
            // is shared.
            if (paintDepth == 1) {
                if (bestDevice == null) {
                    bestDevice = getDC();
                    if (bestDevice != null) {
                        deviceOwned = true;
                    } else {
                        bestDevice = new MeasureDC(getGroup());
                    }
                }
                try {
                    if (bestDevice == null)
                        bestDevice = getDC();
                    // A painter that rejects the device fails the start.
                    painter.setDevice(bestDevice);
                } catch (Throwable re) {
                    // A device obtained here is released if the painter rejects it, so a failed
                    // start leaves no DeviceContext held.
                    if (deviceOwned) {
                        release(bestDevice);
                        deviceOwned = false;
                    }
                    paintDepth--;
                    return false;
                }
                // Set before the checks, so the setRowHeightAuto call below finds a device and
                // does not open a session of its own.
                deviceContext = bestDevice;
                try {
                    if ((mask & kCheckViewLayout) != 0) {
                        checkLayout();
                    }
                    // Auto-fits the rows the sheet marked dirty, over columns 0 to 16383. Failures
                    // are swallowed so painting continues, and the dirty range is cleared only on
                    // success, so a failed fit is tried again by the next session.
                    if ((mask & kCheckRowHeight) != 0) {
                        Sheet sheet = getSheet();
                        if (sheet.m_dirtyRow1 <= sheet.m_dirtyRow2) {
                            try {
                                setRowHeightAuto(sheet.m_dirtyRow1,
                                        0, sheet.m_dirtyRow2,
                                        16383,
                                        true,
                                        true);
                                sheet.clearDirtyRows();
                            } catch (Throwable te) {
                            }
                        }
                    }
                    PanePainter current = getPainter(pane, 0);
                    current.setDevice(bestDevice);
                    // The checks in mask run last, after layout and row heights are current.
                    current.check(mask);
                } catch (Throwable re) {
                    // A failing check unwinds through endPaint, which restores the depth and
                    // releases an owned device.
                    endPaint(pane);
                    return false;
                }
            }
            if (painter.m_paintCache == null) {
                int unused = 0;
            }
            return true;
        }
        paintDepth--;
        return false;
    }

    /**
     * Only the outermost endPaint releases the device, and only a DeviceContext this view obtained itself is
     * released.
     */
    void endPaint(int pane) {
        if (--paintDepth == 0) {
            // Callers pass the same pane they gave to beginPaint, and that pane's painter gives
            // back the device.
            getPainter(pane, 0).releaseDevice();
            if (deviceOwned) {
                release(deviceContext);
                deviceOwned = false;
            }
            deviceContext = null;
        }
    }

    /**
     * Always reports true; failures come out as CellException from the seven-argument form.
     */
    public boolean setColumnWidthAuto(Sheet sheet,
                                      int row1,
                                      int col1, int row2, int col2,
                                      boolean setValues) throws CellException {
        setColWidthAuto(sheet,
                row1,
                col1, row2, col2,
                setValues, false);
        return true;
    }

    public void setColWidthAuto(int row1, int col1, int row2,
                                int col2, boolean setValues)
            throws CellException {
        setColWidthAuto(getSheet(),
                row1,
                col1, row2, col2,
                setValues, false);
    }

    /**
     * Auto-fits the columns of a range, measuring only the cells it flags for attention. Bounds
     * are clipped to the sheet's last used row and column, and widths are reset first only when
     * the range spans rows 0 to 1048575. The flags are cleared again afterwards.
     */
    public void setColumnWidthAuto(Sheet sheet, MultiAreaRange sr)
            throws CellException {
        Sheet sheetImpl = sheet;
        sheetImpl.setAttentionFlag(sr, true);
        int row2 = Math.min(sheetImpl.getLastRow(), sr.getRow2());
        int col2 = Math.min(sheetImpl.getLastCol(),
                sr.getCol2());
        setColWidthAuto(sheetImpl,
                sr.getRow1(),
                sr.getCol1(), row2, col2,
                sr.getRow1() == 0 && sr.getRow2() == 1048575, true);
        sheetImpl.setAttentionFlag(sr, false);
    }

    /**
     * For each column from col1 to col2, renders each cell's formatted text into a clip, turns the
     * widest pixel width into width units and stores it plus padding. A request over rows 0 to
     * 1048575 also measures the column header text. In optional mode only flagged cells count.
     * When no width got stored, the book is notified and row heights are invalidated.
     */
    public void setColWidthAuto(Sheet sheet,
                                int row1,
                                int col1, int row2, int col2,
                                boolean setValues, boolean optional)
            throws CellException {
        getBookViewInfo();
        SheetViewInfo info = getSheetViewInfo(sheet);
        int autoWidth = 0;
        boolean r$created = false;
        // Opens its own paint session with only the row-height check, and only when none is open;
        // the finally block closes it.
        if (deviceContext == null) {
            if (beginPaint(info.getActivePane(), null, kCheckRowHeight) == false)
                return;
            r$created = true;
        }

        try {
            Book book = sheet.m_book;
            ThreadLocale formatContext = book.m_formatContext;
            book.checkRecalc(true);
            boolean widthSet = setValues;

            HeaderSizeCalculator hList = panes[info.getActivePane()].colLayout;
            HeaderSizeCalculator vList = panes[info.getActivePane()].rowLayout;
            int scale = info.getScale();
            int logPixelsY = deviceContext.getLogPixelsY();
            int savedCol1 = col1;

            sheet.beginAutoSize(false, true, 0, savedCol1);
            try {
                int firstCol = col1;
                // Pixel widths are captured before setValues resets them, because each cell is
                // clipped against its column's earlier width.
                int[] origWidths = new int[col2 - col1 + 1];
                for (int i = 0; i < origWidths.length; i++)
                    origWidths[i] = hList.measureSize(col1 + i);

                if (setValues)
                    sheet.m_colInfo.setSize(col1, col2,
                            sheet.m_colInfo.getDefaultSize(), true, false);

                // Character width of the column list; width units come from pixels × 256 ÷ this
                // value.
                int space = hList.charWidth;

                Rect clip = null;
                ExtendedFormat lastCellFormat = null;
                Object lastValue = null;
                ValueFormat format = null;
                FontRuns textRuns = null;
                TextSink text = new TextSink();

                // extra width in width units added to every fitted column
                double padding = 182.0;
                // With widths in twips, the padding is converted to twips at the current scale
                // through the device.
                if (book.m_widthsInTwips) {
                    padding = deviceContext.device2TwipsY(182.0 * space * 100.0 /
                            (256.0 * scale));
                }

                for (; col1 <= col2; col1++) {
                    CellIterator cells = new CellIterator(sheet, row1, col1, row2, col1);
                    // For a full-height request the first pass measures the column header text,
                    // using the column header format or the book default.
                    boolean allCells = (row1 == 0) &&
                            (row2 == 1048575);
                    if (allCells || cells.getFirst()) {
                        int colWidth = -1;
                        while (true) {
                            // In optional mode, cells not flagged for attention are passed over.
                            if (optional && !cells.m_cell.needsAttention()) {
                                if (cells.getNext())
                                    continue;
                            } else {
                                ExtendedFormat cellFormat = allCells ? (sheet.colHeaderFormat != null ? sheet.colHeaderFormat : book.getDefaultFormat()) :
                                        cells.m_cell.getFormat();
                                int rowHeight = vList.measureSize(cells.m_nRow);
                                int w = origWidths[col1 - firstCol];
                                // Cells merged across more than one column share their width, so
                                // they are not measured; rows of zero height are skipped too.
                                boolean merged = cellFormat.m_bMergeCells &&
                                        sheet.getMergedCell(cells.m_nRow, col1).getNrCols() > 1;
                                if (rowHeight > 0 && !merged) {
                                    // Font and value format are reset only when the cell format
                                    // changes, which saves device calls along runs of equally
                                    // formatted cells.
                                    if (cellFormat != lastCellFormat) {
                                        lastCellFormat = cellFormat;
                                        format = cellFormat.m_valueFormat;
                                        textRuns = allCells ? null : cells.m_cell.getTextRuns();
                                        Font fontImpl = cellFormat.m_font;
                                        deviceContext.setFont(fontImpl, scale, logPixelsY);
                                    }
                                    boolean formatFits = false;
                                    short orientation = lastCellFormat.m_eOrientation;
                                    if (allCells) {
                                        orientation = 0;
                                        text.clear();
                                        String headerText = sheet.getColText(col1);
                                        if (formatFits = headerText != null) {
                                            text.init(headerText);
                                        }
                                    } else if (!cells.m_cell.isEmpty()) {
                                        formatFits = format.format(formatContext, cells.m_cell, text);
                                    }
                                    if (formatFits) {
                                        int savedValueWidth = 0;
                                        if (!allCells) {
                                            // A zero number is blanked when the sheet hides zeros,
                                            // so it adds no width.
                                            if (cells.m_cell.isNumber() && !info.isShowZeroValues()
                                                    && cells.m_cell.isZero()) {
                                                text.clear();
                                            }
                                            // For unrotated plain text the widths of the text's
                                            // space characters are added separately to the
                                            // measured width.
                                            if (orientation == 0 && textRuns == null) {
                                                for (int i = 0; i < text.m_nSpaceChars; i++) {
                                                    savedValueWidth += deviceContext.getTextWidth(text.m_spaceChars[i].m_cChar);
                                                }
                                            }
                                        }
                                        if (clip == null)
                                            clip = new Rect();
                                        // The clip is the old column width less three points, and
                                        // one pixel less than the row height; after drawText,
                                        // clip.right is read as the text's width.
                                        clip.set(0, 0, w - 3 * deviceContext.getPixelsPerPointX(), rowHeight - 1);
                                        long var = orientation != 0 ? 0x1000L | DeviceContext.getRotationValue(orientation)
                                                : 32768L;
                                        // Text that wraps, holds a line break or uses alignment 5
                                        // sets flag 0x100 for drawText.
                                        if ((allCells || cells.m_cell.isText()) && (lastCellFormat.m_bWrap
                                                || text.findCRLF(0) >= 0
                                                || lastCellFormat.getHorizontalAlignment() == 5)) {
                                            var |= 0x100L;
                                        }
                                        deviceContext.drawText(text, clip, var, textRuns);
                                        int nWidth = savedValueWidth + (clip.right + deviceContext.getTextDescent());
                                        SizedHitTarget dec = sheet.getCellDecoration(cells.m_nRow, cells.m_nCol);
                                        // Decoration widths are in twips and are converted to
                                        // pixels: 720 twips at 96 pixels per inch gives 48 pixels.
                                        if (dec != null) {
                                            nWidth += (int) ((double) dec.getWidth()
                                                    * deviceContext.getLogPixelsY() / 1440.0 + 0.5);
                                        }
                                        int width;
                                        if (book.m_widthsInTwips) {
                                            // Pixels become twips and the scale is undone: 96
                                            // pixels at 96 per inch is 1440 twips, and at scale
                                            // 200 that becomes 720.
                                            width = nWidth * 1440 / deviceContext.getLogPixelsX();
                                            if (scale != 100) {
                                                width = (int) (width * 100.0 / scale + 0.5);
                                            }
                                        } else {
                                            // Pixels become width units: 70 pixels with a
                                            // character width of 7 gives 70 × 256 ÷ 7 = 2560.
                                            width = (int) (nWidth * 256.0 / space + 0.5);
                                        }
                                        // Widths are capped at 65280.
                                        if (width > 65280)
                                            width = 65280;
                                        if ((colWidth == -1) || (width > colWidth)) {
                                            colWidth = width;
                                        }
                                    }
                                }
                                // After the header pass allCells is cleared and getFirst starts
                                // the cell walk; otherwise getNext moves on until the column's
                                // cells are exhausted.
                                if (!allCells) {
                                    if (cells.getNext())
                                        continue;
                                } else {
                                    allCells = false;
                                    if (cells.getFirst())
                                        continue;
                                }
                            }
                            // A column whose cells gave no width keeps its current size.
                            if (colWidth != -1) {
                                widthSet = true;
                                sheet.m_colInfo.setSize(col1, col1, (int) (colWidth + padding + 0.5), false,
                                        false);
                            }
                            break;
                        }
                    }
                }
            } finally {
                // endAutoSize is paired with beginAutoSize even on failure.
                sheet.endAutoSize(false, true, 0, savedCol1);
                // Runs when setValues was false and no column got a width.
                if (widthSet == false) {
                    book.beginUpdate();
                    try {
                        book.notifyModified(64, 8, sheet.getSheetNumber(), 0, 0, sheet.getSheetNumber(), 1048575,
                                16383);
                        sheet.invalidateRowHeights(0, 1048575);
                    } finally {
                        book.endUpdate();
                    }
                }
            }
        } catch (Exception ex) {
            throw new CellException(ex);
        } finally {
            if (r$created)
                endPaint(info.getActivePane());
        }
    }

    /**
     * Screen resolution from the group's display preferences; setRowHeightAuto and
     * syncBookViewBounds use it to convert pixels to twips.
     */
    int getScreenResX() {
        return DisplayPreferences.getPreferences(getGroup()).getScreenResolutionX();
    }

    int getScreenResY() {
        return DisplayPreferences.getPreferences(getGroup()).getScreenResolutionY();
    }

    public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean setValues, boolean optional)
            throws CellException {
        setRowHeightAuto(getSheet(), row1, col1, row2, col2, setValues, optional);
    }

    /**
     * Always reports true; failures come out as CellException.
     */
    public boolean setRowHeightAuto(Sheet sheet, int row1, int col1,
                                    int row2, int col2,
                                    boolean setValues)
            throws CellException {

        setRowHeightAuto(sheet, row1, col1, row2, col2, setValues, false);
        return true;
    }

    /**
     * Measures each row from row2 down to row1's range. The tallest column font sets a floor, and
     * cells are walked right to left from the row's last cell, with rotated, wrapped, multi-line
     * or rich text drawn into a clip to get its height. Pixels become twips, the scale is undone
     * and the result is clamped. Consecutive rows with the same new height are written as one run,
     * with one book notification at the end.
     */
    public void setRowHeightAuto(Sheet sheet,
                                 int row1,
                                 int col1, int row2, int col2,
                                 boolean setValues, boolean optional)
            throws CellException {

        SheetViewInfo viewInfo = sheet.getHeadlessSheetViewInfo();

        boolean r$created = false;
        // Same session rule as setColWidthAuto, with an empty check mask.
        if (deviceContext == null) {
            if (beginPaint(viewInfo.getActivePane(), null, 0) == false)
                return;
            r$created = true;
        }
        HeaderSizeCalculator hList = panes[viewInfo.getActivePane()].colLayout;
        int savedRow1 = row1;

        sheet.beginAutoSize(true, false, savedRow1, 0);

        Book book = sheet.m_book;

        Rect clip = null;
        int scale = getSheetViewInfo().getScale();
        boolean heightChanged = false;
        int minRowHeight = sheet.m_rowInfo.getDefaultSize();
        int maxHeight = 0;
        int logPixelsY = deviceContext.getLogPixelsY();
        RowColInfo colInfo;
        // Steps over runs of columns sharing one RowColInfo, so each run's font is measured once.
        for (int c = col1; c <= col2; c = colInfo.getLastRC() + 1) {
            colInfo = sheet.m_colInfo.getInfo(c);
            Font font = colInfo.getFormat().getFont();
            deviceContext.setFont(font, scale, logPixelsY);
            int height = deviceContext.getTextHeight();
            if (height > maxHeight)
                maxHeight = height;
        }
        // Floor height in twips at the current scale: a 15-pixel font at 96 per inch and scale 100
        // gives (16 × 1440 + 48) ÷ 96 = 240, then (240 × 100 + 50) ÷ 100 = 240.
        int nMaxAutoHeight = ((((maxHeight + 1) * 1440) + logPixelsY / 2) / logPixelsY
                * 100 + scale / 2) / scale;
        Font lastFont = null;
        ExtendedFormat lastCellFormat = null;
        ValueFormat format = null;

        TextSink text = new TextSink();
        int runStart = row1;
        int lastHeight = -1;
        Object lastValue = null;
        // Last row that holds data, capped at row2; past it, empty stretches are skipped a whole
        // run at a time.
        int lastRow = sheet.getRow2();
        if (lastRow > row2)
            lastRow = row2;

        int r = row1;
        while (r <= row2) {
            int rowHeight = 0;
            RowColInfo info = sheet.m_rowInfo.getInfo(r);
            CellArray row = null;
            // Leaving this block with break measure ends the cell walk with rowHeight final.
            measure:
            {
                if (!info.hidden) {
                    // Optional mode measures only auto-sized rows, and the normal mode only the
                    // others; unmatched rows keep their current size through info.getSize below.
                    if (optional == info.autoSize) {
                        row = sheet.getRow(r);
                        // Starts from the row's last cell, capped at col2; a missing row starts at
                        // -1, so the walk ends at once with the floor height.
                        int col = row != null ? row.getCell2() : -1;
                        if (col > col2)
                            col = col2;
                        ExtendedFormat cellFormat = info.getFormat();
                        int colWidth = hList.getDefaultSize();
                        Cell colCell = null;
                        while (true) {
                            if (cellFormat != lastCellFormat) {
                                lastCellFormat = cellFormat;
                                format = lastCellFormat.m_valueFormat;
                                Font fontImpl = lastCellFormat.m_font;
                                if (fontImpl != lastFont) {
                                    DeviceContext dc = deviceContext;
                                    lastFont = fontImpl;
                                    dc.setFont(fontImpl, scale, logPixelsY);
                                }
                            }
                            TArea merged = null;
                            // With merging on, a cell counts only when its merged area is one row
                            // high and starts at this column; col is one below the cell's column
                            // here, hence col + 1.
                            if (colWidth > 0 && (!lastCellFormat.m_bMergeCells
                                    || (merged = sheet.getMergedCell(r, col + 1)).getNrRows() == 1
                                    && merged.getCol1() == col + 1)) {
                                // Single-line text is as tall as the font plus one pixel.
                                int cellHeight = deviceContext.getTextHeight() + 1;
                                if (colCell != null) {
                                    FontRuns tr = colCell.getTextRuns();
                                    short orientation = lastCellFormat.m_eOrientation;
                                    boolean multiLine = colCell.isText() && (lastCellFormat.m_bWrap
                                            || colCell.m_text.findCRLF(0) >= 0
                                            || lastCellFormat.getHorizontalAlignment() == 5);
                                    // Only multi-line, rotated or rich text is drawn to measure;
                                    // drawText grows clip.bottom to the height it used.
                                    if ((multiLine || orientation != 0 || tr != null)
                                            && format.format(book.m_formatContext, colCell, text)) {
                                        if (clip == null)
                                            clip = new Rect();
                                        // The clip is the column width less four pixels, widened
                                        // by the other columns of a merged area.
                                        clip.set(0, 0, colWidth - 4, 0);
                                        if (lastCellFormat.m_bMergeCells) {
                                            for (int x = merged.getCol1() + 1; x <= merged.getCol2(); x++)
                                                clip.right += hList.measureSize(x);
                                        }
                                        if (clip.right > 0) {
                                            long var = 16384L;
                                            if (multiLine) {
                                                var |= 0x100L;
                                            }
                                            if (orientation != 0) {
                                                var |= DeviceContext.getRotationValue(orientation);
                                            }
                                            deviceContext.drawText(text, clip, var, tr);
                                            if (clip.bottom + 1 > cellHeight) {
                                                cellHeight = clip.bottom + 1;
                                            }
                                        }
                                    }
                                }
                                if (cellHeight > rowHeight) {
                                    rowHeight = cellHeight;
                                }
                            }
                            // step left to the next non-empty cell of the row
                            Cell[] rowCells;
                            int index;
                            do {
                                // Once the walk passes col1, the height is finished: decoration
                                // height is added, the result is capped at 28800 pixels and
                                // converted to twips by screen resolution (20 pixels at 96 gives
                                // 300), the scale is undone, and it is raised to the font floor
                                // and, when setting values, to the default height.
                                if (col < col1) {
                                    SizedHitTarget dec = sheet.getCellDecoration(r, col);
                                    if (dec != null) {
                                        int nHeight = (int) ((double) dec.getHeight()
                                                * deviceContext.getLogPixelsY() / 1440.0 + 0.5);
                                        if (nHeight > rowHeight)
                                            rowHeight = nHeight;
                                    }
                                    if (rowHeight > 28800)
                                        rowHeight = 28800;
                                    rowHeight = (rowHeight * 1440 + getScreenResY() / 2) / getScreenResY();
                                    if (scale != 100) {
                                        rowHeight = (int) (rowHeight * 100.0 / scale + 0.5);
                                    }
                                    if (rowHeight < nMaxAutoHeight)
                                        rowHeight = nMaxAutoHeight;
                                    if (setValues && rowHeight < minRowHeight)
                                        rowHeight = minRowHeight;
                                    break measure;
                                }
                                // Steps left to the next stored cell; col ends one below that
                                // cell's column, which is why measureSize and the merged lookup
                                // use col + 1.
                                rowCells = row.m_cells;
                                index = col;
                                col = index - 1;
                            } while ((colCell = rowCells[index]) == null);
                            cellFormat = colCell.getFormat();
                            colWidth = hList.measureSize(col + 1);
                        }
                    }
                    rowHeight = info.getSize();
                }
            }
            // lastHeight holds a run, from runStart to r - 1, waiting to be written. When a row's
            // height differs, the run is written, and a new one starts if the row is visible and
            // its height differs from its current height. Rows 5 to 7 measured 300, 300 and 400
            // write 5..6 at 300 on reaching row 7.
            boolean advanced = false;
            if (lastHeight != rowHeight) {
                if (lastHeight != -1) {
                    sheet.m_rowInfo.setSize(runStart, r - 1, lastHeight,
                            !(sheet.m_rowInfo.m_defaultCustom && optional), optional);
                    lastHeight = -1;
                }
                if (!info.hidden && rowHeight != sheet.getRowHeight(r)) {
                    heightChanged = true;
                    lastHeight = rowHeight;
                    runStart = r;
                }
                // For a missing row, r moves through the rest of its RowColInfo run until the next
                // stored row, or to the run's end once past lastRow; rows whose auto-size flag
                // does not match jump straight to the end. advanced stops the extra increment
                // after such a move.
                if (row == null) {
                    int lastRC = info.getLastRC();
                    if (optional != info.autoSize) {
                        r = lastRC;
                    }
                    while (r < lastRC) {
                        if (r > lastRow) {
                            r = lastRC;
                        } else if (sheet.getRow(r + 1) != null) {
                            break;
                        }
                        r++;
                        advanced = true;
                    }
                }
            } else if (r > lastRow) {
                r = info.getLastRC();
            }
            if (!advanced) {
                r++;
            }
        }

        // Writes the last open run. r is one past the loop, so it is stepped back and capped at
        // row2; in optional mode a run ending on a row that is not auto-sized stops before that
        // row's RowColInfo run.
        if (lastHeight != -1) {
            if (--r > row2)
                r = row2;
            if (optional) {
                RowColInfo info = sheet.m_rowInfo.getInfo(r);
                if (!info.autoSize)
                    r = info.getFirstRC() - 1;
            }
            sheet.m_rowInfo.setSize(runStart, r, lastHeight, !(sheet.m_rowInfo.m_defaultCustom && optional), optional);
        }

        // One notification covers every height change of the call.
        if (heightChanged) {
            book.beginUpdate();
            book.notifyModified(32, 4,
                    sheet.getSheetNumber(),
                    0, 0, sheet.getSheetNumber(), 1048575,
                    16383);
            book.endUpdate();
        }

        sheet.endAutoSize(true, false, savedRow1, 0);

        if (r$created)
            endPaint(viewInfo.getActivePane());
    }

    /**
     * Hands the new controller's drawing and pivot controllers to the overlays, or clears them
     * when the controller is not a Controller; hasPivotRangeView can create the pivot overlay
     * here.
     */
    @Override
    public void setController(ViewController c) {
        super.setController(c);
        if (c instanceof Controller) {
            Controller controller = (Controller) c;
            if (getLastVisibleTab()) {
                drawingContext.setController(controller.createDrawingController());
            }
            if (hasPivotRangeView())
                pivotRangeView.setController(controller.
                        createPivotRangeController());
        } else {
            if (getLastVisibleTab()) {
                drawingContext.setController(null);
            }
            if (hasPivotRangeView())
                pivotRangeView.setController(null);
        }
    }

    /**
     * Copies another view's book into this one, skipping itself and a shared book. On running out
     * of memory the book is re-initialised and the error rethrown.
     */
    public void copyAll(SSView src) throws CellException {
        if ((this != src) &&
                (m_book != null) &&
                (m_book != src.m_book))
            try {
                m_book.copyAll(src.m_book);
                getBookViewInfo();
            } catch (OutOfMemoryError err) {
                m_book.initBook();
                throw err;
            }
    }

    /**
     * Creates the scratch and bound rectangles; only the main constructor calls it.
     */
    private void createRects() {
        clientBounds = new SizedRect();
        dirtyRect = new Rect();
        columnDirty = new Rect();
        rowDirty = new Rect();
        editBounds = new SizedRect();
        for (int iPane = 0; iPane < 4; iPane++) {
            paneBounds[iPane] = new SizedRect();
        }

        dirtyRects = new Rect[4];
        for (int i = 0; i < 4; i++) {
            dirtyRects[i] = new Rect();
        }
        rowRegion = new RectRegion();
        colRegion = new RectRegion();
    }

    /**
     * Starts a new view needing a split refresh and a view-changed event, with repaint on.
     */
    private void initRepaintState() {
        needsSplitRefresh = true;
        viewChangePending = true;
        setRepaint(true);
    }

    /**
     * Replaces the range's sheet list with every selected sheet, then adds the active sheet even
     * if it is not marked selected.
     */
    MultiAreaRange fillSelectedSheets(MultiAreaRange sr) {
        sr.beginSheetRefresh();
        sr.clearSheets();
        BookViewInfo bookViewInfo = getBookViewInfo();
        for (int i = 0; i < m_book.getSheetCount(); i++) {
            if (bookViewInfo.isSheetSelected(i)) {
                sr.add(m_book.getSheet(i));
            }
        }
        sr.add(getSheet());
        sr.endSheetRefresh();
        return sr;
    }

    MultiAreaRange copySelection(MultiAreaRange sr) {
        sr.copy(getSelection());
        return sr;
    }

    MultiAreaRange copyActiveRange(MultiAreaRange sr) {
        sr.clearAreas();
        sr.add(getSelection().getActiveCellRange().getAreaConst(0));
        return sr;
    }

    /**
     * Binds the range to this view, passing the controller's undo adapter only when exporting. It
     * then copies the whole selection when selectionChanged is set, or else the active cell range
     * when addArea is set; with neither, the range keeps its areas. selectedSheets fills in the
     * sheets.
     */
    MultiAreaRange populateRange(MultiAreaRange sr, boolean exporting,
                             boolean selectedSheets,
                             boolean selectionChanged,
                             boolean addArea) {
        sr.setInfo(getController() != null && exporting ? getController().getUndoAdapter() : null, this);
        if (selectionChanged) {
            copySelection(sr);
        } else if (addArea) {
            copyActiveRange(sr);
        }
        if (selectedSheets)
            fillSelectedSheets(sr);
        return sr;
    }

    /**
     * The active cell range, extended to every selected sheet and given the undo adapter, is
     * returned through its range API.
     */
    public AdvancedFilterable getActiveCellRange() {
        MultiAreaRange sr = new MultiAreaRange(getGroup());
        sr.copy(getSheetViewInfo().getSelection().getActiveCellRange());
        return populateRange(sr,
                true,
                true, false, false).getRangeAPI();
    }

    public Selection getSelection() {
        return getSheetViewInfo().getSelection();
    }

    public Selection getSelection(int pane) {
        return getSheetViewInfo().getSelection(pane);
    }

    /**
     * Copies the selection and fills the selected sheets in the same way as fillSelectedSheets; a
     * null range is created first.
     */
    public MultiAreaRange getSelectedRange(MultiAreaRange sr) {
        if (sr == null)
            sr = new MultiAreaRange(getGroup());
        sr.copy(getSelection());
        sr.beginSheetRefresh();
        BookViewInfo bookViewInfo = getBookViewInfo();
        for (int i = 0; i < m_book.getSheetCount(); i++) {
            if (bookViewInfo.isSheetSelected(i)) {
                sr.add(m_book.getSheet(i));
            }
        }
        sr.add(getSheet());
        sr.endSheetRefresh();
        return sr;
    }

    Mouser getMouser() {
        ViewController controller = getController();
        return controller == null ? null : controller.getMouser();
    }

    void setAutoScrollPane(int pane) {
        m_nAutoScrollPane = pane;
    }

    void clearAutoScrollPane() {
        m_nAutoScrollPane = -1;
    }

    /**
     * With frozen panes the scrolling pane is fixed: 0 with splits on both axes, 1 with only an X
     * split, otherwise 2. Unfrozen, the auto-scroll pane wins when set, otherwise the active pane.
     */
    int getScrollPane() {
        SheetViewInfo sheetViewInfo = getSheetViewInfo();
        if (sheetViewInfo.isFrozenPanes()) {
            return sheetViewInfo.isSplitX() ?
                    (sheetViewInfo.isSplitY() ? 0 : 1) : 2;
        } else {
            return (m_nAutoScrollPane < 0) ? getActivePane() : m_nAutoScrollPane;
        }
    }

    private boolean isBottomPane(int pane) {
        return pane == 1 || pane == 3;
    }

    private boolean isUpperPane(int pane) {
        return pane == 0 || pane == 2;
    }

    private boolean isRightPane(int pane) {
        return pane == 2 || pane == 3;
    }

    private boolean isLeftPane(int pane) {
        return pane == 0 || pane == 1;
    }

    /**
     * With frozen panes, drag scrolling starts disabled on a split axis and enabled on the other;
     * unfrozen, both axes are enabled. The result is cached until invalidateCheckScroll.
     */
    private void updateScrollFlags() {
        if (scrollCheckNeeded) {
            SheetViewInfo info = getSheetViewInfo();
            if (info.isFrozenPanes()) {
                checkRowScroll = info.isSplitY() ? false : true;
                checkColScroll = info.isSplitX() ? false : true;
            } else {
                checkColScroll = checkRowScroll = true;
            }
            scrollCheckNeeded = false;
        }
    }

    @Override
    public void invalidateCheckScroll() {
        scrollCheckNeeded = true;
    }

    /**
     * Auto-scrolls while the mouse drags near an edge. A disabled axis becomes enabled once the
     * active pane, or the pane under the pointer, is in the frozen half, and stays so until the
     * flags are recomputed. A pointer at or before the header end scrolls back (mode 1); one at or
     * past the pane bounds scrolls forward (mode 0).
     */
    @Override
    public void checkScroll(Mouser m, int x, int y) {
        int pane = getScrollPane();
        updateScrollFlags();
        if ((checkRowScroll == false) || (checkColScroll == false)) {
            int activePane = getActivePane();
            int zPane = getPane(x, y);
            if (checkRowScroll == false)
                checkRowScroll = (isUpperPane(activePane) ||
                        ((isBottomPane(activePane)) &&
                                (isUpperPane(zPane))));
            if (checkColScroll == false)
                checkColScroll = (isLeftPane(activePane) ||
                        ((isRightPane(activePane)) &&
                                (isLeftPane(zPane))));

        }
        PanePainter painter = getPainter(pane, 0);
        if (painter != null) {
            if ((checkColScroll) && (m.isScrollX())) {
                if (x <= painter.m_colList.m_headerEnd) {
                    // The pane's bit 1 for columns, or bit 0 for rows, decides which pane group
                    // scrollTo moves.
                    scrollTo(false, (pane & 2) == 0,
                            1, 0, true);
                } else if (x >= painter.m_bounds.right) {
                    scrollTo(false, (pane & 2) == 0,
                            0, 0, true);
                }
            }
            if ((checkRowScroll) && (m.isScrollY())) {
                if (y <= painter.m_rowList.m_headerEnd) {
                    scrollTo(true, (pane & 1) == 0,
                            1, 0, true);
                } else if (y >= painter.m_bounds.bottom) {
                    scrollTo(true, (pane & 1) == 0,
                            0, 0, true);
                }
            }
        }
    }

    @Override
    protected void getMargins(Rect margins) {
        // Only the top margin is used, reserving the edit bar's height when the bar exists and is
        // shown.
        margins.bottom = margins.right = margins.left = 0;
        margins.top =
                (editBar == null) || (getBookViewInfo().isShowEditBar() == false) ? 0 :
                        editBar.getEditBarHeight();
    }

    /**
     * Toggles scroll mode: a second call ends it. Entering needs at least one scroll bar; the
     * anchor style passed is 0 with both bars, 1 with only the horizontal and 2 with only the
     * vertical.
     */
    public void setScrollMode(int x, int y) {
        if (m_bInScrollMode)
            endScrollMode();
        else if ((tabModel.isShowHScrollbar() ||
                tabModel.isShowVScrollbar())) {
            m_bInScrollMode = true;
            getAdapter().setTimer();
            getAdapter().setAnchor(x, y,
                    (short) (tabModel.isShowHScrollbar() ?
                            (tabModel.isShowVScrollbar() ? 0 : 1) : 2));
            // The old anchor area is repainted before the anchor moves.
            invalidateScrollAnchor();
            scrollAnchor[0] = x;
            scrollAnchor[1] = y;
            drawScrollAnchor();
        }
    }

    public void endScrollMode() {
        getAdapter().killTimer();
        invalidateScrollAnchor();
        m_bInScrollMode = false;
    }

    public boolean getInScrollMode() {
        return m_bInScrollMode;
    }

    public void drawScrollAnchor() {
        if (m_bInScrollMode)
            getAdapter().drawScrollAnchor(scrollAnchor[0],
                    scrollAnchor[1]);
    }

    /**
     * Scrolls by pointer distance from the anchor. Within 13 pixels only the cursor changes.
     * Vertical steps are 0 under 12 pixels, 1 under 24, (d - 12) ÷ 6 under 240 (60 gives 8) and (d
     * - 240) × 32 + 40 beyond. Horizontal steps are d ÷ 12 under 360 (120 gives 10) and (d - 360)
     * × 8 + 30 beyond. The longer axis wins, ties go horizontal, and an axis without a bar is
     * never scrolled.
     */
    public void variableScroll(int x, int y) {
        int xDistance = x - scrollAnchor[0];
        int yDistance = y - scrollAnchor[1];

        int absX = xDistance >= 0 ? xDistance : -xDistance;
        int absY = yDistance >= 0 ? yDistance : -yDistance;

        int stepX = 0;
        int stepY = 0;

        if (Math.sqrt(xDistance * xDistance + yDistance *
                yDistance) <= 13) {
            getMouser().setCursor((short)
                    (tabModel.isShowHScrollbar() ?
                            (tabModel.isShowVScrollbar() ?
                                    19 : 20) :
                            21));
        } else {
            if (((absX < absY) ||
                    (tabModel.isShowHScrollbar() == false)) &&
                    tabModel.isShowVScrollbar()) {
                if (absY < 240) {
                    if (absY < 24) {
                        stepY = (absY < 12) ? 0 : 1;
                    } else {
                        stepY = (absY - 12) / 6;
                    }
                } else {
                    stepY = ((absY - 240) * 32 + 40);
                }
                byte dir = (byte) ((yDistance >= 0) ? 1 : -1);
                // The direction cursor is set only while the pointer is inside the edit area.
                if ((x < (editBounds.x + editBounds.width)) &&
                        (x > editBounds.x) &&
                        (y < (editBounds.y + editBounds.height)) &&
                        (y > editBounds.y)) {
                    if (dir < 0) {
                        getMouser().setCursor((short) 16);
                    } else if (dir > 0) {
                        getMouser().setCursor((short) 15);
                    }
                }
                scrollStep(true, stepY, dir);
            }
            if (((absX >= absY) ||
                    (tabModel.isShowVScrollbar() == false)) &&
                    tabModel.isShowHScrollbar()) {
                if (absX < 360) {
                    stepX = absX / 12;
                } else {
                    stepX = (absX - 360) * 8 + 30;
                }
                byte dir = (byte) ((xDistance >= 0) ? 1 : -1);
                if ((x < (editBounds.x + editBounds.width)) &&
                        (x > editBounds.x) &&
                        (y < (editBounds.y + editBounds.height)) &&
                        (y > editBounds.y)) {
                    if (dir < 0) {
                        getMouser().setCursor((short) 17);
                    } else if (dir > 0) {
                        getMouser().setCursor((short) 18);
                    }
                }
                scrollStep(false, stepX, dir);
            }
        }
    }

    /**
     * A step of 0 stops and resets. A direction change restarts the remainder at 10, then the step
     * is added and scrollTo modes 8 or 9 consume whole tens: after a change, a step of 25 makes
     * 35, scrolling 3 lines and keeping 5.
     */
    void scrollStep(boolean vertical, int step, int dir) {
        if (step == 0) {
            scrollRemainder = 0;
            scrollDirection = 0;
        } else {
            if (dir != scrollDirection) {
                scrollRemainder = 10;
                this.scrollDirection = dir;
            }
            scrollRemainder += step;
            if (scrollDirection < 0) {
                scrollTo(vertical, false, 9, 0, true);
            } else if (scrollDirection > 0) {
                scrollTo(vertical, false, 8, 0, true);
            }
            drawScrollAnchor();
        }
    }

    /**
     * Moves one unit per call.
     */
    void scrollTo(boolean vertical, boolean all, int mode, int value,
                  boolean usePane) {
        scrollTo(vertical, all, mode, value, usePane, 1);
    }

    /**
     * Chart sheets pass the scroll to the chart painter, bounded by the leading bar's range less
     * its visible amount. Otherwise two panes are updated: 3 then 1 (vertical) or 2 (horizontal)
     * when all is false, and 2 or 1 then 0 when all is true. Each mode computes a target from the
     * list's first or last visible index, which is clamped and stored as m_targetPos for the next
     * layout.
     */
    void scrollTo(boolean vertical, boolean all, int mode, int value,
                  boolean usePane, int step) {

        if (isChartSheet()) {
            PanePainter painter = getPainter(3, 0);
            if (painter.isReady()) {
                app.controls.Scrollbar sb =
                        vertical ? vScrollbars[0] :
                                hScrollbars[0];
                painter.m_chartPainter.scroll(vertical, mode, value, step, sb.getMinimum(),
                        sb.getMaximum() - sb.getVisibleAmount());
            }
        } else {
            getSheetViewInfo();
            byte r = all ? (byte) (vertical ? 2 : 1) : (byte) 3;
            for (int e = 0; e < 2; e++) {
                PanePainter painter = getPainter(r, 0);
                if (painter.isReady()) {
                    ViewLayout layout;
                    layout = vertical ? painter.m_rowList : painter.m_colList;
                    if (getAdapter().isRepaint())
                        updateView();
                    int old = layout.getFirst();
                    int newValue = old;
                    int min = layout.getMin();
                    int max = layout.m_maxRC;
                    int saved = layout.getLastVisible();
                    boolean toVisible = false;
                    switch (mode) {
                        // Mode 8 falls through to mode 0; in scroll mode its step is the whole
                        // tens taken from scrollRemainder.
                        case 8: {
                            if (m_bInScrollMode) {
                                step = 0;
                                while (scrollRemainder >= 10) {
                                    scrollRemainder -= 10;
                                    step++;
                                }
                            }
                        }
                        case 0: {
                            // A step of 0 still moves one line.
                            if (step == 0)
                                step = 1;
                            // Forward scrolling shifts the first index when the last item is
                            // already visible, and otherwise aims the last visible index one step
                            // further on.
                            if (saved >= max) {
                                newValue += step;
                            } else {
                                newValue = saved + step;
                                toVisible = true;
                            }
                            break;
                        }

                        // Mode 9 falls through to mode 1 in the same way as 8 falls to 0.
                        case 9: {
                            if (m_bInScrollMode) {
                                step = 0;
                                while (scrollRemainder >= 10) {
                                    scrollRemainder -= 10;
                                    step++;
                                }
                            }
                        }
                        case 1: {
                            if (step == 0)
                                step = 1;
                            newValue -= step;
                            break;
                        }
                        case 2: {
                            // Mode 2 makes the item after the last visible one the new first.
                            newValue = saved + 1;
                            break;
                        }
                        case 3: {
                            newValue--;
                            toVisible = true;
                            break;
                        }
                        // Modes 4 and 5 take the value from the scroll bar of the pane group being
                        // moved.
                        case 4:
                        case 5: {
                            Sheet sheet = getSheet();
                            app.controls.Scrollbar sb =
                                    vertical ?
                                            (all ?
                                                    vScrollbars[1] :
                                                    vScrollbars[0]) :
                                            (all ?
                                                    hScrollbars[1] :
                                                    hScrollbars[0]);
                            // While the thumb is dragged, hidden rows or columns are not landed
                            // on: a forward move onto a hidden index is ignored when the next
                            // index from the current one is visible, and a backward move lands
                            // only on a visible index.
                            if (sb.getValueIsAdjusting()) {
                                if (value > newValue) {
                                    if ((vertical ? sheet.getRowInfo(value - 1) : sheet.getColInfo(value - 1)).isHidden()
                                            && !(vertical ? sheet.getRowInfo(newValue + 1) : sheet.getColInfo(newValue + 1)).isHidden()) {
                                        break;
                                    }
                                    newValue = value;
                                    break;
                                }
                                if ((vertical ? sheet.getRowInfo(value) : sheet.getColInfo(value)).isHidden() == false)
                                    newValue = value;
                                break;
                            }
                            newValue = value;
                            break;
                        }
                        default:
                            break;
                    }

                    if (m_bInScrollMode && newValue != old && old != 0) {
                        invalidateScrollAnchor();
                    }
                    // Clamping below the minimum aims at the first position; clamping above the
                    // maximum aims at the last visible one.
                    if (newValue < min) {
                        newValue = min;
                        toVisible = false;
                    } else if (newValue > max) {
                        newValue = max;
                        toVisible = true;
                    }

                    // Nothing is stored when the target equals the current reference, the last
                    // visible index for toVisible and the first index otherwise.
                    if (newValue != (toVisible ? saved : old)) {
                        layout.m_targetPos = newValue;
                        if (toVisible) {
                            layout.m_toLast = true;
                        } else {
                            layout.m_toFirst = true;
                        }

                        if (usePane) {
                            invalidatePane(r);
                        }
                    }
                }
                r = all ? (byte) 0 : (byte) (vertical ? 1 : 2);
            }
        }
    }

    @Override
    public void scrollbarChanged(app.controls.Scrollbar c, int type) {
        // Events raised while updating, inside modified or under scrollGuard are ignored, so
        // changes the view makes to the bars do not come back as scrolls.
        if (!updating && !m_bInModified && !scrollGuard.isSet()) {
            int value = c.getValue();
            // The leading bars move only the scrolling half when the axis is frozen and split; the
            // trailing bars always move both halves.
            if (c == hScrollbars[0]) {
                SheetViewInfo sviInfo = getSheetViewInfo();
                scrollTo(false,
                        sviInfo.isFrozenPanes() && sviInfo.isSplitX(),
                        type, value, true);
            } else if (c == hScrollbars[1]) {
                scrollTo(false, true, type, value, true);
            } else if (c == vScrollbars[0]) {
                SheetViewInfo sviInfo = getSheetViewInfo();
                scrollTo(true,
                        sviInfo.isFrozenPanes() && sviInfo.isSplitY(),
                        type, value, true);
            } else if (c == vScrollbars[1]) {
                scrollTo(true, true, type, value, true);
            } else {
                super.scrollbarChanged(c, type);
            }
        }
    }

    /**
     * Releasing a bar marks every pane's positions dirty.
     */
    @Override
    public void scrollbarReleased(app.controls.Scrollbar sb) {
        invalidateScrollPos(true);
    }

    @Override
    public void onResize() {
        super.onResize();
        syncBookViewBounds();
    }

    @Override
    public void onMove() {
        super.onMove();
        syncBookViewBounds();
    }

    /**
     * Stores the edit area in the book view settings in twips, converted by screen resolution: x
     * 96 at 96 pixels per inch is 1440. The edit bar lays out again afterwards.
     */
    private void syncBookViewBounds() {
        try {
            getLock();
            int l =
                    (editBounds.x * 1440) / getScreenResX();
            int t =
                    (editBounds.y * 1440) / getScreenResY();
            bookViewInfo.setWindowRect(l, t,
                    l + (editBounds.width * 1440) /
                            getScreenResX(),
                    t + (editBounds.height * 1440) /
                            getScreenResY());
            if (editBar != null)
                editBar.invalidateLayout();
        } finally {
            releaseLock();
        }
    }

    /**
     * Makes this view's settings the book's headless ones, for every sheet and for the book.
     */
    public void saveViewInfo() {
        if (bookViewInfo != null) {
            for (int i = 0; i < m_book.getSheetCount(); i++) {
                Sheet sheet = m_book.getSheetImpl(i);
                sheet.setHeadlessSheetViewInfo(sheet.getViewInfo(bookViewInfo));
            }
            m_book.setHeadlessBookViewInfo(bookViewInfo);
        }
    }

    public Sheet getSheet() {
        return getBookViewInfo().getActiveSheet();
    }

    public boolean isChartSheet() {
        return getSheet().isChartSheet();
    }

    /**
     * Does nothing for the active sheet. The switch happens when a cell edit is running, when
     * there is no controller, or when endEdit(true, false) succeeds; it then queues a view-changed
     * event and marks the sheet settings changed.
     */
    public void setSheet(Sheet sheet) {
        BookViewInfo bookViewInfo = getBookViewInfo();
        if (getSheet() == sheet) {
            return;
        }
        boolean activateSheet = false;
        Controller controller = (Controller) getController();
        if (controller != null) {
            CellEdit editListener = controller.m_cellEdit;
            if (editListener != null) {
                activateSheet = editListener.isEditing();
            }
        }
        if (activateSheet ||
                (controller == null) ||
                controller.endEdit(true, false)) {
            bookViewInfo.setActiveSheet(sheet.getSheetNumber());
            viewChangePending = true;
            sheetViewInfoChanged();
        }
    }

    /**
     * Queues the selection event and marks the layout dirty, so the painters re-init on the next
     * getPainter.
     */
    public void sheetViewInfoChanged() {
        pendingBookListener = true;
        markLayoutDirty();
        invalidateLayout();
    }

    private void resetSheetView() {
        markLayoutDirty();
        sheetViewInfoChanged();
    }

    /**
     * Repaints everything only on the change from clean to dirty.
     */
    void markLayoutDirty() {
        if (layoutDirty == false) {
            layoutDirty = true;
            invalidateAll();
        }
    }

    public BookViewInfo getBookViewInfo() {
        if (bookViewInfo == null) {
            bookViewInfo = getBook().createBookViewInfo(this);
            // A new view starts from the book's own view settings, on the sheet they make active.
            Book book = getBook();
            bookViewInfo.copy(book.getHeadlessBookViewInfo());
            // the selected-sheet marks live in the view's own sheet settings, so a copied active
            // sheet still has to be selected
            if ((bookViewInfo.getActiveSheet() == null || bookViewInfo.getSelectedSheetCount() == 0)
                    && book.getSheetCount() > 0)
                bookViewInfo.setActiveSheet(Math.min(Math.max(0, bookViewInfo.getActiveSheetIndex()),
                        book.getSheetCount() - 1));
            // The new settings make the painters stale, so the sheet view is reset.
            resetSheetView();
        }
        return bookViewInfo;
    }

    public SheetViewInfo getSheetViewInfo(Sheet sheet) {
        return sheet.getViewInfo(getBookViewInfo());
    }

    public SheetViewInfo getSheetViewInfo() {
        return getBookViewInfo().getActiveSheetViewInfo();
    }

    /**
     * The snapshot holds copies of the settings, so later changes to the live ones do not alter
     * it.
     */
    public Object saveViewState(SheetCopyInfo cpInfo) {
        return new DrawingViewState(getBookViewInfo(),
                getSheetViewInfo(), cpInfo);
    }

    /**
     * Copies a snapshot from saveViewState back into the live settings, then invalidates layout,
     * selection and tabs.
     */
    public void restoreViewState(Object state, SheetCopyInfo cpInfo) {
        DrawingViewState viewState = (DrawingViewState) state;
        getBookViewInfo().copyViewState(viewState.m_bvi, cpInfo);
        getSheetViewInfo().copyViewState(viewState.m_svi, cpInfo);
        markLayoutDirty();
        invalidateLayout();
        invalidateSelection();
        invalidateTabView();
    }

    /**
     * Mask 123 is every check except kCheckObjLayout.
     */
    public PanePainter getPainter(int pane) {
        return getPainter(pane, 123);
    }

    /**
     * Re-inits all four painters when the layout is dirty; a scale different from a painter's last
     * one invalidates every row height first. Returns null when there is no sheet. Mask bit 64
     * recomputes split bounds. With bit 32, a paint session runs the checks when rows are dirty,
     * the painter was never checked or it needs the mask, and a failing session gives null.
     */
    public PanePainter getPainter(int pane, int mask) {
        if (layoutDirty) {
            Sheet sheet = getSheet();
            if (sheet == null)
                return null;

            SheetViewInfo viewInfo =
                    getSheetViewInfo();
            for (int iPane = 0; iPane < 4; iPane++) {
                PanePainter painter = panes[iPane];
                if ((painter.m_scale != 0) &&
                        (painter.m_scale != viewInfo.getScale())) {
                    sheet.invalidateRowHeights(0, 1048575);
                }
                painter.init(sheet, getBookViewInfo(), this, getAdapter(),
                        false, false);
            }
            layoutDirty = false;
        }
        if ((mask & kCheckSplitLayout) != 0)
            flushDirtyPanes();
        PanePainter painter = panes[pane];
        if ((mask & kCheckPainter) != 0) {
            boolean checkRH = false;
            if ((mask & kCheckRowHeight) != 0) {
                Sheet sheet = getSheet();
                checkRH = (sheet.m_dirtyRow1 <= sheet.m_dirtyRow2);
            }
            if (checkRH ||
                    (painter.m_checkedFlags == 0) || (painter.needsCheck(mask))) {
                if (beginPaint(pane, null, mask) == false)
                    return null;
                endPaint(pane);
            }
        }
        return painter;
    }

    /**
     * Acts only when the sheet is the one shown.
     */
    public void invalidateRows(Sheet sheet, int row1, int row2, boolean bAll) {
        if (getSheet() == sheet)
            invalidateRowRange(row1, row2, bAll);
    }

    public void invalidateAll(Sheet sheet) {
        if (getSheet() == sheet)
            invalidateAll();
    }

    @Override
    public boolean isBorder() {
        // Borders count as shown until the view settings exist.
        return (bookViewInfo == null) || bookViewInfo.isBorder();
    }

    /**
     * Clears the pending full repaint, then paints each visible pane clipped to where the
     * requested area meets the pane's bounds. Passing oc to beginPaint means the device is not
     * released, since the view did not obtain it.
     */
    @Override
    public void paint(DeviceContext oc, int x, int y, int width,
                      int height) {
        invalidateAllPending = false;
        for (int iPane = 0; iPane < 4; iPane++) {
            boolean painting = beginPaint(iPane, oc, kCheckAll);
            if (painting && isVisiblePane(iPane)) {
                PanePainter painter = getPainter(iPane, 0);
                dirtyRect.set(x, y, x + width, y + height);
                if (dirtyRect.intersect(painter.m_bounds)) {
                    oc.saveClip(dirtyRect);
                    painter.paint(x, y, width, height);
                    oc.restoreClip();
                }
            }
            if (painting)
                endPaint(iPane);
        }
        super.paint(oc, x, y, width, height);
    }

    public void setActivePane(int pane) {
        activatePane(pane, false);
    }

    /**
     * Shows the active cell only when asked to.
     */
    void activatePane(int pane, boolean invalidate) {
        getSheetViewInfo().setPane(pane);
        if (invalidate)
            showActiveCell();
    }

    /**
     * Sets the pane and returns its selection's active cell in ph.
     */
    void selectPaneCell(int pane, CellPosition ph) {
        SheetViewInfo sviInfo = getSheetViewInfo();
        sviInfo.setPane(pane);
        ph.set(sviInfo.getSelection().getActiveRow(),
                sviInfo.getSelection().getActiveCol());
    }

    public void showCell(int row, int col) {
        showCell(getActivePane(), row, col);
    }

    /**
     * Scrolls the cell into view in every visible pane except the one diagonal to pane (pane ^ 3).
     * Panes sharing bit 0 adjust rows, those sharing bit 1 adjust columns: for pane 0, pane 1
     * adjusts columns, pane 2 rows and pane 0 both.
     */
    public void showCell(int pane, int row, int col) {
        updateView();
        for (int iPane = 0; iPane < 4; iPane++) {
            boolean painting = beginPaint(iPane, null, kCheckAll);
            if (painting && (iPane != (pane ^ 3)) && isVisiblePane(iPane)) {
                PanePainter painter = getPainter(iPane, 0);
                boolean show = false;
                if ((iPane & 1) == (pane & 1)) {
                    show |= painter.m_rowList.ensureVisible(row);
                }
                if ((iPane & 2) == (pane & 2)) {
                    show |= painter.m_colList.ensureVisible(col);
                }
                if (show)
                    invalidatePane(iPane);
            }
            if (painting)
                endPaint(iPane);
        }
    }

    /**
     * A heavy call with a current layout also marks every pane's row and column positions dirty.
     */
    public void invalidateScrollPos(boolean heavy) {
        invalidateOverlays();
        if (heavy && layoutDirty == false) {
            for (int iPane = 0; iPane < 4; iPane++) {
                ViewLayout rowList =
                        panes[iPane].m_rowList;
                panes[iPane].m_colList.m_posDirty = true;
                rowList.m_posDirty = true;
            }
        }
        updateGUILater();
    }

    /**
     * Repaints a 26-pixel square around the anchor while scroll mode is on.
     */
    public void invalidateScrollAnchor() {
        if (m_bInScrollMode)
            invalidate(scrollAnchor[0] -
                            13, scrollAnchor[1] - 13,
                    scrollAnchor[0] +
                            13, scrollAnchor[1] +
                            13);
        updateGUILater();
    }

    /**
     * True when the chart sheet's chart does not size with the window.
     */
    private boolean isChartSizeLocked() {
        ChartFactory chart = getSheet().getChartSheetFcChartImpl();
        return (chart != null) && (chart.isSizeWith() == false);
    }

    protected IntPoint getSplit() {
        return getSheetViewInfo().getSplit();
    }

    /**
     * The split is stored in twips and converted using the active pane's resolution.
     */
    protected IntPoint getSplitPixels() {
        IntPoint split = getSplit();
        convertToPixels(split);
        return split;
    }

    /**
     * The area less 7 pixels on the right and bottom, the splitter bar's width.
     */
    @Override
    public SizedRect getSplittableRect() {
        return new SizedRect(editBounds.x,
                editBounds.y, editBounds.width - 7,
                editBounds.height - 7);
    }

    /**
     * Inside the edit area the point snaps to the nearest grid line on each axis. Afterwards it is
     * always clamped to between the header end plus one and 7 pixels before the far edge.
     */
    @Override
    public void snapToGrid(IntPoint pt) {
        if (editBounds.contains(pt.x, pt.y)) {
            pt.x = snap(pt.x, true);
            pt.y = snap(pt.y, false);
        }
        PanePainter painter = getPainter(3, 123);
        pt.x = Math.min(Math.max(pt.x, painter.m_colList.m_headerEnd + 1), editBounds.right() - 7);
        pt.y = Math.min(Math.max(pt.y, painter.m_rowList.m_headerEnd + 1), editBounds.bottom() - 7);
    }

    /**
     * Finds the row or column at the position and rounds to its start or to the next one's: with a
     * column spanning 100 to 160 the midpoint is 130.25, so 140 snaps to 160 and 120 to 100. An
     * index outside the list's range leaves the position unchanged.
     */
    protected int snap(int pos1, boolean x) {
        ViewLayout list = x ? getPainter(3, 0).m_colList :
                getPainter(3, 0).m_rowList;
        list.calcRCFromLPos(pos1);
        int v = list.getRCFromLPosRC();
        list.calcPos(v, v, true);

        if (pos1 > list.getPosStart() +
                (list.getPosEnd() - list.getPosStart() + 0.5) / 2.0) {
            v++;
        }
        boolean bFailed = (v < 0) | (v > list.m_maxRC);
        if (bFailed) return pos1;
        list.calcPos(v, v, true);
        return (int) list.getPosStart();
    }

    /**
     * Only a shown chart sheet syncs its scroll bars.
     */
    void refreshChart() {
        if (isShowing() && isChartSheet()) {
            getPainter(0, 0).m_chartPainter.syncScrollbars(hScrollbars[0],
                    vScrollbars[0]);
        }
    }

    int getPaneMinRow(int pane) {
        PanePainter painter = getPainter(pane, 0);
        return painter == null ? 0 :
                painter.m_rowList.getMin();
    }

    void refreshPane(int pane) {
        if (needsSplitRefresh) {
            refreshPaneSelection(pane);
        }
    }

    /**
     * A changed selection is scrolled into view unless the caller is only invalidating.
     */
    boolean applySelection(int row1, int col1,
                           int row2, int col2,
                           int oRow1, int oCol1,
                           int oRow2, int oCol2,
                           boolean invalidating) {
        boolean change = getSheetViewInfo().getSelection().setSelection(row1, col1, row2, col2,
                oRow1, oCol1, oRow2, oCol2);

        if (change && (invalidating == false)) {
            revealActiveCell();
        }

        return change;
    }

    /**
     * Toggles freezing. Frozen panes unfreeze; a split is frozen at the rows and columns under it,
     * without a split bar. Otherwise it freezes at the active cell when that is visible and not
     * the top-left cell, else at the middle of the visible range: rows 10 to 29 give 10 + 20 ÷ 2 =
     * 20.
     */
    public void autoFreezePanes() {
        SheetViewInfo sviInfo = getSheetViewInfo();
        if (sviInfo.isFrozenPanes()) {
            unfreeze();
        } else if (sviInfo.isSplit()) {
            IntPoint point = tabModel.getClientSplit();
            PanePainter painter = getPainter(3, -1);
            if (point.x > 0) {
                painter.m_colList.calcRCFromLPos(point.x);
                point.x = painter.m_colList.getRCFromLPosRC();
            }
            if (point.y > 0) {
                painter.m_rowList.calcRCFromLPos(point.y);
                point.y = painter.m_rowList.getRCFromLPosRC();
            }
            setFrozen(sviInfo.getTopRowInUpperPane(),
                    sviInfo.getLeftColInLeftPane(),
                    point.y, point.x, true);
        } else {
            int activeRow = sviInfo.getSelection().getActiveRow();
            int activeCol = sviInfo.getSelection().getActiveCol();
            PanePainter painter = getPainter(3, -1);
            if ((activeRow >= painter.m_rowList.getFirst()) &&
                    (activeRow <= painter.m_rowList.getLastVisible()) &&
                    (activeCol >= painter.m_colList.getFirst()) &&
                    (activeCol <= painter.m_colList.getLastVisible()) &&
                    ((activeRow != sviInfo.getTopRowInUpperPane()) ||
                            (activeCol !=
                                    sviInfo.getLeftColInLeftPane()))) {
            } else {
                activeRow = painter.m_rowList.getFirst() +
                        (painter.m_rowList.getLastVisible() - painter.m_rowList.getFirst() +
                                1) / 2;
                activeCol = painter.m_colList.getFirst() +
                        (painter.m_colList.getLastVisible() - painter.m_colList.getFirst() +
                                1) / 2;
            }
            if ((activeRow != sviInfo.getTopRowInUpperPane()) ||
                    (activeCol != sviInfo.getLeftColInLeftPane())) {
                setFrozen(sviInfo.getTopRowInUpperPane(),
                        sviInfo.getLeftColInLeftPane(),
                        activeRow, activeCol, false);
            }
        }
    }

    /**
     * Frozen panes without a split just clear it. Frozen panes with a split turn the frozen
     * positions into a pixel client split, which the user can then move.
     */
    public void unfreeze() {
        SheetViewInfo sviInfo = getSheetViewInfo();
        if (sviInfo.isFrozenPanes()) {
            if (sviInfo.isFrozenWithoutSplit()) {
                sviInfo.clearSplit();
            } else {
                int splitX = sviInfo.getSplitX();
                int splitY = sviInfo.getSplitY();
                PanePainter painter = getPainter(3, -1);
                if (splitX > 0) {
                    painter.m_colList.calcPos(splitX, splitX, true);
                    splitX = (int) painter.m_colList.getPosStart();
                }
                if (splitY > 0) {
                    painter.m_rowList.calcPos(splitY, splitY, true);
                    splitY = (int) painter.m_rowList.getPosStart();
                }
                tabModel.setClientSplit(splitX, splitY);
            }
        }
    }

    /**
     * Changes are made under beginNoNotify, so one notification follows at endNoNotify. The frozen
     * point is clamped to at least the top-left cell, and the counts are stored: top row 5 and row
     * 12 freeze 7 rows.
     */
    public void setFrozen(int topRow, int leftCol, int row, int col, boolean withoutSplit) {
        SheetViewInfo sviInfo = getSheetViewInfo();
        sviInfo.beginNoNotify();
        setTopRow(topRow);
        setLeftCol(leftCol);
        if (row <= topRow)
            row = topRow;
        if (col <= leftCol)
            col = leftCol;
        // the view settings keep the numbers of frozen rows and columns below and right of the
        // top-left cell
        getSheetViewInfo().setFrozen(row - topRow, col - leftCol, withoutSplit);
        invalidateAll();
        sviInfo.endNoNotify(true);
    }

    /**
     * With frozen panes only a both-axis request is valid: it converts panes frozen without a
     * split back through autoFreezePanes, and otherwise clears the split and keeps the selection;
     * a one-axis request throws. Unfrozen, a both-axis request over an existing split removes it.
     * Otherwise each axis splits at the active cell's edge, falling back to the middle of the
     * visible range and then of the area.
     */
    @Override
    public void autoSplit(boolean splitX, boolean splitY) throws com.mirafen.util.ViewException {
        SheetViewInfo sviInfo;
        sviInfo = getSheetViewInfo();
        if (sviInfo.isFrozenPanes()) {
            if (splitX && splitY) {
                if (sviInfo.isFrozenWithoutSplit()) {
                    sviInfo.allowConvertFrozenToSplit();
                    autoFreezePanes();
                } else {
                    int paneMask = computeVisiblePaneMask();
                    sviInfo.clearSplit();
                    restorePaneSelection(paneMask);
                    invalidateAll();
                }
            } else {
                throw new com.mirafen.util.ViewException(ProtectionException2.eFreezePanesConflict);
            }

        } else {
            boolean adjustScrollEnabled = false;
            boolean adjustScrollEnabled1 = false;
            Selection selection = sviInfo.getSelection();
            IntPoint clientSplit =
                    tabModel.getClientSplit();
            if (splitX && splitY &&
                    ((clientSplit.x > 0) ||
                            (clientSplit.y > 0))) {
                clientSplit.y = clientSplit.x
                        = 0;
            } else {

                // splitY sets the x coordinate of the client split and splitX the y coordinate.
                if (splitY) {
                    if (sviInfo.isFrozenPanes()) {
                        clientSplit.x =
                                sviInfo.isFrozenWithoutSplit() &&
                                        (clientSplit.x > 0) ?
                                        getPainter(1, 123).m_bounds.
                                                left : 0;
                    } else if (clientSplit.x > 0) {
                        clientSplit.x = 0;
                    } else if (editBounds.width >= 21) {
                        ViewLayout colList = getPainter(3, 123).m_colList;
                        int firstColumn = colList.getFirst();
                        int lastColumn = colList.getLastFull();
                        int activeCol = selection.getActiveCol();
                        colList.calcPos(activeCol, activeCol, true);
                        clientSplit.x = (int) colList.getPosStart();
                        // The edge is used only when it lies at least 7 pixels past the header end
                        // and at least 14 pixels before the extent.
                        if ((clientSplit.x < (colList.m_headerEnd + 7)) ||
                                (clientSplit.x > (colList.m_extent - 14))) {
                            adjustScrollEnabled = splitX;
                            int freezeColumn =
                                    firstColumn +
                                            (lastColumn - firstColumn + 1) /
                                                    2;
                            colList.calcPos(freezeColumn, freezeColumn, true);
                            clientSplit.x = (int) colList.getPosStart();
                            if ((clientSplit.x < (colList.m_headerEnd + 7)) ||
                                    (clientSplit.x > (colList.m_extent - 14))) {
                                clientSplit.x =
                                        editBounds.x +
                                                (editBounds.width - 7) / 2;
                            }
                        }
                    }
                }
                if (splitX) {
                    if (sviInfo.isFrozenPanes()) {
                        clientSplit.y =
                                sviInfo.isFrozenWithoutSplit() &&
                                        (clientSplit.y > 0) ?
                                        getPainter(2, 123).m_bounds.
                                                top : 0;
                    } else if (clientSplit.y > 0) {
                        clientSplit.y = 0;
                    } else if (editBounds.height >= 21) {
                        ViewLayout rowList = getPainter(3, 123).m_rowList;
                        int firstRow = rowList.getFirst();
                        int lastRow = rowList.getLastFull();
                        int activeRow = selection.getActiveRow();
                        rowList.calcPos(activeRow, activeRow, true);
                        clientSplit.y = (int) rowList.getPosStart();
                        if ((clientSplit.y < (rowList.m_headerEnd + 7)) ||
                                (clientSplit.y > (rowList.m_extent - 14))) {
                            adjustScrollEnabled1 = splitY;
                            int freezeRow =
                                    firstRow +
                                            (lastRow - firstRow + 1) / 2;
                            rowList.calcPos(freezeRow, freezeRow, true);
                            clientSplit.y = (int) rowList.getPosStart();
                            if ((clientSplit.y < (rowList.m_headerEnd + 7)) ||
                                    (clientSplit.y > (rowList.m_extent - 14))) {
                                clientSplit.y =
                                        editBounds.y + (editBounds.height - 7) / 2;
                            }
                        }
                    }
                }
                // When both axes were asked for and only one fell back to the middle, that one is
                // dropped.
                if (adjustScrollEnabled != adjustScrollEnabled1) {
                    if (adjustScrollEnabled)
                        clientSplit.x = 0;
                    if (adjustScrollEnabled1)
                        clientSplit.y = 0;
                }
            }
            tabModel.setClientSplit(clientSplit.x, clientSplit.y);
        }
    }

    /**
     * Split positions are relative to the edit area; positions at or before the header end mean no
     * split. On an axis that had no split, the row or column under the new split becomes the first
     * of the lower or right pane, or pane 3's current one when the lookup fails. Selection is then
     * moved if the visible panes changed.
     */
    void setSplitPosition(int splitX, int splitY) {
        SheetViewInfo sviInfo = getSheetViewInfo();
        PanePainter painter = getPainter(3, 123);
        if (splitX <= (painter.m_colList.m_headerEnd - editBounds.x + 1))
            splitX = 0;
        if (splitY <= (painter.m_rowList.m_headerEnd - editBounds.y + 1))
            splitY = 0;
        IntPoint split = new IntPoint(splitX, splitY);
        convertToTwips(split);
        if ((split.x != sviInfo.getSplitX()) ||
                (split.y != sviInfo.getSplitY())) {
            int paneMask = computeVisiblePaneMask();
            IntPoint orig_split = sviInfo.getSplit();
            CellPosition activeCell = new CellPosition();
            if (orig_split.x == 0 && splitX != 0) {
                if (getPainter(3, 123).m_colList.posToRC(splitX + editBounds.x,
                        activeCell, true) == false)
                    activeCell.col = sviInfo.getLeftColInPane(3);
                sviInfo.setLeftColInRightPane(activeCell.col);
            }
            if (orig_split.y == 0 && splitY != 0) {
                if (getPainter(3, 123).m_rowList.posToRC(splitY + editBounds.y,
                        activeCell, true) == false)
                    activeCell.row = sviInfo.getTopRowInPane(3);
                sviInfo.setTopRowInLowerPane(activeCell.row);
            }
            sviInfo.setSplit(split.x, split.y);
            restorePaneSelection(paneMask);
            invalidateAll();
        }
    }

    void setTextSelectionRange(int row, int col)
            throws CellException {
        getSheetViewInfo().getSelection().setTextSelection(getSheet(),
                row, col);
    }

    /**
     * The region name is read relative to the active cell; its sheet becomes active before the
     * selection is set.
     */
    public void setSelection(String name,
                             LocaleSettings type)
            throws CellException {
        Region region = getRegion(name, type);

        setSheet(region.m_sheet);
        getSheetViewInfo().getSelection().setSelection(region);
    }

    /**
     * Evaluates the formula at the active cell and selects a cell, a rectangle spanning row count
     * by column count, or a region. Any other result throws CellException.
     */
    public void setSelection(Formula f)
            throws CellException {
        CalcResult result =
                getBook().getCalcEngine().evaluate(f,
                        getSheet(),
                        getActiveRow(),
                        getActiveCol(),
                        false);
        setSheet(result.getSheet());
        if (result.isCell()) {
            getSelection().setSelection(result.getRow1(),
                    result.getCol1());
        } else if (result.isArea()) {
            getSelection().setSelection(result.getRow1(),
                    result.getCol1(),
                    result.getRow1() + result.getRowCount() - 1,
                    result.getCol1() + result.getColCount() - 1);
        } else if (result.isRegion()) {
            getSelection().setSelection(result.getRegion());
        } else {
            throw new CellException((short) 2);
        }
    }

    public void showActiveCell() {
        showCell(getActiveRow(), getActiveCol());
    }

    void revealActiveCell() {
        showCell(getActiveRow(), getActiveCol());
    }

    /**
     * Also marks the pane bounds for recomputation in flushDirtyPanes.
     */
    @Override
    public void invalidateLayout() {
        super.invalidateLayout();
        layoutPending = true;
    }

    /**
     * Lays out the bar and repaints everything when its height no longer matches the grid's top
     * edge.
     */
    void layoutEditBar() {
        if (editBar != null) {

            editBar.relayout();

            super.getClientRect(clientBounds);

            boolean viewChanged = editBounds.y != (clientBounds.y + editBar.getEditBarHeight());

            if (viewChanged) {
                invalidateAll();
            }
        }
    }

    /**
     * The edit area is read before layout to decide whether the bar is shown, and the bar is
     * created on first need. super.layoutView then lays out, reserving the top margin from
     * getMargins; the area is read again, the bar placed over it and the pane bounds recomputed.
     */
    @Override
    public void layoutView() {
        getClientRect(editBounds);

        ensureDrawingView();
        ensurePivotRangeView();

        Controller controller = (Controller) getController();

        BookViewInfo bookViewInfo = getBookViewInfo();
        boolean toolbar = ((controller != null) &&
                (editBounds.width > 0) &&
                (editBounds.height > 0) &&
                bookViewInfo.isShowEditBar());

        int editBarHeight = 0;
        if (toolbar) {
            if (editBar == null) {
                add(editBar = new EditBarView(controller), false);
                EditBarController adapter = controller.createEditBarController();
                editBar.setController(adapter);
                editBar.getAdapter().init(editBar, adapter);
            }
            editBarHeight = editBar.getEditBarHeight();
            getOuterRect(clientBounds);
            editBar.setBounds(clientBounds.x, clientBounds.y,
                    clientBounds.width, editBarHeight);
        }

        super.layoutView();

        super.getClientRect(editBounds);
        if (editBar != null) {
            getOuterRect(clientBounds);
            editBar.setBounds(clientBounds.x,
                    clientBounds.y,
                    clientBounds.width,
                    editBarHeight);
        }

        flushDirtyPanes();
    }

    /**
     * hasPaneChanges runs before computeDirtyRects, and its result keeps layoutPending set, so the
     * bounds are recomputed again while frozen panes still report changes.
     */
    private void flushDirtyPanes() {
        if (layoutPending) {
            boolean changed = hasPaneChanges();
            computeDirtyRects();
            layoutPending = changed;
        }

    }

    /**
     * Only frozen panes can report changes; unfrozen, the pending flag clears after one recompute.
     */
    private boolean hasPaneChanges() {
        boolean changed = false;

        SheetViewInfo sviInfo = getSheetViewInfo();
        if (sviInfo.isFrozenPanes()) {
            PanePainter painter = getPainter(3, 0);
            changed = painter.m_rowList.isChanged() ||
                    painter.m_colList.isChanged();
            if (changed == false && sviInfo.isSplitX()) {
                PanePainter painter1 = getPainter(1, 0);
                changed = painter1.m_colList.isChanged() ||
                        painter1.m_rowList.isChanged();
            }
            if (changed == false && sviInfo.isSplitY()) {
                PanePainter painter1 = getPainter(2, 0);
                changed = painter1.m_colList.isChanged() ||
                        painter1.m_rowList.isChanged();
            }
            if (changed == false && sviInfo.isSplitX() && sviInfo.isSplitY()) {
                PanePainter painter1 = getPainter(0, 0);
                changed = painter1.m_colList.isChanged() ||
                        painter1.m_rowList.isChanged();
            }
        }
        return changed;
    }

    /**
     * Frozen panes take the split from the frozen counts plus the top-left cell, turned into
     * pixels through pane 3's lists, with no gap. Otherwise the client split is used with a
     * 7-pixel bar. With bounds 0,0 800×600 and a split at (300, 200): panes 2 and 3 get x 0 width
     * 300, panes 0 and 1 x 307 width 493, panes 1 and 3 y 0 height 200, panes 0 and 2 y 207 height
     * 393.
     */
    private void computeDirtyRects() {
        SheetViewInfo sviInfo = getSheetViewInfo();
        IntPoint split;

        if (sviInfo.isFrozenPanes()) {
            split = new IntPoint(sviInfo.getFrozenCol(), sviInfo.getFrozenRow());
            if (split.x > 0)
                split.x += sviInfo.getLeftColInLeftPane();
            if (split.y > 0)
                split.y += sviInfo.getTopRowInUpperPane();
        } else {
            split = tabModel.getClientSplit();
        }

        // width of the splitter bar between panes
        int gap = 7;

        if (sviInfo.isFrozenPanes()) {
            PanePainter painter = getPainter(3, 59);

            painter.setBounds(editBounds);
            painter.m_colList.invalidateSizes();
            painter.m_rowList.invalidateSizes();
            if (split.x > 0) {
                painter.m_colList.resetFrozen();
                painter.m_colList.calcPos(split.x, split.x, true);
                split.x = (int) painter.m_colList.getPosStart();
            }
            if (split.y > 0) {
                painter.m_rowList.resetFrozen();
                painter.m_rowList.calcPos(split.y, split.y, true);
                split.y = (int) painter.m_rowList.getPosStart();
            }

            gap = 0;
        }
        if (split.x > 0) {
            if (split.y > 0) {
                paneBounds[2].x = paneBounds[3].x = editBounds.x;
                paneBounds[2].width = paneBounds[3].width = split.x - editBounds.x;
                paneBounds[0].x = paneBounds[1].x = split.x + gap;
                paneBounds[0].width = paneBounds[1].width = editBounds.right() - split.x - gap;
                paneBounds[1].y = paneBounds[3].y = editBounds.y;
                paneBounds[1].height = paneBounds[3].height = split.y - editBounds.y;
                paneBounds[0].y = paneBounds[2].y = split.y + gap;
                paneBounds[0].height = paneBounds[2].height = editBounds.bottom() - split.y - gap;
            } else {
                paneBounds[3].x = editBounds.x;
                paneBounds[3].width = split.x - editBounds.x;
                paneBounds[1].x = split.x + gap;
                paneBounds[1].width = editBounds.right() - split.x - gap;
                paneBounds[1].y = paneBounds[3].y = editBounds.y;
                paneBounds[1].height = paneBounds[3].height = editBounds.height;
                paneBounds[0].clear();
                paneBounds[2].clear();
            }
        } else if (split.y > 0) {
            paneBounds[2].x = paneBounds[3].x = editBounds.x;
            paneBounds[2].width = paneBounds[3].width = editBounds.width;
            paneBounds[3].y = editBounds.y;
            paneBounds[3].height = split.y - editBounds.y;
            paneBounds[2].y = split.y + gap;
            paneBounds[2].height = editBounds.bottom() - split.y - gap;
            paneBounds[0].clear();
            paneBounds[1].clear();
        } else {
            paneBounds[3].setBounds(editBounds);
            for (int i = 0; i < 3; i++)
                paneBounds[i].clear();
        }
        for (int iPane = 0; iPane < 4; iPane++) {
            PanePainter painter = getPainter(iPane, 0);
            if (painter != null) {
                painter.setBounds(paneBounds[iPane]);
            }
        }
    }

    /**
     * Lets the controller repaint the cell being edited.
     */
    public void invalidateEdit() {
        if (viewController != null)
            ((Controller) viewController).invalidateEdit();
    }

    /**
     * Undo copies do nothing. invalidateAllPending is set last, so invalidatePane repaints the
     * whole edit area until paint clears it.
     */
    public void invalidateAll() {
        if (undoCopy == false) {
            invalidateSelection();
            invalidateScrollPos(true);
            invalidateScrollAnchor();
            invalidateLayout();
            invalidateTabs();
            for (int iPane = 0; iPane < 4; iPane++)
                panes[iPane].invalidate();
            invalidateOverlays();
            invalidate(editBounds);
            invalidateAllPending = true;
        }
    }

    /**
     * Returns null when the view is hidden or not repainting. With a dirty layout or a pending
     * redraw it repaints the whole view and returns null, so callers skip the work per pane.
     */
    PanePainter getPaneForInvalidate(int pane) {
        if ((isShowing() == false) ||
                (isRepaint() == false))
            return null;
        if (layoutDirty || needsTextRedraw()) {
            invalidate();
            return null;
        }
        return getPainter(pane, 0);
    }

    /**
     * Marks the rows in every ready pane and repaints their band widened by 5 pixels, kept below
     * the header line and within the pane limit. bAll extends the band left over the header
     * column. Panes with frozen rows take a second pass with first false. The edit cell repaints
     * when the active row is in range.
     */
    void invalidateRowRange(int row1, int row2, boolean bAll) {
        if (isShowing() == false)
            return;
        for (int iPane = 0; iPane < 4; iPane++) {
            boolean first = true;
            PanePainter painter = getPaneForInvalidate(iPane);
            while (painter != null && painter.isReady()) {
                if (painter.m_rowList.markRows(row1, row2, first)) {
                    int top = painter.m_rowList.m_dirtyStart;
                    int bottom = painter.m_rowList.m_dirtyEnd;
                    top -= 5;
                    if (top < painter.m_rowList.m_lineEnd + 1)
                        top = painter.m_rowList.m_lineEnd + 1;
                    bottom += 5;
                    if (bottom > painter.m_rowList.m_limit)
                        bottom = painter.m_rowList.m_limit;
                    int left =
                            bAll ? 0 : painter.m_colList.m_lineEnd + 1;
                    invalidate(left, top,
                            painter.m_colList.m_extent + 2 - left, bottom - top);
                }
                if (!first || painter.m_rowList.m_frozenCount == 0) {
                    break;
                }
                first = false;
            }
        }
        int activeRow = getActiveRow();
        if ((activeRow >= row1) && (activeRow <= row2)) {
            invalidateEdit();
        }
    }

    final void invalidateArea(TArea area) {
        invalidateCellRect(area.getRow1(), area.getCol1(),
                area.getRow2(), area.getCol2(),
                true, true);
    }

    /**
     * Repaints the range's rectangle in every ready pane, widened by 5 pixels and kept right of
     * and below the header lines.
     */
    void invalidateCellRect(int row1, int col1, int row2,
                            int col2, boolean bDirections, boolean bFirst) {
        for (int iPane = 0; iPane < 4; iPane++) {
            PanePainter painter = getPaneForInvalidate(iPane);
            if ((painter != null) &&
                    (painter.isReady()) &&
                    (painter.rangeToRect(row1, col1,
                            row2, col2, dirtyRect,
                            bDirections, bFirst))) {
                if ((dirtyRect.left -= 5) < painter.m_colList.m_lineEnd + 1)
                    dirtyRect.left = painter.m_colList.m_lineEnd + 1;
                if ((dirtyRect.top -= 5) < painter.m_rowList.m_lineEnd + 1)
                    dirtyRect.top = painter.m_rowList.m_lineEnd + 1;
                dirtyRect.right += 5;
                dirtyRect.bottom += 5;
                invalidate(dirtyRect);
            }
        }
    }

    /**
     * Repaints the strip spanning the row list's header lines over columns col1 to col2, widened
     * by 2 pixels.
     */
    void invalidateRowBand(int col1, int col2) {
        for (int iPane = 0; iPane < 4; iPane++) {
            PanePainter painter = getPaneForInvalidate(iPane);
            if ((painter != null) &&
                    (painter.isReady()) &&
                    (painter.rangeToRect(painter.m_rowList.m_firstRC.getIndex(),
                            col1,
                            painter.m_rowList.m_firstRC.getIndex(),
                            col2,
                            dirtyRect,
                            true, true))) {
                dirtyRect.top = painter.m_rowList.m_lineStart;
                dirtyRect.bottom = painter.m_rowList.m_lineEnd + 1;
                dirtyRect.left -= 2;
                dirtyRect.right += 2;
                invalidate(dirtyRect);
            }
        }
    }

    /**
     * Repaints the strip spanning the column list's header lines over rows row1 to row2, widened
     * by 2 pixels.
     */
    void invalidateColumnBand(int row1, int row2) {
        for (int iPane = 0; iPane < 4; iPane++) {
            PanePainter painter = getPaneForInvalidate(iPane);
            if ((painter != null) &&
                    (painter.isReady()) &&
                    (painter.rangeToRect(row1, painter.m_colList.m_firstRC.getIndex(),
                            row2, painter.m_colList.m_firstRC.getIndex(),
                            dirtyRect,
                            true, true))) {
                dirtyRect.top -= 2;
                dirtyRect.bottom += 2;
                dirtyRect.left = painter.m_colList.m_lineStart;
                dirtyRect.right = painter.m_colList.m_lineEnd + 1;
                invalidate(dirtyRect);
            }
        }
    }

    /**
     * Repaints each ready pane's header line area.
     */
    void invalidatePaneRects() {
        for (int iPane = 0; iPane < 4; iPane++) {
            PanePainter painter = getPaneForInvalidate(iPane);
            if ((painter != null) && painter.isReady()) {
                dirtyRect.set(painter.m_colList.m_lineStart,
                        painter.m_rowList.m_lineStart,
                        painter.m_colList.m_lineEnd + 1,
                        painter.m_rowList.m_lineEnd + 1);
                invalidate(dirtyRect);
            }
        }
    }

    /**
     * Relayouts each ready pane for its scrolling part and again for each frozen part: one call
     * with nothing frozen, up to four with both axes frozen.
     */
    void relayoutPanes(boolean layout) {
        if (isRepaint())
            for (int iPane = 0; iPane < 4; iPane++) {
                PanePainter painter = getPaneForInvalidate(iPane);
                if ((painter != null) && painter.isReady()) {
                    painter.relayout(this, layout, true, true);
                    if (painter.m_rowList.m_frozenCount != 0) {
                        painter.relayout(this, layout, false, true);
                    }
                    if (painter.m_colList.m_frozenCount != 0) {
                        painter.relayout(this, layout, true, false);
                    }
                    if ((painter.m_rowList.m_frozenCount != 0) &&
                            (painter.m_colList.m_frozenCount != 0)) {
                        painter.relayout(this, layout, false, false);
                    }
                }
            }
    }

    /**
     * The anchor is repainted before the blit, so it is not copied along.
     */
    void copyPaneArea(DeviceContext bestDevice, int x, int y,
                      Rect src) {
        invalidateScrollAnchor();
        bestDevice.saveClip(src);
        bestDevice.copyArea(src.left, src.top,
                src.getWidth(), src.getHeight(), x, y);
        bestDevice.restoreClip();
    }

    /**
     * Blits the pane's content by (x, y), clamped to the pane limits. With both offsets nonzero,
     * the row and column header strips are queued too. Each uncovered strip starts 4 pixels past
     * the moved grid line; with both axes moving, the row strip is trimmed so it does not overlap
     * the column strip. The mouser's inverted feedback moves with the content.
     */
    @Override
    protected void scrollWindow(int pane, int x, int y,
                                Rect scroll) {
        super.scrollWindow(pane, x, y, scroll);
        if ((x | y) != 0 && beginPaint(pane, null, 0)) {
            PanePainter painter = panes[pane];
            scroll.right++;
            scroll.bottom++;
            if (scroll.right > painter.m_colList.m_limit) {
                scroll.right = painter.m_colList.m_limit;
            }
            if (scroll.top < painter.m_rowList.m_origin) {
                scroll.top = painter.m_rowList.m_origin;
            }
            if (scroll.bottom > painter.m_rowList.m_limit) {
                scroll.bottom = painter.m_rowList.m_limit;
            }
            copyPaneArea(deviceContext, x, y, scroll);
            Mouser mouser = getMouser();
            if (mouser != null) {
                mouser.offsetInvert(x, y);
            }
            int dirtyRectCount = 0;
            if ((x != 0) && (y != 0)) {
                dirtyRects[0].set(0, scroll.top,
                        painter.m_colList.m_headerEnd + 1,
                        scroll.bottom);
                dirtyRects[1].set(scroll.left, 0,
                        scroll.right,
                        painter.m_rowList.m_headerEnd + 1);
                dirtyRectCount = 2;
            }
            columnDirty.copy(scroll);
            rowDirty.copy(scroll);
            if (x != 0) {
                if (x > 0) {
                    rowDirty.right = scroll.left =
                            painter.m_colList.snapToLine(scroll.left, 5) + x + 4;
                } else {
                    rowDirty.left = scroll.right =
                            painter.m_colList.snapToLine(scroll.right, -2) + x - 4;
                }
            }
            if (y != 0) {
                if (y > 0) {
                    columnDirty.bottom = scroll.top =
                            painter.m_rowList.snapToLine(scroll.top, 2) + y + 4;
                } else {
                    columnDirty.top = scroll.bottom =
                            painter.m_rowList.snapToLine(scroll.bottom, -2) + y - 4;
                }
            }
            if (x != 0) {
                if (y != 0) {
                    if (y > 0) {
                        rowDirty.top = columnDirty.bottom;
                    } else {
                        rowDirty.bottom = columnDirty.top;
                    }
                    dirtyRects[dirtyRectCount++].copy(columnDirty);
                    dirtyRects[dirtyRectCount++].copy(rowDirty);
                } else {
                    dirtyRects[dirtyRectCount++].copy(rowDirty);
                }
            } else if (y != 0) {
                dirtyRects[dirtyRectCount++].copy(columnDirty);
            }
            // Without a split, no pane selection refresh is needed after a scroll.
            if (!getSheetViewInfo().isSplit())
                clearNeedsSplitRefresh();
            for (int dirtyRectIndex = 0; dirtyRectIndex < dirtyRectCount;
                 dirtyRectIndex++) {
                invalidate(dirtyRects[dirtyRectIndex]);
            }
            endPaint(pane);
            return;
        }
    }

    /**
     * During a pending full repaint it repaints the edit area and overlays. Otherwise it reads
     * each axis's scroll delta and the uncovered span, commits the scroll and blits when the delta
     * is usable on every changed axis; if not, it repaints the span or the whole edit area. The
     * controller hears of scrolls in the active pane, and overlays repaint unless a blit ran.
     */
    void invalidatePane(int pane) {
        if (isRepaint() == false)
            return;
        PanePainter painter = panes[pane];
        if (invalidateAllPending) {
            invalidateOverlays();
            invalidate(editBounds);
            return;
        }
        dirtyRect.set(painter.m_colList.m_origin, painter.m_rowList.m_origin,
                painter.m_colList.m_extent + 4,
                painter.m_rowList.m_extent + 4);
        if (dirtyRect.right > painter.m_colList.m_limit)
            dirtyRect.right = painter.m_colList.m_limit;
        if (dirtyRect.bottom > painter.m_rowList.m_limit)
            dirtyRect.bottom = painter.m_rowList.m_limit;

        int changedV1 = 0;
        int changedV0 = 0;
        boolean addFirst0 = false;
        boolean vChanges = painter.m_rowList.isChanged();
        int[] min = new int[1];
        int[] max = new int[2];
        if (vChanges) {
            addFirst0 = painter.m_rowList.getScrollDelta(min, max);
            changedV0 = min[0];
            dirtyRect.top = max[0];
            dirtyRect.bottom = max[1];
        }

        boolean addFirst1 = false;
        boolean hChanges = painter.m_colList.isChanged();
        if (hChanges) {
            addFirst1 = painter.m_colList.getScrollDelta(min, max);
            changedV1 = min[0];
            dirtyRect.left = max[0];
            dirtyRect.right = max[1];
        }

        painter.invalidateSelection();

        boolean scrolled = false;

        // The blit path is taken only when, after the deltas are read, neither list still reports
        // a change.
        if (!invalidateAllPending && !painter.m_rowList.isChanged() && !painter.m_colList.isChanged()) {
            if (hChanges || vChanges) {
                painter.commitScroll();
            }

            if (vChanges) {
                if (hChanges) {
                    if (scrolled |= addFirst0 && addFirst1) {
                        scrollWindow(pane, changedV1, changedV0, dirtyRect);
                    } else {
                        invalidate(editBounds);
                    }
                } else if (scrolled |= addFirst0) {
                    scrollWindow(pane, changedV1, changedV0, dirtyRect);
                } else {
                    invalidate(dirtyRect);
                }
            } else if (hChanges) {
                if (scrolled |= addFirst1) {
                    scrollWindow(pane, changedV1, changedV0, dirtyRect);
                } else {
                    invalidate(dirtyRect);
                }
            }
            if (hChanges || vChanges) {
                Controller controller =
                        (Controller) getController();
                if (controller != null && pane == getSheetViewInfo().getActivePane()) {
                    controller.scrollPositionChanged();
                }
            }
        } else {
            invalidate(editBounds);
        }
        if (scrolled == false)
            invalidateOverlays();
    }

    /**
     * Moving to another book unregisters from the old one and switches the models, edit bar
     * included. When the active sheet changes, the painters are retargeted to the new book,
     * palette and sheet. A book switch also drops the view settings so they are rebuilt from the
     * new book's own.
     */
    public void setBook(Book target, boolean setActive,
                        Sheet activeSheet, boolean countAndSelected) {
        Book book = m_book;
        Sheet old = getSheet();
        boolean docSwitch = target != book;
        if (docSwitch) {
            book.removeBookListener(this);
            setModel(target);
            if (editBar != null) {
                editBar.getLock();
                editBar.setModel(target);
                editBar.releaseLock();
            }
        }
        if (activeSheet != old) {
            if (docSwitch) {
                target.addBookListener(this);
                m_book = target;
            }
            for (int iPane = 0; iPane < 4; iPane++) {
                panes[iPane].m_book = target;
                panes[iPane].m_palette = target.getPalette();
                panes[iPane].m_sheet = activeSheet;
            }
            sheetViewInfoChanged();
            if (docSwitch | countAndSelected) {
                if (docSwitch) {
                    bookViewInfo = null;
                }
                resetSheetView();
            }
        }
    }

    /**
     * Setting 2 shows selections only while active; any other nonzero setting always shows them; 0
     * hides them. A change repaints the selection of visible panes.
     */
    void refreshDrawingSelection() {
        boolean bOld = showSelection;
        showSelection = false;
        SheetViewInfo sviInfo = getSheetViewInfo();
        if (sviInfo.getShowSelections() == 2) {
            showSelection = isActive();
        } else {
            showSelection = (sviInfo.getShowSelections() != 0);
        }
        if (bOld != showSelection) {
            needsSplitRefresh = true;
            for (int iPane = 0; iPane < 4; iPane++) {
                if (isVisiblePane(iPane)) {
                    getPainter(iPane, 123).invalidateSelection();
                }
            }
            updateGUILater();
        }
    }

    /**
     * Repaints the edit cell and the drawing selection and refreshes pane selections on the next
     * update.
     */
    public void invalidateSelection() {
        invalidateEdit();
        needsSplitRefresh = true;
        if (getLastVisibleTab()) {
            getDrawingView().invalidateSelection();
        }
        updateGUILater();
    }

    void clearNeedsSplitRefresh() {
        needsSplitRefresh = false;
    }

    /**
     * True when a full repaint is pending or any pane needs a redraw; getPaneForInvalidate then
     * repaints the whole view.
     */
    boolean needsTextRedraw() {
        return invalidateAllPending ||
                (panes[0].needsRedraw()) ||
                (panes[1].needsRedraw()) ||
                (panes[2].needsRedraw()) ||
                (panes[3].needsRedraw());
    }

    /**
     * True when a full repaint is pending or any pane's row list changed.
     */
    boolean needsRowsRefresh() {
        return invalidateAllPending ||
                (panes[0].m_rowList.isChanged()) ||
                (panes[1].m_rowList.isChanged()) ||
                (panes[2].m_rowList.isChanged()) ||
                (panes[3].m_rowList.isChanged());
    }

    /**
     * True when a full repaint is pending or any pane's column list changed.
     */
    boolean needsColsRefresh() {
        return invalidateAllPending ||
                (panes[0].m_colList.isChanged()) ||
                (panes[1].m_colList.isChanged()) ||
                (panes[2].m_colList.isChanged()) ||
                (panes[3].m_colList.isChanged());
    }

    public int getActivePane() {
        return getSheetViewInfo().getActivePane();
    }

    public int getActiveRow() {
        return getSheetViewInfo().getSelection().
                getActiveCellConst().getRow();
    }

    public int getActiveCol() {
        return getSheetViewInfo().getSelection().
                getActiveCellConst().getCol();
    }

    static boolean isRawMode() {
        return false;
    }

    int getSelectedSheetCount() {
        return getBookViewInfo().getSelectedSheetCount();
    }

    /**
     * Parses the region relative to the active sheet and cell.
     */
    public Region getRegion(String regionString, LocaleSettings errRef)
            throws CellException {
        return m_book.getRegion(regionString, getSheet().getSheetNumber(),
                getActiveRow(), getActiveCol(), errRef);
    }

    /**
     * Shows the other view's book and sheet without resetting selection counts.
     */
    public void attach(SSView view) {
        setBook(view.m_book, true, view.getSheet(), false);
    }

    /**
     * A book not found by name raises error 6 through throwSXException.
     */
    public void attach(String name) throws CellException {
        Book book = getBook().findBook(name);
        if (book == null) {
            throwSXException((short) 6);
        } else {
            attach(book);
        }
    }

    public void attach(Book book) {
        setBook(book, true, book.getHeadlessBookViewInfo().getActiveSheet(), false);
    }

    /**
     * Converts twips to pixels rounded to nearest, (t × ppi + 720) ÷ 1440: 720 twips at 96 per
     * inch gives 48. Positions on the headers give -1, and ph is left unchanged when the session
     * fails.
     */
    public void twipsToRC(int x, int y, CellPosition ph) {
        int activePane = getSheetViewInfo().getActivePane();
        if (beginPaint(activePane, null, 123)) {
            PanePainter painter = panes[activePane];
            int px = (x * painter.m_pixelsPerInchX + 720) / 1440;
            int py = (y * painter.m_pixelsPerInchY + 720) / 1440;
            painter.pixelsToRC(px, py, ph, true, true);
            if (px <= painter.m_colList.m_headerEnd) {
                ph.setCol(-1);
            }
            if (py <= painter.m_rowList.m_headerEnd) {
                ph.setRow(-1);
            }
            endPaint(activePane);
        }
    }

    /**
     * Same as twipsToRC without the conversion; positions on the headers give -1.
     */
    public void pixelsToRC(int pane, int x, int y, CellPosition ph) {
        if (beginPaint(pane, null, 123)) {
            PanePainter painter = panes[pane];
            painter.pixelsToRC(x, y, ph, true, true);
            if (x <= painter.m_colList.m_headerEnd) {
                ph.setCol(-1);
            }
            if (y <= painter.m_rowList.m_headerEnd) {
                ph.setRow(-1);
            }
            endPaint(pane);
        }
    }

    public final int rangeToPixels(int row1, int col1, int row2, int col2, Rect rect) {
        return rangeToPixels(getSheetViewInfo().getActivePane(), row1, col1, row2, col2, rect);
    }

    /**
     * A session that cannot start throws InternalError.
     */
    public int rangeToPixels(int pane, int row1, int col1, int row2, int col2, Rect rect) {
        if (!beginPaint(pane, null, 123)) {
            throw new InternalError();
        }
        int result = panes[pane].rangeToPixels(row1, col1, row2, col2, rect, true, true);
        endPaint(pane);
        return result;
    }

    /**
     * Twips to pixels through the active pane's resolution; nothing changes without a painter.
     */
    void convertToPixels(IntPoint pt) {
        PanePainter painter = getPainter(getSheetViewInfo().getActivePane(), 0);
        if (painter != null) {
            pt.x = (int) ((double) pt.x * painter.m_pixelsPerInchX / 1440.0 + 0.5);
            pt.y = (int) ((double) pt.y * painter.m_pixelsPerInchY / 1440.0 + 0.5);
        }
    }

    /**
     * Pixels to twips, rounded: 96 pixels at 96 per inch gives 1440. Mask 59 runs the checks
     * without object or split layout.
     */
    void convertToTwips(IntPoint pt) {
        PanePainter painter = getPainter(getSheetViewInfo().getActivePane(), 59);
        if (painter != null) {
            pt.x = (int) (pt.x * 1440.0 / painter.m_pixelsPerInchX + 0.5);
            pt.y = (int) (pt.y * 1440.0 / painter.m_pixelsPerInchY + 0.5);
        }
    }

    void rectToTwips(Rect rect) {
        PanePainter painter = getPainter(getSheetViewInfo().getActivePane(), 59);
        if (painter != null) {
            rect.left = (int) (rect.left * 1440.0 / painter.m_pixelsPerInchX + 0.5);
            rect.right = (int) (rect.right * 1440.0 / painter.m_pixelsPerInchX + 0.5);
            rect.top = (int) (rect.top * 1440.0 / painter.m_pixelsPerInchY + 0.5);
            rect.bottom = (int) (rect.bottom * 1440.0 / painter.m_pixelsPerInchY + 0.5);
        }
    }

    public int rangeToTwips(int row1, int col1, int row2, int col2, Rect rect) throws CellException {
        int result = rangeToPixels(row1, col1, row2, col2, rect);
        rectToTwips(rect);
        return result;
    }

    /**
     * Places an object position in the active pane and returns the painter's result; a session
     * that cannot start raises error 1.
     */
    public int objectPosToPixels(double x1, double y1, double x2, double y2, Rect rect) throws CellException {
        int activePane = getSheetViewInfo().getActivePane();
        if (!beginPaint(activePane, null, 123)) {
            throwSXException((short) 1);
        }
        ObjectPos pos = new ObjectPos();
        pos.set(x1, y1, x2, y2);
        int result = panes[activePane].rangeToPos(pos, rect);
        endPaint(activePane);
        return result;
    }

    public int objectPosToTwips(double x1, double y1, double x2, double y2, Rect rect) throws CellException {
        int result = objectPosToPixels(x1, y1, x2, y2, rect);
        rectToTwips(rect);
        return result;
    }

    /**
     * Lays out from first to first + count - 1, or to the list's last index when count is 0, and
     * reports whether that last one is fully shown: first 10 and count 5 fit when the last full
     * index is at least 14.
     */
    boolean fitPrintRange(ViewLayout layout, int first, int count) {
        int last = count == 0 ? layout.m_lastRC : first + count - 1;
        layout.setLast(last);
        layout.setFirst(first);
        layout.layout();
        return count == 0 || layout.getLastFull() >= last;
    }

    /**
     * Paints the range to an external DeviceContext with a temporary painter. The scale drops by 1 (down to
     * 10) until the range fits. The visible counts are written back into rowCount and colCount.
     */
    public void draw(DeviceContext dc, int x, int y, int width, int height, int startRow, int startCol, int[] rowCount,
                     int[] colCount, int rowStart, int rowEnd, int colStart, int colEnd, boolean printing,
                     boolean preview, boolean gridlines, int scale, boolean centerX, boolean centerY,
                     boolean drawBorder) throws CellException {
        // The printing flag is restored at the end.
        boolean wasPrinting = dc.isPrinting();
        dc.setPrinting(printing);
        int rows = rowCount[0];
        int cols = colCount[0];
        PanePainter painter = new PanePainter();
        painter.init(getSheet(), getBookViewInfo(), this, getAdapter(), printing, preview);
        // The temporary painter uses pane 3's palette when it has one.
        if (panes[3].m_palette != null) {
            painter.m_palette = panes[3].m_palette;
        }
        painter.m_printGridlines = gridlines;
        painter.m_scale = scale;
        painter.reset();
        painter.setDevice(dc);
        Rect bounds = painter.m_bounds;
        // The painter's bounds become the target size at the origin.
        painter.m_colList.m_limit = width;
        bounds.right = width;
        Rect bounds1 = painter.m_bounds;
        painter.m_rowList.m_limit = height;
        bounds1.bottom = height;
        painter.m_rowList.setRange(rowStart, rowEnd);
        painter.m_colList.setRange(colStart, colEnd);
        TArea area = new TArea(startRow, startCol, startRow + rows - 1, startCol + cols - 1);
        if (rows == 0) {
            area.setRow2(1048575);
        }
        if (cols == 0) {
            area.setCol2(16383);
        }
        // shrink the scale until the requested range fits
        while (true) {
            boolean fits = true;
            if (!fitPrintRange(painter.m_rowList, startRow, rows)) {
                fits = false;
            }
            if (!fitPrintRange(painter.m_colList, startCol, cols)) {
                fits = false;
            }
            if (painter.m_scale <= 10 || fits) {
                break;
            }
            painter.m_scale--;
            painter.scaleChanged();
        }
        painter.check(kCheckLayout);
        // The counts actually shown are written back for the caller.
        rowCount[0] = painter.m_rowList.getLastFull() - painter.m_rowList.m_firstRC.getIndex() + 1;
        colCount[0] = painter.m_colList.getLastFull() - painter.m_colList.m_firstRC.getIndex() + 1;
        Rect used = new Rect(0, 0, painter.m_colList.m_extent + 1, painter.m_rowList.m_extent + 1);
        int orgX = x;
        int orgY = y;
        // Centering adds half the unused space: bounds 800 wide and a used width of 601 move the
        // origin 99 pixels.
        if (centerX) {
            orgX += (painter.m_bounds.right - used.right) / 2;
        }
        if (centerY) {
            orgY += (painter.m_bounds.bottom - used.bottom) / 2;
        }
        dc.setViewportOrg(orgX, orgY);
        painter.paint(painter.m_bounds.left, painter.m_bounds.top, painter.m_bounds.getWidth(),
                painter.m_bounds.getHeight());
        paintOverlays(dc, painter, painter.m_bounds);
        // The border is four black bars centred on the edges of the used area.
        if (drawBorder) {
            int lineWidth = painter.m_lineWidth;
            int lineHeight = painter.m_lineHeight;
            dc.blackness(used.left - lineWidth / 2, used.top - lineHeight / 2, used.right - used.left + lineWidth,
                    lineHeight);
            dc.blackness(used.left - lineWidth / 2, used.bottom - lineHeight / 2, used.right - used.left + lineWidth,
                    lineHeight);
            dc.blackness(used.left - lineWidth / 2, used.top - lineHeight / 2, lineWidth,
                    used.bottom - used.top + lineHeight);
            dc.blackness(used.right - lineWidth / 2, used.top - lineHeight / 2, lineWidth,
                    used.bottom - used.top + lineHeight);
        }
        painter.releaseDevice();
        dc.setPrinting(wasPrinting);
    }

    /**
     * Paints the drawn objects of the sheet over what a painter of its own drew (draw): the
     * drawing overlay's shapes are placed through that painter.
     */
    void paintOverlays(DeviceContext dc, PanePainter painter, Rect rect) {
        // A device with pen and fill support is used directly; any other is wrapped in a
        // ScaledDrawContext. A temporary PaneView ties the drawing overlay to the given painter
        // for one repaint.
        ensureDrawingView();
        if (drawingContext == null)
            return;
        com.mirafen.drawing.PenFillGraphics g;
        if (dc instanceof com.mirafen.drawing.PenFillGraphics) {
            g = (com.mirafen.drawing.PenFillGraphics) dc;
        } else {
            com.mirafen.drawing.ScaledDrawContext scaled = new com.mirafen.drawing.ScaledDrawContext();
            scaled.setDC(dc);
            g = scaled;
        }
        com.mirafen.drawing.PaneView view = new com.mirafen.drawing.PaneView(drawingContext, painter);
        view.setPainter(g);
        view.refreshAndRepaint();
        view.invalidateRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        view.clearPainter();
    }

    /**
     * Compares the book's modified count with the last one seen; on a difference the size caches
     * are dropped and the listeners told.
     */
    public void flushModifiedEvents() {
        long modifiedCount = m_book.getModifiedCount();
        if (lastModifiedCount != modifiedCount) {
            // the book changed without telling the view what: row heights and column widths may
            // have changed too, so the panes lay out again at the next paint
            for (int iPane = 0; iPane < 4; iPane++) {
                panes[iPane].m_rowList.invalidateSizes();
                panes[iPane].m_colList.invalidateSizes();
            }
            notifyModified();
            lastModifiedCount = modifiedCount;
        }
    }

    /**
     * Repaints the pane's selection and, when the overlay exists, the drawing selection.
     */
    void refreshPaneSelection(int pane) {
        getPainter(pane, 123).invalidateSelection();
        if (getLastVisibleTab()) {
            getDrawingView().invalidateSelection();
        }
    }

    // active pane in bits 4 and up, one bit per visible pane below
    int computeVisiblePaneMask() {
        // With pane 3 active and panes 1 and 3 shown the mask is (3 << 4) | 2 | 8 = 58.
        int mask = getSheetViewInfo().getActivePane() << 4;
        for (int iPane = 0; iPane < 4; iPane++) {
            if (isVisiblePane(iPane)) {
                mask |= 1 << iPane;
            }
        }
        return mask;
    }

    /**
     * Runs only when the set of shown panes differs from the mask. The old active pane's selection
     * goes to the first shown pane that fully shows its active cell, or to the old pane if still
     * shown, else pane 3. Other shown panes get their top-left cell when the mask test selects
     * them, and the target becomes the active pane.
     */
    void restorePaneSelection(int mask) {
        int oldPane = mask >>> 4;
        SheetViewInfo sviInfo = getSheetViewInfo();
        Selection selection = sviInfo.getSelection(oldPane).clone(sviInfo);
        if ((computeVisiblePaneMask() & 0xf) != (mask & 0xf)) {
            checkLayout();
            int target = 0;
            int activeRow = selection.getActiveRow();
            int activeCol = selection.getActiveCol();
            for (; target < 4; target++) {
                if (isVisiblePane(target)) {
                    PanePainter painter = getPainter(target, 123);
                    if (activeRow >= painter.m_rowList.getFirst() && activeRow <= painter.m_rowList.getLastFull()
                            && activeCol >= painter.m_colList.getFirst()
                            && activeCol <= painter.m_colList.getLastFull()) {
                        break;
                    }
                }
            }
            if (target >= 4) {
                target = isVisiblePane(oldPane) ? oldPane : 3;
            }
            for (int iPane = 0; iPane < 4; iPane++) {
                if (isVisiblePane(iPane)) {
                    if (iPane == target) {
                        sviInfo.getSelection(iPane).copy(selection, getBook().getNullCopyInfo());
                    } else if ((mask & iPane) == 0) {
                        sviInfo.getSelection(iPane)
                                .setSelection(sviInfo.getTopRowInPane(iPane), sviInfo.getLeftColInPane(iPane));
                    }
                }
            }
            setActivePane(target);
            return;
        }
    }

    /**
     * Pane 3 is always shown; pane 1 needs an X split, pane 2 a Y split and pane 0 both.
     */
    public boolean isVisiblePane(int pane) {
        return ((pane & 1) != 0 || getSheetViewInfo().isSplitY()) && ((pane & 2) != 0 || getSheetViewInfo().isSplitX());
    }

    public int getPane(int x, int y) {
        return getPane(x, y, false);
    }

    /**
     * Tests panes 3, 2, 1 then 0 and returns the first shown pane containing the point, or -1 when
     * none does. nearest maps the result to the scrolling pane.
     */
    public int getPane(int x, int y, boolean nearest) {
        int pane = 4;
        int previous;
        do {
            previous = pane;
            pane = previous - 1;
        } while (previous > 0 && (!isVisiblePane(pane) || !getPainter(pane, 0).m_bounds.contains(x, y)));
        if (nearest) {
            pane = findNearestScrollingPane(pane, x, y);
        }
        return pane;
    }

    /**
     * Unfrozen views return the active pane. For a point outside every frozen pane, the pane is
     * picked from where the point lies against the pane bounds.
     */
    public int findNearestPane(int x, int y) {
        SheetViewInfo sviInfo = getSheetViewInfo();
        if (!sviInfo.isFrozenPanes()) {
            return getActivePane();
        }
        int pane = getPane(x, y);
        if (pane < 0) {
            if (sviInfo.isSplitX()) {
                if (sviInfo.isSplitY()) {
                    if (x >= paneBounds[0].right() && y >= paneBounds[0].y
                            || x >= paneBounds[0].x && y >= paneBounds[0].bottom()) {
                        pane = 0;
                    } else if (x >= paneBounds[1].right() && y >= paneBounds[1].y
                            || x >= paneBounds[1].x && y <= paneBounds[1].y) {
                        pane = 1;
                    } else if (x <= paneBounds[2].x && y >= paneBounds[2].y
                            || x <= paneBounds[2].right() && y >= paneBounds[2].bottom()) {
                        pane = 2;
                    } else {
                        pane = 3;
                    }
                } else if (x < paneBounds[1].right() && (x < paneBounds[1].x || y > paneBounds[1].y)
                        && (x < paneBounds[1].x || y < paneBounds[1].bottom())) {
                    pane = 3;
                } else {
                    pane = 1;
                }
            } else if (sviInfo.isSplitY()) {
                if (y < paneBounds[2].bottom() && (x > paneBounds[2].x || y < paneBounds[2].y)
                        && (x < paneBounds[2].right() || y < paneBounds[2].y)) {
                    pane = 3;
                } else {
                    pane = 2;
                }
            }
        }
        return pane;
    }

    /**
     * A point outside every pane is placed from its position against pane 1's left edge and pane
     * 2's top. With frozen panes, a pane in the frozen part moves to its scrolling neighbour once
     * that neighbour has scrolled past the split.
     */
    public int findNearestScrollingPane(int pane, int x, int y) {
        SheetViewInfo sviInfo = getSheetViewInfo();
        if (pane < 0) {
            pane = (sviInfo.isSplitX() && x >= paneBounds[1].x ? 0 : 2)
                    | (sviInfo.isSplitY() && y >= paneBounds[2].y ? 0 : 1);
        }
        if (sviInfo.isFrozenPanes()) {
            if ((pane & 1) != 0 && sviInfo.isSplitY() && panes[2].getTopRow() > sviInfo.getSplitY()) {
                pane ^= 1;
            }
            if ((pane & 2) != 0 && sviInfo.isSplitX() && panes[1].getLeftCol() > sviInfo.getSplitX()) {
                pane ^= 2;
            }
        }
        return pane;
    }

    public void checkForInterrupt() throws InterruptedException {
        getGroup().checkForInterrupt();
    }

    public Book getBook() {
        return m_book;
    }

    @Override
    public Palette getPalette() {
        return m_book.getPalette();
    }

    public void setTabText(int index, String text) throws CellException {
        m_book.getSheet(index).setName(text);
    }

    /**
     * The edit is ended last, so it ends only when every permission check passes.
     */
    public boolean doObjSelection() {
        SheetViewInfo sviInfo = getSheetViewInfo();
        return sviInfo.isAllowSelections() && sviInfo.getShowSelections() != 0
                && sviInfo.isAllowObjectSelections() && getSheet().isAllowed(1)
                && ((Controller) getController()).endEdit(true, false);
    }

    public Object getBookModel() {
        return bookModel;
    }

    void setBookModel(Object bookModel) {
        this.bookModel = bookModel;
    }

    public PaintInfo getPaintInfo(PaintInfo info, int[] rowCount, int[] colCount, boolean printing,
                                  boolean preview, boolean gridlines) {
        if (info == null) {
            info = new PaintInfo();
        }
        info.init(rowCount, colCount, printing, preview, gridlines, this);
        return info;
    }

    /**
     * Any failure reading the drawing gives null.
     */
    public Drawing getActiveDrawing() {
        try {
            return getSheet().getDrawingImpl();
        } catch (Exception e) {
            return null;
        }
    }

    void notifyViewScaleChanged() {
        if (getLastVisibleTab()) {
            getDrawingView().viewScaleChanged();
        }
    }

    public int getViewScale() {
        return getSheetViewInfo().getScale();
    }

    public boolean hasActiveDrawing() {
        return getSheet().hasDrawing();
    }

    /**
     * Uses the hyperlink found by the last isHyperlink call that returned true.
     */
    public void followHyperlink() {
        followHyperlink(hyperlinkRow, hyperlinkCol, hyperlinkTarget, hyperlinkType);
    }

    /**
     * Error cells are skipped; otherwise the link is followed, marked as visited and its row
     * repainted.
     */
    public void followHyperlink(int row, int col, String target, int type) {
        Sheet sheet = getSheet();
        if (!sheet.getCell(row, col).isError()) {
            ((Controller) getController()).followLink(target, type);
            sheet.markHyperlinkAsFollowed(row, col);
            invalidateRowRange(row, row, false);
        }
    }

    public String getHyperlinkToolTipText() {
        return hyperlinkToolTip;
    }

    /**
     * Clears the stored link, finds the cell under the point and resolves a merged cell to its
     * top-left cell. A cell with exactly one hyperlink, or a formula hyperlink, fills the fields
     * and returns true; a failure reading a formula hyperlink returns false.
     */
    public boolean isHyperlink(int x, int y) {
        hyperlinkTarget = null;
        hyperlinkToolTip = null;
        hyperlinkType = -1;
        int pane = getPane(x, y);
        PanePainter painter = pane < 0 ? null : getPainter(pane, 127);
        if (painter != null && painter.m_bounds.contains(x, y)) {
            CellPosition ph = new CellPosition();
            if (painter.m_colList.posToRC(x, ph, false) && painter.m_rowList.posToRC(y, ph, false)) {
                Sheet sheet = getSheet();
                int row = ph.getRow();
                int col = ph.getCol();
                TArea mergedCell = sheet.getMergedCell(row, col);
                if (mergedCell != null) {
                    row = mergedCell.getRow1();
                    col = mergedCell.getCol1();
                }
                app.hyperlink.HyperlinkCollection hyperlinks = sheet.getHyperlinks(row, col, row, col);
                if (hyperlinks != null && hyperlinks.getHyperlinkCount() == 1) {
                    app.hyperlink.Hyperlink hyperlink = hyperlinks.getHyperlink(0);
                    hyperlinkTarget = hyperlink.getQualifiedLink();
                    hyperlinkToolTip = hyperlink.getToolTipText();
                    hyperlinkType = hyperlink.getQualifiedType();
                    hyperlinkRow = row;
                    hyperlinkCol = col;
                    return true;
                }
                if (sheet.isFormulaHyperlink(row, col)) {
                    try {
                        hyperlinkTarget = sheet.getHyperlinkText(row, col);
                        hyperlinkToolTip = sheet.getHyperlinkToolTipText(row, col);
                        hyperlinkType = sheet.getHyperlinkType(row, col);
                        hyperlinkRow = row;
                        hyperlinkCol = col;
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A data filter's handler comes first, then pivot ranges from the last to the first, then a
     * plain handler.
     */
    public ComboBoxPopupHandler getComboBoxListener(FormControlShape.View view) {
        ComboBoxPopupHandler listener = null;
        Sheet sheet = getSheet();
        if (sheet.hasDataFilter()) {
            listener = sheet.getDataFilter().getComboBoxListener(view);
        }
        if (listener == null) {
            int pivotRangeCount = sheet.getPivotRangeCount();
            while (--pivotRangeCount >= 0) {
                ComboBoxPopupHandler filterControlListener =
                        sheet.getPivotRangeImpl(pivotRangeCount).getFilterControlListener(view);
                if (filterControlListener != null) {
                    return filterControlListener;
                }
            }
            listener = new ComboBoxPopupHandler(view);
        }
        return listener;
    }

    /**
     * Places a new chart over the middle half of the scrolling pane, at least 331 by 196 pixels. A
     * pane 800×600 gives 200,150 to 600,450; a pane 400×300 gives 100,75 enlarged to 431,271.
     */
    public ClientAnchor getDefaultFCChartClientAnchor() {
        SheetViewInfo sviInfo = getSheetViewInfo();
        PanePainter painter = getPainter(sviInfo.isFrozenPanes()
                ? sviInfo.isSplitX() ? (sviInfo.isSplitY() ? 0 : 1) : 2 : 3, 123);
        painter.getClientRect(dirtyRect);
        Rect rect = new Rect(dirtyRect.left + dirtyRect.getWidth() / 4,
                dirtyRect.top + dirtyRect.getHeight() / 4, dirtyRect.right - dirtyRect.getWidth() / 4,
                dirtyRect.bottom - dirtyRect.getHeight() / 4);
        if (331 > rect.getWidth()) {
            rect.right = rect.left + 331;
        }
        if (196 > rect.getHeight()) {
            rect.bottom = rect.top + 196;
        }
        return painter.getClientAnchor(null, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Takes a device from getDC for the inversion and releases it afterwards; a negative pane does
     * nothing.
     */
    public void invertDropRange(int pane, TArea area) {
        if (pane >= 0) {
            DeviceContext dc = getDC();
            invertDropRange(pane, dc, area);
            release(dc);
        }
    }

    public void invertDropRange(int pane, DeviceContext dc, TArea area) {
        if (beginPaint(pane, dc, 123)) {
            getPainter(pane, 0).invertDropRange(area);
            endPaint(pane);
        }
    }

    public void invertDropRect(int pane, Rect rect) {
        if (pane >= 0) {
            DeviceContext dc = getDC();
            invertDropRect(pane, dc, rect);
            release(dc);
        }
    }

    public void invertDropRect(int pane, DeviceContext dc, Rect rect) {
        if (beginPaint(pane, dc, 123)) {
            getPainter(pane, 0).invertDropRect(rect);
            endPaint(pane);
        }
    }

    /**
     * Code 256 is the selection bit handled by modified.
     */
    protected void releaseFocus() {
        modified(256, 0);
    }

    public EditBarView getEditBar() {
        return editBar;
    }

    public EditInfo getEditInfo() {
        return editInfo;
    }

    void setEditInfo(EditInfo editInfo) {
        this.editInfo = editInfo;
    }

    @Override
    protected NullViewAdapter createAdapterStub() {
        return super.createAdapterStub();
    }

    /**
     * The guard is held across the notifications, so scrollbarChanged ignores them.
     */
    void scrollbarsChanged() {
        scrollGuard.enter();
        try {
            for (int i = 0; i < 4; i++) {
                scrollbarModels[i].changed();
            }
        } finally {
            scrollGuard.exit();
        }
    }

    /**
     * Snapshot of book and sheet view settings copied into new objects, so later changes to the
     * live settings do not reach it.
     */
    private static class DrawingViewState {

        public BookViewInfo m_bvi;
        public SheetViewInfo m_svi;

        public DrawingViewState(BookViewInfo bookViewInfo,
                                SheetViewInfo sheetViewInfo,
                                SheetCopyInfo cpInfo) {
            m_bvi = new BookViewInfo(bookViewInfo.getBook());
            m_bvi.copyViewState(bookViewInfo, cpInfo);
            m_svi = new SheetViewInfo(m_bvi.getActiveSheet(), m_bvi);
            m_svi.copyViewState(sheetViewInfo, cpInfo);
        }

    }

    /**
     * Bridges the drawing package to the view and takes part in copying, so a copy of the client
     * view maps to the copied SSView's client view.
     */
    private static class ClientViewImpl extends HintedBase
            implements FormulaValue, DrawingClientView {

        SSView sheetView;
        long copyHandle;
        FormulaValue undoOwner;
        int copyHintValue;

        SSView getSheetView() {
            return sheetView;
        }

        public boolean hasDstCopy(CopyContext infoCtx) {
            return true;
        }

        public void setDstCopy(ReferenceValue dst, CopyContext infoCtx) {
            copyHandle =
                    infoCtx.addDstCopy(this, dst);
        }

        /**
         * A registered handle gives the mapped copy. If the owning view already has a copy, that
         * copy's client view is returned. Otherwise the client view is cloned and registered, and
         * under undo save the clone remembers this object as its undo owner.
         */
        public ReferenceValue getDstCopy(CopyContext infoCtx) {
            if (infoCtx.isValidCopyHandle(copyHandle))
                return infoCtx.getDstCopy(copyHandle, this);
            if (sheetView.hasDstCopy(infoCtx)) {
                return (ReferenceValue) ((SSView) sheetView.getDstCopy(infoCtx)).getClientView();
            }
            ReferenceValue clientDst =
                    (ReferenceValue) clone(infoCtx);
            copyHandle =
                    infoCtx.addDstCopy(this, clientDst);
            if (infoCtx.isUndoSave())
                ((ClientViewImpl) clientDst).undoOwner =
                        this;
            return clientDst;
        }

        /**
         * Under undo rollback it returns the remembered owner. Otherwise it copies the owning view
         * with the context's hint set on the drawing overlay, restoring the old hint afterwards.
         */
        @Override
        public CloneableNode newInstance(CopyContext infoCtx) {
            sheetView.m_book.setCopyHint(infoCtx.getHint());
            if (infoCtx.isUndoRollback()) {
                return undoOwner;
            }
            int oldHint =
                    Helpers.setCopyHint(sheetView.drawingContext,
                            infoCtx.getHint());

            DrawingClientView copy =
                    ((SSView) sheetView.newInstance(infoCtx)).getClientView();

            Helpers.setCopyHint(sheetView.drawingContext, oldHint);

            return (CloneableNode) copy;
        }

        /**
         * Copies the source's view with the hint applied and records the hint, so clientCopy
         * repeats the copy only for a new hint.
         */
        @Override
        public void copy(BufferKey src, CopyContext infoCtx) {
            ClientViewImpl sv =
                    (ClientViewImpl) src;

            sv.sheetView.m_book.setCopyHint(infoCtx.getHint());

            int oldHint =
                    Helpers.setCopyHint(sv.sheetView.drawingContext, infoCtx.getHint());

            sheetView.copy(sv.sheetView, infoCtx);

            copyHintValue =
                    infoCtx.getHint();

            Helpers.setCopyHint(sv.sheetView.drawingContext, oldHint);
        }

        public void clientCopy(BufferKey src, CopyContext infoCtx) {
            if (copyHintValue != infoCtx.getHint())
                copy(src, infoCtx);
        }

        public ViewComponent getAdapter() {
            return sheetView.getAdapter();
        }

        public Palette getPalette() {
            return sheetView.getPalette();
        }

        public void updateGUILater() {
            sheetView.updateGUILater();
        }

        public void releaseLock() {
            sheetView.releaseLock();
        }

        public void getLock() {
            sheetView.getLock();
        }

        public boolean canEditPasteShapes() {
            return sheetView.getSelection().getAreaCount() ==
                    1;
        }

        /**
         * More than one selected sheet fails with a generic error; then the drawing client's check
         * runs; then a sheet that disallows object selection fails as protected.
         */
        public void checkAllowSelection(ShapeImpl shape, short what)
                throws CryptException {

            if (sheetView.getBookViewInfo().getSelectedSheetCount() > 1)
                throw new ProtectionException(CryptException.eGeneric);
            sheetView.getSheet().getDrawingClient().checkAllowSelection(shape, what);
            if (sheetView.getSheetViewInfo().isAllowObjectSelections() == false) {
                throw new ProtectionException(ProtectionException.eSheetIsProtected);
            }
        }

        /**
         * The drawing is touched first, so a failure to get it returns null.
         */
        public SelectionGroup getDrawingSelection() {
            try {
                sheetView.getSheet().getDrawing();
                return sheetView.getSheetViewInfo().getSelection().getDrawingSelection();
            } catch (Exception ignore) {
                return null;
            }
        }

        public ClientPainter getClientPainter(int pane) {
            return sheetView.getPainter(pane, 123);
        }

        public Object saveViewState() {
            return sheetView.saveViewState((SheetCopyInfo) sheetView.m_book.getNullCopyInfo());
        }

        public DrawingClient getActiveDrawingClient() {
            try {
                return sheetView.getSheet().getDrawingClient();
            } catch (Exception ignore) {
                return null;
            }
        }

        public int getPane(int x, int y, boolean zClip) {
            return sheetView.getPane(x, y, zClip);
        }

        public DrawingView getDrawingView() {
            return sheetView.getDrawingView();
        }

        public DrawingGroupOwner getUndoableObject() {
            return sheetView.m_book.getDrawingGroupImpl();
        }

        public int getViewScale() {
            return sheetView.getViewScale();
        }

        public boolean isScrollable() {
            return true;
        }

        public void restoreViewState(Object viewState) {
            sheetView.restoreViewState(viewState, (SheetCopyInfo) sheetView.m_book.getNullCopyInfo());
        }

        public int getActivePane() {
            return sheetView.getActivePane();
        }

        public void release(ShapeView obj) {
        }

        public ClientController getClientController() {
            return (Controller) sheetView.getController();
        }

        public int getPane(int x, int y) {
            return sheetView.getPane(x, y);
        }

        public void getPaneBounds(int iPane, Rect r) {
            r.set(sheetView.paneBounds[iPane]);
        }

        public boolean isVisiblePane(int iPane) {
            return sheetView.isVisiblePane(iPane);
        }

        public boolean isHSplit() {
            return sheetView.getSheetViewInfo().isSplitY();
        }

        public boolean isVSplit() {
            return sheetView.getSheetViewInfo().isSplitX();
        }

        public void setActivePane(int iPane) {
            sheetView.setActivePane(iPane);
        }

        /**
         * Charts get a chart host; every other model is cast to FormControlShape and its control
         * code picks the view.
         */
        public ShapeView newShapeView(ShapeImpl model,
                                      ViewComponent adapter) {
            if (model instanceof ChartFactory)
                return new ChartHost(sheetView, adapter);
            // Unlisted control kinds fall back to the plain host.
            switch (((FormControlShape) model).m_eControl) {
                case 5:
                    return new ButtonView(sheetView,
                            adapter);
                case 8:
                case 32765:
                    return new CheckBoxView(sheetView,
                            adapter);
                case 20:
                    return new ListBoxView(sheetView,
                            adapter);
                case 32763:
                    return new ScrollBarView(sheetView,
                            adapter);
                case 32767:
                    return new SpinnerView(sheetView,
                            adapter);
                default:
                    return new ShapeHost(sheetView, adapter);
            }
        }

        public boolean hasActiveDrawing() {
            return sheetView.hasActiveDrawing();
        }

        public Drawing getActiveDrawing() {
            return sheetView.getActiveDrawing();
        }

        ClientViewImpl(SSView sheetView) {
            this.sheetView = sheetView;
        }
    }

    /**
     * Sheet tabs read the book and view settings; a hidden sheet reports empty text and false.
     */
    class TabModelImpl implements TabView.TabModel {

        public int getCurrentTab() {
            return getSheet() == null ? 0 : getSheet().getSheetNumber();
        }

        public int getTabCount() {
            return m_book != null ? m_book.getSheetCount() : 0;
        }

        public boolean isTabHidden(int tab) {
            return m_book.getSheet(tab).getHiddenState() != 0;
        }

        public boolean getTabText(int iTab, CharBuffer val) {
            Sheet sheet = m_book.getSheet(iTab);
            boolean visible =
                    sheet.getHiddenState() == 0;
            val.init(visible ? sheet.getName() : "");
            return visible;
        }

        public Icon getTabIcon(int iTab) {
            return null;
        }

        public boolean isTabSelected(int iTab) {
            return getBookViewInfo().isSheetSelected(iTab);
        }

        public void setFirstShownTab(int iTab) {
            if (bookViewInfo != null) {
                bookViewInfo.setFirstShownSheetTab(iTab);
            }
        }

        public int getFirstShownTab() {
            return (bookViewInfo != null) ?
                    bookViewInfo.getFirstShownSheetTab() : 0;
        }

        public void setTabSelected(int tab, boolean selected) {
            getBookViewInfo().setSheetSelected(tab,
                    selected);
        }

        /**
         * Chart sheets show a bar only when the chart does not size with the window. Setting 1
         * always shows it, 2 only while active, and any other value hides it.
         */
        public boolean isShowVScrollbar() {
            if (isChartSheet()) {
                return isChartSizeLocked();
            }
            switch (getSheetViewInfo().getShowVScrollbar()) {
                case 1:
                    return true;
                case 2:
                    return isActive();
                default:
                    return false;
            }
        }

        public boolean isShowHScrollbar() {
            if (isChartSheet()) {
                return isChartSizeLocked();
            }
            switch (getSheetViewInfo().getShowHScrollbar()) {
                case 1:
                    return true;
                case 2:
                    return isActive();
                default:
                    return false;
            }
        }

        public boolean isShowSplitters() {
            return false;
        }

        public boolean isActiveSplitters() {
            return true;
        }

        public boolean isShowNewTab() {
            return false;
        }

        public boolean isDraggableTabs() {
            return false;
        }

        /**
         * Turns the pixel split relative to the edit area into an absolute position; 0 stays 0 and
         * means no split.
         */
        public IntPoint getClientSplit() {
            IntPoint pt = getSplitPixels();
            if (pt.x > 0)
                pt.x += editBounds.x;
            if (pt.y > 0)
                pt.y += editBounds.y;
            return pt;
        }

        /**
         * Makes positions relative to the edit area and removes a split within 7 pixels of the far
         * edge: with x 40 and width 800, 835 becomes 795 ≥ 793 and is dropped, while 440 becomes
         * 400.
         */
        public void setClientSplit(int x, int y) {
            if (x > 0) {
                x -= editBounds.x;
                if (x >= editBounds.width - 7)
                    x = 0;
            }
            if (y > 0) {
                y -= editBounds.y;
                if (y >= (editBounds.height - 7))
                    y = 0;
            }
            setSplitPosition(x, y);
        }

        /**
         * Switches sheets through setSheet, which can refuse when the edit cannot end, and
         * repaints the tabs.
         */
        public void setCurrentTab(int index) {
            setSheet(m_book.getSheet(index));
            invalidateTabView();
        }

        public double getTabRatio() {
            return getBookViewInfo().getSheetTabRatio();
        }

        public void setTabRatio(double ratio) {
            getBookViewInfo().setSheetTabRatio(ratio);
        }

        public short getShowTabs() {
            return getBookViewInfo().getShowTabs();
        }

    }

    /**
     * Reads and writes scroll positions in the active sheet's view settings under the view lock,
     * so the bar reflects the sheet rather than stored range values.
     */
    public class ScrollbarModel extends app.controls.BoundedRangeModel {
        private final boolean vertical;
        private final boolean trailing;
        private int cachedMax = -1;

        /**
         * Falls back to the sheet at the active index when there is no active sheet.
         */
        private Sheet getSheetOrActive() {
            Sheet sheet = SSView.this.getSheet();
            return sheet != null ? sheet :
                    SSView.this.getBook().getSheetImpl(SSView.this.getBookViewInfo().getActiveSheetIndex());
        }

        private SheetViewInfo viewInfo() {
            return getSheetOrActive().getViewInfo(SSView.this.getBookViewInfo());
        }

        /**
         * Changes are announced only once the book is initialised.
         */
        @Override
        public void changed() {
            if (SSView.this.getBook() != null && SSView.this.getBook().isInited()) {
                super.changed();
            }
        }

        protected boolean isInverted() {
            return false;
        }

        /**
         * The leading bar reports the upper or left pane unless the axis is frozen and split, when
         * it reports the lower or right pane; the trailing bar always reports the lower or right
         * pane.
         */
        @Override
        public int getValue() {
            SSView.this.getLock();
            if (SSView.this.getBook() != null) {
                SheetViewInfo info = viewInfo();
                int value = vertical ?
                        (!trailing && (!info.isFrozenPanes() || !info.isSplitY()) ?
                                info.getTopRowInUpperPane() :
                                info.getTopRowInLowerPane()) :
                        (!trailing && (!info.isFrozenPanes() || !info.isSplitX()) ?
                                info.getLeftColInLeftPane() :
                                info.getLeftColInRightPane());
                SSView.this.releaseLock();
                return value;
            }
            SSView.this.releaseLock();
            return 0;
        }

        @Override
        public int getExtent() {
            return 1;
        }

        /**
         * With a frozen split the first scrollable position is the frozen row or column; otherwise
         * the view's minimum.
         */
        @Override
        public int getMinimum() {
            SSView.this.getLock();
            if (SSView.this.getBook() != null) {
                SheetViewInfo info = viewInfo();
                int value = vertical ?
                        (info.isFrozenPanes() && info.isSplitY() ?
                                info.getFrozenRow() :
                                info.getMinRow()) :
                        (info.isFrozenPanes() && info.isSplitX() ?
                                info.getFrozenCol() :
                                info.getMinCol());
                SSView.this.releaseLock();
                return value;
            }
            SSView.this.releaseLock();
            return 0;
        }

        /**
         * The larger of value + 10 and the last used index, capped at the view maximum, plus one:
         * value 50 with last row 30 gives 61. While the thumb is dragged the cached value is kept,
         * so the range stays fixed.
         */
        @Override
        public int getMaximum() {
            try {
                SSView.this.getLock();
                if (SSView.this.getBook() == null) {
                    return 0;
                }
                if ((cachedMax < 0) || (getValueIsAdjusting() == false)) {
                    cachedMax = Math.max(getValue() + 10,
                            vertical ? getSheetOrActive().getLastRow() : getSheetOrActive().getLastCol());
                    cachedMax =
                            Math.min(cachedMax, vertical ? viewInfo().getMaxRow() :
                                    viewInfo().getMaxCol());
                }
                return cachedMax + 1;
            } finally {
                SSView.this.releaseLock();
            }
        }

        /**
         * Writes to the same pane position that getValue reads.
         */
        @Override
        protected void _setValue(int value) {
            SSView.this.getLock();
            if (SSView.this.getBook() != null) {
                SheetViewInfo info = viewInfo();

                if (vertical) {
                    if ((trailing) || ((info.isFrozenPanes()) &&
                            (info.isSplitY())))
                        info.setTopRowInLowerPane(value);
                    else
                        info.setTopRowInUpperPane(value);
                } else {
                    if ((trailing) || ((info.isFrozenPanes()) &&
                            (info.isSplitX())))
                        info.setLeftColInRightPane(value);
                    else
                        info.setLeftColInLeftPane(value);
                }
            }
            SSView.this.releaseLock();
        }

        /**
         * Extent, minimum and maximum are computed from the sheet, so these setters ignore their
         * values.
         */
        @Override
        protected void _setExtent(int extent) {
        }

        @Override
        protected void _setMinimum(int extent) {
        }

        @Override
        protected void _setMaximum(int extent) {
        }

        public ScrollbarModel(boolean vertical, boolean trailing) {
            super(SSView.this.getAdapter());
            this.vertical = vertical;
            this.trailing = trailing;
        }

    }
}
