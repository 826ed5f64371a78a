/*
 * Wraps one workbook and its view behind a single facade, so outside code can edit cells,
 * selections, sheets, print settings, drawing objects and files without touching the view or
 * controller directly. Most public methods take the view's lock, reach the book, active sheet,
 * selection, view info or print info through small accessors, and release the lock. Those
 * accessors resolve through the SSView and Controller bound in init on every call, so after
 * setSheet or attach every later call acts on the new sheet or book. Range and index arguments are
 * checked by Helpers or by the local check methods, often before locking. Many active-sheet
 * setters go through the controller's Action, while the sheet-index overloads call the Sheet
 * directly. A shared TextSink and a shared MultiAreaRange serve as scratch objects, and their
 * contents are only meaningful under the lock until the next call reuses them.
 */
package com.mirafen.ss;

import app.io.StreamUtil;
import app.io.StreamWriter;
import app.hyperlink.Hyperlink;
import app.hyperlink.HyperlinkCollection;

import com.mirafen.CellException;
import com.mirafen.CellRef;
import com.mirafen.FindReplaceInfo;
import com.mirafen.GRObject;
import com.mirafen.NumberFormat;
import com.mirafen.RangeRef;
import com.mirafen.drawing.Drawing;
import com.mirafen.drawing.SelectionGroup;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.mvc.TextTransferable;
import com.mirafen.mvc.TransferFlavor;
import com.mirafen.paint.Rect;
import com.mirafen.util.BaseCellException;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CryptException;
import com.mirafen.util.GenericCellException2;
import com.mirafen.util.InvalidSheetRangeException;
import com.mirafen.util.LocaleResources;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.NotSupportedException;
import com.mirafen.util.PrintException;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.URLOutputConnection;
import com.mirafen.util.ValueFormat;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import com.mirafen.mvc.UndoableEdit;

public class BookModelImpl
  implements FileSettings, BookViewHolder
{
  /**
   * The view that every accessor resolves through: the book, active sheet, selection, view info
   * and the lock all come from it, so init must set it before any other method runs.
   */
  transient SSView view;
  /**
   * Controller paired with the view; it supplies the Action used by range edits, the undo adapter,
   * edit-mode handling and format-paint state.
   */
  transient Controller ssController;
  /**
   * Name last stored by setFileName; attachToFileName compares other models' file names against it
   * so that two models opened on the same name share one book.
   */
  transient String fileName;
  /**
   * Scratch text buffer shared by every caller; getAPICharBuffer clears it before handing it out,
   * so its text must be copied out before the next caller asks for it.
   */
  transient TextSink apiCharBuffer = new TextSink();
  /**
   * Reusable range object that singleCellRange, sheetRange and formulaRange overwrite on each
   * call, so a range API they return stays meaningful only until the next of those calls.
   */
  transient MultiAreaRange action;
  /**
   * clearDrawingModel sets this back to null, so the next getDrawingModelImpl call builds a fresh
   * drawing model from the current client view.
   */
  transient FormControlDrawing drawingModel; // created lazily by getDrawingModelImpl
  private int colPageBreakIndex = -1;
  private int gRObjectIndex = -1;

  /**
   * Has only a private constructor, so no instance can be created from outside the class.
   */
  public static class Factory {
    private Factory() {
    }
  }

  /**
   * Passes a null book, which the three-argument constructor replaces with a new Book.
   */
  public BookModelImpl() {
    this(null);
  }

  /**
   * Passes a null locale; a null book is replaced in the three-argument constructor, which every
   * shorter constructor reaches.
   */
  public BookModelImpl(Book book) {
    this(book, null);
  }

  /**
   * Builds the view and controller over the book and wires them to each other and to this model,
   * with the book's lock held for the whole setup.
   */
  public BookModelImpl(Book book, ThreadLocale locale) {
    // A null book is replaced by a new one in the given locale, so the view is never built without
    // a book.
    if (book == null) {
      book = new Book(locale);
    }
    book.getLock();

    // The view has to exist before the controller, because the controller is built over it and
    // only then handed back to the view.
    SSView ssView = new SSView(book, null);

    Controller controller = new Controller(ssView);
    ssView.setController(controller);

    init(ssView, controller);

    book.releaseLock();
  }

  public BookModelImpl(SSView ssView, Controller controller)
  {
    init(ssView, controller);
  }

  /**
   * Binds the model to the view, which gets a back reference through setBookModel, stores the
   * controller and resets both scratch objects. The MultiAreaRange is created with the view's
   * group so that ranges later built in it belong to the same group as the view.
   */
  protected void init(SSView ssView, Controller controller)
  {
    view = ssView;
    view.setBookModel(this);
    ssController = controller;
    apiCharBuffer = new TextSink();
    action = new MultiAreaRange(ssView.getGroup());
  }

  /**
   * The column is validated before the lock is taken, so a bad index throws without locking.
   */
  public void addColPageBreak(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    sheet().addColPageBreak(col);
    releaseLock();
  }

  /**
   * Rejects any type that GRObject.isValidObjectType refuses, and type 8, with error 37 before
   * creating anything. Type 9 is stored as type 20.
   */
  public GRObject addObject(short type, double x1, double y1, double x2, double y2)
    throws CellException
  {
    getLock();
    if ((!GRObject.isValidObjectType(type)) || (type == 8))
      throwException((short)37);
    if (type == 9) {
      type = 20;
    }
    GRObject grObject = sheet().addGRObject(type, x1, y1, x2, y2);
    releaseLock();
    return grObject;
  }

  /**
   * Adds a row break at the active row and a column break at the active column, skipping either
   * one whose index is 0. For example, an active cell at row 5, column 0 adds only a row break at
   * 5.
   */
  public void addPageBreak()
    throws CellException
  {
    getLock();
    checkSelection();
    if (getActiveRow() > 0)
      addRowPageBreak(getActiveRow());
    if (getActiveCol() > 0)
      addColPageBreak(getActiveCol());
    releaseLock();
  }

  /**
   * All three addPicture overloads create an object of type 7 with the given coordinates and then
   * attach the image source; this one attaches raw image bytes.
   */
  public GRObject addPicture(double x1, double y1, double x2, double y2, byte[] image)
    throws CellException
  {
    getLock();
    GRObject grObject = sheet().addGRObject((short)7, x1, y1, x2, y2);
    grObject.setImage(image);
    GRObject result = grObject;
    releaseLock();
    return result;
  }

  /**
   * Stores the URL as its string form; the object is added before the URL is read, and the finally
   * releases the lock even when that step throws.
   */
  public GRObject addPicture(double x1, double y1, double x2, double y2, URL url)
    throws CellException
  {
    GRObject grObject = null;
    getLock();
    try
    {
      grObject = sheet().addGRObject((short)7, x1, y1, x2, y2);
      grObject.setImageURL(url.toString());
    } finally {
      releaseLock();
    }
    return grObject;
  }

  /**
   * Stores only the file name on the new picture object; loading the image is left to the object.
   */
  public GRObject addPicture(double x1, double y1, double x2, double y2, String imageFileName)
    throws CellException
  {
    GRObject grObject = null;
    getLock();
    try
    {
      grObject = sheet().addGRObject((short)7, x1, y1, x2, y2);
      grObject.setImageFileName(imageFileName);
    } finally {
      releaseLock();
    }
    return grObject;
  }

  /**
   * Always throws NotSupportedException, whatever the arguments, and takes no lock.
   */
  public GRObject addPolygon(double x1, double y1, double x2, double y2, Point[] vertices, boolean closed)
    throws NotSupportedException
  {
    throw new NotSupportedException();
  }

  public void addRowPageBreak(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    sheet().addRowPageBreak(row);
    releaseLock();
  }

  /**
   * Adds another area to the cell selection instead of replacing it; the rectangle is checked
   * before locking.
   */
  public void addSelection(int row1, int col1, int row2, int col2)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    getLock();
    selection().add(row1, col1, row2, col2);
    releaseLock();
  }

  /**
   * Adds the object's shape to the drawing selection with the selection group's current selection
   * type. A CryptException is swallowed, so the caller is not told of that failure.
   */
  public void addSelection(GRObject grObject)
  {
    getLock();
    try {
      SelectionGroup selectionGroup = drawingSelection();
      selectionGroup.addSelection(grObject.getShapeImpl(), selectionGroup.getSelectionType());
    } catch (CryptException e) {
    }
    finally {
      releaseLock();
    }
  }

  /**
   * saveViewInfo runs before attach so the view's current state is stored before the view moves to
   * the other book.
   */
  public void attach(Book book)
  {
    getLock();
    view.saveViewInfo();
    view.attach(book);
    releaseLock();
  }

  /**
   * Attaches the view to the other model's book, so after this call both models read and change
   * the same Book.
   */
  public void attach(BookModelImpl bookModelImpl)
  {
    getLock();
    view.saveViewInfo();
    view.attach(bookModelImpl.getBook());
    releaseLock();
  }

  /**
   * Unlike the two overloads above, this one does not call saveViewInfo before attaching.
   */
  public void attach(String name)
    throws CellException
  {
    getLock();
    view.attach(name);
    releaseLock();
  }

  public void cancelEdit()
  {
    getLock();
    controller().cancelEdit();
    releaseLock();
  }

  /**
   * Converts through the column layout of the active pane's painter; true selects character width
   * to twips, the opposite of twipsToCharWidth, which passes false. No lock is taken.
   */
  public int charWidthToTwips(int width)
  {
    return view.getPainter(view.getActivePane(), 32).colLayout.convertColWidth(width, true);
  }

  public void checkRecalc()
  {
    getLock();
    try {
      book().checkRecalc();
    } finally {
      releaseLock();
    }
  }

  /**
   * clearFlags must set at least one of the three low bits and no other bit: 0x5 passes, while 0x0
   * and 0x8 throw CellUtilException. Runtime failures inside the action are rethrown as
   * CellException.
   */
  public void clearRange(int row1, int col1, int row2, int col2, short clearFlags)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    getLock();
    try {
      if (((clearFlags & 0x7) == 0) || ((clearFlags & 0xFFFFFFF8) != 0))
        throw new CellUtilException();
      action().clearRange(row1, col1, row2, col2, false, (short)6, clearFlags, true);
    } catch (RuntimeException e) {
      throw new CellException(e);
    } finally {
      releaseLock();
    }
  }

  /**
   * Copies the whole content of this book into the target, then pushes this view's book view info
   * into it; only this model is locked, not the target.
   */
  public void copyAllToBook(Book book)
    throws CellException
  {
    getLock();
    book.copyAll(book());
    book.propagateViewInfo(getBookViewInfo());
    releaseLock();
  }

  /**
   * Fills the rectangle on the given sheet from the array. The rectangle is checked before locking
   * and the sheet index under the lock.
   */
  public void copyDataFromArray(int sheetIndex, int row1, int col1, int row2, int col2, double[][] data)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    getLock();
    Sheet sheet = checkSheet(sheetIndex);
    sheet.copyDataFromArray(row1, col1, row2, col2, data);
    releaseLock();
  }

  /**
   * Mirror of copyDataFromArray: reads the rectangle on the given sheet into the caller's array.
   */
  public void copyDataToArray(int sheetIndex, int row1, int col1, int row2, int col2, double[][] data)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    getLock();
    Sheet sheet = checkSheet(sheetIndex);
    sheet.copyDataToArray(row1, col1, row2, col2, data);
    releaseLock();
  }

  /**
   * Copies between this model's active sheet and the other model's active sheet. Both rectangles
   * are checked under this model's lock, and the other model is locked only when it is a different
   * model.
   */
  public void copyRange(int row1, int col1, int row2, int col2, BookModelImpl other, int otherRow1, int otherCol1, int otherRow2, int otherCol2, short flags)
    throws CellException
  {
    getLock();
    try {
      Helpers.checkRowsAndCols(row1, col1, row2, col2);
      Helpers.checkRowsAndCols(otherRow1, otherCol1, otherRow2, otherCol2);
      TArea area = new TArea(row1, col1, row2, col2);
      TArea otherArea = new TArea(otherRow1, otherCol1, otherRow2, otherCol2);
      // When both sides are this model, the copy runs through the action, so the other model's
      // lock is not taken a second time.
      if (this == other) {
        action().copyRange(area, otherArea, (short)6, false, flags);
      } else {
        other.getLock();
        try {
        Sheet otherSheet = other.getBook().getSheet(other.getSheet());
        // When the low two flag bits equal 2, the other book runs checkRecalc before the copy if
        // it auto-recalculates. For example, flags 6 has low bits 2 and triggers it, while flags 5
        // has low bits 1 and does not.
        if ((flags & 0x3) == 2) {
          Book book = otherSheet.getBook();
          if (book.isAutoRecalc())
            book.checkRecalc();
        }
        sheet().copyRange(area, otherSheet, otherArea, null, (short)15, false, flags, false);
        } finally {
          other.releaseLock();
        }
      }
    } finally {
      releaseLock();
    }
  }

  /**
   * Locks this model and then the other one, and releases them in reverse order in the finally.
   * When other is this model the same lock is taken twice and released twice.
   */
  public void copyRange(int sheetIndex, int row1, int col1, int row2, int col2, BookModelImpl other, int otherSheetIndex, int otherRow1, int otherCol1, int otherRow2, int otherCol2, short flags)
    throws CellException
  {
    getLock();
    other.getLock();
    try {
      Sheet sheet = checkSheet(sheetIndex);
      // Both sheet indices are validated before either rectangle, so a bad sheet reports
      // CellUtilException first.
      Sheet otherSheet = other.checkSheet(otherSheetIndex);
      Helpers.checkRowsAndCols(row1, col1, row2, col2);
      Helpers.checkRowsAndCols(otherRow1, otherCol1, otherRow2, otherCol2);
      TArea area = new TArea(row1, col1, row2, col2);
      TArea otherArea = new TArea(otherRow1, otherCol1, otherRow2, otherCol2);

      if ((flags & 0x3) == 2) {
        Book book = otherSheet.getBook();
        if (book.isAutoRecalc())
          book.checkRecalc();
      }
      sheet.copyRange(area, otherSheet, otherArea, null, (short)6, false, flags, false);
    } finally {
      other.releaseLock();
      releaseLock();
    }
  }

  /**
   * checkAutoFillIndex accepts indices from 0 to the item count minus 1.
   */
  public void deleteAutoFillItems(int index)
    throws CellException
  {
    getLock();
    checkAutoFillIndex(index);
    book().getAutoFiller().deleteItems(index);
    releaseLock();
  }

  public void deleteDefinedName(String nameText)
    throws CellException
  {
    getLock();
    book().deleteDefinedName(nameText);
    releaseLock();
  }

  /**
   * Both the rectangle and the shift type are validated before locking; runtime failures inside
   * the action become CellException.
   */
  public void deleteRange(int row1, int col1, int row2, int col2, short shift)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    Helpers.checkShiftType(shift);
    getLock();
    try {
      action().deleteRange(row1, col1, row2, col2, shift);
    } catch (RuntimeException e) {
      throw new CellException(e);
    } finally {
      releaseLock();
    }
  }

  /**
   * Deletes count sheets starting at index. checkSheets needs index..index+count-1 inside the
   * book, so count 0 gives a last index of index-1, which is below index and rejected.
   */
  public void deleteSheets(int index, int count)
    throws CellException
  {
    getLock();
    try {
      checkSheets(index, index + count - 1);
      book().checkProhibited(-2147483648);
      book().deleteSheets(index, count);
    } finally {
      releaseLock();
    }
  }

  public void editCopyDown()
    throws CellException
  {
    getLock();
    try {
      action().copyDown();
    } catch (RuntimeException e) {
      throw new CellException(e);
    } finally {
      releaseLock();
    }
  }

  public void editCopyRight()
    throws CellException
  {
    getLock();
    try {
      action().copyRight();
    } catch (RuntimeException e) {
      throw new CellException(e);
    } finally {
      releaseLock();
    }
  }

  /**
   * Deletes the single selected area after the controller allows it. Exactly one area must be
   * selected (error 14 otherwise), and a refused permission gives error 30.
   */
  public void editDelete(short shift)
    throws CellException
  {
    Helpers.checkShiftType(shift);
    getLock();

    // Shifts 1 and 4 are checked against permission 256 and every other shift against 512; for
    // example shift 2 is checked against 512.
    int i = (shift == 1) || (shift == 4) ? 1 : 0;
    try {
      if (!controller().isAllowedSheetAction(i != 0 ? 256 : 512))
        throwException((short)30);
      else if (selection().getAreaCount() != 1)
        throwException((short)14);
      else {
        TAreaConst area = selection().getAreaConst(0);
        action().deleteRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), shift);
      }
    }
    catch (RuntimeException e)
    {
      throw new CellException(e);
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The controller fills the two-element array with the first and last selected sheet. For example
   * [2, 4] deletes three sheets starting at 2, through deleteSheets and its own checks.
   */
  public void editDeleteSheets()
    throws CellException
  {
    getLock();
    try {
      int[] selectedSheets = new int[2];
      controller().getSingleSheetSelection(selectedSheets);
      deleteSheets(selectedSheets[0], selectedSheets[1] - selectedSheets[0] + 1);
    } finally {
      releaseLock();
    }
  }

  /**
   * The direction is validated with bits 0x10 and 0x20 cleared, but the unmasked value picks the
   * permission and goes to insertRange. For example 0x11 validates as shift 1, yet because it is
   * not exactly 1 or 4 it is checked against permission 64.
   */
  public void editInsert(short direction)
    throws CellException
  {
    Helpers.checkShiftType((short)(direction & 0xFFFFFFCF));
    getLock();

    // Directions exactly 1 or 4 need insert permission 32; all others need 64.
    int i = (direction == 1) || (direction == 4) ? 1 : 0;
    try {
      if (!controller().isAllowedSheetAction(i != 0 ? 32 : 64))
        throwException((short)30);
      else if (selection().getAreaCount() != 1)
        throwException((short)14);
      else {
        TAreaConst area = selection().getAreaConst(0);
        action().insertRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), direction);
      }
    }
    catch (RuntimeException e)
    {
      throw new CellException(e);
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Inserts as many sheets as are selected, starting at the first selected index, then makes the
   * first inserted index the active sheet.
   */
  public void editInsertSheets()
    throws CellException
  {
    getLock();
    try {
      int[] selectedSheets = new int[2];
      controller().getSingleSheetSelection(selectedSheets);
      book().insertSheets(selectedSheets[0], selectedSheets[1] - selectedSheets[0] + 1);
      setSheet(selectedSheets[0]);
    } finally {
      releaseLock();
    }
  }

  public void endEdit()
    throws CellException
  {
    getLock();
    try {
      controller().endEdit(true, false);
    } finally {
      releaseLock();
    }
  }

  /**
   * Accepts error codes 0 to 50 and stores the text for the book's group under its UI locale; no
   * model lock is taken.
   */
  public void SetErrorText(int errorCode, String text)
    throws CellException
  {
    if ((errorCode < 0) || (errorCode > 50))
      throw new CellUtilException();
    CellException.setMessage(errorCode, getBook().getGroup(), getBook().getGroup().getUILocale(), text);
  }

  /**
   * Looks the message up in the group's UI locale through the two-argument overload.
   */
  public String errorNumberToText(int errorNumber)
    throws CellException
  {
    return errorNumberToText(errorNumber, getBook().getGroup().getUILocale());
  }

  /**
   * Uses the same 0 to 50 range as SetErrorText; the locale argument selects which stored message
   * is returned.
   */
  public String errorNumberToText(int errorNumber, int locale)
    throws CellException
  {
    if ((errorNumber < 0) || (errorNumber > 50)) {
      throw new CellUtilException();
    }
    return CellException.getMessage((short)errorNumber, getBook().getGroup(), locale);
  }

  /**
   * Chart sheets print through their chart's view and throw error 21 when no chart is attached;
   * other sheets go through FilePrinter, whose PrintException is wrapped in CellException. No lock
   * is taken here.
   */
  public void filePrint(boolean showDialog, Object printJob)
    throws CellException
  {
    Sheet sheet = sheetImpl();
    if (sheet.isChartSheet()) {
      ChartFactory fcChartImpl = sheet.getChartSheetFcChartImpl();
      if (fcChartImpl == null)
        throw new CellException((short)21);
      fcChartImpl.getChartModel().getChartView().print(showDialog, printJob);
    } else {
      try {
        new FilePrinter(view, false, printJob).filePrint(showDialog);
      } catch (PrintException e) {
        throw new CellException(e);
      }
    }
  }

  /**
   * Searches sheets sheet1 to sheet2 within the rectangle. The result comes straight from find,
   * and findNext and replace continue from the FindReplaceInfo it returns.
   */
  public FindReplaceInfo findFirst(int sheet1, int row1, int col1, int sheet2, int row2, int col2, String text, int mode)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    getLock();
    checkSheets(sheet1, sheet2);
    // The flag pair true, false marks a first search; the findNext methods pass false, true to
    // continue.
    FindReplaceInfo findReplaceInfo = new FindReplaceInfo(bookImpl(), sheet1, row1, col1, sheet2, row2, col2).find(text, mode, true, false);
    releaseLock();
    return findReplaceInfo;
  }

  /**
   * Searches inside the current selection and needs at least one selected area.
   */
  public FindReplaceInfo findFirst(String text, int mode)
    throws CellException
  {
    getLock();
    checkNonEmptySelection();
    FindReplaceInfo findReplaceInfo = new FindReplaceInfo(selection()).find(text, mode, true, false);
    releaseLock();
    return findReplaceInfo;
  }

  /**
   * Uses the active sheet as both first and last sheet and delegates to the multi-sheet overload,
   * which checks the rectangle.
   */
  public FindReplaceInfo findFirst(int row1, int col1, int row2, int col2, String text, int mode)
    throws CellException
  {
    getLock();
    FindReplaceInfo findReplaceInfo = findFirst(getSheet(), row1, col1, getSheet(), row2, col2, text, mode);
    releaseLock();
    return findReplaceInfo;
  }

  /**
   * Continues from the state held in findReplaceInfo and returns that same object on a match, or
   * null otherwise, so the caller can keep passing it back.
   */
  public FindReplaceInfo findNext(String text, int mode, FindReplaceInfo findReplaceInfo)
  {
    getLock();
    FindReplaceInfo result = null;

    if (findReplaceInfo.find(text, mode, false, true) != null) {
      result = findReplaceInfo;
    }
    releaseLock();
    return result;
  }

  /**
   * Builds new search state from the selection but runs it with the continuation flags used by the
   * other findNext.
   */
  public FindReplaceInfo findNext(String text, int mode)
    throws CellException
  {
    getLock();
    checkNonEmptySelection();
    FindReplaceInfo findReplaceInfo = new FindReplaceInfo(selection()).find(text, mode, false, true);
    releaseLock();
    return findReplaceInfo;
  }

  public void flushModifiedEvents()
  {
    getLock();
    view.flushModifiedEvents();
    releaseLock();
  }

  /**
   * Formats into the shared TextSink and copies it to a String before releasing the lock, because
   * the next caller clears the buffer. absolute is used for both row and column.
   */
  public String formatRCNr(int row, int col, boolean absolute)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    TextSink textSink = getAPICharBuffer();
    Helpers.formatRCNr(row, col, absolute, absolute, textSink);
    String str = textSink.toString();
    releaseLock();
    return str;
  }

  /**
   * Evaluates the formula relative to the active cell with getBasicLocaleInfo(536870912), the
   * locale info used by the methods without Local in their names. A null evaluation throws
   * BaseCellException, and a result that is not a range throws error 7.
   */
  public RangeRef formulaToRangeRef(String formula)
    throws CellException
  {
    getLock();
    try {
      Book book = bookImpl();
      Sheet sheet = sheetImpl();
      CalcResult calcResult = book.m_cache.getCalcEngine().evaluate(formula, sheet, getActiveRow(), getActiveCol(), false, book.getGroup().getBasicLocaleInfo(536870912));
      if (calcResult == null)
        throw new BaseCellException();
      RangeRef rangeRef = calcResult.getRangeRef();
      if (rangeRef == null)
        throw new CellException((short)7);
      RangeRef result = rangeRef;
      return result;
    } finally {
      releaseLock();
    }
  }

  /**
   * Same as formulaToRangeRef but with the group's default getBasicLocaleInfo(), the locale info
   * used by the methods ending in Local.
   */
  public RangeRef formulaToRangeRefLocal(String formula)
    throws CellException
  {
    getLock();
    try {
      Book book = bookImpl();
      Sheet sheet = sheetImpl();
      CalcResult calcResult = book.m_cache.getCalcEngine().evaluate(formula, sheet, getActiveRow(), getActiveCol(), false, book.getGroup().getBasicLocaleInfo());
      if (calcResult == null)
        throw new BaseCellException();
      RangeRef rangeRef = calcResult.getRangeRef();
      if (rangeRef == null)
        throw new CellException((short)7);
      RangeRef result = rangeRef;
      return result;
    } finally {
      releaseLock();
    }
  }

  /**
   * Throws RangeException when nothing is selected; the returned reference carries the active pane
   * together with the active row and column.
   */
  public CellRef getActiveCell()
    throws RangeException
  {
    getLock();
    checkSelection();
    CellRef cellRef = new CellRef(getActivePane(), getActiveRow(), getActiveCol());
    releaseLock();
    return cellRef;
  }

  public int getActiveCol()
  {
    getLock();
    int i = view.getActiveCol();
    releaseLock();
    return i;
  }

  public int getActivePane()
  {
    getLock();
    int i = view.getActivePane();
    releaseLock();
    return i;
  }

  public int getActiveRow()
  {
    getLock();
    int i = view.getActiveRow();
    releaseLock();
    return i;
  }

  /**
   * Reads the items at a position that checkAutoFillIndex has validated.
   */
  public String getAutoFillItems(int index)
    throws CellException
  {
    getLock();
    checkAutoFillIndex(index);
    String str = book().getAutoFiller().getItems(index);
    releaseLock();
    return str;
  }

  public int getAutoFillItemsCount()
  {
    getLock();
    int i = book().getAutoFiller().getSize();
    releaseLock();
    return i;
  }

  /**
   * Returns the view's current book without locking, so after attach it returns the newly attached
   * book.
   */
  public Book getBook()
  {
    return view.getBook();
  }

  public BookModelImpl getBookModelImpl()
  {
    return this;
  }

  public BookViewInfo getBookViewInfo()
  {
    getLock();
    BookViewInfo bookViewInfo = view.getBookViewInfo();
    releaseLock();
    return bookViewInfo;
  }

  /**
   * Fills the caller's object from the current selection through the action. A CellException is
   * swallowed, so the caller gets no sign of that failure.
   */
  public void getCellFormat(CellFormat cellFormat)
  {
    getLock();
    try {
      cellFormat.getCellFormats(action());
    } catch (CellException e) {
    } finally {
      releaseLock();
    }
  }

  /**
   * Fills the caller's object from a rectangle on the active sheet; the rectangle is passed on
   * without a Helpers check.
   */
  public void getCellFormat(CellFormat cellFormat, int rowFirst, int colFirst, int rowLast, int colLast)
    throws CellException
  {
    getLock();
    try {
      cellFormat.getCellFormats(sheetImpl(), rowFirst, colFirst, rowLast, colLast);
    } finally {
      releaseLock();
    }
  }

  public void getCellFormat(CellFormat cellFormat, int sheetFirst, int rowFirst, int colFirst, int sheetLast, int rowLast, int colLast)
    throws CellException
  {
    getLock();
    try {
      cellFormat.getCellFormats(book(), sheetFirst, rowFirst, colFirst, sheetLast, rowLast, colLast);
    } finally {
      releaseLock();
    }
  }

  /**
   * Returns null instead of throwing when the action cannot build a format.
   */
  public CellFormat getCellFormat()
  {
    getLock();
    try {
      CellFormat cellFormat = new CellFormat(action());
      return cellFormat;
    } catch (CellException e) {
      return null;
    } finally {
      releaseLock();
    }
  }

  /**
   * The multi-sheet form goes straight to the book without taking this model's lock.
   */
  public CellFormat getCellFormat(int sheet1, int row1, int col1, int sheet2, int row2, int col2)
    throws CellException
  {
    return book().getCellFormat(sheet1, row1, col1, sheet2, row2, col2);
  }

  /**
   * Uses the active sheet's number as both first and last sheet.
   */
  public CellFormat getCellFormat(int row1, int col1, int row2, int col2)
    throws CellException
  {
    getLock();
    try {
      int i = sheet().getSheetNumber();
      CellFormat cellFormat = book().getCellFormat(i, row1, col1, i, row2, col2); return cellFormat;
    } finally {
      releaseLock();
    }
  }

  /**
   * Passes false as readClip's formulas flag, while getClipValues passes true.
   */
  public String getClip()
    throws CellException
  {
    return readClip(false);
  }

  public String getClipValues()
    throws CellException
  {
    return readClip(true);
  }

  /**
   * Same value as getActiveCol, but first requires at least one selected area.
   */
  public int getCol()
    throws CellException
  {
    getLock();
    checkSelection();
    int i = getActiveCol();
    releaseLock();
    return i;
  }

  public int getColOutlineLevel(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    int i = sheet().getColOutlineLevel(col);
    releaseLock();
    return i;
  }

  public String getColText(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    String str = sheet().getColText(col);
    releaseLock();
    return str;
  }

  public int getColWidth(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    int i = sheet().getColWidth(col);
    releaseLock();
    return i;
  }

  /**
   * Stored widths are in twips or in character units depending on the book setting. In character
   * units the value is converted through the active pane's column layout, so the result is in
   * twips in both cases.
   */
  public int getColWidthTwips(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    int i = sheet().getColWidth(col);
    if (!book().isColWidthInTwips()) {
      i = charWidthToTwips(i);
    }
    int j = i;
    releaseLock();
    return j;
  }

  public short getColWidthUnits()
  {
    getLock();
    short s = book().getColWidthUnits();
    releaseLock();
    return s;
  }

  /**
   * Copies the list into an array typed as TAreaConst, the element type the sheet's conditional
   * format and validation methods receive.
   */
  private TAreaConst[] toAreaConstArray(java.util.List<TArea> list) {
    return list.toArray(new TAreaConst[list.size()]);
  }

  /**
   * Reads conditional formats over all selected areas, not only the first.
   */
  public ConditionalFormat[] getConditionalFormats()
    throws CellException
  {
    getLock();
    checkNonEmptySelection();
    ConditionalFormat[] conditionalFormats = sheet().getConditionalFormats(toAreaConstArray(selection().getAreas()));
    releaseLock();
    return conditionalFormats;
  }

  public int getDefaultColWidth()
  {
    getLock();
    int i = sheet().getDefaultColWidth();
    releaseLock();
    return i;
  }

  public String getDefaultFontName()
  {
    getLock();
    String str = book().getDefaultFont().m_name;
    releaseLock();
    return str;
  }

  public int getDefaultFontSize()
  {
    getLock();
    int i = book().getDefaultFont().m_nHeight;
    releaseLock();
    return i;
  }

  public int getDefaultFontCharSet()
  {
    getLock();
    int i = book().getDefaultFont().m_iCharSet;
    releaseLock();
    return i;
  }

  public int getDefaultRowHeight()
  {
    getLock();
    int i = sheet().getDefaultRowHeight();
    releaseLock();
    return i;
  }

  /**
   * Resolves the name relative to the active row and column.
   */
  public String getDefinedName(String nameText)
    throws CellException
  {
    getLock();
    String str = book().getDefinedName(nameText, getActiveRow(), getActiveCol());
    releaseLock();
    return str;
  }

  /**
   * The index is 1-based: valid values are 1 to the count, and index 1 reads entry 0. A name
   * scoped to a sheet comes back with that sheet's name and an exclamation mark in front.
   */
  public String getDefinedName(int index)
    throws CellException
  {
    getLock();
    if ((index <= 0) || (index > book().getDefinedNameCount())) {
      releaseLock();
      throw new CellUtilException();
    }
    DefinedName definedName = bookImpl().getDefinedName(index - 1);
    String str = definedName.getName();
    Sheet sheet = definedName.m_sheet;
    if (sheet != null)
      str = sheet.getName() + "!" + str;
    releaseLock();
    return str;
  }

  public int getDefinedNameCount()
  {
    getLock();
    int i = book().getDefinedNameCount();
    releaseLock();
    return i;
  }

  /**
   * Throws error 6 when no such name exists; otherwise returns its formula text relative to the
   * active cell in the group's default locale.
   */
  public String getDefinedNameLocal(String nameText)
    throws CellException
  {
    getLock();
    DefinedName definedName = bookImpl().findDefinedName(nameText);
    if (definedName == null)
      throw new CellException((short)6);
    String str = definedName.getFormula(bookImpl(), getActiveRow(), getActiveCol(), bookImpl().getGroup().getBasicLocaleInfo());
    releaseLock();
    return str;
  }

  /**
   * Goes through getDrawingModelImpl, so the first call builds the drawing model.
   */
  public DrawingChartHost getDrawing()
  {
    getLock();
    DrawingChartHost drawingChartHost = (DrawingChartHost)getDrawingModelImpl().getAPI();
    releaseLock();
    return drawingChartHost;
  }

  /**
   * Reads the entry through the shared range that sheetRange builds on the active sheet.
   */
  public String getEntry(int row, int col)
    throws CellException
  {
    getLock();
    String str = entryText(sheet(), row, col);
    releaseLock();
    return str;
  }

  /**
   * checkSheet validates the index before the shared range is built on that sheet.
   */
  public String getEntry(int sheetIndex, int row, int col)
    throws RangeException, CellException
  {
    getLock();
    String str = entryText(checkSheet(sheetIndex), row, col);
    releaseLock();
    return str;
  }

  /**
   * The string is evaluated as a formula to a range; text that does not resolve to one throws
   * ReferenceException.
   */
  public String getEntry(String range)
    throws RangeException, ReferenceException, CellException
  {
    getLock();
    String str = formulaRange(range).getEntry();
    releaseLock();
    return str;
  }

  public String getFileName()
  {
    return this.fileName;
  }

  /**
   * Requires the caller to hold the group's lock (error 47 otherwise), then lets
   * getNextNumberFormat advance from a new NumberFormat's starting index.
   */
  public NumberFormat getFirstNumberFormat()
    throws CellException
  {
    if (!hasGroupLock())
      throwException((short)47);
    return getNextNumberFormat(new NumberFormat(view));
  }

  public GRObject getFirstObject()
  {
    getLock();
    GRObject grObject = sheet().getFirstGRObject();
    releaseLock();
    return grObject;
  }

  public int getFixedCol()
  {
    getLock();
    int i = sheetViewInfo().getFixedCol1();
    releaseLock();
    return i;
  }

  public int getFixedCols()
  {
    getLock();
    int i = sheetViewInfo().getFixedCols();
    releaseLock();
    return i;
  }

  public int getFixedRow()
  {
    getLock();
    int i = sheetViewInfo().getFixedRow1();
    releaseLock();
    return i;
  }

  public int getFixedRows()
  {
    getLock();
    int i = sheetViewInfo().getFixedRows();
    releaseLock();
    return i;
  }

  /**
   * formattedTextAt checks the row and column before the sheet formats the cell.
   */
  public String getFormattedText(int row, int col)
    throws CellException
  {
    getLock();
    String str = formattedTextAt(sheet(), row, col);
    releaseLock();
    return str;
  }

  public String getFormattedText(int sheetIndex, int row, int col)
    throws CellException
  {
    getLock();
    String str = formattedTextAt(checkSheet(sheetIndex), row, col);
    releaseLock();
    return str;
  }

  /**
   * Uses getBasicLocaleInfo(536870912) like the other methods without Local in their names;
   * getFormulaLocal uses the default getBasicLocaleInfo().
   */
  public String getFormula(int row, int col)
    throws CellException
  {
    getLock();
    String str = formulaAt(sheet(), row, col, getBook().getGroup().getBasicLocaleInfo(536870912));
    releaseLock();
    return str;
  }

  public String getFormula(int sheetIndex, int row, int col)
    throws CellException
  {
    getLock();
    String str = formulaAt(checkSheet(sheetIndex), row, col, getBook().getGroup().getBasicLocaleInfo(536870912));
    releaseLock();
    return str;
  }

  public String getFormulaLocal(int row, int col)
    throws CellException
  {
    getLock();
    String str = formulaAt(sheet(), row, col, getBook().getGroup().getBasicLocaleInfo());
    releaseLock();
    return str;
  }

  public String getFormulaLocal(int sheetIndex, int row, int col)
    throws CellException
  {
    getLock();
    String str = formulaAt(checkSheet(sheetIndex), row, col, getBook().getGroup().getBasicLocaleInfo());
    releaseLock();
    return str;
  }

  public String getGroup()
  {
    getLock();
    String str = book().getGroupName();
    releaseLock();
    return str;
  }

  public int getHeaderHeight()
  {
    getLock();
    int i = sheet().getHeaderHeight();
    releaseLock();
    return i;
  }

  public int getHeaderWidth()
  {
    getLock();
    int i = sheet().getHeaderWidth();
    releaseLock();
    return i;
  }

  public int getIterationMax()
  {
    getLock();
    int i = book().getIterationMax();
    releaseLock();
    return i;
  }

  public double getIterationMaxChange()
  {
    getLock();
    double d = book().getIterationMaxChange();
    releaseLock();
    return d;
  }

  public int getLastCol()
  {
    getLock();
    int i = sheet().getLastCol();
    releaseLock();
    return i;
  }

  public int getLastColForRow(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    int i = sheet().getLastColForRow(row);
    releaseLock();
    return i;
  }

  public int getLastRow()
  {
    getLock();
    int i = sheet().getLastRow();
    releaseLock();
    return i;
  }

  public int getLeftCol()
    throws CellException
  {
    getLock();
    int i = view.getLeftCol();
    releaseLock();
    return i;
  }

  /**
   * Most methods bracket their work with this call and releaseLock, both of which delegate to the
   * view. Calls nest: getCol holds the lock while getActiveCol takes it again, so each getLock
   * must be matched by one releaseLock.
   */
  public void getLock()
  {
    view.getLock();
  }

  public int getMaxCol()
  {
    getLock();
    int i = sheetViewInfo().getMaxCol();
    releaseLock();
    return i;
  }

  public int getMaxRow()
  {
    getLock();
    int i = sheetViewInfo().getMaxRow();
    releaseLock();
    return i;
  }

  public int getMinCol()
  {
    getLock();
    int i = sheetViewInfo().getMinCol();
    releaseLock();
    return i;
  }

  public int getMinRow()
  {
    getLock();
    int i = sheetViewInfo().getMinRow();
    releaseLock();
    return i;
  }

  /**
   * Reports 0 when the book has no drawing group or the drawing model is not in drawing mode.
   * Otherwise drawing shape 0 maps to 2, 1 to 3, 2 to 1 and 3 to 6, the reverse of setMode, and
   * any other shape to 0. The finally releases the lock on each return.
   */
  public short getMode()
  {
    getLock();
    try {
      if ((!hasDrawing()) || (!getDrawingModelImpl().isDrawingMode())) {
        return 0;
      }
      switch (getDrawingModelImpl().getDrawingModeShape())
      {
      case 0:
        return 2;
      case 1:
        return 3;
      case 2:
        return 1;
      case 3:
        return 6;
      }
      return 0;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The column is validated before locking; the break search runs on the active sheet's print
   * info.
   */
  public int getNextColPageBreak(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    int i = printInfo().getColBreaks().getNextBreak(col);
    releaseLock();
    return i;
  }

  /**
   * Increments the index before testing it and skips hidden formats. For example, from index 3
   * with format 4 hidden and format 5 visible, it returns with index 5 and format 5's type. Past
   * the last format it returns null with the index equal to the count.
   */
  public NumberFormat getNextNumberFormat(NumberFormat numberFormat)
    throws CellException
  {
    if (!hasGroupLock()) {
      throwException((short)47);
    }
    while (++numberFormat.m_nIndex < bookImpl().getValueFormatCount()) {
      ValueFormat valueFormat = bookImpl().getValueFormat(numberFormat.m_nIndex);
      if (!bookImpl().getValueFormat(numberFormat.m_nIndex).isHidden()) {
        numberFormat.m_eType = valueFormat.getType();
        return numberFormat;
      }
    }

    return null;
  }

  public int getNextRowPageBreak(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    int i = printInfo().getRowBreaks().getNextBreak(row);
    releaseLock();
    return i;
  }

  /**
   * checkSheet validates the sheet index under the lock; the row and column are checked before it.
   */
  public double getNumber(int sheetIndex, int row, int col)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    double d = checkSheet(sheetIndex).getNumber(row, col, true);
    releaseLock();
    return d;
  }

  public double getNumber(int row, int col)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    double d = sheetImpl().getNumber(row, col, true);
    releaseLock();
    return d;
  }

  /**
   * Reads the active cell and needs a non-empty selection first.
   */
  public double getNumber()
    throws CellException
  {
    getLock();
    checkSelection();
    double d = sheetImpl().getNumber(getActiveRow(), getActiveCol(), true);
    releaseLock();
    return d;
  }

  public int getNumSheets()
  {
    getLock();
    int i = book().getSheetCount();
    releaseLock();
    return i;
  }

  public GRObject getObject(String objectName)
  {
    getLock();
    GRObject grObject = sheet().getGRObject(objectName);
    releaseLock();
    return grObject;
  }

  public GRObject getObject(int id)
  {
    getLock();
    GRObject grObject = sheet().getGRObject(id);
    releaseLock();
    return grObject;
  }

  /**
   * Always returns 0; the lock is taken and released around a constant.
   */
  public short getPolyEditMode()
  {
    getLock();
    int i = 0;
    releaseLock();
    return (short)i;
  }

  /**
   * Returns the active sheet's print area as text in the locale info used by the methods without
   * Local in their names.
   */
  public String getPrintArea()
    throws CellException
  {
    getLock();
    String str = bookImpl().getPrintArea(sheetImpl(), getBook().getGroup().getBasicLocaleInfo(536870912));
    releaseLock();
    return str;
  }

  public String getPrintAreaLocal()
    throws CellException
  {
    getLock();
    String str = bookImpl().getPrintArea(sheetImpl(), getBook().getGroup().getBasicLocaleInfo());
    releaseLock();
    return str;
  }

  /**
   * Print margins, scale, paging and header settings belong to the active sheet's PrintInfo, so
   * they change whenever the active sheet changes.
   */
  public double getPrintBottomMargin()
  {
    getLock();
    double d = printInfo().getBottomMargin();
    releaseLock();
    return d;
  }

  public String getPrintFooter()
  {
    getLock();
    String str = printInfo().getFooter();
    releaseLock();
    return str;
  }

  public double getPrintFooterMargin()
  {
    getLock();
    double d = printInfo().getFooterMargin();
    releaseLock();
    return d;
  }

  public String getPrintHeader()
  {
    getLock();
    String str = printInfo().getHeader();
    releaseLock();
    return str;
  }

  public double getPrintHeaderMargin()
  {
    getLock();
    double d = printInfo().getHeaderMargin();
    releaseLock();
    return d;
  }

  public double getPrintLeftMargin()
  {
    getLock();
    double d = printInfo().getLeftMargin();
    releaseLock();
    return d;
  }

  public short getPrintPaperSize()
  {
    getLock();
    short s = printInfo().getPaperSize();
    releaseLock();
    return s;
  }

  public double getPrintRightMargin()
  {
    getLock();
    double d = printInfo().getRightMargin();
    releaseLock();
    return d;
  }

  public int getPrintScale()
  {
    getLock();
    int i = printInfo().getScale();
    releaseLock();
    return i;
  }

  public int getPrintScaleFitHPages()
  {
    getLock();
    int i = printInfo().getFitWidth();
    releaseLock();
    return i;
  }

  public int getPrintScaleFitVPages()
  {
    getLock();
    int i = printInfo().getFitHeight();
    releaseLock();
    return i;
  }

  public int getPrintStartPageNumber()
  {
    getLock();
    int i = printInfo().getStartPageNumber();
    releaseLock();
    return i;
  }

  /**
   * The value goes to the active sheet's PrintInfo without a range check here.
   */
  public void setPrintStartPageNumber(int page)
    throws CellException
  {
    getLock();
    printInfo().setStartPageNumber(page);
    releaseLock();
  }

  public String getPrintTitles()
    throws CellException
  {
    getLock();
    String str = bookImpl().getPrintTitles(sheetImpl(), getBook().getGroup().getBasicLocaleInfo(536870912));
    releaseLock();
    return str;
  }

  public String getPrintTitlesLocal()
    throws CellException
  {
    getLock();
    String str = bookImpl().getPrintTitles(sheetImpl(), getBook().getGroup().getBasicLocaleInfo());
    releaseLock();
    return str;
  }

  public double getPrintTopMargin()
  {
    getLock();
    double d = printInfo().getTopMargin();
    releaseLock();
    return d;
  }

  /**
   * Same value as getActiveRow, but first requires at least one selected area.
   */
  public int getRow()
    throws CellException
  {
    getLock();
    checkSelection();
    int i = getActiveRow();
    releaseLock();
    return i;
  }

  /**
   * For rows within the sheet's firstRow..lastRow span the view's painter is requested first; its
   * result is not used, and the height is read from the sheet in either case.
   */
  public int getRowHeight(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    Sheet sheet = sheetImpl();
    if ((row >= sheet.firstRow) && (row <= sheet.lastRow))
    {
      view.getPainter(view.getActivePane(), 40);
    }
    int i = sheet().getRowHeight(row);
    releaseLock();
    return i;
  }

  public int getRowOutlineLevel(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    int i = sheet().getRowOutlineLevel(row);
    releaseLock();
    return i;
  }

  public String getRowText(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    String str = sheet().getRowText(row);
    releaseLock();
    return str;
  }

  /**
   * Throws error 38 when the drawing selection has no shape at that index.
   */
  public GRObject getSelectedObject(int index)
    throws CellException
  {
    getLock();
    ShapeImpl shapeImpl = drawingSelection().getSelection(index);
    if (shapeImpl == null) {
      releaseLock();
      throw new CellException((short)38);
    }
    GRObject grObject = shapeImpl.m_cd.getGRObject();
    releaseLock();
    return grObject;
  }

  /**
   * Counts shapes in the drawing selection; getDrawingModelImpl builds the drawing model if it
   * does not exist yet.
   */
  public int getSelectedObjectCount()
  {
    getLock();
    int i = getDrawingModelImpl().m_view.getSelection().getSelectionCount();
    releaseLock();
    return i;
  }

  public MultiAreaRange getSelectedRangeImpl()
  {
    return getSelectedRangeImpl(null);
  }

  /**
   * Reuses the given range or creates one in the view's group, clears it, copies the cell
   * selection into it and then lets the view add the selected sheets.
   */
  public MultiAreaRange getSelectedRangeImpl(MultiAreaRange multiAreaRange) {
    getLock();
    if (multiAreaRange == null)
      multiAreaRange = new MultiAreaRange(view.getGroup());
    multiAreaRange.clear();
    multiAreaRange.copy(view.getSelection());
    view.fillSelectedSheets(multiAreaRange);
    releaseLock();
    return multiAreaRange;
  }

  /**
   * Valid indices are 0 to the area count minus 1; the reference is tied to the view's active
   * sheet.
   */
  public RangeRef getSelection(int index)
    throws CellException
  {
    getLock();
    Selection selection = selection();
    if ((index < 0) || (index >= selection.getAreaCount()))
      throw new CellUtilException();
    RangeRef rangeRef = new RangeRef(selection.getAreaConst(index), view.getSheet());
    releaseLock();
    return rangeRef;
  }

  /**
   * Writes every selected area as text in the locale info used by the methods without Local in
   * their names.
   */
  public String getSelection()
  {
    getLock();
    String str = selection().areasToText(bookImpl().getGroup().getBasicLocaleInfo(536870912)).toString();
    releaseLock();
    return str;
  }

  public int getSelectionCount()
  {
    getLock();
    int i = selection().getAreaCount();
    releaseLock();
    return i;
  }

  public String getSelectionLocal()
  {
    getLock();
    String str = selection().areasToText(bookImpl().getGroup().getBasicLocaleInfo()).toString();
    releaseLock();
    return str;
  }

  /**
   * Only the first area is read when several are selected; the other getSel methods do the same.
   */
  public int getSelEndCol()
    throws CellException
  {
    getLock();
    checkNonEmptySelection();
    int i = selection().getAreaConst(0).getCol2();
    releaseLock();
    return i;
  }

  public int getSelEndRow()
    throws CellException
  {
    getLock();
    checkNonEmptySelection();
    int i = selection().getAreaConst(0).getRow2();
    releaseLock();
    return i;
  }

  public int getSelStartCol()
    throws CellException
  {
    getLock();
    checkNonEmptySelection();
    int i = selection().getAreaConst(0).getCol1();
    releaseLock();
    return i;
  }

  public int getSelStartRow()
    throws CellException
  {
    getLock();
    checkNonEmptySelection();
    int i = selection().getAreaConst(0).getRow1();
    releaseLock();
    return i;
  }

  public int getSheet()
  {
    getLock();
    int i = sheet().getSheetNumber();
    releaseLock();
    return i;
  }

  public String getSheetName(int sheetIndex)
    throws CellException
  {
    getLock();
    Sheet sheet = checkSheet(sheetIndex);
    String str = sheet.getName();
    releaseLock();
    return str;
  }

  public SheetViewInfo getSheetViewInfo()
  {
    getLock();
    SheetViewInfo sheetViewInfo = view.getSheetViewInfo();
    releaseLock();
    return sheetViewInfo;
  }

  /**
   * Scrollbar, selection and tab display use short values that the setters check with
   * Helpers.checkOffOnAuto.
   */
  public short getShowHScrollBar()
  {
    getLock();
    short s = sheetViewInfo().getShowHScrollbar();
    releaseLock();
    return s;
  }

  public short getShowSelections()
  {
    getLock();
    short s = sheetViewInfo().getShowSelections();
    releaseLock();
    return s;
  }

  public short getShowTabs()
  {
    getLock();
    short s = bookViewInfo().getShowTabs();
    releaseLock();
    return s;
  }

  public short getShowVScrollBar()
  {
    getLock();
    short s = sheetViewInfo().getShowVScrollbar();
    releaseLock();
    return s;
  }

  public Controller getSSController()
  {
    return ssController;
  }

  public SSView getSSView()
  {
    return view;
  }

  /**
   * The book runs checkRecalc before the text is taken from the active sheet's rectangle.
   */
  public String getTabbedText(int row1, int col1, int row2, int col2, boolean formulas)
    throws CellException
  {
    getLock();
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    book().checkRecalc();
    String str = sheetImpl().getClipText(row1, col1, row2, col2, formulas);
    releaseLock();
    return str;
  }

  /**
   * Writes the cell text into the shared TextSink and copies it out before the lock is released.
   */
  public String getText(int row, int col)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    TextSink sink = getAPICharBuffer();
    sheetImpl().getText(row, col, true, sink);
    String str = sink.toString();
    releaseLock();
    return str;
  }

  public String getText(int sheetIndex, int row, int col)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    TextSink sink = getAPICharBuffer();
    checkSheet(sheetIndex).getText(row, col, true, sink);
    String str = sink.toString();
    releaseLock();
    return str;
  }

  public String getTopLeftText()
  {
    getLock();
    String str = sheet().getTopLeftText();
    releaseLock();
    return str;
  }

  public int getTopRow()
    throws CellException
  {
    getLock();
    int i = view.getTopRow();
    releaseLock();
    return i;
  }

  public short getType(int row, int col)
    throws CellException
  {
    getLock();
    short s = sheet().getType(row, col);
    releaseLock();
    return s;
  }

  public short getType(int sheetIndex, int row, int col)
    throws CellException
  {
    getLock();
    short s = checkSheet(sheetIndex).getType(row, col);
    releaseLock();
    return s;
  }

  public short getType()
    throws CellException
  {
    getLock();
    checkSelection();
    short s = sheet().getType(getActiveRow(), getActiveCol());
    releaseLock();
    return s;
  }

  public int getViewScale()
  {
    getLock();
    int i = sheetViewInfo().getScale();
    releaseLock();
    return i;
  }

  public String getWorkbookName()
  {
    getLock();
    String str = book().getName();
    releaseLock();
    return str;
  }

  /**
   * getMode, objectBringToFront, objectSendToBack, editCopy, editCut and getAPIObject test this
   * before touching the drawing model.
   */
  public boolean hasDrawing()
  {
    getLock();
    boolean bool = getSSView().getBook().hasDrawingGroup();
    releaseLock();
    return bool;
  }

  public void initWorkbook()
    throws CellException, OutOfMemoryError
  {
    getLock();
    book().initBook();
    releaseLock();
  }

  /**
   * Bits 0x10 and 0x20 of the direction are ignored by the shift check, as in editInsert; failures
   * inside the action become CellException.
   */
  public void insertRange(int row1, int col1, int row2, int col2, short direction)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    Helpers.checkShiftType((short)(direction & 0xFFFFFFCF));
    getLock();
    try {
      action().insertRange(row1, col1, row2, col2, direction);
    } catch (RuntimeException e) {
      throw new CellException(e);
    } finally {
      releaseLock();
    }
  }

  /**
   * The sheet at index becomes active after the insert; index and count are passed to the book
   * without local checks.
   */
  public void insertSheets(int index, int count)
    throws CellException
  {
    getLock();
    try {
      book().checkProhibited(-2147483648);
      book().insertSheets(index, count);
      setSheet(index);
    } finally {
      releaseLock();
    }
  }

  /**
   * The isAllow and setAllow pairs read and write flags on the active sheet's view info, except
   * shortcut menus, which live in the book view info.
   */
  public boolean isAllowArrows()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowArrows();
    releaseLock();
    return bool;
  }

  public boolean isAllowAutoFill()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowAutoFill();
    releaseLock();
    return bool;
  }

  public boolean isAllowDelete()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowDelete();
    releaseLock();
    return bool;
  }

  public boolean isAllowEditHeaders()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowEditHeaders();
    releaseLock();
    return bool;
  }

  public boolean isAllowFillRange()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowFillRange();
    releaseLock();
    return bool;
  }

  public boolean isAllowFormulas()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowFormulas();
    releaseLock();
    return bool;
  }

  public boolean isAllowInCellEditing()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowInCellEditing();
    releaseLock();
    return bool;
  }

  public boolean isAllowMoveRange()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowMoveRange();
    releaseLock();
    return bool;
  }

  public boolean isAllowObjSelections()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowObjectSelections();
    releaseLock();
    return bool;
  }

  public boolean isAllowResize()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowResize();
    releaseLock();
    return bool;
  }

  public boolean isAllowSelections()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowSelections();
    releaseLock();
    return bool;
  }

  public boolean isAllowShortcutMenus()
  {
    getLock();
    boolean bool = bookViewInfo().isAllowShortcutMenus();
    releaseLock();
    return bool;
  }

  public boolean isAllowTabs()
  {
    getLock();
    boolean bool = sheetViewInfo().isAllowTabs();
    releaseLock();
    return bool;
  }

  public boolean isAutoRecalc()
  {
    getLock();
    boolean bool = book().isAutoRecalc();
    releaseLock();
    return bool;
  }

  public boolean isBorder()
  {
    getLock();
    boolean bool = bookViewInfo().isBorder();
    releaseLock();
    return bool;
  }

  public boolean isColHeaderSelected()
  {
    getLock();
    boolean bool = selection().isColHeaderSelected();
    releaseLock();
    return bool;
  }

  public boolean isColHidden(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    boolean bool = sheetImpl().isColHidden(col);
    releaseLock();
    return bool;
  }

  /**
   * Reads the flag straight from the active sheet's column info; the row variant reads the row
   * info.
   */
  public boolean isColSummaryBeforeDetail()
  {
    getLock();
    boolean bool = sheetImpl().m_colInfo.summaryBeforeDetail;
    releaseLock();
    return bool;
  }

  public boolean isDefaultRowHeightAutomatic()
  {
    getLock();
    boolean bool = sheetImpl().isDefaultRowHeightAutomatic();
    releaseLock();
    return bool;
  }

  /**
   * Reports protection of the active sheet only; isSheetProtected takes an index.
   */
  public boolean isEnableProtection()
  {
    getLock();
    boolean bool = sheet().isProtected();
    releaseLock();
    return bool;
  }

  public boolean isSheetProtected(int sheetIndex)
    throws CellUtilException
  {
    getLock();
    boolean bool = checkSheet(sheetIndex).isProtected();
    releaseLock();
    return bool;
  }

  public boolean isEnterMovesDown()
  {
    getLock();
    boolean bool = sheetViewInfo().isEnterMovesDown();
    releaseLock();
    return bool;
  }

  public boolean isFormatPaintMode()
  {
    getLock();
    boolean bool = controller().isFormatPaintMode();
    releaseLock();
    return bool;
  }

  public boolean isIterationEnabled()
  {
    getLock();
    boolean bool = book().isIterationEnabled();
    releaseLock();
    return bool;
  }

  public boolean isLogical(int row, int col)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    boolean bool = sheetImpl().getLogical(row, col, true);
    releaseLock();
    return bool;
  }

  /**
   * sheetForCell validates the sheet index, row and column together before the value is read.
   */
  public boolean isLogical(int sheetIndex, int row, int col)
    throws CellException
  {
    getLock();
    boolean bool = sheetForCell(sheetIndex, row, col).getLogical(row, col, true);
    releaseLock();
    return bool;
  }

  public boolean isPrecisionAsDisplayed()
  {
    getLock();
    boolean bool = book().isPrecisionAsDisplayed();
    releaseLock();
    return bool;
  }

  public boolean isPrintAutoPageNumbering()
  {
    getLock();
    boolean bool = printInfo().isAutoPageNumbering();
    releaseLock();
    return bool;
  }

  public void setPrintAutoPageNumbering(boolean auto)
  {
    getLock();
    printInfo().setAutoPageNumbering(auto);
    releaseLock();
  }

  public boolean isPrintColHeading()
  {
    getLock();
    boolean bool = printInfo().isShowColHeading();
    releaseLock();
    return bool;
  }

  public boolean isPrintGridLines()
  {
    getLock();
    boolean bool = printInfo().isShowGridLines();
    releaseLock();
    return bool;
  }

  public boolean isPrintHCenter()
  {
    getLock();
    boolean bool = printInfo().isHCenter();
    releaseLock();
    return bool;
  }

  public boolean isPrintLandscape()
  {
    getLock();
    boolean bool = printInfo().isLandscape();
    releaseLock();
    return bool;
  }

  public boolean isPrintLeftToRight()
  {
    getLock();
    boolean bool = printInfo().isLeftToRight();
    releaseLock();
    return bool;
  }

  public boolean isPrintNoColor()
  {
    getLock();
    boolean bool = printInfo().isNoColor();
    releaseLock();
    return bool;
  }

  public boolean isPrintRowHeading()
  {
    getLock();
    boolean bool = printInfo().isShowRowHeading();
    releaseLock();
    return bool;
  }

  public boolean isPrintScaleFitToPage()
  {
    getLock();
    boolean bool = printInfo().isFitToPage();
    releaseLock();
    return bool;
  }

  public boolean isPrintVCenter()
  {
    getLock();
    boolean bool = printInfo().isVCenter();
    releaseLock();
    return bool;
  }

  public boolean isRepaint()
  {
    getLock();
    boolean bool = view.isRepaint();
    releaseLock();
    return bool;
  }

  public boolean isRowHeaderSelected()
  {
    getLock();
    boolean bool = selection().isRowHeaderSelected();
    releaseLock();
    return bool;
  }

  public boolean isRowHeightAutomatic(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    boolean bool = sheetImpl().isRowHeightAutomatic(row);
    releaseLock();
    return bool;
  }

  public boolean isRowHidden(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    boolean bool = sheetImpl().isRowHidden(row);
    releaseLock();
    return bool;
  }

  public boolean isRowMode()
  {
    getLock();
    boolean bool = sheetViewInfo().isRowMode();
    releaseLock();
    return bool;
  }

  public boolean isRowSummaryBeforeDetail()
  {
    getLock();
    boolean bool = sheetImpl().m_rowInfo.summaryBeforeDetail;
    releaseLock();
    return bool;
  }

  public boolean isScrollToLastRC()
  {
    getLock();
    boolean bool = bookViewInfo().isScrollToLastRC();
    releaseLock();
    return bool;
  }

  /**
   * checkSheet validates the index before the book view info is asked.
   */
  public boolean isSheetSelected(int sheetIndex)
    throws CellException
  {
    getLock();
    checkSheet(sheetIndex);
    boolean bool = bookViewInfo().isSheetSelected(sheetIndex);
    releaseLock();
    return bool;
  }

  public boolean isShowColHeading()
  {
    getLock();
    boolean bool = sheetViewInfo().isShowColHeading();
    releaseLock();
    return bool;
  }

  public boolean isShowEditBar()
  {
    getLock();
    boolean bool = bookViewInfo().isShowEditBar();
    releaseLock();
    return bool;
  }

  public boolean isShowEditBarCellRef()
  {
    getLock();
    boolean bool = bookViewInfo().isShowEditBarCellRef();
    releaseLock();
    return bool;
  }

  public boolean isShowFormulas()
  {
    getLock();
    boolean bool = sheetViewInfo().isShowFormulas();
    releaseLock();
    return bool;
  }

  public boolean isShowGridLines()
  {
    getLock();
    boolean bool = sheetViewInfo().isShowGridLines();
    releaseLock();
    return bool;
  }

  public boolean isShowRowHeading()
  {
    getLock();
    boolean bool = sheetViewInfo().isShowRowHeading();
    releaseLock();
    return bool;
  }

  public boolean isShowTypeMarkers()
  {
    getLock();
    boolean bool = bookViewInfo().isShowTypeMarkers();
    releaseLock();
    return bool;
  }

  public boolean isShowZeroValues()
  {
    getLock();
    boolean bool = sheetViewInfo().isShowZeroValues();
    releaseLock();
    return bool;
  }

  public boolean isTopLeftHeaderSelected()
  {
    getLock();
    boolean bool = selection().isTopLeftHeaderSelected();
    releaseLock();
    return bool;
  }

  /**
   * The moved block must stay within rows 0..1048575 and columns 0..16383. For example rows 10..20
   * moved by -15 would start at -5 and are rejected before locking.
   */
  public void moveRange(int row1, int col1, int row2, int col2, int moveRows, int moveCols)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    if ((row1 + moveRows < 0) || (row2 + moveRows > 1048575) || (col1 + moveCols < 0) || (col2 + moveCols > 16383))
      throw new CellUtilException();
    getLock();
    try {
      action().moveRange(row1, col1, row2, col2, moveRows, moveCols, false, false, 0);
    } catch (RuntimeException e) {
      throw new CellException(e);
    } finally {
      // The lock is released on every path, including when the catch above converts the exception.
      releaseLock();
    }
  }

  /**
   * A chart already on a chart sheet is either renamed or moved to sheetIndex, and then the chart
   * sheet it came from is deleted. An embedded chart either gets a new chart sheet at the active
   * index or moves to sheetIndex. Undo history is cleared at the end in all four cases.
   */
  public void setChartLocation(ChartFactory chart, int sheetIndex, boolean newSheet, String newName)
    throws CellException
  {
    Sheet chartSheet = chart.m_sheet;

    if (chartSheet.isChartSheet())
    {
      if (newSheet) {
        chartSheet.setName(newName);
      } else {
        // The chart is copied out first, and only then is the chart sheet it lived on deleted.
        ChartFactory chartFactory = moveChartToSheet(chart, sheetIndex);
        deleteSheets(chartSheet.getSheetNumber(), 1);
        chartFactory.setClientAnchor(view.getDefaultFCChartClientAnchor());
      }
    }
    else if (newSheet) {
      // The new sheet is inserted at the active sheet's index, and insertSheets makes it active
      // before it is turned into a chart sheet.
      int i = getSheet();
      insertSheets(i, 1);
      Sheet newChartSheet = chartSheet.m_book.getSheetImpl(i);
      newChartSheet.initChartSheet();
      ChartFactory chartFactory = moveChartToSheet(chart, i);
      newChartSheet.setName(newName);
      chartFactory.initChartSheet();
    } else {
      ChartFactory chartFactory = moveChartToSheet(chart, sheetIndex);
      // moveChartToSheet returns null when sheetIndex is the chart's own sheet, and then there is
      // nothing to re-anchor.
      if (chartFactory != null)
        chartFactory.setClientAnchor(view.getDefaultFCChartClientAnchor());
    }
    controller().getUndoAdapter().clearUndoableEdits();
  }

  /**
   * Copies the chart into a new factory on the target sheet's drawing, adds it there, deletes the
   * original when its m_cd is set, and activates the target sheet. When the chart is already on
   * sheetIndex, nothing changes and null is returned.
   */
  private ChartFactory moveChartToSheet(ChartFactory chart, int sheetIndex)
    throws CellException
  {
    Sheet srcSheet = chart.m_sheet;
    if (sheetIndex != srcSheet.sheetNumber)
    {
      Sheet dstSheet = srcSheet.m_book.getSheetImpl(sheetIndex);
      Drawing drawing = dstSheet.getDrawingImpl();
      ChartFactory chartFactory = new ChartFactory(dstSheet, drawing.getPatriarchGroupShape());

      // The copy info is built from the source and target sheets so the copied chart is set up for
      // the target sheet.
      chartFactory.copy(chart, Helpers.getCopyInfoForDrawing(srcSheet, dstSheet));

      drawing.addShape(chartFactory);

      if (chart.m_cd != null) {
        chart.delete();
      }
      setSheet(sheetIndex);
      return chartFactory;
    }
    return null;
  }

  /**
   * Brings the selected shapes to the front only when a drawing exists. A CellException is
   * swallowed, and the lock is released on both the normal and that exception path.
   */
  public void objectBringToFront() {
    getLock();
    try {
      if (hasDrawing()) {
        getDrawing().getSelectedShapes().bringToFront();
      }
      releaseLock();
    } catch (CellException e) {
      releaseLock();
    }
  }

  /**
   * Asks the view for the object's rectangle in pixels and copies it into the caller's Rectangle;
   * the view's int result is narrowed to short.
   */
  public short objectPosToPixels(double x1, double y1, double x2, double y2, Rectangle rectangle)
    throws CellException
  {
    getLock();
    try {
      Rect rect = new Rect();
      short s = (short)view.objectPosToPixels(x1, y1, x2, y2, rect);
      rectangle.setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
      return s;
    } finally {
      releaseLock();
    }
  }

  /**
   * Same as objectPosToPixels but in twips.
   */
  public short objectPosToTwips(double x1, double y1, double x2, double y2, Rectangle rectangle)
    throws CellException
  {
    getLock();
    Rect rect = new Rect();
    short s = (short)view.objectPosToTwips(x1, y1, x2, y2, rect);
    rectangle.setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
    short s1 = s;
    releaseLock();
    return s1;
  }

  public void objectSendToBack() {
    getLock();
    try {
      if (hasDrawing()) {
        getDrawing().getSelectedShapes().sendToBack();
      }
      releaseLock();
    } catch (CellException e) {
      releaseLock();
    }
  }

  /**
   * The rectangle conversions for cell ranges follow the same pattern as the object ones: view
   * result narrowed to short, bounds copied into the caller's Rectangle.
   */
  public short rangeToPixels(int row1, int col1, int row2, int col2, Rectangle rectangle)
    throws CellException
  {
    getLock();
    try {
      Rect rect = new Rect();
      short s = (short)view.rangeToPixels(row1, col1, row2, col2, rect);
      rectangle.setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
      return s;
    } finally {
      releaseLock();
    }
  }

  public short rangeToTwips(int row1, int col1, int row2, int col2, Rectangle rectangle)
    throws CellException
  {
    getLock();
    try {
      Rect rect = new Rect();
      short s = (short)view.rangeToTwips(row1, col1, row2, col2, rect);
      rectangle.setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
      return s;
    } finally {
      releaseLock();
    }
  }

  /**
   * The book reads the stream under the lock and returns its short result.
   */
  public short read(InputStream in)
    throws IOException, CellException
  {
    getLock();
    try {
      return book().read(in);
    } finally {
      releaseLock();
    }
  }

  public WorkbookSettings read(InputStream in, LoadOptions options)
    throws IOException, CellException
  {
    return read(in, null, options);
  }

  public WorkbookSettings read(InputStream in, StreamUtil streamUtil, LoadOptions options)
    throws IOException, CellException
  {
    getLock();
    try {
      return book().read(in, streamUtil, options);
    } finally {
      releaseLock();
    }
  }

  /**
   * Paths starting with http:, https: or file: are fetched into memory through readURL; anything
   * else is read by the book as a local path.
   */
  public short read(String path)
    throws IOException, CellException
  {
    getLock();
    try {
      if ((path.startsWith("http:")) || (path.startsWith("https:")) || (path.startsWith("file:")))
        return readURL(path);
      return book().read(path);
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Same split as read(String), with the load options passed on; runtime failures become
   * CellException.
   */
  public WorkbookSettings read(String path, LoadOptions options)
    throws IOException, CellException
  {
    getLock();
    try {
      if ((path.startsWith("http:")) || (path.startsWith("https:")) || (path.startsWith("file:")))
        return readURL(path, options);
      return book().read(path, options);
    } catch (RuntimeException e) {
      throw new CellException(e);
    } finally {
      releaseLock();
    }
  }

  public short readFromBlob(byte[] data)
    throws CellException, IOException
  {
    getLock();
    try {
      return book().readFromBlob(data);
    } finally {
      releaseLock();
    }
  }

  /**
   * Reads with default LoadOptions and returns only the file type from the result.
   */
  public short readURL(String spec)
    throws IOException, CellException
  {
    URL url = new URL(spec);
    try {
      return readURL(url, new LoadOptions()).getFileType();
    }
    finally {
      url = null;
    }
  }

  public WorkbookSettings readURL(String spec, LoadOptions options)
    throws IOException, CellException
  {
    return readURL(new URL(spec), options);
  }

  /**
   * Builds an http URL from the host, port and file and reads it with default options.
   */
  public short readURL(String host, int port, String file)
    throws IOException, CellException
  {
    return readURL(new URL("http", host, port, file), new LoadOptions()).getFileType();
  }

  /**
   * Downloads the whole resource into memory before the book reads it. Any failure is printed to
   * standard error and then rethrown unchanged.
   */
  public WorkbookSettings readURL(URL url, LoadOptions options)
    throws IOException, CellException
  {
    getLock();
    try {
      return getBook().read(readURLToBuffer(url), options);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      releaseLock();
    }
  }

  /**
   * Copies the stream in 4096-byte chunks until read returns -1, skipping zero-length reads, then
   * closes the stream and returns the collected bytes.
   */
  public byte[] readURLToBuffer(URL url)
    throws IOException
  {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4096);

    InputStream inputStream = url.openStream();

    byte[] buffer = new byte[4096];
    int j;
    while ((j = inputStream.read(buffer)) >= 0) {
      if (j > 0) {
        byteArrayOutputStream.write(buffer, 0, j);
      }
    }
    inputStream.close();
    inputStream = null;

    byteArrayOutputStream.close();

    return byteArrayOutputStream.toByteArray();
  }

  public void recalc()
    throws CellException
  {
    getLock();
    try {
      book().recalc();
    } finally {
      releaseLock();
    }
  }

  public void releaseLock() {
    view.releaseLock();
  }

  public void removeColPageBreak(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    printInfo().getColBreaks().remove(col);
    releaseLock();
  }

  public void removeObject(GRObject object)
    throws CellException
  {
    getLock();
    sheet().removeGRObject(object);
    releaseLock();
  }

  /**
   * Removes the column break at the active column and the row break at the active row; unlike
   * addPageBreak, index 0 is not skipped.
   */
  public void removePageBreak()
    throws CellException
  {
    getLock();
    checkSelection();
    printInfo().getColBreaks().remove(getActiveCol());
    printInfo().getRowBreaks().remove(getActiveRow());
    releaseLock();
  }

  public void removeRowPageBreak(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    printInfo().getRowBreaks().remove(row);
    releaseLock();
  }

  /**
   * Continues from the given FindReplaceInfo and returns its result; runtime failures become
   * CellException.
   */
  public boolean replace(String text, String replacement, int mode, FindReplaceInfo findReplaceInfo)
    throws CellException
  {
    getLock();
    try {
      return findReplaceInfo.replace(text, replacement, mode);
    } catch (RuntimeException e) {
      throw new CellException(e);
    } finally {
      releaseLock();
    }
  }

  public void saveViewInfo()
  {
    getLock();
    view.saveViewInfo();
    releaseLock();
  }

  /**
   * The range check runs inside the try, so the finally releases the lock when it fails.
   */
  public void setActiveCell(int row, int col)
    throws CellException
  {
    getLock();
    try {
      Helpers.checkRowAndCol(row, col);
      selection().setActiveCell(row, col);
    } finally {
      releaseLock();
    }
  }

  public void setAllowArrows(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowArrows(allow);
    releaseLock();
  }

  public void setAllowAutoFill(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowAutoFill(allow);
    releaseLock();
  }

  public void setAllowDelete(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowDelete(allow);
    releaseLock();
  }

  public void setAllowEditHeaders(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowEditHeaders(allow);
    releaseLock();
  }

  public void setAllowFillRange(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowFillRange(allow);
    releaseLock();
  }

  public void setAllowFormulas(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowFormulas(allow);
    releaseLock();
  }

  public void setAllowInCellEditing(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowInCellEditing(allow);
    releaseLock();
  }

  public void setAllowMoveRange(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowMoveRange(allow);
    releaseLock();
  }

  public void setAllowObjectSelections(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowObjectSelections(allow);
    releaseLock();
  }

  public void setAllowResize(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowResize(allow);
    releaseLock();
  }

  public void setAllowSelections(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowSelections(allow);
    releaseLock();
  }

  public void setAllowShortcutMenus(boolean allowShortcutMenus)
  {
    getLock();
    bookViewInfo().setAllowShortcutMenus(allowShortcutMenus);
    releaseLock();
  }

  public void setAllowTabs(boolean allow)
  {
    getLock();
    sheetViewInfo().setAllowTabs(allow);
    releaseLock();
  }

  /**
   * Accepts index 0 up to and including the item count, which is one more than checkAutoFillIndex
   * allows, so index equal to the count reaches setItems.
   */
  public void setAutoFillItems(int index, String newItems)
    throws CellException
  {
    getLock();
    if ((index < 0) || (index > getAutoFillItemsCount()))
      throw new CellUtilException();
    book().getAutoFiller().setItems(index, newItems);
    releaseLock();
  }

  public void setAutoRecalc(boolean on)
  {
    getLock();
    book().setAutoRecalc(on);
    releaseLock();
  }

  public void setBorder(boolean border)
  {
    getLock();
    bookViewInfo().setBorder(border);
    releaseLock();
  }

  /**
   * Applies the format object's settings to a rectangle of the active sheet.
   */
  public void setCellFormat(CellFormat cellFormat, int startRow, int startCol, int endRow, int endCol)
    throws CellException
  {
    getLock();
    cellFormat.setCellFormats(sheetImpl(), startRow, startCol, endRow, endCol);
    releaseLock();
  }

  /**
   * Applies the format across the sheet range and rectangle through the book.
   */
  public void setCellFormat(CellFormat cellFormat, int sheetFirst, int rowFirst, int colFirst, int sheetLast, int rowLast, int colLast)
    throws CellException
  {
    getLock();
    cellFormat.setCellFormats(book(), sheetFirst, rowFirst, colFirst, sheetLast, rowLast, colLast);
    releaseLock();
  }

  /**
   * Applies the format to the current selection through the action.
   */
  public void setCellFormat(CellFormat cellFormat)
    throws CellException
  {
    getLock();
    cellFormat.setCellFormats(action());
    releaseLock();
  }

  /**
   * Passes false as pasteText's formulas flag; setClipValues passes true.
   */
  public void setClip(String text)
    throws CellException
  {
    pasteText(text, false);
  }

  public void setClipValues(String text)
    throws CellException
  {
    pasteText(text, true);
  }

  /**
   * col -1 selects whole rows: the first area's rows across columns 0..16383, with the active cell
   * at its first row and column 0. Any other value moves the active cell to that column on the
   * active row.
   */
  public void setCol(int col)
    throws CellException
  {
    getLock();
    checkSelection();
    if (col == -1) {
      TAreaConst area = selection().getAreaConst(0);
      selectRange(area.getRow1(), 0, area.getRow2(), 16383, area.getRow1(), 0, true);
    }
    else {
      Helpers.checkCol(col);
      setActiveCell(getActiveRow(), col);
    }
    releaseLock();
  }

  public void setColHeaderSelected(boolean selected)
  {
    getLock();
    selection().setColHeaderSelected(selected);
    releaseLock();
  }

  public void setColHidden(int col1, int col2, boolean bHidden)
    throws CellException
  {
    Helpers.checkCols(col1, col2);
    getLock();
    action().setColHidden(col1, col2, bHidden);
    releaseLock();
  }

  public void setColHidden(int col, boolean bHidden)
    throws CellException
  {
    setColHidden(col, col, bHidden);
  }

  /**
   * Helpers.checkOutlineLevel validates the level together with the collapsed flag before locking.
   */
  public void setColOutlineLevel(int col1, int col2, int level, boolean collapsed)
    throws CellException
  {
    Helpers.checkCols(col1, col2);
    Helpers.checkOutlineLevel(level, collapsed);
    getLock();
    sheet().setColOutlineLevel(col1, col2, level, collapsed);
    releaseLock();
  }

  public void setColSummaryBeforeDetail(boolean before)
  {
    getLock();
    sheetImpl().setColSummaryBeforeDetail(before);
    releaseLock();
  }

  /**
   * Text over 255 characters fails with error 25 before locking; null passes the length check.
   */
  public void setColText(int colIndex, String text)
    throws CellException
  {
    Helpers.checkCol(colIndex);
    if ((text != null) && (text.length() > 255))
      throwException((short)25);
    getLock();
    try {
      action().setColText(colIndex, text);
    } finally {
      releaseLock();
    }
  }

  public void setColWidth(int col1, int col2, int colWidth, boolean bRaiseEvent)
    throws CellException
  {
    Helpers.checkCols(col1, col2);
    getLock();
    try {
      action().setColWidth(col1, col2, colWidth, bRaiseEvent);
    } finally {
      releaseLock();
    }
  }

  public void setColWidth(int col, int colWidth)
    throws CellException
  {
    setColWidth(col, col, colWidth, false);
  }

  /**
   * Passes the rectangle and flag to the view without a Helpers check here.
   */
  public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean setValues)
    throws CellException
  {
    try
    {
      getLock();
      view.setColWidthAuto(row1, col1, row2, col2, setValues);
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Converts twips to character units when the book stores widths in characters, the reverse of
   * getColWidthTwips.
   */
  public void setColWidthTwips(int col1, int col2, int colWidth, boolean bRaiseEvent)
    throws CellException
  {
    Helpers.checkCols(col1, col2);
    getLock();
    try {
      if (!book().isColWidthInTwips()) {
        colWidth = twipsToCharWidth(colWidth);
      }
      action().setColWidth(col1, col2, colWidth, bRaiseEvent);
    }
    finally {
      releaseLock();
    }
  }

  public void setColWidthTwips(int col, int colWidth)
    throws CellException
  {
    setColWidthTwips(col, col, colWidth, false);
  }

  /**
   * Only units value 1 selects twips; every other value selects character units.
   */
  public void setColWidthUnits(short units)
    throws CellException
  {
    getLock();
    try {
      bookImpl().setColWidthInTwips(units == 1);
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Needs at least one selected area and applies the formats to all selected areas.
   */
  public void setConditionalFormats(ConditionalFormat[] formats)
    throws CellException
  {
    getLock();
    try {
      checkNonEmptySelection();
      sheet().setConditionalFormats(formats, toAreaConstArray(selection().getAreas()));
    } finally {
      releaseLock();
    }
  }

  public void setDefaultColWidth(int defaultColWidth)
    throws CellException
  {
    getLock();
    try {
      action().setDefaultColWidth(defaultColWidth);
    } finally {
      releaseLock();
    }
  }

  /**
   * Uses character set 0 when none is given.
   */
  public void setDefaultFont(String fontName, int height)
  {
    setDefaultFont(fontName, height, 0);
  }

  public void setDefaultFont(String fontName, int height, int charSet)
  {
    getLock();
    try {
      bookImpl().setDefaultFont(fontName, height, charSet);
    } finally {
      releaseLock();
    }
  }

  /**
   * Keeps the current size and character set and changes only the name; the getters take the lock
   * again while it is held.
   */
  public void setDefaultFontName(String fontName)
  {
    getLock();
    setDefaultFont(fontName, getDefaultFontSize(), getDefaultFontCharSet());
    releaseLock();
  }

  /**
   * Keeps the current name and character set and changes only the size.
   */
  public void setDefaultFontSize(int height)
  {
    getLock();
    setDefaultFont(getDefaultFontName(), height, getDefaultFontCharSet());
    releaseLock();
  }

  public void setDefaultRowHeight(int defaultRowHeight)
    throws CellException
  {
    getLock();
    action().setDefaultRowHeight(defaultRowHeight, false);
    releaseLock();
  }

  /**
   * Height -1 is the value passed for automatic height; setRowHeightAutomatic passes -1 in the
   * same way.
   */
  public void setDefaultRowHeightAutomatic(boolean bRaiseEvent)
    throws CellException
  {
    getLock();
    action().setDefaultRowHeight(-1, bRaiseEvent);
    releaseLock();
  }

  /**
   * The name is defined with the active sheet and active cell as reference.
   */
  public void setDefinedName(String nameText, String definition)
    throws CellException
  {
    getLock();
    try {
      book().setDefinedName(nameText, definition, sheet(), getActiveRow(), getActiveCol());
    } finally {
      releaseLock();
    }
  }

  /**
   * Same as setDefinedName but parsed with the group's default locale info.
   */
  public void setDefinedNameLocal(String nameText, String definition)
    throws CellException
  {
    getLock();
    bookImpl().setDefinedName(nameText, definition, getActiveRow(), getActiveCol(), null, sheetImpl(), getBook().getGroup().getBasicLocaleInfo());
    releaseLock();
  }

  public void setEnableProtection(boolean bEnableProtection)
  {
    getLock();
    action().setEnableProtection(bEnableProtection);
    releaseLock();
  }

  /**
   * After the protection change the selection is re-checked against it and redrawn.
   */
  public void setSheetProtection(int sheetNr, boolean on, String password, int allowFlags)
    throws CellException
  {
    getLock();
    try {
      checkSheet(sheetNr).setProtection(on, password, allowFlags);
      view.getSelection().checkProtection();
      view.invalidateSelection();
    } finally {
      releaseLock();
    }
  }

  public void setEnterMovesDown(boolean down)
  {
    getLock();
    sheetViewInfo().setEnterMovesDown(down);
    releaseLock();
  }

  /**
   * Writes through the shared range reduced to this one cell on the sheets that populateRange
   * sets.
   */
  public void setEntry(int row, int col, String entry)
    throws CellException
  {
    getLock();
    try {
      Helpers.checkRowAndCol(row, col);
      singleCellRange(row, col).setEntry(entry);
    } finally {
      releaseLock();
    }
  }

  /**
   * sheetForCell is called only for its checks; its result is discarded and cellRange fetches the
   * sheet again.
   */
  public void setEntry(int sheetIndex, int row, int col, String entry)
    throws CellException
  {
    getLock();
    try {
      sheetForCell(sheetIndex, row, col);
      cellRange(sheetIndex, row, col).setEntry(entry);
    } finally {
      releaseLock();
    }
  }

  /**
   * The range text is evaluated as a formula and the entry is written to every cell of the
   * resulting range API.
   */
  public void setEntry(String range, String entry)
    throws CellException
  {
    getLock();
    try {
      formulaRange(range).setEntry(entry);
    } finally {
      releaseLock();
    }
  }

  /**
   * Stores the name before anything else so attachToFileName can match it. If another open model
   * already has that name this model attaches to its book, otherwise the file is read. A null or
   * empty name is only stored.
   */
  public void setFileName(String name)
    throws IOException
  {
    getLock();
    try {
      this.fileName = name;
      if ((name != null) && (name.length() > 0) && (!attachToFileName(name)))
      {
        read(name);
      }
    }
    catch (CellException e)
    {
      // A CellException from attaching or reading reaches the caller as an IOException.
      throw new IOException(e);
    }
    finally {
      releaseLock();
    }
  }

  public void setFixedCol(int col)
    throws CellException
  {
    getLock();
    setFixedCols(col, sheetViewInfo().getFixedCols());
    releaseLock();
  }

  /**
   * col and cols must be non-negative with col+cols at most 16384, otherwise error 7. Frozen rows,
   * if any, are taken from the current frozen panes, and when no frozen rows or columns remain the
   * view unfreezes.
   */
  public void setFixedCols(int col, int cols)
    throws CellException
  {
    getLock();
    if ((col < 0) || (cols < 0) || (col + cols > 16384))
      throwException((short)7);
    SheetViewInfo sheetViewInfo = sheetViewInfo();

    sheetViewInfo.setFixedCol1(col); sheetViewInfo.setFixedCols(cols);

    int j = 0;
    int k = 0;

    if (sheetViewInfo().isFrozenPanes()) {
      j = sheetViewInfo().getTopRowInUpperPane();
      k = sheetViewInfo().getSplitY();
    }
    if ((k <= 0) && (cols <= 0)) {
      view.unfreeze();
    }
    else {
      // Example: col 2, cols 3 and no frozen rows call setFrozen(top row of the active pane, 2, 0,
      // 5, false), freezing columns 2 to 4.
      view.setFrozen(k != 0 ? j : sheetViewInfo.getTopRowInActivePane(), cols != 0 ? col : sheetViewInfo.getLeftColInActivePane(), k != 0 ? j + k : 0, cols != 0 ? col + cols : 0, false);
    }

    releaseLock();
  }

  public void setFixedCols(int cols)
    throws CellException
  {
    getLock();
    setFixedCols(sheetViewInfo().getFixedCol1(), cols);
    releaseLock();
  }

  public void setFixedRow(int row)
    throws CellException
  {
    getLock();
    setFixedRows(row, sheetViewInfo().getFixedRows());
    releaseLock();
  }

  /**
   * Mirror of setFixedCols for rows: row+rows may not exceed 1048576, and frozen columns are kept
   * from the current panes.
   */
  public void setFixedRows(int row, int rows)
    throws CellException
  {
    getLock();
    if ((row < 0) || (rows < 0) || (row + rows > 1048576))
      throwException((short)7);
    SheetViewInfo sheetViewInfo = sheetViewInfo();

    sheetViewInfo.setFixedRow1(row); sheetViewInfo.setFixedRows(rows);

    int j = 0;
    int k = 0;

    if (sheetViewInfo().isFrozenPanes()) {
      j = sheetViewInfo().getLeftColInLeftPane();
      k = sheetViewInfo().getSplitX();
    }
    if ((rows <= 0) && (k <= 0)) {
      view.unfreeze();
    }
    else {
      // Example: row 1, rows 2 and no frozen columns call setFrozen(1, left column of the active
      // pane, 3, 0, false).
      view.setFrozen(rows != 0 ? row : sheetViewInfo.getTopRowInActivePane(), k != 0 ? j : sheetViewInfo.getLeftColInActivePane(), rows != 0 ? row + rows : 0, k != 0 ? j + k : 0, false);
    }

    releaseLock();
  }

  public void setFixedRows(int rows)
    throws CellException
  {
    getLock();

    int i = sheetViewInfo().getFixedRow1();
    setFixedRows(i, rows);
    releaseLock();
  }

  /**
   * Starts or cancels format painting on the controller directly instead of through controller().
   */
  public void setFormatPaintMode(boolean enabled) throws CellException {
    getLock();
    if (enabled)
      ssController.startFormatPaint();
    else {
      ssController.cancelFormatPaint();
    }
    releaseLock();
  }

  /**
   * Writes through the action at the given cell in the locale info used by the methods without
   * Local in their names.
   */
  public void setFormula(int row, int col, String formula)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    try {
      action().setFormula(row, col, false, formula, getBook().getGroup().getBasicLocaleInfo(536870912));
    } finally {
      releaseLock();
    }
  }

  /**
   * Writes directly to the indexed sheet instead of through the controller's action used by the
   * active-sheet overloads.
   */
  public void setFormula(int sheetIndex, int row, int col, String text)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    try {
      checkSheet(sheetIndex).setFormula(row, col, text, getBook().getGroup().getBasicLocaleInfo(536870912));
    } finally {
      releaseLock();
    }
  }

  /**
   * Writes at the active cell and needs a non-empty selection first.
   */
  public void setFormula(String formula)
    throws CellException
  {
    getLock();
    try {
      checkSelection();
      action().setFormula(getActiveRow(), getActiveCol(), false, formula, getBook().getGroup().getBasicLocaleInfo(536870912));
    } finally {
      releaseLock();
    }
  }

  public void setFormulaLocal(int row, int col, String formula)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    try {
      action().setFormula(row, col, false, formula, getBook().getGroup().getBasicLocaleInfo());
    } finally {
      releaseLock();
    }
  }

  public void setFormulaLocal(int sheetIndex, int row, int col, String text)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    try {
      checkSheet(sheetIndex).setFormula(row, col, text, getBook().getGroup().getBasicLocaleInfo());
    } finally {
      releaseLock();
    }
  }

  public void setFormulaLocal(String formula)
    throws CellException
  {
    getLock();
    checkSelection();
    action().setFormula(getActiveRow(), getActiveCol(), false, formula, getBook().getGroup().getBasicLocaleInfo());
    releaseLock();
  }

  public void setGroup(String groupName)
    throws CellException
  {
    getLock();
    try {
      book().setGroupName(groupName);
    } finally {
      releaseLock();
    }
  }

  public void setHeaderHeight(int headerHeight)
    throws CellException
  {
    getLock();
    try {
      action().setHeaderHeight(headerHeight);
    } finally {
      releaseLock();
    }
  }

  public void setHeaderSelection(boolean topLeft, boolean row, boolean col)
  {
    getLock();
    selection().setHeadersSelected(topLeft, row, col);
    releaseLock();
  }

  public void setHeaderWidth(int headerWidth)
    throws CellException
  {
    getLock();
    action().setHeaderWidth(headerWidth);
    releaseLock();
  }

  public void setIterationEnabled(boolean on)
  {
    getLock();
    book().setIterationEnabled(on);
    releaseLock();
  }

  public void setIterationMax(int max)
  {
    getLock();
    book().setIterationMax(max);
    releaseLock();
  }

  public void setIterationMaxChange(double change)
  {
    getLock();
    book().setIterationMaxChange(change);
    releaseLock();
  }

  public void setLeftCol(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    view.setLeftCol(col);
    releaseLock();
  }

  public void setLogical(int row, int col, boolean value)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    action().setLogical(row, col, value);
    releaseLock();
  }

  public void setLogical(int sheetIndex, int row, int col, boolean value)
    throws CellException
  {
    getLock();
    sheetForCell(sheetIndex, row, col).setLogical(row, col, value);
    releaseLock();
  }

  /**
   * The column must lie between the current minimum column and 16383; getMinCol takes the lock
   * itself, so this check runs before this method locks.
   */
  public void setMaxCol(int col)
    throws CellException
  {
    if ((col < getMinCol()) || (col > 16383))
      throw new CellUtilException();
    getLock();
    sheetViewInfo().setMaxCol(col);
    releaseLock();
  }

  /**
   * Row counterpart: between the current minimum row and 1048575.
   */
  public void setMaxRow(int row)
    throws CellException
  {
    if ((row < getMinRow()) || (row > 1048575))
      throw new CellUtilException();
    getLock();
    sheetViewInfo().setMaxRow(row);
    releaseLock();
  }

  /**
   * Only the general column range is checked; there is no comparison with the maximum column.
   */
  public void setMinCol(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    sheetViewInfo().setMinCol(col);
    releaseLock();
  }

  public void setMinRow(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    sheetViewInfo().setMinRow(row);
    releaseLock();
  }

  /**
   * Accepts only modes that isValidMode allows. Modes 2, 3, 1 and 6 start drawing shapes 0 to 3,
   * the reverse of getMode; 0 cancels drawing mode; 20 and 5 start a form control of that type.
   * Mode 4 and every other valid mode throw NotSupportedException.
   */
  public void setMode(short mode)
    throws CellUtilException, NotSupportedException
  {
    getLock();
    try {
    if (!isValidMode(mode))
      throw new CellUtilException();
    switch (mode) {
    case 2:
      getDrawingModelImpl().m_dgController.drawShape((short)0);
      break;
    case 3:
      getDrawingModelImpl().m_dgController.drawShape((short)1);
      break;
    case 1:
      getDrawingModelImpl().m_dgController.drawShape((short)2);
      break;
    case 6:
      getDrawingModelImpl().m_dgController.drawShape((short)3);
      break;
    case 0:
      getDrawingModelImpl().m_dgController.cancelDrawingMode();
      break;
    case 20:
      // The form control factory is built over the SSView obtained from the drawing model's client
      // view, with the mode as the control type.
      getDrawingModelImpl().m_dgController.drawFormControl(new FormControlFactory(SSView.fromClientView(getDrawingModelImpl().m_clientView), (short)20));

      break;
    case 5:
      getDrawingModelImpl().m_dgController.drawFormControl(new FormControlFactory(SSView.fromClientView(getDrawingModelImpl().m_clientView), (short)5));

      break;
    case 4:
    default:
      throw new NotSupportedException();
    }
    } finally {
      releaseLock();
    }
  }

  public void setNumber(int row, int col, double value)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    action().setNumber(row, col, value);
    releaseLock();
  }

  /**
   * sheetForCell checks the sheet, row and column before the value is written straight to that
   * sheet.
   */
  public void setNumber(int sheetIndex, int row, int col, double value)
    throws CellException
  {
    getLock();
    sheetForCell(sheetIndex, row, col).setNumber(row, col, value);
    releaseLock();
  }

  public void setNumSheets(int count)
    throws CellException
  {
    getLock();
    try {
      book().checkProhibited(-2147483648);
      book().setNumSheets(count);
    } finally {
      releaseLock();
    }
  }

  /**
   * The caller's index is shifted by 8, so index 0 writes palette entry 8.
   */
  public void setPaletteRGB(int paletteIndex, int red, int green, int blue)
    throws CellException
  {
    getLock();
    try {
      bookImpl().setPaletteEntry(8 + paletteIndex, red, green, blue);
    } finally {
      releaseLock();
    }
  }

  /**
   * Accepts only 0 and stores nothing, which matches getPolyEditMode always returning 0.
   */
  public void setPolyEditMode(short mode) throws NotSupportedException {
    if (mode != 0)
      throw new NotSupportedException();
  }

  public void setPrecisionAsDisplayed(boolean on)
  {
    getLock();
    book().setPrecisionAsDisplayed(on);
    releaseLock();
  }

  public void setPrintArea(String area)
    throws CellException
  {
    getLock();
    try {
      bookImpl().setPrintArea(sheetImpl(), area, getBook().getGroup().getBasicLocaleInfo(536870912));
    } finally {
      releaseLock();
    }
  }

  public void setPrintAreaLocal(String area)
    throws CellException
  {
    getLock();
    bookImpl().setPrintArea(sheetImpl(), area, getBook().getGroup().getBasicLocaleInfo());
    releaseLock();
  }

  /**
   * Joins each selected area as start:end formatRCNr references, absolute in row and column,
   * separated by commas, skipping whole-sheet areas. If every area is a whole sheet, the empty
   * string is passed to setPrintArea.
   */
  public void setPrintArea()
    throws CellException
  {
    getLock();
    try {
      TextSink sink = getAPICharBuffer();
      for (int i = 0; i < selection().getAreaCount(); i++) {
        TAreaConst area = selection().getAreaConst(i);
        if (!area.isWholeSheet()) {
          // The comma goes in only after something has been written, so the first qualifying area
          // has no leading separator.
          if (sink.m_nLength > 0)
            sink.append(',');
          Helpers.formatRCNr(area.getRow1(), area.getCol1(), true, true, sink);
          sink.append(':');
          Helpers.formatRCNr(area.getRow2(), area.getCol2(), true, true, sink);
        }
      }
      setPrintArea(sink.toString());
    }
    finally {
      releaseLock();
    }
  }

  public void setPrintBottomMargin(double inches)
  {
    getLock();
    printInfo().setBottomMargin(inches);
    releaseLock();
  }

  public void setPrintColHeading(boolean show)
  {
    getLock();
    printInfo().setShowColHeading(show);
    releaseLock();
  }

  public void setPrintFooter(String text)
  {
    getLock();
    printInfo().setFooter(text);
    releaseLock();
  }

  public void setPrintFooterMargin(double inches)
  {
    getLock();
    printInfo().setFooterMargin(inches);
    releaseLock();
  }

  public void setPrintGridLines(boolean show)
  {
    getLock();
    printInfo().setShowGridLines(show);
    releaseLock();
  }

  public void setPrintHCenter(boolean center)
  {
    getLock();
    printInfo().setHCenter(center);
    releaseLock();
  }

  public void setPrintHeader(String text)
  {
    getLock();
    printInfo().setHeader(text);
    releaseLock();
  }

  public void setPrintHeaderMargin(double inches)
  {
    getLock();
    printInfo().setHeaderMargin(inches);
    releaseLock();
  }

  public void setPrintLandscape(boolean landscape)
  {
    getLock();
    printInfo().setLandscape(landscape);
    releaseLock();
  }

  public void setPrintLeftMargin(double inches)
  {
    getLock();
    printInfo().setLeftMargin(inches);
    releaseLock();
  }

  public void setPrintLeftToRight(boolean leftToRight)
  {
    getLock();
    printInfo().setLeftToRight(leftToRight);
    releaseLock();
  }

  public void setPrintNoColor(boolean noColor)
  {
    getLock();
    printInfo().setNoColor(noColor);
    releaseLock();
  }

  public void setPrintPaperSize(short code)
    throws CellException
  {
    getLock();
    printInfo().setPaperSize(code);
    releaseLock();
  }

  public void setPrintPaperSize(int width, int height)
    throws CellException
  {
    getLock();
    printInfo().setPaperSize(width, height);
    releaseLock();
  }

  public void setPrintRightMargin(double inches)
  {
    getLock();
    printInfo().setRightMargin(inches);
    releaseLock();
  }

  public void setPrintRowHeading(boolean show)
  {
    getLock();
    printInfo().setShowRowHeading(show);
    releaseLock();
  }

  /**
   * Accepts 10 to 400 percent.
   */
  public void setPrintScale(int percent)
    throws CellException
  {
    if ((percent < 10) || (percent > 400))
      throw new CellUtilException();
    getLock();
    printInfo().setScale(percent);
    releaseLock();
  }

  /**
   * With fit set, both page counts must be at least 1; with fit false they are stored without a
   * check.
   */
  public void setPrintScale(int percent, boolean fit, int fitHeight, int fitWidth)
    throws CellException
  {
    if ((percent < 10) || (percent > 400) || ((fit) && ((fitHeight < 1) || (fitWidth < 1))))
    {
      throw new CellUtilException();
    }
    getLock();
    printInfo().setScale(percent);
    printInfo().setFitToPage(fit);
    printInfo().setFitHeight(fitHeight);
    printInfo().setFitWidth(fitWidth);
    releaseLock();
  }

  /**
   * Rejects negative counts but accepts 0.
   */
  public void setPrintScaleFitHPages(int pages)
    throws CellException
  {
    if (pages < 0)
      throw new CellUtilException();
    getLock();
    printInfo().setFitWidth(pages);
    releaseLock();
  }

  public void setPrintScaleFitToPage(boolean fit)
  {
    getLock();
    printInfo().setFitToPage(fit);
    releaseLock();
  }

  public void setPrintScaleFitVPages(int pages)
    throws CellException
  {
    if (pages < 0)
      throw new CellUtilException();
    getLock();
    printInfo().setFitHeight(pages);
    releaseLock();
  }

  public void setPrintTitles(String titles)
    throws CellException
  {
    getLock();
    bookImpl().setPrintTitles(sheetImpl(), titles, getBook().getGroup().getBasicLocaleInfo(536870912));
    releaseLock();
  }

  public void setPrintTitlesLocal(String titles)
    throws CellException
  {
    getLock();
    bookImpl().setPrintTitles(sheetImpl(), titles, getBook().getGroup().getBasicLocaleInfo());
    releaseLock();
  }

  /**
   * Keeps only areas that are whole rows or whole columns but not both: a band of full columns
   * qualifies, while a whole sheet (both) or an ordinary block (neither) is skipped.
   */
  public void setPrintTitles()
    throws CellException
  {
    getLock();
    TextSink sink = getAPICharBuffer();
    for (int i = 0; i < selection().getAreaCount(); i++) {
      TAreaConst area = selection().getAreaConst(i);
      boolean wholeCols = area.isWholeCols();
      boolean wholeRows = area.isWholeRows();
      if (((wholeCols) || (wholeRows)) && (wholeCols != wholeRows)) {
        if (sink.m_nLength > 0)
          sink.append(',');
        Helpers.formatRCNr(area.getRow1(), area.getCol1(), true, true, sink);
        sink.append(':');
        Helpers.formatRCNr(area.getRow2(), area.getCol2(), true, true, sink);
      }
    }
    setPrintTitles(sink.toString());
    releaseLock();
  }

  public void setPrintTopMargin(double inches)
  {
    getLock();
    printInfo().setTopMargin(inches);
    releaseLock();
  }

  public void setPrintVCenter(boolean center)
  {
    getLock();
    printInfo().setVCenter(center);
    releaseLock();
  }

  public void setRepaint(boolean repaint)
  {
    getLock();
    view.setRepaint(repaint);
    releaseLock();
  }

  /**
   * row -1 selects whole columns: the first area's columns across rows 0..1048575, with the active
   * cell at row 0 and the area's first column. Any other value moves the active cell to that row.
   */
  public void setRow(int row)
    throws CellException
  {
    getLock();
    checkSelection();
    if (row == -1) {
      TAreaConst area = selection().getAreaConst(0);
      selectRange(0, area.getCol1(), 1048575, area.getCol2(), 0, area.getCol1(), true);
    } else {
      Helpers.checkRow(row);
      setActiveCell(row, getActiveCol());
    }
    releaseLock();
  }

  public void setRowHeaderSelected(boolean selected)
  {
    getLock();
    selection().setRowHeaderSelected(selected);
    releaseLock();
  }

  public void setRowHeight(int row1, int row2, int rowHeight, boolean bStandardHeight, boolean bRaiseEvent)
    throws CellException
  {
    Helpers.checkRows(row1, row2);
    getLock();
    action().setRowHeight(row1, row2, rowHeight, bStandardHeight, bRaiseEvent);
    releaseLock();
  }

  public void setRowHeight(int row, int rowHeight)
    throws CellException
  {
    setRowHeight(row, row, rowHeight, false, false);
  }

  /**
   * The book recalculates first with checkRecalc(true), then the view sets row heights for the
   * rectangle.
   */
  public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean setValues)
    throws CellException
  {
    getLock();
    bookImpl().checkRecalc(true);
    view.setRowHeightAuto(row1, col1, row2, col2, setValues, false);
    releaseLock();
  }

  public void setRowHeightAutomatic(int row, boolean bRaiseEvent)
    throws CellException
  {
    setRowHeight(row, row, -1, false, bRaiseEvent);
  }

  public void setRowHidden(int row1, int row2, boolean bHidden)
    throws CellException
  {
    Helpers.checkRows(row1, row2);
    getLock();
    action().setRowHidden(row1, row2, bHidden);
    releaseLock();
  }

  public void setRowHidden(int row, boolean bHidden)
    throws CellException
  {
    setRowHidden(row, row, bHidden);
  }

  public void setRowMode(boolean rowMode)
  {
    getLock();
    sheetViewInfo().setRowMode(rowMode);
    releaseLock();
  }

  public void setRowOutlineLevel(int row1, int row2, int level, boolean collapsed)
    throws CellException
  {
    Helpers.checkRows(row1, row2);
    Helpers.checkOutlineLevel(level, collapsed);
    getLock();
    try {
      sheet().setRowOutlineLevel(row1, row2, level, collapsed);
    } finally {
      releaseLock();
    }
  }

  public void setRowSummaryBeforeDetail(boolean before)
  {
    getLock();
    sheetImpl().setRowSummaryBeforeDetail(before);
    releaseLock();
  }

  /**
   * Labels over 255 characters fail with error 25 before locking.
   */
  public void setRowText(int rowIndex, String rowLabel)
    throws CellException
  {
    Helpers.checkRow(rowIndex);
    if ((rowLabel != null) && (rowLabel.length() > 255))
      throwException((short)25);
    getLock();
    action().setRowText(rowIndex, rowLabel);
    releaseLock();
  }

  public void setScrollToLastRC(boolean scroll)
  {
    getLock();
    bookViewInfo().setScrollToLastRC(scroll);
    releaseLock();
  }

  /**
   * Uses only the rows and columns of the reference; its sheet is not consulted.
   */
  public void setSelection(RangeRef rangeRef)
    throws CellException
  {
    getLock();
    try {
      setSelection(rangeRef.getRow1(), rangeRef.getCol1(), rangeRef.getRow2(), rangeRef.getCol2());
    } finally {
      releaseLock();
    }
  }

  /**
   * The view parses the name or reference in the locale info used by the methods without Local in
   * their names.
   */
  public void setSelection(String name)
    throws CellException
  {
    getLock();
    try {
      view.setSelection(name, getBook().getGroup().getBasicLocaleInfo(536870912));
    } finally {
      releaseLock();
    }
  }

  /**
   * Replaces the selection with one area whose active cell is (row1, col1), without scrolling.
   */
  public void setSelection(int row1, int col1, int row2, int col2)
    throws CellException
  {
    getLock();
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    selectRange(row1, col1, row2, col2, row1, col1, true);
    releaseLock();
  }

  /**
   * Replaces the drawing selection with this object; a CryptException is swallowed.
   */
  public void setSelection(GRObject grObject)
  {
    getLock();
    try {
      SelectionGroup selectionGroup = drawingSelection();
      selectionGroup.setSelection(grObject.getShapeImpl(), selectionGroup.getSelectionType());
      return; } catch (CryptException e) {
    }
    finally {
      releaseLock();
    }
  }

  public void setSelectionLocal(String name)
    throws CellException
  {
    getLock();
    view.setSelection(name, getBook().getGroup().getBasicLocaleInfo());
    releaseLock();
  }

  /**
   * Sets the first area's end column and pulls the start back if needed: columns 5..9 with
   * setSelEndCol(3) become 3..3.
   */
  public void setSelEndCol(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    checkNonEmptySelection();
    TAreaConst area = selection().getAreaConst(0);
    int i = area.getCol1();
    if (i > col)
      i = col;
    setSelection(area.getRow1(), i, area.getRow2(), col);
    releaseLock();
  }

  /**
   * Row counterpart: rows 5..9 with setSelEndRow(3) become 3..3.
   */
  public void setSelEndRow(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    checkNonEmptySelection();
    TAreaConst area = selection().getAreaConst(0);
    int i = area.getRow1();
    if (i > row)
      i = row;
    setSelection(i, area.getCol1(), row, area.getCol2());
    releaseLock();
  }

  /**
   * Sets the start column and pushes the end forward if needed: columns 5..9 with
   * setSelStartCol(12) become 12..12.
   */
  public void setSelStartCol(int col)
    throws CellException
  {
    Helpers.checkCol(col);
    getLock();
    checkNonEmptySelection();
    TAreaConst area = selection().getAreaConst(0);
    int i = area.getCol2();
    if (i < col)
      i = col;
    setSelection(area.getRow1(), col, area.getRow2(), i);
    releaseLock();
  }

  /**
   * Row counterpart: rows 5..9 with setSelStartRow(12) become 12..12.
   */
  public void setSelStartRow(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    checkNonEmptySelection();
    TAreaConst area = selection().getAreaConst(0);
    int i = area.getRow2();
    if (i < row)
      i = row;
    setSelection(row, area.getCol1(), i, area.getCol2());
    releaseLock();
  }

  /**
   * checkSheet validates the index before the view switches, so every later accessor call resolves
   * to the new sheet.
   */
  public void setSheet(int sheetIndex)
    throws CellException
  {
    getLock();
    try {
      view.setSheet(checkSheet(sheetIndex));
    } finally {
      releaseLock();
    }
  }

  public void setSheetName(int sheetIndex, String newName)
    throws CellException
  {
    getLock();
    try {
      book().checkProhibited(-2147483648);
      checkSheet(sheetIndex).setName(newName);
    } finally {
      releaseLock();
    }
  }

  /**
   * The index goes to the book view info without a checkSheet call.
   */
  public void setSheetSelected(int sheetIndex, boolean select)
    throws CellException
  {
    getLock();
    bookViewInfo().setSheetSelected(sheetIndex, select);
    releaseLock();
  }

  public void setShowColHeading(boolean show)
  {
    getLock();
    sheetViewInfo().setShowColHeading(show);
    releaseLock();
  }

  public void setShowEditBar(boolean showEditBar)
  {
    getLock();
    bookViewInfo().setShowEditBar(showEditBar);
    releaseLock();
  }

  public void setShowEditBarCellRef(boolean showEditBarCellRef)
  {
    getLock();
    bookViewInfo().setShowEditBarCellRef(showEditBarCellRef);
    releaseLock();
  }

  public void setShowFormulas(boolean show)
  {
    getLock();
    sheetViewInfo().setShowFormulas(show);
    releaseLock();
  }

  public void setShowGridLines(boolean show)
  {
    getLock();
    sheetViewInfo().setShowGridLines(show);
    releaseLock();
  }

  /**
   * checkOffOnAuto runs before locking, so an invalid value leaves the setting untouched.
   */
  public void setShowHScrollBar(short show)
    throws CellException
  {
    Helpers.checkOffOnAuto(show);
    getLock();
    sheetViewInfo().setShowHScrollbar(show);
    releaseLock();
  }

  public void setShowRowHeading(boolean show)
  {
    getLock();
    sheetViewInfo().setShowRowHeading(show);
    releaseLock();
  }

  public void setShowSelections(short show)
    throws CellException
  {
    Helpers.checkOffOnAuto(show);
    getLock();
    sheetViewInfo().setShowSelections(show);
    releaseLock();
  }

  public void setShowTabs(short show)
    throws CellException
  {
    Helpers.checkOffOnAuto(show);
    getLock();
    bookViewInfo().setShowTabs(show);
    releaseLock();
  }

  public void setShowTypeMarkers(boolean showTypeMarkers)
  {
    getLock();
    bookViewInfo().setShowTypeMarkers(showTypeMarkers);
    releaseLock();
  }

  public void setShowVScrollBar(short show)
    throws CellException
  {
    Helpers.checkOffOnAuto(show);
    getLock();
    sheetViewInfo().setShowVScrollbar(show);
    releaseLock();
  }

  public void setShowZeroValues(boolean show)
  {
    getLock();
    sheetViewInfo().setShowZeroValues(show);
    releaseLock();
  }

  /**
   * Writes tab-separated text starting at the cell. The range passed to setClipText is returned,
   * and pasteText then selects it; the last flag is the inverse of formulas.
   */
  public RangeRef setTabbedText(int row, int col, boolean formulas, String text)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    try {
      Sheet sheet = sheetImpl();
      RangeRef range = new RangeRef(row, col, sheet);
      sheet.setClipText(text, range, formulas, !formulas);
      return range;
    } finally {
      releaseLock();
    }
  }

  /**
   * Turns on word wrap for that one cell when the text contains a line feed; null or single-line
   * text leaves the format unchanged.
   */
  private void wrapTextIfNewline(int sheetIndex, int row, int col, String text)
    throws CellException
  {
    if ((text != null) && (text.indexOf("\n") >= 0)) {
      CellFormat cellFormat = sheetForCell(sheetIndex, row, col).getCellFormat(row, col, row, col);
      cellFormat.getAlignFormat().setWordWrap(true);
      setCellFormat(cellFormat, sheetIndex, row, col, sheetIndex, row, col);
    }
  }

  public void setText(int sheetIndex, int row, int col, String text)
    throws CellException
  {
    getLock();
    try {
      sheetForCell(sheetIndex, row, col).setText(row, col, text);
      wrapTextIfNewline(sheetIndex, row, col, text);
    } finally {
      releaseLock();
    }
  }

  /**
   * The word-wrap step uses the active sheet's index, matching the action's write to the active
   * sheet.
   */
  public void setText(int row, int col, String text)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    getLock();
    try {
      action().setText(row, col, text);
      wrapTextIfNewline(getSheet(), row, col, text);
    } finally {
      releaseLock();
    }
  }

  public void setTextSelection(int row, int col)
    throws CellException
  {
    getLock();
    view.setTextSelectionRange(row, col);
    releaseLock();
  }

  public void setTopLeftHeaderSelected(boolean selected)
  {
    getLock();
    selection().setTopLeftHeaderSelected(selected);
    releaseLock();
  }

  /**
   * Text over 255 characters fails with error 25 before locking.
   */
  public void setTopLeftText(String topLeftText)
    throws CellException
  {
    if ((topLeftText != null) && (topLeftText.length() > 255))
      throwException((short)25);
    getLock();
    action().setTopLeftText(topLeftText);
    releaseLock();
  }

  public void setTopRow(int row)
    throws CellException
  {
    Helpers.checkRow(row);
    getLock();
    view.setTopRow(row);
    releaseLock();
  }

  /**
   * Accepts 10 to 400, sets it on the active sheet, then walks the action's sheets and applies the
   * same scale to each of the other sheets.
   */
  public void setViewScale(int scale)
    throws CellException
  {
    if ((scale < 10) || (scale > 400))
      throw new CellUtilException();
    getLock();
    sheetViewInfo().setScale(scale);

    Action viewAction = action();
    Sheet sheet = sheet();

    viewAction.start();
    while (viewAction.getNext()) {
      if (viewAction.sheet != sheet) {
        viewAction.sheet.getViewInfo(viewAction.bookViewInfo).setScale(scale);
      }
    }
    releaseLock();
  }

  public void setWorkbookName(String name) {
    getLock();
    book().setName(name);
    releaseLock();
  }

  /**
   * getRow and getCol throw when nothing is selected, so no scrolling happens then.
   */
  public void showActiveCell()
    throws CellException
  {
    getLock();
    view.showCell(getRow(), getCol());
    releaseLock();
  }

  public void sort(int row1, int col1, int row2, int col2, boolean byRows, int[] keys)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    getLock();
    sheet().sort(row1, col1, row2, col2, byRows, keys);
    releaseLock();
  }

  /**
   * Counts leading non-zero keys and stops at the first zero, so keys (2, 0, 5) sort by one key
   * only.
   */
  public void sort3(int row1, int col1, int row2, int col2, boolean byRows, int key1, int key2, int key3)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    getLock();

    int[] keys = new int[3];
    keys[0] = key1; keys[1] = key2; keys[2] = key3;

    int i = 0; while ((i < 3) && (keys[i] != 0)) i++;

    sheetImpl().sort(row1, col1, row2, col2, byRows, keys, i);
    releaseLock();
  }

  public void startEdit(boolean formulaView, boolean setupEditWindow, boolean clear) {
    getLock();
    ssController.beginEdit(formulaView, setupEditWindow, clear, 0, null);
    releaseLock();
  }

  public int twipsToCharWidth(int width) {
    return view.getPainter(view.getActivePane(), 32).colLayout.convertColWidth(width, false);
  }

  /**
   * The returned reference carries the active pane with the row and column the view found at that
   * twips position.
   */
  public CellRef twipsToRC(int x, int y)
  {
    getLock();
    CellPosition cellPosition = new CellPosition();
    view.twipsToRC(x, y, cellPosition);
    CellRef cellRef = new CellRef(getActivePane(), cellPosition.getRow(), cellPosition.getCol());
    releaseLock();
    return cellRef;
  }

  public void write(String path, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short fileType)
    throws IOException, CellException
  {
    write(path, sheet1, row1, col1, sheet2, row2, col2, new SaveOptions(fileType));
  }

  /**
   * If the write fails, the stream is closed and the partly written file is deleted; on success
   * out is set to null so the finally does neither.
   */
  public void write(String path, int sheet1, int row1, int col1, int sheet2, int row2, int col2, SaveOptions saveOptions)
    throws IOException, CellException
  {
    FileOutputStream out = new FileOutputStream(path);
    try {
      write(out, sheet1, row1, col1, sheet2, row2, col2, saveOptions);
      out.close();
      out = null;
    } finally {
      if (out != null) {
        out.close();
        BufferBase.deleteFile(path);
      }
    }
  }

  /**
   * Type 15 goes through the XLSX exporter; every other type is checked by checkCutType and
   * written by the book.
   */
  public void write(String path, short fileType)
    throws IOException, CellException
  {
    if (fileType == 15)
      writeXLSX(path);
    else
      write(path, new SaveOptions(fileType));
  }

  /**
   * checkCutType runs before locking, so an unsupported type throws without touching the book.
   */
  public void write(String path, SaveOptions options)
    throws IOException, CellException
  {
    checkCutType(options.fileType);
    getLock();
    try {
      book().write(sheet(), path, options);
    } finally {
      releaseLock();
    }
  }

  public void write(OutputStream output, short fileType)
    throws IOException, CellException
  {
    if (fileType == 15)
      writeXLSX(output);
    else
      write(output, new SaveOptions(fileType));
  }

  public void write(OutputStream out, SaveOptions options)
    throws IOException, CellException
  {
    checkCutType(options.fileType);
    getLock();
    try {
      book().write(sheet(), out, options);
    } finally {
      releaseLock();
    }
  }

  public void write(OutputStream out, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short fileType)
    throws IOException, CellException
  {
    write(out, sheet1, row1, col1, sheet2, row2, col2, new SaveOptions(fileType));
  }

  /**
   * Accepts only types 3, 6, 15 and 16, and 6 and 16 write values only. For 15 and 16 a code page
   * of 0 becomes 1200, and any value other than 1200 or 1201 is rejected. Each sheet from sheet1
   * to sheet2 writes the same rectangle to one writer in order, and any failure becomes an
   * IOException carrying only the message.
   */
  public void write(OutputStream out, int sheet1, int row1, int col1, int sheet2, int row2, int col2, SaveOptions saveOptions)
    throws IOException, CellException
  {
    if ((saveOptions.fileType != 3) && (saveOptions.fileType != 6) && (saveOptions.fileType != 15) && (saveOptions.fileType != 16))
    {
      throw new CellUtilException();
    }boolean valuesOnly = (saveOptions.fileType == 6) || (saveOptions.fileType == 16);
    int i = saveOptions.codePage;
    if ((saveOptions.fileType == 15) || (saveOptions.fileType == 16)) {
      if (i == 0) i = 1200; else if ((i != 1200) && (i != 1201)) {
        throw new CellUtilException();
      }
    }
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    checkSheets(sheet1, sheet2);
    getLock();
    try {
      StreamWriter writer = new StreamWriter(out);
      for (; sheet1 <= sheet2; sheet1++) {
        Sheet sheet = book().getSheet(sheet1);
        sheet.writeTabbedText(row1, col1, row2, col2, valuesOnly, writer, null, (short)i);
      }
      writer.release();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    } finally {
      releaseLock();
    }
  }

  /**
   * Uses type 11 when no options are given.
   */
  public byte[] writeToBlob()
    throws IOException, CellException
  {
    return writeToBlob(new SaveOptions((short)11));
  }

  public byte[] writeToBlob(SaveOptions options)
    throws IOException, CellException
  {
    getLock();
    byte[] blob = book().writeToBlob(sheet(), options);
    releaseLock();
    return blob;
  }

  /**
   * Type 15 goes through the XLSX path over a URL connection; every other type goes to
   * writeURL(URL, SaveOptions).
   */
  public void writeURL(String spec, short fileType)
    throws IOException, CellException
  {
    URL url = new URL(spec);
    try {
      if (fileType == 15)
        writeXLSXURL(url);
      else
        writeURL(url, fileType);
    } finally {
      url = null;
    }
  }

  public void writeURL(URL url, short fileType)
    throws IOException, CellException
  {
    if (fileType == 15)
      writeXLSXURL(url);
    else
      writeURL(url, new SaveOptions(fileType));
  }

  /**
   * checkCutType runs before locking, as in the other write overloads.
   */
  public void writeURL(URL url, SaveOptions options)
    throws IOException, CellException
  {
    checkCutType(options.fileType);
    getLock();
    try {
      bookImpl().writeURL(sheet(), url, options);
    } finally {
      releaseLock();
    }
  }

  public void setBookProtection(boolean on, String password, int flags)
    throws CellException
  {
    getLock();
    book().setProtection(on, password, flags);
    releaseLock();
  }

  /**
   * Sets one area with the active cell given as both coordinate pairs, and scrolls to it only when
   * noScroll is false; every caller in this class passes true.
   */
  void selectRange(int row1, int col1, int row2, int col2, int activeRow, int activeCol, boolean noScroll)
  {
    selection().setSelection(row1, col1, row2, col2, activeRow, activeCol, activeRow, activeCol);
    if (!noScroll)
      view.showCell(getActiveRow(), getActiveCol());
  }

  /**
   * Reads the first selected area only, as tab-separated text.
   */
  String readClip(boolean formulas) throws CellException {
    getLock();
    checkNonEmptySelection();
    TAreaConst area = selection().getAreaConst(0);
    String str = getTabbedText(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), formulas);
    releaseLock();
    return str;
  }

  String entryText(Sheet sheet, int row, int col)
    throws RangeException, CellException
  {
    return sheetRange(sheet, row, col).getEntry();
  }

  /**
   * sheet() and sheetImpl() return the same object, as do book() and bookImpl().
   */
  public final Sheet sheet() {
    return view.getSheet();
  }

  public final Sheet sheetImpl() {
    return view.getSheet();
  }

  public final Controller controller() {
    return ssController;
  }

  public final Selection selection() {
    return view.getSelection();
  }

  /**
   * Fetched from the controller on each call rather than kept in a field.
   */
  public final Action action() {
    return ssController.getAction();
  }

  public final Book book() {
    return view.getBook();
  }

  public final Book bookImpl() {
    return view.getBook();
  }

  public final SheetViewInfo sheetViewInfo() {
    return view.getSheetViewInfo();
  }

  final BookViewInfo bookViewInfo() {
    return view.getBookViewInfo();
  }

  /**
   * Belongs to whichever sheet is active when called.
   */
  public final PrintInfo printInfo() {
    return sheetImpl().getPrintInfo();
  }

  final boolean hasGroupLock() {
    return view.getBook().getGroup().hasLock();
  }

  /**
   * Throws RangeException when no area is selected.
   */
  void checkSelection()
    throws RangeException
  {
    if (selection().getAreaCount() == 0)
      throw new RangeException();
  }

  /**
   * Same test as checkSelection: at least one selected area.
   */
  void checkNonEmptySelection()
    throws RangeException
  {
    if (selection().getAreaCount() == 0)
      throw new RangeException();
  }

  void checkAutoFillIndex(int index)
    throws CellException
  {
    if ((index < 0) || (index >= getAutoFillItemsCount()))
      throw new CellUtilException();
  }

  /**
   * Throws RangeException with eOnlyOneArea unless exactly one area is selected; editCopy and
   * editCut rely on it.
   */
  void checkSingleArea()
    throws RangeException
  {
    if (selection().getAreaCount() != 1)
      throw new RangeException(RangeException.eOnlyOneArea);
  }

  /**
   * Valid indices are 0 to the sheet count minus 1; returns the sheet so callers check and fetch
   * in one step.
   */
  public Sheet checkSheet(int sheetIndex)
    throws CellUtilException
  {
    if ((sheetIndex < 0) || (sheetIndex >= book().getSheetCount()))
      throw new CellUtilException();
    return book().getSheet(sheetIndex);
  }

  /**
   * A bad sheet index throws CellUtilException, while a row outside 0..1048575 or a column outside
   * 0..16383 throws error 7.
   */
  Sheet sheetForCell(int sheetIndex, int row, int col)
    throws CellException
  {
    if ((sheetIndex < 0) || (sheetIndex >= book().getSheetCount()))
      throw new CellUtilException();
    if ((row < 0) || (row > 1048575) || (col < 0) || (col > 16383))
      throwException((short)7);
    return book().getSheet(sheetIndex);
  }

  /**
   * Requires 0 <= sheet1 <= sheet2 < sheet count.
   */
  public void checkSheets(int sheet1, int sheet2) throws InvalidSheetRangeException {
    if ((sheet1 < 0) || (sheet2 >= book().getSheetCount()) || (sheet1 > sheet2))
      throw new InvalidSheetRangeException();
  }

  public final TextSink getAPICharBuffer()
  {
    this.apiCharBuffer.clear();
    return this.apiCharBuffer;
  }

  /**
   * Repopulates the shared range from the view, then replaces its areas with the one cell; the
   * sheets stay as populateRange set them.
   */
  final AdvancedFilterable singleCellRange(int row, int col)
  {
    view.populateRange(action, false, true, false, false);
    action.clearAreas();
    action.add(row, col);
    return action.getRangeAPI();
  }

  final AdvancedFilterable cellRange(int sheetIndex, int row, int col)
  {
    return sheetRange(getBook().getSheet(sheetIndex), row, col);
  }

  /**
   * Repopulates the shared range and then sets exactly one sheet and one cell in it.
   */
  final AdvancedFilterable sheetRange(Sheet sheet, int row, int col) {
    view.populateRange(action, false, false, false, false);
    action.clearSheets();
    action.add(Sheet.fromAPI(sheet));
    action.clearAreas();
    action.add(row, col);
    return action.getRangeAPI();
  }

  /**
   * Clears the shared range, evaluates the text at row 0, column 0 of the active sheet in the
   * default locale info, and lets the result fill the range.
   */
  final AdvancedFilterable formulaRange(String formula)
    throws ReferenceException
  {
    action.clear();
    view.populateRange(action, false, false, false, false);
    Book book = getBook();
    Sheet sheet = view.getSheet();

    if (!book.getCalcEngine().evaluate(formula, sheet, 0, 0, false, book.getGroup().getBasicLocaleInfo()).getRange(action))
    {
      throw new ReferenceException(CellUtilException.eGeneric);
    }

    // A reference that names no sheet falls back to the active sheet.
    if (action.getSheetCount() == 0) {
      action.add(sheet);
    }
    return action.getRangeAPI();
  }

  String formattedTextAt(Sheet sheet, int row, int col)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    return sheet.getFormattedText(row, col);
  }

  String formulaAt(Sheet sheet, int row, int col, LocaleSettings locale)
    throws CellException
  {
    Helpers.checkRowAndCol(row, col);
    return sheet.getFormula(row, col, locale);
  }

  /**
   * Pastes at the active cell and then selects the range that was written.
   */
  void pasteText(String text, boolean formulas)
    throws CellException
  {
    getLock();
    try {
      checkSelection();
      setSelection(setTabbedText(getActiveRow(), getActiveCol(), formulas, text));
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Always throws, so a caller's if (...) throwException(...) stops that path.
   */
  public static void throwException(short errorCode) throws CellException {
    throw new CellException(errorCode);
  }

  /**
   * Accepts only the twelve listed type codes; any other throws CellUtilException.
   */
  void checkCutType(short fileType) throws CellUtilException {
    if ((fileType != 5) && (fileType != 12) && (fileType != 13) && (fileType != 17) && (fileType != 18) && (fileType != 4) && (fileType != 11) && (fileType != 14) && (fileType != 3) && (fileType != 6) && (fileType != 15) && (fileType != 16))
    {
      throw new CellUtilException();
    }
  }

  /**
   * Accepts 0 to 9, 11, 13, 20, 101 and 102.
   */
  boolean isValidMode(short mode) {
    return ((mode >= 0) && (mode <= 9)) || (mode == 102) || (mode == 101) || (mode == 11) || (mode == 13) || (mode == 20);
  }

  /**
   * Scans every other book in the cache and each of its listeners, attaching to the first model
   * whose file name equals this one's and returning true. This model's own book is skipped, and
   * false means nothing matched.
   */
  public boolean attachToFileName(String paramString)
    throws CellException
  {
    Book book = bookImpl();

    for (int i = 0; i < book.m_cache.getBookCount(); i++) {
      Book otherBook = book.m_cache.getBook(i);

      if (otherBook != book) {
        for (int j = 0; j < otherBook.getBookListenerCount(); j++) {
          BookModelImpl otherModel = (BookModelImpl)otherBook.getBookListener(j).getBookModel();

          if ((otherModel != null) && (otherModel.getFileName() != null) && (otherModel.getFileName().equals(this.fileName)))
          {
            attach(otherModel);
            return true;
          }
        }
      }
    }
    return false;
  }

  public void addHyperlink(int sheetIndex, int row1, int col1, int row2, int col2, String link, int type, String toolTip)
    throws CryptException, ProtectionException2, CellUtilException, CellException
  {
    getLock();
    try {
      checkSheet(sheetIndex).addHyperlink(row1, col1, row2, col2, link, type, toolTip);
    } finally {
      releaseLock();
    }
  }

  public HyperlinkInfo[] getHyperlinks(int sheetIndex)
    throws CellException
  {
    getLock();
    Sheet sheet = checkSheet(sheetIndex);
    HyperlinkInfo[] hyperlinks = sheet.getHyperlinks();
    releaseLock();
    return hyperlinks;
  }

  /**
   * Returns null when the sheet has no collection for the rectangle; otherwise converts each
   * hyperlink to its API form.
   */
  public HyperlinkInfo[] getHyperlinks(int row1, int col1, int row2, int col2)
  {
    getLock();
    HyperlinkCollection hyperlinkCollection = getSSView().getSheet().getHyperlinks(row1, col1, row2, col2);
    if (hyperlinkCollection == null)
    {
      HyperlinkInfo[] hyperlinks = null;
      releaseLock();
      return hyperlinks;
    }
    HyperlinkInfo[] hyperlinks = new HyperlinkInfo[hyperlinkCollection.getHyperlinkCount()];

    for (int i = 0; i < hyperlinks.length; i++) {
      hyperlinks[i] = hyperlinkCollection.getHyperlink(i).getAPI();
    }
    releaseLock();
    return hyperlinks;
  }

  /**
   * Removes the link from the sheet it belongs to, which need not be the active sheet.
   */
  public void removeHyperlink(HyperlinkInfo hyperlinkInfo)
    throws CellException
  {
    getLock();
    Hyperlink link = Hyperlink.fromAPI(hyperlinkInfo);
    link.getSheet().removeHyperlink(link);
    releaseLock();
  }

  public void clearDrawingModel() {
    this.drawingModel = null;
  }

  /**
   * Not locked; builds the drawing model from the view's client view on the first call.
   */
  public FormControlDrawing getDrawingModelImpl() {
    if (this.drawingModel == null)
      this.drawingModel = new FormControlDrawing(getSSView().getClientView());
    return this.drawingModel;
  }

  private SelectionGroup drawingSelection() {
    return getDrawingModelImpl().m_view.getSelection();
  }

  /**
   * Maps the controller to this model. Other objects are looked up in the drawing model only when
   * a drawing exists, and null is returned otherwise.
   */
  public Object getAPIObject(Object object) {
    Object result = null;
    if (object == this.ssController)
      result = this;
    else if (hasDrawing()) {
      result = getDrawing().getDrawingModelImpl().getAPIObject(object);
    }
    return result;
  }

  public boolean canEditPaste()
  {
    getLock();

    // True if the action can paste, or the sheet allows permission 1 and the drawing clipboard
    // passes, or clipboard text can be pasted. && binds tighter than ||, so the permission guards
    // only the drawing check.
    boolean bool = action().canEditPaste() || (sheet().isAllowed(1)) && (com.mirafen.drawing.DrawingModel.canEditPaste(this.drawingModel, getSSView().getAdapter().getClipboardAdapter())) || (ClipboardActions.canEditPaste(getSSView()));

    releaseLock();
    return bool;
  }

  public boolean canEditPasteSpecial()
  {
    getLock();
    boolean bool = action().canEditPasteSpecial();
    releaseLock();
    return bool;
  }

  /**
   * Tries a cell copy first (exactly one area, clipboard actions put on the clipboard adapter),
   * then a copy of the selected drawing shapes, and otherwise throws RangeException.
   */
  public void editCopy()
    throws CellException
  {
    getLock();
    try {
      if (action().canEditCopy()) {
        checkSingleArea();
        TAreaConst area = selection().getAreaConst(0);
        sheet().editCopy(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());

        ClipboardActions clipboardActions = new ClipboardActions();
        clipboardActions.copy(getSSView());
        getSSView().getAdapter().getClipboardAdapter().setContents(clipboardActions);
      }
      else if ((hasDrawing()) && (getDrawing().canEditCopy())) {
        getDrawing().editCopy();
      } else {
        throw new RangeException(RangeException.eGeneric);
      }
    }
    finally {
      releaseLock();
    }
  }

  /**
   * The clipboard contents are set before the sheet cut runs, and afterwards the cache's clipboard
   * records this view as the source.
   */
  public void editCut()
    throws CellException
  {
    getLock();
    try {
      if (action().canEditCut()) {
        checkSingleArea();

        ClipboardActions clipboardActions = new ClipboardActions();
        clipboardActions.cut(getSSView());
        getSSView().getAdapter().getClipboardAdapter().setContents(clipboardActions);

        TAreaConst area = selection().getAreaConst(0);
        sheet().editCut(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());

        bookImpl().m_cache.clipboard.setSourceView(getSSView());
      }
      else if ((hasDrawing()) && (getDrawing().canEditCut())) {
        getDrawing().editCut();
      } else {
        throw new RangeException(RangeException.eGeneric);
      }
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Creates the undo record before pasting and fires it afterwards; the record is null when the
   * controller wants no undoable edits.
   */
  private void pasteClipboardText() throws CellException {
    UndoableEdit undoableEdit = newSheetEdit(LocaleResources.getResources(getBook().getGroup()).getString(1073741932));

    TextTransferable textTransferable = (TextTransferable)getSSView().getAdapter().getClipboardAdapter().getContents(TransferFlavor.eStringFlavor);

    ClipboardActions.paste(getSSView(), textTransferable.getText());
    getSSController().fireUndoableEdit(undoableEdit);
  }

  public void editPaste()
    throws ProtectionException2, RangeException, CellException
  {
    editPaste(false);
  }

  /**
   * Tries the sheet clipboard first, then plain clipboard text, then the drawing clipboard, and
   * throws GenericCellException2 when none can paste.
   */
  public void editPaste(boolean bDelayRecalc)
    throws ProtectionException, ProtectionException2, RangeException, CellException
  {
    getLock();
    try {
      if (action().sheetCanEditPaste())
      {
        action().editPaste(bDelayRecalc);
      } else if (ClipboardActions.canPaste(getSSView()))
      {
        pasteClipboardText();
      } else if (com.mirafen.drawing.DrawingModel.isValidClipboardForEditPaste(this.drawingModel, getSSView().getAdapter().getClipboardAdapter()))
      {
        getDrawing().editPaste();
      } else {
        throw new GenericCellException2();
      }
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Paste special is tried first and recorded for undo. A plain sheet clipboard allows only mode
   * 7, which falls back to editPaste(true); otherwise clipboard text is pasted or
   * GenericCellException2 is thrown.
   */
  public void editPaste(short mode)
    throws CryptException, ProtectionException2, ReferenceException, RangeException, CellException, IllegalStateException
  {
    getLock();
    try {
      if (action().sheetCanEditPasteSpecial()) {
        UndoableEdit undoableEdit = newSheetEdit(LocaleResources.getResources(getBook().getGroup()).getString(1073741933));

        action().editPasteSpecial(mode);

        getSSController().fireUndoableEdit(undoableEdit);
      } else if (action().sheetCanEditPaste()) {
        if (mode != 7)
          throw new BaseCellException();
        editPaste(true);
      } else if (ClipboardActions.canPaste(getSSView())) {
        pasteClipboardText();
      } else {
        throw new GenericCellException2();
      }
    }
    finally {
      releaseLock();
    }
  }

  private UndoableEdit newSheetEdit(String name) {
    if (getSSController().wantsUndoableEdit()) {
      return SheetUndoableEdit.getSheetEdit(getSSView(), name);
    }

    return null;
  }

  /**
   * The move and copy both run through the book with this model's book view API.
   */
  public void moveSheet(int toIndex) throws CellUtilException {
    getLock();
    bookImpl().moveSheet(toIndex, getBookView());
    releaseLock();
  }

  public void copySheet(int toIndex) throws CellUtilException {
    getLock();
    bookImpl().copySheet(toIndex, getBookView());
    releaseLock();
  }

  public BookViewApi getBookView() {
    return getBookViewInfo().getAPI();
  }

  /**
   * Needs at least one selected area and adds the validation to all selected areas.
   */
  public void setDataValidation(DVRecord record) throws CellException {
    getLock();
    checkNonEmptySelection();
    sheetImpl().addValidation(record, toAreaConstArray(selection().getAreas()));
    releaseLock();
  }

  /**
   * Creates a record bound to the active sheet without adding it; setDataValidation adds it.
   */
  public DVRecord CreateDataValidation() {
    return new DVRecord(sheetImpl());
  }

  public DVRecord getValidation(int row, int col) {
    return sheetImpl().getValidation(row, col);
  }

  /**
   * Resets the workbook, imports the parts, sets the source as the book's template and then
   * finishes loading; only initWorkbook takes the lock.
   */
  public void readXLSX(String path)
    throws IOException, ParserConfigurationException, SAXException, CellException
  {
    ooxml.PartSource source = new ooxml.PartSource(path);

    initWorkbook();

    new WorkbookImporter(source, this).load();

    Book book = bookImpl();
    StreamUtil streamUtil = StreamUtil.getARL(path);
    book.setExcelTemplate(streamUtil);

    book.finishLoad();
    book.getCalcEngine().getReader(book, (short)5, false).finishGlobals();
  }

  /**
   * The stream is wrapped by StreamUtil first, and that wrapper serves as both the part source and
   * the template.
   */
  public void readXLSX(InputStream input)
    throws IOException, ParserConfigurationException, SAXException, CellException
  {
    StreamUtil streamUtil = StreamUtil.getARL(input);
    ooxml.PartSource source = new ooxml.PartSource(streamUtil.getJavaInputStream());

    initWorkbook();

    new WorkbookImporter(source, this).load();

    Book book = bookImpl();
    book.setExcelTemplate(streamUtil);

    book.finishLoad();
    book.getCalcEngine().getReader(book, (short)5, false).finishGlobals();
  }

  /**
   * Sets the file type to 15 for the export, prepares and compacts the book and resets each index
   * table to identity before writing. The type is set to 11 after the write completes.
   */
  public void writeXLSX(String path)
    throws IOException, CellException
  {
    getLock();
    try {
      bookImpl().getReadResults().fileType = 15;

      bookImpl().prepareSave();

      bookImpl().compact();

      bookImpl().cellStyles.setNewIndexToIdentity();
      bookImpl().m_formats.setNewIndexToIdentity();
      bookImpl().m_fonts.setNewIndexToIdentity();
      bookImpl().m_valFormats.setNewIndexToIdentity();
      bookImpl().m_validationRules.setNewIndexToIdentity();

      if (bookImpl().hasPivotGroup()) {
        bookImpl().getPivotGroupImpl().resetIndexes();
      }

      bookImpl().getCalcEngine().getWriter(bookImpl(), (short)5, false).prepareAllTablesForWrite();

      ooxml.PartSource source = new ooxml.PartSource(new FileOutputStream(path));
      new WorkbookExporter(source, this).write();
      source.close();

      bookImpl().getReadResults().fileType = 11;
    } finally {
      releaseLock();
    }
  }

  /**
   * Same preparation as the path overload but writes to the caller's stream.
   */
  public void writeXLSX(OutputStream output)
    throws IOException, CellException
  {
    getLock();
    try {
      bookImpl().getReadResults().fileType = 15;

      bookImpl().prepareSave();

      bookImpl().compact();

      bookImpl().cellStyles.setNewIndexToIdentity();
      bookImpl().m_formats.setNewIndexToIdentity();
      bookImpl().m_fonts.setNewIndexToIdentity();
      bookImpl().m_valFormats.setNewIndexToIdentity();
      bookImpl().m_validationRules.setNewIndexToIdentity();

      if (bookImpl().hasPivotGroup()) {
        bookImpl().getPivotGroupImpl().resetIndexes();
      }
      bookImpl().getCalcEngine().getWriter(bookImpl(), (short)5, false).prepareAllTablesForWrite();

      ooxml.PartSource source = new ooxml.PartSource(output);
      new WorkbookExporter(source, this).write();
      source.close();

      bookImpl().getReadResults().fileType = 11;
    } finally {
      releaseLock();
    }
  }

  /**
   * Opens an output connection to the URL, writes XLSX into its stream and disconnects.
   */
  public void writeXLSXURL(URL url)
    throws IOException, CellException
  {
    URLOutputConnection connection = null;
    try {
      connection = new URLOutputConnection(url);
      writeXLSX(connection.getOutputStream());
      connection.disconnect();
      connection = null;
    } finally {
      connection = null;
    }
  }

  /**
   * The formula text is wrapped in a CharBuffer with null as the action's first argument; runtime
   * failures become CellException.
   */
  public void enterArrayFormula(int row1, int col1, int row2, int col2, String formula)
    throws CellException
  {
    Helpers.checkRowsAndCols(row1, col1, row2, col2);
    getLock();
    try {
      action().enterArrayFormula(null, row1, col1, row2, col2, new CharBuffer(formula));
    }
    catch (RuntimeException e) {
      throw new CellException(e);
    } finally {
      releaseLock();
    }
  }
}
