package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleSettings;
import com.mirafen.mvc.UndoableEdit;

/**
 * Applies edits to every sheet selected in the view. start() reloads the view state and rewinds
 * the sheet cursor. Each getNext() moves 'sheet' to the next selected sheet. Any method here that
 * calls start(), including checkLocked, isEmpty and isSingleSheetSelected, resets that cursor, so
 * none may be called inside a getNext() loop.
 */
public class Action implements FileSettings {
  Controller controller;
  SSView ssView;
  BookViewInfo bookViewInfo;
  Book book;
  Selection selection;
  Sheet sheet;
  int sheetIndex;

  TArea dstArea = new TArea();
  TArea srcArea = new TArea();
  TArea pasteAreaBuffer =  new TArea();

  /**
   * Constructs a new instance of Action.
   *
   * @param controller
   */
  public Action(Controller controller) {
    this.controller = controller;
    this.ssView = controller.getSSView();
  }

  /**
   * Autofill input area.
   * @param inRow1
   * @param inCol1
   * @param inRow2
   * @param inCol2
   * @param outRow2
   * @param outCol2
   * @param flags
   */
  public void autoFill(int inRow1, int inCol1, int inRow2, int inCol2,
      int outRow2, int outCol2, int flags) throws CellException {
    start();
    while (getNext()) {
      sheet.autoFill(inRow1, inCol1, inRow2, inCol2, outRow2, outCol2, flags);
    }
  }

  /**
   * Check if rectangular area is locked. This method is equivalent to
   *  <pre>
   *  checkLocked(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), rangeColumnFlags);
   *  </pre>
   * @param area The rectangular range
   * @param rangeColumnFlags
   * @exception CellException
   */
  public void checkLocked(TAreaConst area, short rangeColumnFlags)
      throws CellException {
    checkLocked(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), rangeColumnFlags);
  }

  /**
   * Check if specified rectangle is locked.
   * Throw appropriate protection exception.
   * @param row1
   * @param col1
   * @param row2
   * @param col2
   * @param rangeColumnFlags Specifies which cells and action to check.
   * @exception com.mirafen.ss.ProtectionException
   * @exception com.mirafen.ss.ProtectionException2
   */
  public void checkLocked(int row1, int col1, int row2, int col2, short rangeColumnFlags)
      throws ProtectionException, ProtectionException2 {
    // Bit 0x20 of the range flags is kept only when more than one sheet is selected.
    if (isSingleSheetSelected()) {
      rangeColumnFlags &= 0xffdf;
    }
    // No lock check runs unless one of the low 12 flag bits is set.
    if ((rangeColumnFlags & 0xfff) != 0) {
      start();
      while (getNext()) {
        sheet.checkLocked(row1, col1, row2, col2, rangeColumnFlags);
      }
    }
  }

  /**
   * Check if specified sheet action is allowed.
   * @param action The sheet action to check.
   * @exception com.mirafen.ss.ProtectionException
   */
  public void checkAllowedSheetAction(int action) throws ProtectionException {
    start();
    while (getNext()) {
      sheet.checkAllowed(action);
    }
  }

  /**
   * Check if selected area is locked. Throw appropriate protection
   * exception.
   * @param rangeColumnFlags Specifies which cells and action to check.
   * @exception com.mirafen.ss.ProtectionException
   * @exception com.mirafen.ss.ProtectionException2
   */
  public void checkLocked(short rangeColumnFlags)
      throws ProtectionException, ProtectionException2 {
    if (isSingleSheetSelected()) {
      rangeColumnFlags &= 0xffdf;
    }
    if ((rangeColumnFlags & 0xfff) != 0) {
      start();
      while (getNext()) {
        for (int i = 0; i < selection.getAreaCount(); i++) {
          TAreaConst area = selection.getAreaConst(i);
          sheet.checkLocked(area.getRow1(), area.getCol1(),
                            area.getRow2(), area.getCol2(), rangeColumnFlags);
        }
      }
    }
  }

  /**
   * Clear range of cells.
   * @param row1
   * @param col1
   * @param row2
   * @param col2
   * @param bClearOutline
   * @param rangeColumnFlags
   * @param clearFlags
   * @param bDeleteCells
   * @exception com.mirafen.CellException
   */
  public void clearRange(int row1, int col1, int row2, int col2,
                         boolean bClearOutline, short rangeColumnFlags, short clearFlags,
                         boolean bDeleteCells) throws CellException {
    // The range flags are used only by the lock check; prepareForClear always receives 0 for them.
    try {
      if ( (rangeColumnFlags & 0xfff) != 0) {
        checkLocked(row1, col1, row2, col2, rangeColumnFlags);
      }
      // Each phase runs over every selected sheet before the next phase starts. A failure while
      // preparing a later sheet therefore comes before any sheet is finished.
      start();
      while (getNext()) {
        sheet.prepareForClear(row1, col1, row2, col2, bClearOutline,
                              (short) 0, clearFlags, bDeleteCells);
      }
      start();
      while (getNext()) {
        sheet.finishClear();
      }
      start();
      while (getNext()) {
        sheet.cleanupClear();
      }
    }
    catch (Exception e) {
      // Cleanup runs on every selected sheet, including ones never prepared. Then the original
      // exception is passed on.
      start();
      while (getNext()) {
        sheet.cleanupClear();
      }
      rethrow(e);
    }
  }

  /**
   * Clear range of cells. This function is equivalent to calling
   * <pre>
   *  clearRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2( ), ...
   * </pre>
   * @param area
   * @param bClearOutline
   * @param rangeColumnFlags
   * @param side
   * @param bDeleteCells
   * @exception com.mirafen.CellException
   */
  public void clearRange(TAreaConst area, boolean bClearOutline,
                         short rangeColumnFlags, short side, boolean bDeleteCells)
      throws CellException {
    // The caller's side value is passed through as clearFlags.
    clearRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
               bClearOutline, rangeColumnFlags, side, bDeleteCells);
  }

  /**
   * See if selection contains specified sheet.
   */
  public boolean contains(int sheetIndex) {
    return bookViewInfo.isSheetSelected(sheetIndex);
  }

  /**
   * See if selection contains specified sheets.
   */
  public boolean contains(int firstSheetIndex, int lastSheetIndex) {
    // An empty span (first greater than last) returns true.
    for (; firstSheetIndex <= lastSheetIndex; firstSheetIndex++) {
      if (!contains(firstSheetIndex))
        return false;
    }
    return true;
  }

  /**
   * Copy cells of the same row down to other rows.
   * @exception com.mirafen.CellException
   */
  public void copyDown() throws CellException {
    start();
    // srcArea and dstArea are shared fields, overwritten for each area. copyRange below calls
    // start() again itself.
    for (int i = 0; i < selection.getAreaCount(); i++) {
      srcArea.copy(selection.getAreaConst(i));
      // Areas with one row have nothing to copy into and are skipped.
      if (srcArea.getNrRows() > 1) {
        dstArea.copy(srcArea);
        srcArea.setRow2(srcArea.getRow1());
        dstArea.setRow1(dstArea.getRow1() + 1);
        // The top row is copied into the rows beneath it. For example, rows 2..5 give source row 2
        // and destination rows 3..5. Flags 7 gives (7 & 3) == 3, so no recalc is triggered.
        copyRange(dstArea, srcArea, (short) 15, false,
                  (short) 7);
      }
    }
  }

  /**
   * Copy a range of cells to a new location. Everything including formulas is
   *  copied.
   * @param row1 Destination area.
   * @param col1 Destination area.
   * @param row2 Destination area.
   * @param col2 Destination area.
   * @param copyFromSheet Specifies from which sheet.
   * @param copyFromRow1
   * @param copyFromCol1
   * @param copyFromRow2
   * @param copyFromCol2
   * @param rangeColumnFlags
   * @exception com.mirafen.CellException
   */
  public void copyRange(int row1, int col1, int row2, int col2,
                        Sheet copyFromSheet, int copyFromRow1, int copyFromCol1,
                        int copyFromRow2, int copyFromCol2, short rangeColumnFlags) throws CellException {
    // When the low two bits equal 2, the source book is recalculated first, if it recalculates
    // automatically.
    if ( (rangeColumnFlags & 3) == 2) {
      Book copyFromBook = copyFromSheet.getBook();
      if (copyFromBook.isAutoRecalc()) {
        copyFromBook.checkRecalc();
      }
    }
    srcArea.set(copyFromRow1, copyFromCol1, copyFromRow2, copyFromCol2);
    dstArea.set(row1, col1, row2, col2);
    try {
      start();
      while (getNext()) {

        // This overload passes 0 as the range flags and its rangeColumnFlags in the flags
        // position. The (rangeColumnFlags & 3) test above matches that.
        sheet.prepareForCopyRange(dstArea, copyFromSheet, srcArea, null,
                                  (short) 0,
                                  false, rangeColumnFlags,
                                  false,
                                  false,
                                  false);
      }
      start();
      while (getNext()) {
        sheet.finishCopyRange();
      }
      start();
      while (getNext()) {
        sheet.cleanupCopyRange();
      }
    }
    catch (Exception e) {
      start();
      while (getNext()) {
        sheet.cleanupCopyRange();
      }
      rethrow(e);
    }
  }

  /**
   * Copy a range of cells to a new location in the same sheet. Everything
   * including formulas is copied.
   * @param copyToArea Refers to current sheet.
   * @param copyFromArea Refers to current sheet.
   * @param rangeColumnFlags
   * @param bReference
   * @param flags
   * @exception com.mirafen.CellException
   */
  public void copyRange(TAreaConst copyToArea, TAreaConst copyFromArea,
                        short rangeColumnFlags, boolean bReference, short flags) throws CellException {
    // Unlike the other overload, the recalc is done per sheet between prepare and finish, on the
    // destination sheet's own book.
    boolean bRecalc = (flags & 3) == 2;

    try {
      start();
      while (getNext()) {
        sheet.prepareForCopyRange(copyToArea, sheet,
                                  copyFromArea, null, rangeColumnFlags, bReference, flags,
                                  false, false, false);
      }
      start();
      while (getNext()) {
        if (bRecalc) {
          Book book = sheet.getBook();
          if (book.isAutoRecalc()) {
            book.checkRecalc();
          }
        }
        sheet.finishCopyRange();
      }
      start();
      while (getNext()) {
        sheet.cleanupCopyRange();
      }
    }
    catch (Exception e) {
      start();
      while (getNext()) {
        sheet.cleanupCopyRange();
      }
      rethrow(e);
    }
  }

  /**
   * Copy cells of the same column to the right.
   * @exception com.mirafen.CellException
   */
  public void copyRight() throws CellException {
    start();
    for (int i = 0; i < selection.getAreaCount(); i++) {
      srcArea.copy(selection.getAreaConst(i));
      if (srcArea.getNrCols() > 1) {
        dstArea.copy(srcArea);
        // Same as copyDown, but with columns. Columns 1..4 give source column 1 and destination
        // columns 2..4.
        srcArea.setCol2(srcArea.getCol1());
        dstArea.setCol1(dstArea.getCol1() + 1);
        copyRange(dstArea, srcArea, (short) 15, false,
                  (short) 7);
      }
    }
  }

  /**
   * Delete range of cells in a sheet. The rectangle does not have to overlap the current
   *  workbook range.
   *  @param row1 Top-left of active rectangle.
   *  @param col1 Top-left of active rectangle.
   *  @param row2 Bottom-right of active rectangle.
   *  @param col2 Bottom-right of active rectangle.
   *  @param direction Direction which the cells come from.
   *  @exception com.mirafen.CellException
   */
  public void deleteRange(int row1, int col1, int row2, int col2, short direction)
      throws CellException {
    int nrCols = 0;
    int nrRows = 0;

    // Check for whole column and whole row selection
    switch (direction) {
      // Whole columns: all rows 0..1048575 are used, then the column case follows.
      case 4:
        row1 = 0;
        row2 = 1048575;
      case 1:
        // Cells right of the deleted columns shift left over them. Deleting columns 3..4 gives
        // nrCols 2 and moves columns 5..16383 by -2.
        nrCols = col2 - col1 + 1;
        col1 = col2 + 1;
        col2 = col2 + nrCols;
        if (col2 < 16383) {
          col2 = 16383;
        }
        break;
      // Whole rows: all columns 0..16383 are used, then the row case follows.
      case 3:
        col1 = 0;
        col2 = 16383;
      case 2:
        // Rows below the deleted rows shift up. Deleting rows 10..12 moves rows 13..1048575 by -3.
        nrRows = row2 - row1 + 1;
        row1 = row2 + 1;
        row2 = row2 + nrRows;
        if (row2 < 1048575) {
          row2 = 1048575;
        }
        break;
    }
    // Any other direction leaves both offsets at 0.
    moveRange(row1, col1, row2, col2, -nrRows, -nrCols, false, true, 0);
  }

  /**
   * Enter value and return resulting cell type. This function sets a cell's value
   *  based on the input type.
   *  @param bookListener
   *  @param localeSettings
   *  @param row
   *  @param col
   *  @param text Formula or text input string.
   *  @return Flags or'ed together from each selected sheet.
   */
  public int enter(BookListener bookListener, LocaleSettings localeSettings, int row, int col,
                   CharBuffer text) throws CellException {
    int bookChanges = 0;
    // The lock check covers every selected sheet before any sheet is written.
    checkLocked(row, col, row, col,
                (short) 11);
    start();
    while (getNext()) {
      // The returned flags are ORed together across all selected sheets.
      bookChanges |= sheet.enter(bookListener, localeSettings, row, col, text);
    }
    return bookChanges;
  }

  /**
   * Enter array formula.
   * @param bookListener
   * @param row1
   * @param col1
   * @param row2
   * @param col2
   * @param formula
   * @exception com.mirafen.CellException
   */
  public void enterArrayFormula(BookListener bookListener, int row1, int col1,
                                int row2, int col2, CharBuffer formula) throws CellException {
    checkLocked(row1, col1, row2, col2,
                (short) 11);
    start();
    while (getNext()) {
      sheet.enterArrayFormula(bookListener, row1, col1, row2, col2, formula);
    }
  }

  /**
   * Requires start() first. Returns false once no selected sheet is left after the current index.
   */
  public boolean getNext() {
    boolean[] bSheetSelected = bookViewInfo.getSheetsSelected();

    while (++sheetIndex < bSheetSelected.length) {
      if (bSheetSelected[sheetIndex]) {
        sheet = bookViewInfo.getBook().getSheet(sheetIndex);
        return true;
      }
    }
    return false;
  }

  public Sheet getSheet() {
    return sheet;
  }

  /**
   * Insert empty rectangular range of cells in a sheet. The rectangle does
   *  not have to overlap the current workbook range.
   *  @param row1 Top-left of active rectangle.
   *  @param col1 Top-left of active rectangle.
   *  @param row2 Bottom-right of active rectangle.
   *  @param col2 Bottom-right of active rectangle.
   *  @param direction Direction in which the cells are shifted, with insert flags.
   *  @exception com.mirafen.CellException
   */
  public void insertRange(int row1, int col1, int row2, int col2,
                          short direction) throws CellException {
    int nrCols = 0;
    int nrRows = 0;

    // Check for whole column and whole row selection
    switch ( (short) (direction & ~0x70)) {
      // Bits 0x70 are insert flags. They are masked off to pick the direction and passed on to
      // moveRange.
      case 4:
        row1 = 0;
        row2 = 1048575;
      case 1:
        nrCols = col2 - col1 + 1;
        // The last nrCols columns must be empty, because inserting pushes them off the sheet.
        // Inserting columns 3..4 checks columns 16382..16383 and then moves columns 3..16381 right
        // by 2.
        if (!isEmpty(row1, 16384 - nrCols, row2, 16383)) {
          throw new ProtectionException2(ProtectionException2.
                                         eInsertShiftOffWorkbook);
        }
        checkLocked(row1, col1, row2, 16384 - nrCols,
                    (short) 6);
        col2 = 16383 - nrCols;
        break;
      case 3:
        col1 = 0;
        col2 = 16383;
      case 2:
        nrRows = row2 - row1 + 1;
        // Same rule for rows. Inserting rows 10..12 checks rows 1048573..1048575 and moves rows
        // 10..1048572 down by 3.
        if (!isEmpty(1048576 - nrRows, col1, 1048575, col2)) {
          throw new ProtectionException2(ProtectionException2.
                                         eInsertShiftOffWorkbook);
        }
        checkLocked(row1, col1, 1048576 - nrRows, col2,
                    (short) 6);
        row2 = 1048575 - nrRows;
    }
    // When the inserted block reaches the sheet edge, nothing is left to shift and no move is
    // made. Inserting columns 16000..16383 gives col2 15999.
    if (row2 < row1 || col2 < col1)
      return;
    moveRange(row1, col1, row2, col2, nrRows, nrCols, true, false,
              direction & 0x70);
  }

  /**
   * See if a rectangle is empty.
   */
  public boolean isEmpty(int row1, int col1, int row2, int col2) {
    start();
    while (getNext()) {
      // Returns false as soon as any selected sheet has a cell in the rectangle.
      if ( (new CellIterator(sheet, row1, col1, row2, col2)).getFirst())
        return false;
    }
    return true;
  }

  /**
   * Move, insert, or delete cells in a range.
   * @param row1
   * @param col1
   * @param row2
   * @param col2
   * @param moveRows
   * @param moveCols
   * @param bInsert
   * @param bDelete
   * @param insertFlags
   * @exception com.mirafen.CellException
   */
  public void moveRange(int row1, int col1, int row2, int col2, int moveRows,
                        int moveCols, boolean bInsert, boolean bDelete, int insertFlags)
      throws CellException {
    // Same three-phase pattern as clearRange, with cleanup on every selected sheet on failure.
    start();
    try {
      while (getNext()) {
        sheet.prepareForMove(row1, col1, row2, col2, moveRows, moveCols,
                             bInsert, bDelete, true, false, insertFlags);
      }
      start();
      while (getNext()) {
        sheet.finishMove();
      }
      start();
      while (getNext()) {
        sheet.cleanupMove();
      }
    }
    catch (Exception e) {
      start();
      while (getNext()) {
        sheet.cleanupMove();
      }
      rethrow(e);
    }
  }

  /**
   * Set a range of columns hidden state.
   * @param col1 First column hidden state to set.
   * @param col2 Last column hidden state to set.
   * @param bHidden true if columns are hidden.
   * @exception com.mirafen.CellException
   */
  public void setColHidden(int col1, int col2, boolean bHidden)
      throws CellException {
    start();
    while (getNext()) {
      // Inclusive bounds become a count. Columns 2..4 give 3. The same conversion applies to the
      // width, height and row setters below.
      sheet.setColHidden(col1, col2 - col1 + 1, bHidden);
    }
  }

  /**
   * Set column label buffer.
   */
  public void setColText(int colIndex, String text)
      throws CellException {
    start();
    while (getNext()) {
      sheet.setColText(colIndex, text);
    }
  }

  /**
   * Set column widths.
   * @param col First column index.
   * @param col2 Last column index.
   * @param colWidth The new column width.
   * @param bRaiseEvent Whether to raise an event.
   */
  public void setColWidth(int col, int col2, int colWidth,
                          boolean bRaiseEvent) throws CellException {
    start();
    while (getNext()) {
      sheet.setColWidth(col, col2 - col + 1, colWidth, bRaiseEvent);
    }
  }

  public void setDefaultColWidth(int defaultColWidth) throws CellException {
    start();
    while (getNext()) {
      sheet.setDefaultColWidth(defaultColWidth);
    }
  }

  /**
   * Set default row height.
   * @param defaultRowHeight The new row height.
   * @param bRaiseEvent Whether to raise an event.
   * @exception com.mirafen.CellException
   */
  public void setDefaultRowHeight(int defaultRowHeight, boolean bRaiseEvent) throws
      CellException {
    start();
    while (getNext()) {
      sheet.setDefaultRowHeight(defaultRowHeight, bRaiseEvent);
    }
  }

  /**
   * Set cell protection.
   */
  public void setEnableProtection(boolean bEnableProtection) {
    start();
    while (getNext()) {
      sheet.setEnableProtection(bEnableProtection);
    }
  }

  /**
   * Set formula text.
   * @param row1
   * @param col1
   * @param isArrayFormula
   * @param formula
   * @param localeSettings
   * @exception com.mirafen.CellException
   */
  public void setFormula(int row1, int col1, boolean isArrayFormula,
                         String formula, LocaleSettings localeSettings)
      throws CellException {
    start();
    while (getNext()) {
      sheet.setFormula(row1, col1, isArrayFormula, formula, localeSettings);
    }
  }

  /**
   * Set column header height.
   * @param headerHeight The new height.
   */
  public void setHeaderHeight(int headerHeight) {
    start();
    while (getNext()) {
      sheet.setHeaderHeight(headerHeight, true);
    }
  }

  /**
   * Set row header width.
   * @param headerWidth The new width.
   */
  public void setHeaderWidth(int headerWidth) {
    start();
    while (getNext()) {
      sheet.setHeaderWidth(headerWidth, true);
    }
  }

  /**
   * Set boolean value of a cell.
   * @param row1
   * @param col1
   * @param value
   * @exception com.mirafen.CellException
   */
  public void setLogical(int row1, int col1, boolean value) throws CellException {
    start();
    while (getNext()) {
      sheet.setLogical(row1, col1, value);
    }
  }

  /**
   * Set decimal value of a cell.
   * @param row1 Row of the cell.
   * @param col1 Column of the cell.
   * @param value Number to be set.
   * @exception com.mirafen.CellException
   */
  public void setNumber(int row1, int col1, double value) throws CellException {
    start();
    while (getNext()) {
      sheet.setNumber(row1, col1, value);
    }
  }

  /**
   * Set row heights.
   * @param row1 First row.
   * @param row2 Last row.
   * @param rowHeight The new row height.
   * @param bStandardHeight Set to true if you want the row to be standard height.
   * @param bRaiseEvent Whether to raise an event.
   */
  public void setRowHeight(int row1, int row2, int rowHeight,
                           boolean bStandardHeight, boolean bRaiseEvent) throws CellException {
    start();
    while (getNext()) {
      sheet.setRowHeight(row1, row2 - row1 + 1, rowHeight, bStandardHeight, bRaiseEvent);
    }
  }

  /**
   * Sets a range of row hidden state.
   * @param row1 First row hidden state to set.
   * @param row2 Last row hidden state to set.
   * @param bHidden true if rows are to be hidden.
   * @exception com.mirafen.CellException
   */
  public void setRowHidden(int row1, int row2, boolean bHidden)
      throws CellException {
    start();
    while (getNext()) {
      sheet.setRowHidden(row1, row2 - row1 + 1, bHidden);
    }
  }

  /**
   * Set row label buffer.
   */
  public void setRowText(int rowIndex, String rowLabel)
      throws CellException {
    start();
    while (getNext()) {
      sheet.setRowText(rowIndex, rowLabel);
    }
  }

  /**
   * Set cell value.
   */
  public void setText(int row, int col, String text) throws CellException {
    start();
    while (getNext()) {
      sheet.setText(row, col, text);
    }
  }

  /**
   * Set top left label.
   */
  public void setTopLeftText(String topLeftText)
      throws CellException {
    start();
    while (getNext()) {
      sheet.setTopLeftText(topLeftText);
    }
  }

  /**
   * 'sheet' is set to the view's active sheet. Until the first getNext() call, methods that use
   * 'sheet' act on that sheet only.
   */
  public void start() {
    bookViewInfo = ssView.getBookViewInfo();
    book = bookViewInfo.getBook();
    selection = ssView.getSelection();
    sheet = ssView.getSheet();
    sheetIndex = -1;
  }

  /**
   * Inquires if the selection has a single area for cutting into
   * clipboard.
   */
  public boolean canEditCut() {
    return canEditCopy();
  }

  /**
   * Inquires if the selection has a single area for copying into
   * clipboard.
   */
  public boolean canEditCopy() {
    start();
    // Cut and copy need exactly one area.
    return selection.getAreaCount() == 1;
  }

  /**
   * Inquires if the selection has a single area and the sheet allows pasting.
   */
  public boolean canEditPaste() {
    start();
    return selection.getAreaCount() == 1 && sheetCanEditPaste();
  }

  boolean sheetCanEditPaste() {
    start();
    return sheet.canEditPaste();
  }

  /**
   * Inquires if the selection has a single area for pasting special into
   * worksheet from clipboard.
   */
  public boolean canEditPasteSpecial() {
    start();
    return selection.getAreaCount() == 1 && sheetCanEditPasteSpecial();
  }

  boolean sheetCanEditPasteSpecial() {
    start();
    return sheet.canEditPasteSpecial();
  }

  /**
   * Is there a cut or copy mode.
   */
  public boolean isCutOrCopyMode() {
    start();
    BookCache.Clipboard clipboard = sheet.getBook().m_cache.clipboard;

    // Mode 2 is the mode that editPaste treats as a cut.
    return (clipboard.getMode() == 1 ||
            clipboard.getMode() == 2);
  }

  /**
   * Cancels the mode for cutting or copying into the clipboard.
   */
  public void cancelClipboard() {
    start();
    sheet.cancelClipboard();
  }

  /**
   * UndoableEdit helpers
   */
  private UndoableEdit sheetUndoEdit(SSView ssView, String name) {
    // Returns null when the controller wants no undo edits, so callers must accept null.
    if (controller.wantsUndoableEdit()) {
      return SheetUndoableEdit.getSheetEdit(ssView, name);
    }
    else {
      return null;
    }
  }

  /**
   * UndoableEdit helpers
   */
  private UndoableEdit globalUndoEdit(SSView ssView, String name) {
    if (controller.wantsUndoableEdit()) {
      return SheetUndoableEdit.getGlobalEdit(ssView, name);
    }
    else {
      return null;
    }
  }

  /**
   * Edit paste worksheet from clipboard into the rectangular area in the
   * current selection. Only 1 area can be pasted.
   * @param bDelayRecalc Set to true if recalculation should be delayed.
   * @exception com.mirafen.CellException
   */
  public void editPaste(boolean bDelayRecalc) throws CellException {
    start();
    if (selection.getAreaCount() != 1)
      throw new RangeException(RangeException.eOnlyOneArea);

    Book book = sheet.getBook();
    SpreadsheetResources resources = SpreadsheetResources.getResources(book.
        getGroup());
    String name = resources.getString(1073741932);
    BookCache.Clipboard clipboard = book.m_cache.clipboard;

    // a cut from another book gets its own undo edit for the source view
    boolean isCut = clipboard.getMode() ==
        2;
    // Only a cut from another book gets an edit for the source view.
    UndoableEdit clearEditSheet = (isCut &&
                                   clipboard.getSheet().getBook() != sheet.getBook()) ?
        sheetUndoEdit(clipboard.getSourceView(), name) : null
        ;
    // The source view is cleared only after being read above.
    clipboard.setSourceView(null);

    // If we didn't delete the source, then the dst should get a new UndoableEdit.
    UndoableEdit editSheet = isCut && clearEditSheet == null &&
        clipboard.getSheet().
        getBook() == sheet.getBook()
        ? globalUndoEdit(controller.getSSView(), name)
        : sheetUndoEdit(controller.getSSView(), name);

    // The editSheet will be sent to end-user regardless of anything.
    if (editSheet != null) {
      // For a cut within the same book, editSheet is a global edit; otherwise it is a sheet edit.
      // A cross-book source edit is attached as its secondary undo.
      editSheet.setSecondaryUndo(clearEditSheet);
    }

    TArea pasteArea = pasteAreaBuffer;
    // pasteAreaBuffer is a reused field, filled here from area 0.
    selection.getArea(0, pasteArea);

    // Adjust pasteArea if need to
    if (sheet.adjustPasteRange(pasteArea)) {
      // update selection
      selection.setSelection(
          pasteArea.getRow1(), pasteArea.getCol1(),
          pasteArea.getRow2(), pasteArea.getCol2());
    }
    // The paste goes into the view's active sheet only, not into each selected sheet.
    sheet.editPaste(pasteArea.getRow1(), pasteArea.getCol1(),
                    pasteArea.getRow2(), pasteArea.getCol2(), bDelayRecalc);
    // This is fired even when editSheet is null.
    controller.fireUndoableEdit(editSheet);
  }

  /**
   * Edit paste worksheet from clipboard into the rectangular area in the
   * current selection. Only 1 area can be pasted.
   * @param mode Paste special flags.
   * @exception com.mirafen.CellException
   */
  public void editPasteSpecial(short mode) throws CellException {
    start();
    if (selection.getAreaCount() != 1)
      throw new RangeException(RangeException.eOnlyOneArea);

    TArea pasteArea = pasteAreaBuffer;
    pasteArea.copy(selection.getAreaConst(0));

    // Adjust pasteArea if need to
    if (sheet.adjustPasteRange(pasteArea)) {
      // update selection
      selection.setSelection(
          pasteArea.getRow1(), pasteArea.getCol1(),
          pasteArea.getRow2(), pasteArea.getCol2());
    }

    sheet.editPasteSpecial(pasteArea.getRow1(), pasteArea.getCol1(),
                           pasteArea.getRow2(), pasteArea.getCol2(), mode);
  }

  // helpers
  boolean isSingleSheetSelected() {
    // Also returns true when no sheet is selected.
    start();

    int sheetCount = 0;
    boolean[] bSheetSelected = bookViewInfo.getSheetsSelected();
    for (int sheetIndex = 0; sheetIndex < bSheetSelected.length; sheetIndex++) {
      // Stops at the second selected sheet.
      if (bSheetSelected[sheetIndex] && ++sheetCount > 1)
        return false;
    }
    return true;
  }

  /**
   * CellException and unchecked exceptions are rethrown as they are. Any other checked exception
   * is wrapped in a RuntimeException.
   */
  private static void rethrow(Exception e) throws CellException {
    if (e instanceof CellException)
      throw (CellException) e;
    if (e instanceof RuntimeException)
      throw (RuntimeException) e;
    throw new RuntimeException(e);
  }

}
