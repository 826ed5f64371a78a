/*
 * Lays out and paints the bar holding the edit text area above the sheet, with an optional box
 * showing the active cell's reference. Layout is redone lazily in checkLayout, which paint and
 * update() run first. Its sizes come from a line height measured once from the text area. Row
 * count, split row, position width and minimized state live in the sheet view's BookViewInfo; this
 * view only reads and clamps them.
 */
package com.mirafen.ss;

import app.controls.TextAreaListener;
import app.controls.TextInput;
import graphics.EditBarTextArea;

import com.mirafen.mvc.ViewComponent;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Palette;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class EditBarView extends com.mirafen.mvc.ComponentView implements TextAreaListener {
  private final CharBuffer pendingText = new CharBuffer();
  /**
   * Zero means not yet measured; getLineHeight fills it and relayout clears it.
   */
  private int cachedLineHeight;

  final private Controller controller;
  final private SSView sheetView;
  final private Rect createEditBarTextAreaRect = new Rect();
  final private Rect panelRect = new Rect();

  private EditBarTextArea editBarTextArea;
  final private Rect textRect = new Rect();
  final private Rect editRect = new Rect();
  final private Rect equalsRect = new Rect();
  final private Rect formatRect = new Rect();
  final Rect activeColRect = new Rect();
  final Rect activeRowRect = new Rect();
  final Rect adapterRect = new Rect();

  final Rect bookViewRect = new Rect();
  private final Rect layoutRect = new Rect();

  private BookViewInfo bookViewInfo() {
    return sheetView.getBookViewInfo();
  }

  private boolean isMinimizeLocked() {
    return false;
  }

  TextInput getEditBarTextArea() {
    return editBarTextArea;
  }

  /**
   * Clamps the stored row count so an expanded bar leaves six line heights of the adapter for the
   * sheet; nothing is stored unless the count changes.
   */
  private void resizeEditBar(boolean pTop) {
    BookViewInfo checkThis = bookViewInfo();
    if(!checkThis.isEditBarMinimized()) {
      int lineHeight = this.getLineHeight();
      // Example: line height 16 and adapter height 320 give 320/16-6 = 14, so 20 stored rows
      // become 14; the outer max keeps at least one row.
      int rows = Math.max(1, Math.min(checkThis.getEditBarRows(), sheetView.getAdapter().getHeight() / lineHeight - 6));
      if(rows != checkThis.getEditBarRows()) {
        // A single row is stored as 4 rows and split row 1, with the flag set.
        if(rows == 1) {
          checkThis.setEditBarSizes(4, 1, true);
        }
        else {
          rows = Math.max(rows, 2);
          // With pTop the split row shifts by the same amount as the row count, at least 1 (split
          // 12, rows 20 to 14 gives 6); otherwise it is only kept below the new count.
          checkThis.setEditBarSizes(rows, pTop ? Math.max(1, checkThis.getEditBarSplitRow() + rows - checkThis.getEditBarRows()) : Math.max(1, Math.min(checkThis.getEditBarSplitRow(), rows - 1)), false);
        }
      }
    }
  }

  /**
   * Collapsing first tries to end a matrix-section edit; if one is still active afterwards, the
   * state is left as is.
   */
  public void toggleMinimized() {
    this.getLock();
    {
      BookViewInfo checkThis = bookViewInfo();
      if(!checkThis.isEditBarMinimized() && controller.isEditingMatrixSection()) {
        controller.endEdit(true, false);
      }
      if(!controller.isEditingMatrixSection()) {
        checkThis.setEditBarMinimized(!checkThis.isEditBarMinimized());
      }
    }
    this.releaseLock();
  }

  private final Rect cellRefRect = new Rect();
  private final SizedRect clientRect = new SizedRect();
  private final SizedRect bottomRect = new SizedRect();
  private final CharBuffer cellRefText = new CharBuffer();
  private final CharBuffer cellRefBuffer = new CharBuffer();
  private final CharBuffer positionBuffer = new CharBuffer();
  private final CharBuffer rowsBuffer = new CharBuffer();
  private boolean cellRefShown;

  /**
   * Relayout runs when the layout was invalid or the cell-reference visibility has flipped since
   * the last pass.
   */
  @Override
  public void checkLayout() {
    boolean changed = layoutInvalid;
    super.checkLayout();

    if(cellRefShown != sheetView.getBookViewInfo().isShowEditBarCellRef()) {
      cellRefShown = !cellRefShown;
      changed = true;
    }

    if(changed) {

      BookViewInfo checkThis = this.bookViewInfo();
      // fills the cached line height
      this.getLineHeight();

      getClientRect(clientRect);
      if(clientRect.width > 0) {
        // Position width stays between 0 and client width minus 64, so a 300-pixel client allows
        // at most 236.
        checkThis.setEditBarPositionWidth(Math.max(0, Math.min(checkThis.getEditBarPositionWidth(), clientRect.width - 64)));
        resizeEditBar(true);
      }

      // The box has zero width while hidden, so the edit area then starts at 6; when shown it
      // spans x+3 to x+84 and the edit area starts at x+90.
      cellRefRect.set(0, clientRect.y + 2 + 1, 0, clientRect.y + 2 + 1 + (this.getCellRefHeight() - 2));
      if(cellRefShown) {
        cellRefRect.left = clientRect.x + 3;
        cellRefRect.right = clientRect.x + 84;
      }

      editRect.set(cellRefRect.right + 6, clientRect.y + 2, clientRect.x + clientRect.width - 3, clientRect.y + 2 + this.getCellRefHeight());
      // An empty rectangle leaves the text area's previous bounds in place.
      if((editRect.right > editRect.left) && (editRect.bottom > editRect.top)) {
        editBarTextArea.setBounds(editRect.left, editRect.top, editRect.getWidth(), editRect.getHeight());
      }

      editBarTextArea.setMinimized(checkThis.isEditBarMinimized());
      editBarTextArea.setShowMinimizeButton(!this.isMinimizeLocked());

      controller.invalidateEdit();
    }
  }

  /**
   * The adapter must be a ViewFactory; the listener is what routes typing to update(TextInput,
   * ...).
   */
  private EditBarTextArea createTextArea() {
    final ViewFactory adapter = (ViewFactory)controller.getAdapter();
    EditBarTextArea pComponent = adapter.createEditBarTextArea(this);
    pComponent.addListener(this);
    return pComponent;
  }

  public EditBarView(Controller pController) {
    super(pController.sheetView.getModel(), pController.getAdapter());

    controller = pController;
    sheetView = controller.sheetView;
    // controller must already be set here, because creating the text area reads its adapter.
    editBarTextArea = createTextArea();

    controller.setEditBarTextArea(editBarTextArea);
    add(editBarTextArea, false);
  }

  @Override
  protected ViewComponent createAdapter(ViewComponent factory) {
    return super.createAdapter(factory.createPanel(this, null).getAdapter());
  }

  @Override
  protected CloneableNode sharedNewInstance(CopyContext pContext) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected void sharedCopy(BufferKey pSrc, CopyContext pContext) {
    throw new UnsupportedOperationException();
  }

  /**
   * Visible rows (one when minimized) times line height, plus 4, plus 4 more when expanded:
   * 16-pixel lines and 3 rows give 56, minimized 20.
   */
  public int getEditBarHeight() {
    BookViewInfo checkThis = bookViewInfo();
    int rows = this.getLineHeight() * (checkThis.isEditBarMinimized() ? 1 : checkThis.getEditBarRows());
    int result = rows + 4;
    if(!checkThis.isEditBarMinimized()) {
      result += 4;
    }
    return result;
  }

  /**
   * Preferred height divided by row count, e.g. 48 / 3 = 16; a result of 0 is not kept and is
   * measured again on the next call.
   */
  public int getLineHeight() {
    if(cachedLineHeight == 0) {
      cachedLineHeight = editBarTextArea.getPreferredSize().height / editBarTextArea.getNumRows();
    }
    return cachedLineHeight;
  }

  public int getCellRefHeight() {
    return this.getLineHeight();
  }

  @Override
  public Palette getPalette() {
    return sheetView.getPalette();
  }

  @Override
  public void paint(DeviceContext pDC, int pX, int pY, int pWidth, int pHeight) {

    this.checkLayout();
    pDC.paint3dRect(clientRect.x, clientRect.y, clientRect.width, clientRect.height, true);

    paintCellRef(pDC);
  }

  /**
   * Typing in the edit bar edits the active cell: the first change starts the cell edit with the
   * bar's text, later ones hand the text on (selection-only changes, action 4, do nothing).
   */
  public void update(TextInput source, int action, int start, int len) {
    if(action == 4) {
      return;
    }
    // Once an edit is running, each change replaces the cell edit's text with the bar's full text;
    // otherwise the edit begins at the change's start offset.
    if(controller.isEditing()) {
      controller.m_cellEdit.setText(source.getText());
    }
    else {
      controller.beginEdit(false, false, false, start, source.getText());
    }
  }

  public void update() {
    this.checkLayout();

    if(cellRefShown) {
      cellRefBuffer.clear();
      Helpers.formatRCNr(sheetView.getActiveRow(), sheetView.getActiveCol(), false, false, cellRefBuffer);
      // Only a changed reference invalidates its box, so moves that keep the same text cause no
      // repaint.
      if(!cellRefText.equals(cellRefBuffer)) {
        cellRefText.copy(cellRefBuffer);
        invalidate(cellRefRect.left, cellRefRect.top, cellRefRect.getWidth(), cellRefRect.getHeight());
      }
    }
  }

  private void paintCellRef(DeviceContext pDC) {
    if(cellRefShown) {
      pDC.setFont(new Font(this.getGroup(), "SansSerif", 200, false, false));
      pDC.paint3dRect(cellRefRect.left, cellRefRect.top, cellRefRect.getWidth(), cellRefRect.getHeight(), false);
      pDC.setTextColor(3);
      pDC.drawText(cellRefText, cellRefRect, 1058L);
    }
  }

  /** Places the bar in the sheet view. */
  public void setBounds(int x, int y, int width, int height) {
    getAdapter().setBounds(x, y, width, height);
  }

  /** The bar's settings changed: its line height and layout are measured again. */
  void relayout() {
    cachedLineHeight = 0;
    invalidateLayout();
  }

  /**
   * Unlike relayout, keeps the cached line height and repaints the whole client area.
   */
  void refresh() {

    invalidateLayout();

    invalidate(clientRect);
  }
}
