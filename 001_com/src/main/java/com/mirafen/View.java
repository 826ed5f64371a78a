package com.mirafen;

import chart.ChartEvent;
import chart.ChartListener;

import app.controls.ActionListener;
import graphics.ChartDelegate;
import graphics.ChartObserver;
import app.graphics.ViewAdapter;

import com.mirafen.drawing.PictureImpl;
import com.mirafen.drawing.Shape;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Palette;
import com.mirafen.ss.Action;
import com.mirafen.ss.Book;
import com.mirafen.ss.BookViewInfo;
import com.mirafen.ss.ChartFactory;
import com.mirafen.ss.ClientAnchorImpl;
import com.mirafen.ss.ConditionalFormat;
import com.mirafen.ss.Controller;
import com.mirafen.ss.DVRecord;
import com.mirafen.ss.DefaultSheetListener;
import com.mirafen.ss.DrawingChartHost;
import com.mirafen.ss.HyperlinkInfo;
import com.mirafen.ss.LoadOptions;
import com.mirafen.ss.PrintInfo;
import com.mirafen.ss.SSView;
import com.mirafen.ss.SaveOptions;
import com.mirafen.ss.Selection;
import com.mirafen.ss.ShapeAnchorImpl;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.ss.SheetViewInfo;
import com.mirafen.ss.BookModelImpl;
import com.mirafen.ss.SpreadsheetResources;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.ThreadLocale;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * A spreadsheet component. Its primary interface is the spreadsheet API, through which the component
 * state and view is controlled, and various event listeners that notify you of
 * the events which happened on the spreadsheet component.
 */
public class View extends Panel implements ChartListener, Serializable
{

   /**
    * The result codes are distinct bits so a dialog type can combine them. For example, YES | NO =
    * 0x0004 | 0x0008 = 0x000C is what the clear confirmation uses.
    */
   public static final short CANCEL = 0x0002;
   public static final short NO     = 0x0008;
   public static final short OK     = 0x0001;
   public static final short YES    = 0x0004;
   /**
    * CopyAll = CopyFormulas | CopyValues | CopyFormats = 1 | 2 | 4 = 7. Paste-special and the
    * clear path reject any bit outside these three.
    */
   public static final short CopyAll      = 7;
   public static final short CopyFormats  = 4;
   public static final short CopyFormulas = 1;
   public static final short CopyValues   = 2;
   /**
    * ClearDlg (0) sets no bit, which makes editClear ask the user. ClearAll sets all three low
    * bits (7), which includes one more than ClearFormats | ClearCellValues = 3.
    */
   public static final short ClearDlg       = 0;
   public static final short ClearFormats   = 1;
   public static final short ClearCellValues= 2;
   public static final short ClearAll       = 7;
   public static final short ShowAutomatic = 2;
   public static final short ShowOff       = 0;
   public static final short ShowOn        = 1;
   public static final short SheetStateShown     =   0;
   public static final short SheetStateHidden    =   1;
   public static final short SheetStateVeryHidden=   2;
   public static final short ShiftHorizontal=   1;
   public static final short ShiftVertical  =   2;
   public static final short ShiftRows      =   3;
   public static final short ShiftColumns   =   4;
   /**
    * Protection flags are single bits combined into one mask, for example FormatCells | InsertRows
    * = 4 | 64 = 68.
    */
   public static final int sheetProtectionAllowNone  =0;
   public static final int sheetProtectionAllowEditObjects  =1;
   public static final int sheetProtectionAllowEditScenarios  =2;
   public static final int sheetProtectionAllowFormatCells  =4;
   public static final int sheetProtectionAllowFormatColumns  =8;
   public static final int sheetProtectionAllowFormatRows  =16;
   public static final int sheetProtectionAllowInsertColumns  =32;
   public static final int sheetProtectionAllowInsertRows  =64;
   public static final int sheetProtectionAllowInsertHyperlinks  =128;
   public static final int sheetProtectionAllowDeleteColumns  =256;
   public static final int sheetProtectionAllowDeleteRows  =512;
   public static final int sheetProtectionAllowSelectLocked  =1024;
   public static final int sheetProtectionAllowSort  =2048;
   public static final int sheetProtectionAllowUseAutoFilter  =4096;
   public static final int sheetProtectionAllowUsePivotRanges  =8192;
   public static final int sheetProtectionAllowSelectUnlocked  =16384;
   /**
    * 17408 = 1024 + 16384, that is sheetProtectionAllowSelectLocked |
    * sheetProtectionAllowSelectUnlocked. This is what a plain protect call applies.
    */
   public static final int sheetProtectionAllowDefault  =17408;
   public static final int sheetProtectionAllowLockedInCellEdit   =134217728;
   public static final int sheetProtectionAllowLockedEditFocus   =67108864;
   public static final int sheetProtectionAllowChangeLocked=268435456;
   public static final int sheetProtectionAllowChangeUnlocked  =536870912;
   public static final int sheetProtectionAllowUseOutlining  =1073741824;
   /**
    * This is bit 31, the sign bit, so the constant is Integer.MIN_VALUE (1 << 31). Test it with a
    * mask, not a comparison against positive values.
    */
   public static final int sheetProtectionAllowEverything   =-2147483648;
   /**
    * Book protection uses its own mask, with structure at bit 31 and window at bit 30. The values
    * overlap the sheet flags but apply to a separate call.
    */
   public static final int bookProtectStructure    =-2147483648;
   public static final int bookProtectWindow = 1073741824;
   public static final short TabsBottom = 1;
   public static final short TabsOff    = 0;
   public static final short TabsTop    = 2;
   public static final short FileTabbedText   = 3;
   public static final short FileExcel97      = 11;
   /**
    * Both names share the value 15, so either selects the same file type when writing.
    */
   public static final short FileXLSX         = 15;
   public static final short FileExcel2007    = 15;
   public static final short TypeEmpty   = 0;
   public static final short TypeNumber  = 1;
   public static final short TypeText    = 2;
   public static final short TypeLogical = 3;
   public static final short TypeError   = 4;
   public static final short ColWidthUnitsNormal = 0;
   
   public static final short ColWidthUnitsTwips  = 1;
   
   /**
    * The listener vectors, adapters, view and controller are transient. Serialization keeps the
    * book model but none of the registrations.
    */
   public static final long serialVersionUID = 1;
 

   /**
    * constructs an empty spreadsheet view with the default spreadsheet settings.
    *
    */
   public View() 
   {
      // A null book makes init create a fresh one. Only this constructor hides the edit bar, and
      // it does so under the lock.
      this((Book)null,null);
      getLock();
      setShowEditBar(false);
      releaseLock();
   }
   /**
    * constructs a spreadsheet view that shares the workbook of another View component.
    * Editing the workbook in one view affects the other, as they are connected via the same workbook.
    *
    */
   public View(View spreadsheet)
   {
      // The new view shares the given view's Book, so edits in either appear in both. A null
      // source gets a fresh book.
      this((spreadsheet!=null) ? spreadsheet.getModelBook() : null,null);
   }
   
   
   /**
    * constructs a spreadsheet view initialized with the given workbook.
    * If book is null, a new book is created using the given locale.
    */
   public View(Book book,ThreadLocale locale) 
   {
      // The adapter must exist before init, which wires it to the view and controller through the
      // inherited adapter field.
      super(new BookAdapter());
      try
      {
         // Installed before init, so the locale factory is in place when a new Book is created or
         // initialised.
         LocaleUtil.setDefaultLocaleInfoFactory();
         init(book,locale,false);
      }
      catch(IOException ex)
      {
         // This constructor declares no checked exception, so an I/O failure during initialisation
         // surfaces as an unchecked UndeclaredThrowableException wrapping the IOException.
         throw new UndeclaredThrowableException(ex);
      }
   }
   /**
    * Wires a view and controller onto the book while holding the book's lock. When bReinitAdapter
    * is true, the adapter is replaced and the book is not initialised again.
    */
   protected void init(Book book,ThreadLocale locale,boolean bReinitAdapter) throws IOException
   {
      if(book == null)
      {
         book = new Book(locale);
      }
      book.getLock();
      if(bReinitAdapter)
      {
         super.init(new BookAdapter());
      }
      else if(!book.isInited())
      {
         book.init();
         book.onNewBook();
      }
      
      // The same SSView is stored in both view and m_ssView. The controller is built from it and
      // then set back on it, so both links exist before adapter.init.
      view = m_ssView = new SSView(book,adapter);
      m_ssController = new Controller(m_ssView);
      m_ssView.setController(m_ssController);
      adapter.setContainer(this);
      adapter.init(m_ssView,m_ssController);
      // One listener adapter is registered with the view, the controller and the book. destroy
      // removes it from all three.
      m_ssView.addViewListener(m_listenerAdapter = createListenerAdapter());
      m_ssController.addControllerListener(m_listenerAdapter);
      book().addBookListener(m_listenerAdapter);
      // Nearly every public method delegates to m_bookModel, so none of them may run before this
      // line, including getLock.
      m_bookModel = new BookModelImpl(m_ssView,m_ssController);
      // The UI listeners are added after the model exists, because addUIListener goes through the
      // adapter set up above.
      initUIListeners();
      book.releaseLock();
   }
   /**
    * Called from init, that is during construction, so an override runs before the subclass's own
    * field initialisers.
    */
   protected ListenerAdapter createListenerAdapter()
   {
      return new ListenerAdapter();
   } 
   protected final Book book()
   {
      return m_ssView.getBook();
   }
   /**
    * Register a listener to the event that occurs when cell edits are cancelled.
    * 
    */
   public void addCancelEditListener(CancelEditListener listener)
   {
      getLock();
      
      try
      {
         cancelEditListeners = addListener(cancelEditListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * inserts a page break at the given column.
    * 
    */
   public void addColPageBreak(int col) throws CellException
   {
      m_bookModel.addColPageBreak(col);
   }
   /**
    * Register a listener to the event that occurs when the user has finished editing a cell.
    * 
    */
   public void addEndEditListener(EndEditListener listener)
   {
      getLock();
      
      try
      {
         endEditListeners = addListener(endEditListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * Register a listener to the event that occurs when the formulas in the spreadsheet have
    * just been recalculated.
    * 
    */
   public void addEndRecalcListener(EndRecalcListener listener)
   {
      getLock();
      
      try
      {
         endRecalcListeners = addListener(endRecalcListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   // adds the listener to the list, creating the list if needed
   Vector addListener(Vector list, EventListener listener)
   {
      // Callers already hold the lock. The nested getLock relies on the lock being counted per
      // thread, as unwindLock's returned count shows.
      getLock();
      
      try
      {
         if(list == null)
         {
            list = new Vector(1);
         }
         list.addElement(listener);
         return list;
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * Register a listener to the hyperlink event.
    * 
    */
   public void addHyperlinkListener(HyperlinkListener listener)
   {
      getLock();
      
      try
      {
         hyperlinkListeners = addListener(hyperlinkListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * adds a modified listener. Pending modified events are flushed first.
    * 
    */
   public void addModifiedListener(ModifiedListener listener)
   {
      getLock();
      
      try
      {
         // Pending modified events are delivered before the new listener joins, so it does not
         // receive changes made before it registered.
         flushModifiedEvents();
         modifiedListeners = addListener(modifiedListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * inserts an object at the given coordinates whose type is specified by the objType parameter.
    * 
    */
   public GRObject addObject(short objType, double x1, double y1, double x2, double y2) throws CellException
   {
      return m_bookModel.addObject(objType,x1,y1,x2,y2);
   }
   /**
    * Register a listener to object events, such as clicks, focus changes and value changes.
    * 
    */
   public void addObjectListener(ObjectListener listener)
   {
      getLock();
      
      try
      {
         objectListeners = addListener(objectListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * inserts a page break at the active cell.
    * 
    */
   public void addPageBreak() throws CellException
   {
      m_bookModel.addPageBreak();
   }
   protected GRObject addPicture(double x1, double y1, double x2, double y2, URL pictureURL) throws CellException
   {
      return m_bookModel.addPicture(x1,y1,x2,y2,pictureURL);
   }
   /**
    * adds a picture in the position given by x1,y1 and x2,y2.
    * pictureURLStr denotes the location of the picture.
    */
   public GRObject addPicture(double x1, double y1, double x2, double y2, String pictureURLStr) throws CellException
   {
      return m_bookModel.addPicture(x1,y1,x2,y2,pictureURLStr);
   }
   protected GRObject addPictureX(double x1, double y1, double x2, double y2, byte[] pictureData) throws CellException
   {
      return m_bookModel.addPicture(x1,y1,x2,y2,pictureData);
   }
   protected GRObject addPolygon(double x1, double y1, double x2, double y2, Point[] vertices, boolean bClosedPolygon) throws CellException
   {
      return m_bookModel.addPolygon(x1,y1,x2,y2,vertices,bClosedPolygon);
   }
   /**
    * adds the given object to the current object selection.
    * 
    */
   public void addSelection(GRObject obj)
   {
      m_bookModel.addSelection(obj);
   }
   public GRObject getFirstObject()
   {
      return m_bookModel.getFirstObject();
   }
   protected GRObject getObject(int index)
   {
      return m_bookModel.getObject(index);
   }
   protected GRObject getObject(String objectName)
   {
      return m_bookModel.getObject(objectName);
   }
   public GRObject getSelectedObject(int selIndex) throws CellException
   {
      return m_bookModel.getSelectedObject(selIndex);
   }
   public void removeObject(GRObject obj) throws CellException
   {
      m_bookModel.removeObject(obj);
   }
   
   public int getSelectedObjectCount()
   {
      return m_bookModel.getSelectedObjectCount();
   }
   protected String getSelectionX()
   {
      return m_bookModel.getSelection();
   }
   protected void setSelection(GRObject obj)
   {
      m_bookModel.setSelection(obj);
   }
   public void addRowPageBreak(int row) throws CellException
   {
      m_bookModel.addRowPageBreak(row);
   }
   
   /**
    * adds a single range specified by startRow, startCol, endRow and endCol to the current cell selection.
    */
   public void addSelection(int startRow, int startCol, int endRow, int endCol) throws CellException
   {
      m_bookModel.addSelection(startRow,startCol,endRow,endCol);
   }
   /**
    * Register a listener to the event which detects selection changes in the spreadsheet.
    * 
    */
   public void addSelectionChangedListener(SelectionChangedListener listener)
   {
      getLock();
      
      try
      {
         selectionChangedListeners = addListener(selectionChangedListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * Register a listener to the event which occurs just before the user starts editing a cell.
    * 
    */
   public void addStartEditListener(StartEditListener listener)
   {
      getLock();
      
      try
      {
         startEditListeners = addListener(startEditListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * Register a listener to the event that occurs just before the spreadsheet recalculates its formulas.
    * 
    */
   public void addStartRecalcListener(StartRecalcListener listener)
   {
      getLock();
      
      try
      {
         startRecalcListeners = addListener(startRecalcListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * Register a listener to the view update event.
    * 
    */
   public void addUpdateListener(UpdateListener listener)
   {
      getLock();
      
      try
      {
         updateListeners = addListener(updateListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * Register a listener to the event that occurs when entered data fails validation.
    * 
    */
   public void addValidationFailedListener(ValidationFailedListener listener)
   {
      getLock();
      
      try
      {
         validationFailedListeners = addListener(validationFailedListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * Register a listener to the event that occurs when the spreadsheet view changes.
    * 
    */
   public void addViewChangedListener(ViewChangedListener listener)
   {
      getLock();
      
      try
      {
         viewChangedListeners = addListener(viewChangedListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   public void attach(Book newBook)
   {
      m_bookModel.attach(newBook);
   }
   public void attach(View newSpreadsheet)
   {
      m_bookModel.attach(newSpreadsheet.getBookModel());
   }
   /**
    * attaches the view to the workbook with the given name.
    *
    */
   public void attach(String sheetName) throws CellException
   {
      m_bookModel.attach(sheetName);
   }
   /**
    * cancels the current cell edit.
    * 
    */
   public void cancelEdit()
   {
      m_bookModel.cancelEdit();
   }
   /**
    * converts the given number of characters wide to twips, given the current default spreadsheet font
    * 
    */
   public int charWidthToTwips(int numberCharWidth)
   {
      return m_bookModel.charWidthToTwips(numberCharWidth);
   }
   /**
    * checks to see if any recalc is needed.
    * 
    */
   public void checkRecalc()
   {
      m_bookModel.checkRecalc();
   }
   public static int color2RGB(Color color)
   {
      // Packs the color as 0xRRGGBB and drops alpha. For example, Color(255, 128, 0) gives
      // 0xFF8000 = 16744448.
      return (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();  
   }
   /**
    * activates this spreadsheet view
    * 
    */
   public void childIsActive()
   {
      getLock();
      try
      {
         getAdapter().childIsActive();
      }
      finally
      {
         releaseLock();
      }
   }

   public void clearRange(int startRow, int EndRow, int StartCol, int EndCol,short clearOptions) throws CellException
   {
      m_bookModel.clearRange(startRow, EndRow, StartCol, EndCol, clearOptions);
   }
   /**
    * The clone shares this view's Book and does not copy it.
    */
   public Object clone()
   {
      return new View(this);
   }
   
   /**
    * copies the whole contents of the given view into this view.
    * 
    */
   public void copyAll(View destination) throws CellException
   {
      getLock();
      
      try
      {
         m_ssView.copyAll(destination.getBookModel().getSSView());
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * copies this workbook's data into another workbook.
    * 
    */
   public void copyAllToBook(Book destination) throws CellException
   {
      m_bookModel.copyAllToBook(destination);
   }
   /**
    * Copies a range of data from a double array into a range of the spreadsheet.
    * This method is the reverse of copyDataToArray.
    * @param sheetIndex number of the sheet to set the data, 0 based
    * @param array A two dimensional array which contains the data to be copied into the spreadsheet.
    * @see View#copyDataToArray(int, int, int, int, int, double[][])
    * 
    */
   public void copyDataFromArray(int StartRow, int EndRow, int startCol, int EndCol, int sheetIndex, double array[][]) throws CellException
   {
      m_bookModel.copyDataFromArray(StartRow, EndRow, startCol, EndCol, sheetIndex, array);
   }
   /**
    * Copies a range of data from the spreadsheet into the specified double array.
    * This method is the reverse of copyDataFromArray.
    * @param destArray the array to copy the data to
    * @param sheetIndex the sheet number to read the data from
    * @see View#copyDataFromArray(int, int, int, int, int, double[][])
    * 
    */
   public void copyDataToArray(int startRow, int Endrow, int startCol, int EndCol, int sheetIndex, double destArray[][]) throws CellException
   {
      m_bookModel.copyDataToArray(startRow, Endrow, startCol, EndCol, sheetIndex, destArray);
   }

   /**
    * copies the specified range (including cell formats, formulas, and cell values)
    * from this Spreadsheet into the other given spreadsheet at the destination position.
    * 
    */
   public void copyRange(int srcStartRow, int srcEndRow, int srcStartCol, int srcEndCol,
                         int sheetIndex, View sp, int dstStartRow, int dstStartCol,
                         int dstEndRow, int dstEndCol, int dstSheetIndex)
                         throws CellException
   {
      m_bookModel.copyRange(srcStartRow,srcEndRow,srcStartCol,srcEndCol,
                            sheetIndex,sp.getBookModel(), 
                            dstStartRow,dstStartCol,dstEndRow,dstEndCol,dstSheetIndex, View.CopyAll);
   }
   /**
    * copies the specified range (mask of formula, format or value)
    * from this Spreadsheet into the other given spreadsheet at the destination position.
    * 
    */
   public void copyRange(int srcStartRow, int srcEndRow, int srcStartCol, int srcEndCol,
                         int sheetIndex, View sp, int dstStartRow, int dstStartCol,
                         int dstEndRow, int dstEndCol, int dstSheetIndex, short copyMode) throws CellException
   {
      m_bookModel.copyRange(srcStartRow,srcEndRow,srcStartCol,srcEndCol,
                            sheetIndex,sp.getBookModel(), 
                            dstStartRow,dstStartCol,dstEndRow,dstEndCol,dstSheetIndex, copyMode);
   }
   /**
    * copies the specified range (including cell formats, formulas, and cell values) from this Spreadsheet into the other given spreadsheet at the destination position.
    * 
    */
   public void copyRange(int srcStartRow, int srcEndRow, int srcStartCol, int srcEndCol,
                         View sp, int dstStartRow, int dstStartCol,
                         int dstEndRow, int dstEndCol) throws CellException
   {
      m_bookModel.copyRange(srcStartRow,srcEndRow,srcStartCol,srcEndCol, 
                            sp.getBookModel(), 
                            dstStartRow,dstStartCol,dstEndRow,dstEndCol,CopyAll);
   }
 
   /**
    * copies the specified range (mask of formula, format or value)
    * from this Spreadsheet into the other given spreadsheet at the destination position.
    * 
    */
   public void copyRange(int srcStartRow, int srcEndRow, int srcStartCol, int srcEndCol,
                         View sp, int dstStartRow, int dstStartCol,
                         int dstEndRow, int dstEndCol, short copyMode) throws CellException
   {
      m_bookModel.copyRange(srcStartRow,srcEndRow,srcStartCol,srcEndCol, 
                            sp.getBookModel(), 
                            dstStartRow,dstStartCol,dstEndRow,dstEndCol,copyMode);
   }
   /**
    * deletes the auto fill items at the given index.
    * 
    */
   public void deleteAutoFillItems(int col) throws CellException
   {
      m_bookModel.deleteAutoFillItems(col);
   }
   /**
    * deletes a defined name from the spreadsheet.
    * 
    */
   public void deleteDefinedName(String definedName) throws CellException
   {
      m_bookModel.deleteDefinedName(definedName);
   }
   /**
    * deletes the specified range of cells from the spreadsheet and shifts the remaining cells.
    * @param shift the direction in which the remaining data is shifted after the deletion.
    * @see View#insertRange(int, int, int, int, short)
    * 
    */
   public void deleteRange(int startRow, int Endrow, int startCol, int EndCol,
                           short shift) throws CellException
   {
      m_bookModel.deleteRange(startRow,Endrow,startCol,EndCol,shift);
   }
   /**
    * Removes the number of sheets starting at the sheetIndex position.
    * 
    */
   public void deleteSheets(int sheetIndex, int nbSheets) throws CellException
   {
      m_bookModel.deleteSheets(sheetIndex, nbSheets);
   }
   /**
    * this method is called when a View is going to be discarded from application use.
    * 
    */
   public void destroy()
   {
      if(m_ssView == null || m_ssView.getGroup() == null)
         super.destroy();
      // Unregisters from all three sources init registered with, so a book shared with other views
      // stops calling into this one.
      m_ssView.removeViewListener(m_listenerAdapter);
      m_ssController.removeControllerListener(m_listenerAdapter);
      m_bookModel.book().removeBookListener(m_listenerAdapter);
      removeUIListeners();
      super.destroy();
   }
   private void initUIListeners()
   {
      if(uiListenersReady)
      {
         // uiListenersReady's initialiser has run by the time the constructor body calls init, so
         // the listeners are installed at construction.
         uiListener = new UIListener(this);
         addUIListener(uiListener);
         try // the optional listener is loaded by name and skipped when it is not available
         {
            Object args[] = new Object[1];
            args[0] = this;
            // The optional listener is built through BufferBase.getInstance with this view as its
            // only argument. Only a missing class is tolerated, and any other failure propagates.
            reflectiveUIListener = (UIListener)BufferBase.getInstance(Class.forName("com.mirafen.L"), args);
            addUIListener(reflectiveUIListener);
         }
         catch (ClassNotFoundException throwable)
         {
         }
      }
   }
   /**
    * adds a UIListener.
    * 
    */
   public void addUIListener(ActionListener actionListener)
   {
      getAdapter().addUIListener(actionListener);
   }
   private void removeUIListeners()
   {
      // The listeners are removed in the reverse order of adding. The fields are set to null so a
      // second call does nothing.
      if(reflectiveUIListener != null)
      {
         removeUIListener(reflectiveUIListener);
         reflectiveUIListener.destroy(); 
         reflectiveUIListener = null;
      }
      if(uiListener != null)
      {
         removeUIListener(uiListener);
         uiListener.destroy();
         uiListener = null;
      }
   }
   protected void removeUIListener(ActionListener actionListener)
   {
      getAdapter().removeUIListener(actionListener);
   }
   /**
    * draws the given area of the spreadsheet onto the given graphics, using the current print settings
    * 
    */
   public void draw(Graphics g, int topRow, int bottomRow, 
                    int leftCol, int rightCol,
                    int hdpi,int vdpi, int[] colWidths, 
                    int[] rowHeights,int scaleUnit,int scaleWidth, 
                    int scaleHeight, int flags) throws CellException
   {
      // The lock is held for the whole draw. The device context is released in the finally only if
      // one was obtained.
      getLock();
      DeviceContext dc = null;
      try
      {
         dc = adapter.getDC(g);
         // Without a device context for the Graphics, drawing fails with error 1.
         if(dc == null)
         {
            throwError((short)1);
         }
         PrintInfo printInfo = m_bookModel.getBookModelImpl().printInfo();
         // Printer overlays are created before drawing because this path draws with the print
         // settings.
         m_ssView.createOverlaysForPrinter();
         m_ssView.draw(dc, topRow, bottomRow, 
                       leftCol, rightCol,
                       hdpi,vdpi, colWidths, 
                       rowHeights,scaleUnit,scaleWidth, 
                       scaleHeight, flags,true, true, printInfo.isNoColor(), printInfo.getScale(),
                       printInfo.isHCenter(),printInfo.isVCenter(),
                       printInfo.isShowGridLines() || printInfo.isShowRowHeading() || printInfo.isShowColHeading());
      }
      finally
      {
         if(dc != null)
            adapter.release(dc);
         releaseLock();
      }
   }
   
   /**
    * Always throws. It is final so every error code goes through this one path.
    */
   final void throwError(short errCode) throws CellException
   {
      throw new CellException(errCode);
   }
    /**
     * clears cells in the current selection's ranges; asks for confirmation if no clear option is given.
     * 
     */
   public void editClear(short options) throws CellException
   {
      // bClear true selects the stricter of the two lock checks used by clearSelectedRanges.
      clearSelectedRanges(options, true);
   }
   /**
    * Two paths. When any of the three low option bits is set the ranges are cleared directly. When
    * none is set the user is asked first. The lock is taken once here and released on every path.
    */
   void clearSelectedRanges(short options, boolean bClear) throws CellException
   {
      getLock();
      if((options & 7) != 0)
      {
         try
         {
            // Bits above the three clear options are refused with error 2. For example, 9 = 8 | 1
            // is rejected, while 3 clears formats and values.
            if((options & ~7) != 0)
               throwError((short)2);
            action().checkLocked(bClear ? (short)15 : (short)14);
            // Each selected area is cleared separately, so a multi-area selection is cleared area
            // by area.
            for(int i = 0; i <  m_bookModel.getSelectionCount(); i++)
            {
               action().clearRange(selection().getAreaConst(i), false, (short)6, options, true);
            }
         }
         catch(RuntimeException ex)
         {
            throw new CellException(ex);
         }
         finally
         {
            releaseLock();
         }
         return;
      }
      SpreadsheetResources resources = SpreadsheetResources.getResources(m_bookModel.getBook().getGroup());
      // With nothing selected there is nothing to confirm, so the method returns without a dialog.
      if(m_bookModel.getSelectionCount() == 0)
      {
         releaseLock();
         return;
      }
      // no clear option given: ask whether everything should be cleared
      try
      {
         if(messageBox(resources.getString(1073741887), 
                       resources.getString(1073741888),
                       (short)(YES | NO)) == YES)
         {
            // On YES the method runs again with ClearAll. The nested call takes and releases the
            // lock itself, while the outer hold is released in the finally below.
            clearSelectedRanges(ClearAll, bClear);
         }
      }
      finally
      {
         releaseLock();
      }
   }
   
   Action action()
   {
      return m_ssController.getAction();
   }
   Selection selection()
   {
      return m_ssView.getSelection();
   }
   Palette palette()
   {
      return m_ssView.getPalette();
   }
   SheetViewInfo sheetViewInfo()
   {
      return m_ssView.getSheetViewInfo();
   }
   /**
    * copies the current selection range to the clipboard
    * 
    */
   public void editCopy() throws CellException
   {
      m_bookModel.editCopy();
   }
   /**
    * fills a selection range by copying the first row of the selection into the selection.
    * 
    */
   public void editCopyDown() throws CellException
   {
      m_bookModel.editCopyDown();
   }
   /**
    * fills a selection range by copying the first column of the selection into the selection.
    * 
    */
   public void editCopyRight() throws CellException
   {
      m_bookModel.editCopyRight();
   }
   /**
    * cuts the current selection range into the clipboard
    * 
    */
   public void editCut() throws CellException
   {
      m_bookModel.editCut();
   }
   /**
    * deletes the selected range in the spreadsheet.
    * 
    */
   public void editDelete(short delRangeAction) throws CellException
   {
      m_bookModel.editDelete(delRangeAction);
   }
   /**
    * deletes all selected sheets
    * 
    */
   public void editDeleteSheets() throws CellException
   {
      m_bookModel.editDeleteSheets();
   }
   /**
    * inserts a range in the spreadsheet.
    * 
    */
   public void editInsert(short insertRangeAction) throws CellException
   {
      m_bookModel.editInsert(insertRangeAction);
   }
   /**
    * inserts sheets in the spreadsheet workbook
    * 
    */
   public void editInsertSheets() throws CellException
   {
      m_bookModel.editInsertSheets();
   }
   /**
    * pastes the clipboard contents into the current selection
    * 
    */
   public void editPaste() throws CellException
   {
      m_bookModel.editPaste();
   }
   public void editPaste(short action) throws CellException
   {
      m_bookModel.editPaste(action);
   }
   /**
    * pastes the clipboard contents using the given copy options
    * 
    */
   public void editPasteSpecial(short options) throws CellException
   {
      // Only the three copy bits are accepted. For example, 3 (formulas and values) pastes, and 8
      // throws error 2.
      if((options & ~7) != 0)
         throwError((short)2);
      editPaste(options);
   }
   /**
    * finishes the current cell edit.
    * 
    */
   public void endEdit() throws CellException
   {
      m_bookModel.endEdit();
   }
   /**
    * sets the text that is displayed when a cell is in the error state specified by errorNumber.
    * @param errorNumber the error number
    * @param text the text that is displayed when a cell is in the error state specified by errorNumber.
    * 
    */
   public void SetErrorText(int errorNumber, String text) throws CellException
   {
      m_bookModel.SetErrorText(errorNumber,text);
   }
   /**
    * returns the text representation of the given error code
    * 
    */
   public String errorNumberToText(int errorNumber) throws CellException
   {
      return m_bookModel.errorNumberToText(errorNumber);
   }
   public void exportPDF(String fileName) throws CellException, IOException
   {
      PdfOptions printOptions = new PdfOptions();
      // The stream opened here is closed after printing. In the stream overload below, the caller
      // keeps ownership and the stream is not closed.
      FileOutputStream fos = new FileOutputStream(fileName);
      CalcEngine engine = new CalcEngine(fos, printOptions);
      LayoutHelper layoutHelper = new LayoutHelper(this, engine,0);
      layoutHelper.filePrint(null);
      fos.close();
   }
   public void exportPDF(OutputStream outputStream) throws CellException
   {
      PdfOptions printOptions = new PdfOptions();
      CalcEngine engine = new CalcEngine(outputStream, printOptions);
      LayoutHelper layoutHelper = new LayoutHelper(this, engine,0);
      layoutHelper.filePrint(null);
   }
   /**
    * prints the spreadsheet with the current print options. A dialog is shown if bShowDlg is true.
    * 
    */
   public void filePrint(boolean bShowDlg) throws CellException
   {
      filePrint(bShowDlg, null);
   }
   /**
    * prints the spreadsheet with the current print options to the given print service.
    */
   public void filePrint(boolean bShowDlg, Object printService) throws CellException
   {
      m_bookModel.filePrint(bShowDlg, printService);
   }
   /**
    * finds the first occurrence of "strToFind" within the specified range.
    * 
    */
   public FindReplaceInfo findFirst(int StartRow, int EndRow, int startCol, int EndCol, 
                                    int dlgState, int sheetIndex, 
                                    String strToFind, int direction) 
                                    throws CellException
   {
      return m_bookModel.findFirst(StartRow, EndRow, startCol, EndCol, 
                                   dlgState, sheetIndex, strToFind, direction);
   }
   /**
    * finds the first occurrence of "strToFind".
    * 
    */
   public FindReplaceInfo findFirst(int StartRow, int startCol, int dlgState, int sheetIndex, 
                                    String strToFind, int mode) 
                                    throws CellException
   {
      return m_bookModel.findFirst(StartRow,  startCol,  dlgState,  sheetIndex, 
                                                            strToFind,  mode);
   }

   public FindReplaceInfo findFirst(String strToFind, int mode) throws CellException
   {
      return m_bookModel.findFirst(strToFind,mode);
   }

   public FindReplaceInfo findNext(String strToFind, int mask) throws CellException
   {
      return m_bookModel.findNext(strToFind,mask);
   }
   /**
    * finds the next occurrence of "strToFind".
    * 
    */
   public FindReplaceInfo findNext(String strToFind, int mode, FindReplaceInfo findData)
   {
      return m_bookModel.findNext(strToFind,mode, findData);
   }
   
   /** 
    * Flushes all pending modified events.
    */
   public void flushModifiedEvents()
   {
      m_bookModel.flushModifiedEvents();
   }
   /**
    * returns the formatted location string for the given range in A1 or RC format.
    * A single cell range is returned as a single cell reference.
    * 
    */
   public String formatRCNr(int Row, int col, int toRow, int toCol, boolean A1Format) throws CellException
   {
      getLock();
      try
      {
         // A 1x1 range yields one cell reference rather than "X:X". Otherwise the two corners are
         // joined with ':'.
         if(Row == toRow && col == toCol)
         {
            return formatRCNr(Row, col, A1Format);
         }
         return formatRCNr(Row, col, A1Format)+ ":" + formatRCNr(toRow, toCol, A1Format);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    *  returns the formatted location string of the given cell in A1 or RC format
    * 
    */
   public String formatRCNr(int Row, int col, boolean A1Format) throws CellException
   {
      return m_bookModel.formatRCNr(Row, col, A1Format);
   }
   /**
    * converts a formula to a range of cells in the current spreadsheet.
    * 
    */   
   public RangeRef formulaToRangeRef(String formula) throws CellException
   {
      return m_bookModel.formulaToRangeRef(formula);  
   }
   public RangeRef formulaToRangeRefLocal(String formula) throws CellException
   {
      return m_bookModel.formulaToRangeRefLocal(formula);
   }
   /**
    * returns the row number and column number of the currently active cell
    * 
    */
   public CellRef getActiveCell() throws CellException
   {
      return m_bookModel.getActiveCell();
   }
   /**
    * returns the active col position.
    * 
    */
   public int getActiveCol()
   {
      return m_bookModel.getActiveCol();
   }
   /**
    * returns the active row position.
    * 
    */
   public int getActiveRow()
   {
      return m_bookModel.getActiveRow();
   }
   /**
    * returns the auto fill items at the given position
    * 
    */
   public String getAutoFillItems(int index) throws CellException
   {
      return m_bookModel.getAutoFillItems(index);  
   }
   /**
    * returns the count of auto fill items
    * 
    */
   public int getAutoFillItemsCount()
   {
      return m_bookModel.getAutoFillItemsCount();
   }
   /**
    * returns the color used to paint the spreadsheet cell backgrounds.
    * 
    */
   
   public Color getBackGroundColor()
   {
      return indexedColor(sheetViewInfo().getBackColor());
   }
   /**
    *  returns the palette index used to paint the cell background color.
    * 
    */
   public int getBackColorIndex()
   {
      return sheetViewInfo().getBackColor();
   }
   
   /**
    * returns a cell format with the cell attributes of the current selection.
    * see CellFormat
    * see View#setCellFormat(CellFormat)
    * see View#getCellFormat(int,int,int,int)
    * 
    */
   public CellFormat getCellFormat() 
   {
      return new CellFormat(m_bookModel.getCellFormat());
   }
   /**
    * returns a cell format with the cell attributes of the given range.
    * 
    */
   public CellFormat getCellFormat(int StartRow, int EndRow, int startCol, int EndCol) throws CellException
   {
      return new CellFormat(m_bookModel.getCellFormat(StartRow, EndRow, startCol, EndCol));
   }
   /**
    * returns a cell format with the cell attributes of the given range.
    * 
    */
   public CellFormat getCellFormat(int StartRow, int EndRow, int startCol, int EndCol, int activeRow, int activeCol) throws CellException
   {
      return new CellFormat(m_bookModel.getCellFormat(StartRow, EndRow, startCol, EndCol, activeRow, activeCol));
   }
   /**
    * copies the current selection's cell format attributes to the given cell format object.
    * @param cellFormat the cellFormat object to update with the retrieved cell format information.
    * see CellFormat
    * see View#setCellFormat(CellFormat)
    * see View#getCellFormat(int,int,int,int)
    * 
    */
   public void getCellFormat(CellFormat cellFormat) 
   {
      m_bookModel.getCellFormat(cellFormat.getFormat());
   }
   /**
    * copies the specified range's cell format attributes to the given cell format object.
    * @param cellFormat the cellFormat object to update with the retrieved cell format information.
    * see CellFormat
    * see View#setCellFormat(CellFormat)
    * see View#getCellFormat(int,int,int,int)
    * 
    */
   public void getCellFormat(CellFormat cellFormat, int StartRow, int EndRow, int startCol, int EndCol) throws CellException
   {
      m_bookModel.getCellFormat(cellFormat.getFormat(),StartRow, EndRow, startCol, EndCol);
   }
   /**
    * copies the specified range's cell format attributes to the given cell format object.
    * @param cellFormat the cellFormat object to update with the retrieved cell format information.
    * see CellFormat
    * see View#setCellFormat(CellFormat)
    * see View#getCellFormat(int,int,int,int)
    * 
    */
   public void getCellFormat(CellFormat cellFormat, int StartRow, int EndRow, int startCol, int EndCol, int activeRow, int activeCol) throws CellException
   {
      m_bookModel.getCellFormat(cellFormat.getFormat(),StartRow, EndRow, startCol, EndCol, activeRow, activeCol);
   }
   /**
    * Gets the text currently stored in the clipboard.
    * 
    */
   public String getClip() throws CellException
   {
      return m_bookModel.getClip();
   }
   /**
    * gets the values currently stored in the clipboard.
    * 
    */
   public String getClipValues() throws CellException
   {
      return m_bookModel.getClipValues();
   }
   /**
    * Gets the clipboard used by the spreadsheet.
    * 
    */
   public static Clipboard getClipboard()
   {
      return ViewAdapter.s_clipboardAdapter.getClipboard();
   }
   /**
    * returns the active col.
    * 
    */
   public int getCol() throws CellException
   {
      return m_bookModel.getCol();
   }
   
   /**
    * get the header text of the given column
    * 
    */
   public String getColText(int index) throws CellException
   {
      return m_bookModel.getColText(index);
   }
   /**
    * get the width of the given column.
    * 
    */
   public int getColWidth(int col) throws CellException
   {
      return m_bookModel.getColWidth(col);
   }
   /**
    * returns the width of the given column in twips.
    * @see View#setColWidthTwips(int,int)
    * 
    */
   public int getColWidthTwips(int col) throws CellException
   {
      return m_bookModel.getColWidthTwips(col);
   }
   /**
    * returns the units in which the column width parameters are interpreted.
    * @see View#setColWidthUnits(short)
    * 
    */
   public short getColWidthUnits()
   {
      return m_bookModel.getColWidthUnits();
   }
   /**
    * gets the default column width in the spreadsheet.
    * 
    */
   public int getDefaultColWidth() 
   {
      return m_bookModel.getDefaultColWidth();
   }
   /**
    * Groups columns
    */
   public void setColOutlineLevel(int startCol, int endCol, int level, boolean collapsed) throws Exception 
   {
      m_bookModel.setColOutlineLevel(startCol, endCol, level, collapsed);
   }
   /**
    * Gets the outline level of a column
    */
   public int getColOutlineLevel(int col) throws Exception
   {
      return m_bookModel.getColOutlineLevel(col);
   }

   /**
    * Sets whether summary columns come before the detail columns.
    * 
    */
      public void setSummaryColsBeforeDetail(boolean b)
      {
          m_bookModel.setColSummaryBeforeDetail(b);
      }
    /**
    * Tests whether summary columns come before the detail columns.
    * 
    */
      public boolean isSummaryColsBeforeDetail()
      {
          return m_bookModel.isColSummaryBeforeDetail();
      }

    /**
     * returns the name of the default font of the spreadsheet.
     * 
     */
   public String getDefaultFontName()
   {
      return m_bookModel.getDefaultFontName();
   }
   /**
     * returns the size of the default font of the spreadsheet
     * 
     */
   public int getDefaultFontSize()
   {
      return m_bookModel.getDefaultFontSize();
   }
   /**
     * gets the default row height.
     * 
     */
   public int getDefaultRowHeight()
   {
      return m_bookModel.getDefaultRowHeight();
   }
   /**
    * get the defined name at the given index.
    * 
    */
   public String getDefinedName(int index) throws CellException
   {
      return m_bookModel.getDefinedName(index);
   }
   
   public boolean isHiddenDefinedName(int index) throws CellException
   {
      return m_bookModel.bookImpl().getDefinedName(index).isHidden();
   }

   /**
    * get a defined name previously defined with setDefinedName method.
    * 
    */
   public String getDefinedName(String definedName) throws CellException
   {
      return m_bookModel.getDefinedName(definedName);  
   }
   /**
    * returns the number of defined names in the spreadsheet.
    * 
    */
   public int getDefinedNameCount()
   {
      return m_bookModel.getDefinedNameCount();
   }
   /**
    * get a localized defined name previously defined with setDefinedName method.
    * 
    */
   public String getDefinedNameLocal(String definedName) throws CellException
   {
      return m_bookModel.getDefinedNameLocal(definedName);  
   }
   /**
    * returns the currently active cell's data as text.
    * 
    */
   public String getEntry() throws CellException
   {
      return m_bookModel.getEntry(getActiveRow(), getActiveCol());
   }
   /**
    * returns the data entry at the specified row and column.
    * 
    */
   public String getEntry(int row, int col) throws CellException
   {
      return m_bookModel.getEntry(row,col);
   }
   /**
    * returns the data entry at the specified row and column and sheet number.
    * 
    */
   public String getEntry(int row, int col, int useFormat) throws CellException
   {
      return m_bookModel.getEntry(row, col, useFormat);
   }
   /**
    * returns the data entry for the specified range, such as "A1".
    * 
    */
   public String getEntry(String range) throws CellException
   {
      return m_bookModel.getEntry(range);
   }
   /**
    * returns the color used to paint the area not covered by cells.
    * 
    */
   public Color getExtraColor()
   {
      return indexedColor(sheetViewInfo().getExtraColor());
   }
   /**
    * returns the palette index used to paint the area not covered by cells.
    * 
    */
   public int getExtraColorIndex()
   {
      return sheetViewInfo().getExtraColor();
   }
   /**
    * returns the name of the file that the spreadsheet was read from.
    * 
    */
   public String getFileName()
   {
      return m_bookModel.getFileName();
   }
   /**
    * returns the first number format; use getNextNumberFormat to traverse the others.
    * 
    */
   public NumberFormat getFirstNumberFormat() throws CellException
   {
      return m_bookModel.getFirstNumberFormat();  
   }
   public int getFixedCol()
   {
      return m_bookModel.getFixedCol();
   }
   /**
    * returns the number of fixed columns in the spreadsheet.
    * 
    */
   public int getFixedCols()
   {
      return m_bookModel.getFixedCols();
   }
   public int getFixedRow()
   {
      return m_bookModel.getFixedRow();
   }
   /**
    * returns the number of fixed rows in the spreadsheet.
    * 
    */
   public int getFixedRows()
   {
      return m_bookModel.getFixedRows();
   }
   /**
    * returns the formatted text of the active cell.
    * @see View#getFormula()
    * 
    */
   public String getFormattedText() throws CellException
   {
      return m_bookModel.getFormattedText(getActiveRow(), getActiveCol());
   }
   /**
    * gets the formatted string at the specified row and col
    * 
    */
   public String getFormattedText(int row, int col) throws CellException
   {
      return m_bookModel.getFormattedText(row,col);
   }
   /**
    * gets the formatted string at the specified row and col
    * 
    */
   public String getFormattedText(int row, int col, int mode) throws CellException
   {
      return m_bookModel.getFormattedText(row,col,mode);
   }
   /**
    * returns the formula of the active cell in the active sheet
    * 
    */
   public String getFormula() throws CellException
   {
      return m_bookModel.getFormula(getActiveRow(), getActiveCol());
   }
   /**
    * gets the formula at the specified row and col on the active sheet
    * 
    */
   public String getFormula(int row, int col) throws CellException
   {
      return m_bookModel.getFormula(row, col);
   }
   /**
    * gets the formula at the specified row and col on the specified sheet
    * 
    */
   public String getFormula(int row, int col, int sheetIndex) throws CellException
   {
      return m_bookModel.getFormula(row, col, sheetIndex);
   }
   /**
    * returns the localized formula of the active cell in the active sheet
    * 
    */
   public String getFormulaLocal() throws CellException 
   {
      return m_bookModel.getFormulaLocal(getActiveRow(), getActiveCol());
   }
   /**
    * returns the localized formula at the given row and col in the active sheet.
    * 
    */
   public String getFormulaLocal(int row, int col) throws CellException
   {
      return m_bookModel.getFormulaLocal(row, col);
   }
   /**
    * returns the localized formula at the given row and column and sheet number.
    * 
    */
   public String getFormulaLocal(int row, int col, int sheetIndex) throws CellException
   {
      return m_bookModel.getFormulaLocal(row, col, sheetIndex);
   }
   /**
    * returns the group the spreadsheet is associated to.
    * @see View#setGroup(String)
    * 
    */
   public String getGroup()
   {
      return m_bookModel.getGroup();
   }
   /**
    * returns the height of the column headers.
    * 
    */
   public int getHeaderHeight()
   {
      return m_bookModel.getHeaderHeight();
   }
   /**
    * returns the width of the row headers.
    * 
    */
   public int getHeaderWidth()
   {
      return m_bookModel.getHeaderWidth();
   }
   /**
    * maximum number of iterations used when calculating circular references.
    * @see View#setIterationMax(int)
    * 
    */
   public int getIterationMax()
   {
      return m_bookModel.getIterationMax();
   }
   /**
    * maximum change at which an iterative calculation is considered stable.
    * @see View#setIterationMaxChange(double)
    * 
    */
   public double getIterationMaxChange()
   {
      return m_bookModel.getIterationMaxChange();  
   }
   /**
    * gets the last column containing any data.
    * 
    */
   public int getLastCol()
   {
      return m_bookModel.getLastCol();
   }
   /**
    * returns the last column containing a cell entry on the given row.
    * 
    */
   public int getLastColForRow(int index) throws CellException
   {
      return m_bookModel.getLastColForRow(index);
   }
   /**
    * gets the last row containing any data.
    * 
    */
   public int getLastRow()
   {
      return m_bookModel.getLastRow();
   }
   /**
    * gets the column number at the left side of the visible area of the spreadsheet view.
    * 
    */
   public int getLeftCol() throws CellException
   {
      return m_bookModel.getLeftCol();
   }
   /**
    * obtains the spreadsheet lock. Must be balanced by a call to releaseLock.
    * 
    */
   public void getLock()
   {
      m_bookModel.getLock();
   }
   /**
    * gets the maximum allowed column position
    * 
    */
   public int getMaxCol()
   {
      return m_bookModel.getMaxCol();
   }
   /**
    * gets the maximum allowed row position
    * 
    */
   public int getMaxRow()
   {
      return m_bookModel.getMaxRow();
   }
   /**
    * gets the minimum allowed column position
    * 
    */
   public int getMinCol()
   {
      return m_bookModel.getMinCol();
   }
   /**
    * gets the minimum allowed row position
    * 
    */
   public int getMinRow()
   {
      return m_bookModel.getMinRow();
   }
   /**
    * returns the operation mode of the spreadsheet.
    * @see   #setMode(short)
    * 
    */
   public short getMode()
   {
      return m_bookModel.getMode();
   }
   /**
    * returns the next column page break from the given column col.
    * 
    */
   public int getNextColPageBreak(int col) throws CellException
   {
      return m_bookModel.getNextColPageBreak(col);
   }
   /**
    * returns the number format following the given one.
    * 
    */
   public NumberFormat getNextNumberFormat(NumberFormat currentStyle) throws CellException
   {
      return m_bookModel.getNextNumberFormat(currentStyle);
   }
   /**
    * returns the next row page break from the given row.
    * 
    */
   public int getNextRowPageBreak(int row) throws CellException
   {
      return m_bookModel.getNextRowPageBreak(row);
   }
   /**
    * return the numeric value of the active cell
    * 
    */
   public double getNumber() throws CellException
   {
      return m_bookModel.getNumber();
   }
   /**
    * return the numeric value of the cell at row, col.
    * 
    */
   public double getNumber(int row, int col) throws CellException
   {
      return m_bookModel.getNumber(row, col);
   }
   /**
    * return the numeric value of the cell at row, col on the given sheet.
    * 
    */
   public double getNumber(int row, int col, int sheetIx) throws CellException
   {
      return m_bookModel.getNumber(row,col,sheetIx);
   }
   
  /**
    * returns the palette color at the position specified by paletteIndex.
    * A valid index lies in the range between 0 and 55 inclusive, otherwise an exception is thrown.
    * 
    */
   public Color getPaletteEntry(int paletteIndex) throws CellException
   {
      // The public range 0..55 is checked before the lock is taken, so a bad index throws without
      // locking.
      if(paletteIndex < 0 || paletteIndex > 55)
         throw new CellException((short)2);
      getLock();
      try
      {
         // Public index 0..55 maps to internal palette entries 8..63. For example, 0 reads entry 8
         // and 55 reads entry 63.
         return paletteEntryColor(paletteIndex + 8);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * returns the JFrame containing this view, or null.
    * 
    */
   public javax.swing.JFrame getParentFrame()
   {
      JFrame frame = null;
      
      if(frame == null)
      {
         Component component = this;
         // Walks up the parent chain and returns the first JFrame. It returns null when the view
         // is not inside one.
         while((component = component.getParent()) != null)
         {
            if(component instanceof javax.swing.JFrame) return (javax.swing.JFrame)component;
         }
      }
      return frame;
   }
   /**
    * returns the current polygon edit mode.
    * 
    */
   public short getPolyEditMode()
   {
      return m_bookModel.getPolyEditMode();
   }
   /**
    * returns the print area.
    * 
    */
   public String getPrintArea() throws CellException
   {
      return m_bookModel.getPrintArea();
   }
   /**
    * returns the print area in local formula format.
    * 
    */
   public String getPrintAreaLocal() throws CellException
   {
      return m_bookModel.getPrintAreaLocal();
   }
   /**
    * returns the bottom print margin.
    * 
    */
   public double getPrintBottomMargin()
   {
      return m_bookModel.getPrintBottomMargin();
   }
   /**
    * gets the page footer to be used when printing a spreadsheet.
    * 
    */
   public String getPrintFooter()
   {
      return m_bookModel.getPrintFooter();
   }
   /**
    * returns the footer print margin.
    * 
    */
   public double getPrintFooterMargin()
   {
      return m_bookModel.getPrintFooterMargin();
   }
   /**
    * gets the page header to be used when printing a spreadsheet.
    * 
    */
   public String getPrintHeader()
   {
      return m_bookModel.getPrintHeader();
   }
   /**
    *  returns the header print margin.
    * 
    */
   public double getPrintHeaderMargin()
   {
      return m_bookModel.getPrintHeaderMargin();
   }
   /**
    * returns the left print margin.
    * 
    */
   public double getPrintLeftMargin()
   {
      return m_bookModel.getPrintLeftMargin();
   }
   /**
    * returns the right print margin.
    * 
    */
   public double getPrintRightMargin()
   {
      return m_bookModel.getPrintRightMargin();
   }
   /**
    * Gets the print scale in percent.
    * 
    */
   public int getPrintScale()
   {
      return m_bookModel.getPrintScale();
   }
   /**
    * gets the number of horizontal pages to fit the printout to.
    * 
    */
   public int getPrintScaleFitHPages()
   {
      return m_bookModel.getPrintScaleFitHPages();
   }
   /**
    * gets the number of vertical pages to fit the printout to.
    * 
    */
   public int getPrintScaleFitVPages()
   {
      return m_bookModel.getPrintScaleFitVPages();
   }
   /**
    * returns the print titles range.
    * @see     #setPrintTitles(String)
    * 
    */
   public String getPrintTitles() throws CellException
   {
      return m_bookModel.getPrintTitles();
   }
   /**
    * returns the print titles range in local formula format.
    * @see     #setPrintTitlesLocal(String)
    * 
    */
   public String getPrintTitlesLocal() throws CellException
   {
      return m_bookModel.getPrintTitlesLocal();
   }
   /**
    * returns the top print margin.
    * 
    */
   public double getPrintTopMargin()
   {
      return m_bookModel.getPrintTopMargin();
   }
   /**
    * get the current row.
    * 
    */
   public int getRow() throws CellException
   {
      return m_bookModel.getRow();
   }
   /**
    * get the height of the given row.
    * 
    */
   public int getRowHeight(int row) throws CellException
   {
      return m_bookModel.getRowHeight(row);
   }
   /**
    * get the header text of the given row.
    * 
    */
   protected String getRowText(int row) throws CellException 
   {
      return m_bookModel.getRowText(row);
   }
   /**
    * returns the end column of the current selection.
    * 
    */
   public int getSelEndCol() throws CellException
   {
      return m_bookModel.getSelEndCol();
   }
   /**
    * returns the end row of the current selection.
    * 
    */
   public int getSelEndRow() throws CellException
   {
      return m_bookModel.getSelEndRow();
   }
   /**
    * returns the start column of the current selection.
    * 
    */
   public int getSelStartCol() throws CellException
   {
      return m_bookModel.getSelStartCol();
   }
   /**
    * returns the start row of the current selection.
    * 
    */
   public int getSelStartRow() throws CellException
   {
      return m_bookModel.getSelStartRow();
   }
   /**
    * returns the first range in the current selection of the spreadsheet.
    * see getSelection(int)
    * 
    */
   public RangeRef getSelection() throws CellException
   {
      // Index 0 is the first of possibly several selected areas. Use getSelectionCount and
      // getSelection(int) for the others.
      return m_bookModel.getSelection(0);
   }
   /**
    * returns the selected range at the position specified by selectionIndex.
    * see getSelectionCount()
    * 
    */
   public RangeRef getSelection(int selectionIndex) throws CellException
   {
      return m_bookModel.getSelection(selectionIndex);
   }
   /**
    * returns the number of selected ranges in the current selection.
    * @see    #getSelection(int)
    * 
    */
   public int getSelectionCount()
   {
      return m_bookModel.getSelectionCount();
   }
   /**
    * returns the current selection in local formula format.
    * 
    */
   public String getSelectionLocal()
   {
      return m_bookModel.getSelectionLocal();
   }
   /**
    * returns the index of the current sheet.
    * 
    */
   public int getSheet()
   {
      return m_bookModel.getSheet();
   }
   /**
    * returns the sheet name given the sheet's number.
    * 
    */
   public String getSheetName(int sheetIndex) throws CellException
   {
      return m_bookModel.getSheetName(sheetIndex);
   }
   /**
    * copies the given sheet.
    */
   public void copySheet(int numSheet) throws Exception
   {
      m_bookModel.copySheet(numSheet);
   }
   /**
    *  returns the hidden state of the current sheet.
    * 
    */
   
   public int getSheetHiddenState()
   {
      return m_bookModel.sheet().getHiddenState();
   }
   /**
    *  sets the hidden state of the current sheet.
    * @param sheetHiddenState - View.SheetStateShown, View.SheetStateHidden or View.SheetStateVeryHidden
    * 
    */
   public void setSheetHidden(int sheetHiddenState) throws CellException
   {
      // The value is narrowed to short. It should be one of SheetStateShown, SheetStateHidden or
      // SheetStateVeryHidden (0 to 2).
      m_bookModel.sheet().setHiddenState((short)sheetHiddenState);
   }
   protected SheetViewInfo getSheetViewInfo()
   {
      return m_bookModel.getSheetViewInfo();
   }
   /**
    * returns whether the horizontal scrollbar is shown.
    * see  View#setShowHScrollBar(short)
    * 
    */
   public short getShowHScrollBar()
   {
      return m_bookModel.getShowHScrollBar();
   }
   /**
    * gets whether the selections are shown.
    * 
    */
   protected short getShowSelections()
   {
      return m_bookModel.getShowSelections();
   }
   /**
    *  returns where the sheet tabs are shown.
              <li>TabsBottom 1</li>
              <li>TabsOff 0</li>
              <li>TabsTop 2</li>
    * 
    */
   public short getShowTabs()
   {
      return m_bookModel.getShowTabs();
   }
   /**
    * returns whether the vertical scrollbar is shown.
    * see  View#setShowVScrollBar(short)
    * 
    */
   public short getShowVScrollBar()
   {
      return m_bookModel.getShowVScrollBar();
   }
   /**
    * returns the given range as tab delimited text.
    * 
    */
   public String getTabbedText(int StartRow, int Endrow, int startCol, int EndCol, boolean bAssignedTypes) throws CellException
   {
      return m_bookModel.getTabbedText(StartRow, Endrow, startCol, EndCol, bAssignedTypes);
   }
   /**
    * returns the text of the active cell.
    * 
    */
   public String getText() throws CellException
   {
      return m_bookModel.getText(getActiveRow(), getActiveCol());
   }
   /**
    * returns the text of the cell at the given row and col.
    * 
    */
   public String getText(int row, int col) throws CellException
   {
      return m_bookModel.getText(row, col);
   }
   /**
    * returns the text of the cell at the given row and col on the given sheet.
    * 
    */
   public String getText(int row, int col, int sheetIndex) throws CellException
   {
      return m_bookModel.getText(row, col, sheetIndex);
   }
   
   protected String getTopLeftText()
   {
      return m_bookModel.getTopLeftText();
   }
   /**
    * Get the top visible row.
    * 
    */
   public int getTopRow() throws CellException
   {
      return m_bookModel.getTopRow();
   }
   /**
    * gets the type of the current cell.
0 = TypeEmpty        
1 = TypeNumber       
2 = TypeText         
3 = TypeLogical      
4 = TypeError        
    * 
    */
   public short getType() throws CellException
   {
      return m_bookModel.getType();
   }
   /**
    *  gets the type of the cell at the given row and col position.
    * 
    */
   public short getType(int row, int col) throws CellException
   {
      return m_bookModel.getType(row, col);
   }
   /**
    * returns the type of the cell at the specified row, col and sheetIndex.
    * 
    */
   public short getType(int row, int col, int sheetIndex) throws CellException
   {
      return m_bookModel.getType(row, col, sheetIndex);
   }
   /**
    * returns the version string.
    * 
    */
   public static String getVersionString()
   {
      return "    Mirafen 3.2.3  \n\n Copyright 2003-2011 Mirafen.";
   }
   
   /**
    * returns the view scale used to display the spreadsheet window.
    * 
    */
   public int getViewScale()
   {
      return m_bookModel.getViewScale();
   }
   /**
    * sets the view scale in percent.
    * 
    */
   public void setViewScale(int percent)throws CellException
   {
      m_bookModel.setViewScale(percent);
   }
    /**
    * returns the workbook name.
    * 
    */
   public String getWorkbookName()
   {
      return m_bookModel.getWorkbookName();
   }
   
   /**
    * Unpacks a palette entry the same way as rgb2Color, with red in bits 16..23, green in 8..15
    * and blue in 0..7.
    */
   Color paletteEntryColor(int colorIndex)
   {
      int rgbColor = palette().getRGB(colorIndex);
      return new Color((rgbColor >> 16) & 0xFF,(rgbColor >> 8) & 0xFF,(rgbColor) & 0xFF);
   }
   
  /**
    * clears all data and creates a new book.
    * 
    */
   public void initWorkbook() throws CellException, OutOfMemoryError
   {
      m_bookModel.initWorkbook();
   }
   
   /**
    * Inserts a range of cells at the specified location and shifts the existing cells in the specified direction.
    * 
    */
   public void insertRange(int startRow, int Endrow, int startCol, int EndCol,
                        short action) throws CellException
   {
      m_bookModel.insertRange(startRow,Endrow,startCol,EndCol,action);
   }
   /**
    * inserts nbSheets sheets at the given index.
    * 
    */
   public void insertSheets(int index, int nbSheets) throws CellException
   {
      m_bookModel.insertSheets(index, nbSheets);
   }
   protected boolean isAllowArrows()
   {
      return m_bookModel.isAllowArrows();
   }
   
   public boolean isAllowAutoFill()
   {
      return m_bookModel.isAllowAutoFill();
   }
   
   public boolean isAllowDelete()
   {
      return m_bookModel.isAllowDelete();
   }
   protected boolean isAllowEditHeaders()
   {
      return m_bookModel.isAllowEditHeaders();
   }
   protected boolean isAllowFillRange()
   {
      return m_bookModel.isAllowFillRange();
   }    
   
   /**
    * returns true if the spreadsheet allows formulas to be entered.
    * 
    */
   public boolean isAllowFormulas()
   {
      return m_bookModel.isAllowFormulas();
   }
    /**
    * whether editing directly in the cells is allowed.
    * 
    */
   public boolean isAllowInCellEditing()
   {
      return m_bookModel.isAllowInCellEditing();
   }
   public boolean isAllowMoveRange()
   {
      return m_bookModel.isAllowMoveRange();
   }
   protected boolean isAllowObjSelections()
   {
      return m_bookModel.isAllowObjSelections();
   }
   protected boolean isAllowResize()
   {
      return m_bookModel.isAllowResize();
   }
   /**
    * gets whether selections are allowed.
    * see  View#setAllowSelections(boolean)
    * 
    */
   public boolean isAllowSelections()
   {
      return m_bookModel.isAllowSelections();
   }

   protected boolean isAllowTabs()
   {
      return m_bookModel.isAllowTabs();
   }
   
   /**
    * whether automatic recalc is enabled.
    * 
    */
   public boolean isAutoRecalc()
   {
      return m_bookModel.isAutoRecalc();
   }
   public boolean  isBorder()
   { 
      return m_bookModel.isBorder();
   } 
   /**
    * checks if edit paste operation is possible
    * 
    */
   public boolean isCanEditPaste()
   {
      return canEditPaste();
   }
   
   /**
    * checks if paste special operation is possible
    * 
    */
   public boolean isCanEditPasteSpecial()
   {
      return canEditPasteSpecial();
   }
   
   /**
    * whether the column header is selected.
    * see  View#setColHeaderSelected(boolean)
    * 
    */
   public boolean isColHeaderSelected()
   {
      return m_bookModel.isColHeaderSelected();
   }

   /**
    * whether the given col is hidden.
    * 
    */
   public boolean isColHidden(int colNr) throws CellException
   {
      return m_bookModel.isColHidden(colNr);
   }
   
   /**
    * determines whether the default row height is computed automatically.
    * 
    */
   public boolean isDefaultRowHeightAutomatic() {
      
      return m_bookModel.isDefaultRowHeightAutomatic();
   }
   /**
    * check if protection is enabled.
    * see View#setEnableProtection(boolean)
    * 
    */
   public boolean isEnableProtection() 
   {
      return m_bookModel.isEnableProtection();
   }
   /**
    * enables or disables protection.
    * see View#isEnableProtection
    * 
    */
   public void setEnableProtection(boolean isProtected) 
   {
      m_bookModel.setEnableProtection(isProtected);
   }

   /**
    * check if the given sheet is protected.
    * see View#setSheetProtected(int,boolean,String)
    * 
    */
   public boolean isSheetProtected(int sheetNumber) throws CellException 
   {
      return m_bookModel.isSheetProtected(sheetNumber);
   }

   /**
    * protects or unprotects the given sheet with the given password.
    * A protected sheet gets the default protection flags.
    * 
    */
   public void setSheetProtected(int activeSheet,boolean bProtected, String passKey) throws CellException   
   {
      // Protecting applies the default flags, so only locked and unlocked cells can be selected.
      // Unprotecting passes sheetProtectionAllowEverything.
      int flags = bProtected ? View.sheetProtectionAllowDefault : View.sheetProtectionAllowEverything;
      m_bookModel.setSheetProtection(activeSheet, bProtected, passKey, flags);
   }
   /**
    * protects the workbook with the given protection mask and password.
    * 
    */
   public void setBookProtection(boolean allowEdits, int lockMask, String passKey) throws Exception   
   {
      // The underlying call takes the password before the mask, the reverse of this method's
      // parameter order.
      m_bookModel.setBookProtection(allowEdits, passKey, lockMask);
   }
   /**
    * protects the given sheet with the given protection flags; zero flags unprotect it.
    * 
    */
   public void setSheetProtected(int activeSheet,int passKeyOrFlags, String passKey) throws Exception
   {
      // Any non-zero flag mask protects the sheet with those flags. Zero unprotects it.
      m_bookModel.setSheetProtection(activeSheet, passKeyOrFlags != 0, passKey, passKeyOrFlags);
   }
   /**
    * gets whether the ENTER key moves the active cell down.
    * see  View#setEnterMovesDown(boolean)
    * 
    */
   protected boolean isEnterMovesDown()
   {
      return m_bookModel.isEnterMovesDown();
   }
   /**
    * whether the format paint mode is on
    * 
    */
   public boolean isFormatPaintMode()
   {
      return m_bookModel.isFormatPaintMode();
   }
   /**
    * whether circular references are resolved by iteration.
    * see setIterationEnabled
    * see setIterationMax
    * see setIterationMaxChange
    * 
    */
   public boolean isIterationEnabled()
   {
      return m_bookModel.isIterationEnabled();
   }
   /**
    * whether the value in the active cell is logical(boolean).
    * 
    */
   public boolean isLogical() throws CellException
   {
      return m_bookModel.isLogical(getActiveRow(), getActiveCol());
   }
   /**
    * whether the value in the given cell is logical(boolean)
    * 
    */
   public boolean isLogical(int row, int col) throws CellException
   {
      return m_bookModel.isLogical(row, col);
   }
   /**
    * whether the value in the given cell is logical(boolean)
    * 
    */
   public boolean isLogical(int row, int col, int sheetNr) throws CellException
   {
      return m_bookModel.isLogical(row, col, sheetNr);
   }
   /**
    * whether values are calculated with the precision as displayed
    * 
    */
   public boolean isPrecisionAsDisplayed()
   {
      return m_bookModel.isPrecisionAsDisplayed();
   }
   public boolean isPrintColHeading() 
   {
      return m_bookModel.isPrintColHeading();
   }
   public boolean isPrintGridLines() 
   {
      return m_bookModel.isPrintGridLines();
   }
   public boolean isPrintHCenter() 
   {
      return m_bookModel.isPrintHCenter();
   }


    /**
    * returns true if printing in landscape mode
    * @see #setPrintLandscape(boolean)
    * 
    */
    public boolean isPrintLandscape() {
        return m_bookModel.isPrintLandscape();
   }
   /**
    * gets if printing in left-to-right page order
    * @see #setPrintLeftToRight(boolean)
    * 
    */
   public boolean isPrintLeftToRight() {
      return m_bookModel.isPrintLeftToRight();
   }
   /**
    * check to see if printing should be in black & white.
    * 
    */
   public boolean isPrintNoColor() {
      return m_bookModel.isPrintNoColor();
   }

   public boolean isPrintRowHeading() 
   {
      return m_bookModel.isPrintRowHeading();
   }

   /**
    * determines if printing should fit the spreadsheet on the page
    * @see    #setPrintScaleFitToPage(boolean)
    * 
    */
   public boolean isPrintScaleFitToPage() 
   {
      return m_bookModel.isPrintScaleFitToPage();
   }
    /**
    * get whether the printout is vertically centered
    * 
    */
   public boolean isPrintVCenter() 
   {
      return m_bookModel.isPrintVCenter();
   }

   public boolean isRepainting()
   {
      return m_bookModel.isRepaint();
   }
   public boolean isRowHeaderSelected()
   {
      return m_bookModel.isRowHeaderSelected();
   }
   public boolean isRowHeightAutomatic(int row) throws CellException
   {
      return m_bookModel.isRowHeightAutomatic(row);
   }
   public boolean isRowHidden(int row) throws CellException
   {
      return m_bookModel.isRowHidden(row);
   }

   protected boolean isRowMode()
   {
      return m_bookModel.isRowMode();
   }
   
   /**
    * whether the view scrolls to the last row and column.
    * 
    */
   public boolean isScrollToLastRC()
   {
      return m_bookModel.isScrollToLastRC();
   }
   /**
    * returns whether the sheet given by sheetIx is selected
    * 
    */
   public boolean isSheetSelected(int sheetIx) throws CellException
   {
      return m_bookModel.isSheetSelected(sheetIx);
   }
   public boolean isShowColHeading() 
   {
      return m_bookModel.isShowColHeading();
   }
   public boolean isShowEditBar() 
   {
      return m_bookModel.isShowEditBar();
   }
   /**
    * whether the cell reference is shown on the edit bar.
    * 
    */
   public boolean isShowEditBarCellRef() 
   {
      return m_bookModel.isShowEditBarCellRef();
   }
   public boolean isShowFormulas() 
   {
      return m_bookModel.isShowFormulas();
   }
   public boolean isShowGridLines() {
      return m_bookModel.isShowGridLines();
   }
   public boolean isShowRowHeading() 
   {
      return m_bookModel.isShowRowHeading();
   }
   public boolean isShowTypeMarkers() 
   {
      return m_bookModel.isShowTypeMarkers();
   }

   public boolean isShowZeroValues() 
   {
      return m_bookModel.isShowZeroValues();
   }
   /**
    * whether the top left header in the spreadsheet is selected.
    * 
    */
   public boolean isTopLeftHeaderSelected()
   {
      return m_bookModel.isTopLeftHeaderSelected();
   }
   /**
    * displays a message box dialog and returns its code.
    * 
    */
   public int messageBox(String lpText, String lpCaption, short type )
   {
      getLock();
      int rc = getAdapter().messageBox(lpText,lpCaption,type);
      releaseLock();
      return rc;
   }
   /**
    * moves the specified range to the position given by destRow and destCol.
    * 
    */
   public void moveRange(int StartRow, int Endrow, int startCol, int EndCol, 
                         int destRow, int destCol) throws CellException
   {
      m_bookModel.moveRange(StartRow, Endrow, startCol, EndCol, destRow, destCol);
   }
   /**
    * Brings the currently selected object to the front.
    * 
    */
   public void objectBringToFront()
   {
      m_bookModel.objectBringToFront();
   }
   /**
    * converts an object position to pixels.
    * 
    */
   public short objectPosToPixels(double x1, double y1, double x2, double y2, Rectangle vertices) throws CellException
   {
      return m_bookModel.objectPosToPixels(x1,y1,x2,y2,vertices); 
   }
   /**
    * converts an object position to twips.
    * 
    */
   public short objectPosToTwips(double x1, double y1, double x2, double y2, Rectangle vertices) throws CellException
   {
      return m_bookModel.objectPosToTwips(x1,y1,x2,y2,vertices); 
   }
   /**
    * Sends the currently selected object to the back.
    * 
    */
   public void objectSendToBack()
   {
      m_bookModel.objectSendToBack();
   }
   /**
    * converts the given range to pixels.
    * 
    */
   public short rangeToPixels(int Row1, int col1, int Row2, int col2, Rectangle vertices) throws CellException
   {
      return m_bookModel.rangeToPixels(Row1, col1, Row2, col2, vertices); 
   }
   /**
    * converts the given range to twips.
    * 
    */
   public short rangeToTwips(int Row1, int col1, int Row2, int col2, Rectangle vertices) throws CellException
   {
      return m_bookModel.rangeToTwips(Row1, col1, Row2, col2, vertices); 
   }


    /**
    * Reads an Excel 2007 (.xlsx) file
    * 
    */
   public void readXLSX(String filename) throws Exception
   {
      m_bookModel.readXLSX(filename);
   }

    /**
    * Reads an Excel 2007 (.xlsx) file
    * 
    */
    public void readXLSX(InputStream inStream) throws Exception
    {
       m_bookModel.readXLSX(inStream);
    }
    
    /**
    * Writes an Excel 2007 (.xlsx) file
    * 
    */
   public void writeXLSX(String filename) throws Exception
   {
      m_bookModel.writeXLSX(filename);
   }

    /**
    * Writes an Excel 2007 (.xlsx) file
    * 
    */
    public void writeXLSX(OutputStream outStream) throws Exception
    {
       m_bookModel.writeXLSX(outStream);
    }


   
   /**
    * Reads the spreadsheet from a stream and returns the file type.
    * 
    */
   public short read(InputStream inputStream) throws IOException, CellException
   {
      return m_bookModel.read(inputStream);
   }
   /**
    * Reads the spreadsheet from a stream with the given option string and returns the file type.
    * 
    */
   public short read(InputStream inputStream, String formatStr) throws IOException, CellException
   {
      return m_bookModel.read(inputStream, new LoadOptions(formatStr)).getFileType();
   }

   
   /**
    * Reads the spreadsheet from the given file and returns the file type.
    * @see   View#read(InputStream)
    * 
    */
   public short read(String sheetName) throws IOException, CellException
   {
      return m_bookModel.read(sheetName);
   }
   public short read(String sheetName, String options) throws IOException, CellException
   {
      return m_bookModel.read(sheetName, new LoadOptions(options)).getFileType();
   }

   /**
    * reads a spreadsheet from a binary blob as written by writeToBlob.
    * 
    */
   public short readFromBlob(byte[] data) throws CellException , IOException
   {
      return m_bookModel.readFromBlob(data); 
   }
    /**
    * Reads the spreadsheet from the given URL and returns the file type.
    * 
    */
   public short readURL(String sheetName) throws IOException, CellException
   {
      return m_bookModel.readURL(sheetName);
   }
   /**
    * Reads the spreadsheet from the given URL and returns the file type.
    * 
    */
   public short readURL(URL url) throws IOException, CellException
   {
      return m_bookModel.readURL(url,new LoadOptions()).getFileType();
   }
   /**
    * Reads the spreadsheet from the given URL with the given option string and returns the file type.
    * 
    */
   public short readURL(String sheetName, String fileType) throws Exception
   {
      return m_bookModel.readURL(sheetName,new LoadOptions(fileType)).getFileType();
   }
   protected short readURL(String sheetName, int encoding, String fileType) throws IOException, CellException
   {
      return m_bookModel.readURL(sheetName,encoding,fileType);
   }
   /**
    * recalculates the spreadsheet.
    * 
    */
   public void recalc() throws CellException
   {
      m_bookModel.recalc();
   }
   /**
    * releases the spreadsheet lock obtained with getLock.
    *
    */
   public void releaseLock()
   {
      m_bookModel.releaseLock();
   }
      /**
       * removes a CancelEditListener
       * 
       */
      public void removeCancelEditListener(CancelEditListener listener)
   {
      getLock();
      
      try
      {
         removeListener(cancelEditListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
      /**
       * removes the page break at the given column.
       * 
       */
      public void removeColPageBreak(int col) throws CellException
   {
      m_bookModel.removeColPageBreak(col);
   }
      /**
       * removes an EndEditListener
       * 
       */
      public void removeEndEditListener(EndEditListener listener)
   {
      getLock();
      
      try
      {
         removeListener(endEditListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
      /**
       * removes an EndRecalcListener
       * 
       */
      public void removeEndRecalcListener(EndRecalcListener listener)
   {
      getLock();
      
      try
      {
         removeListener(endRecalcListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
      void removeListener(Vector list, EventListener listener)
   {
      getLock();
      
      try
      {
         list.removeElement(listener);
      }
      finally
      {
         releaseLock();
      }
   }
   public void removeHyperlinkListener(HyperlinkListener listener)
   {
      getLock();
      
      try
      {
         removeListener(hyperlinkListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   public void removeModifiedListener(ModifiedListener listener)
   {
      getLock();
      
      try
      {
         // Pending modified events are delivered before removal, so a leaving listener still
         // receives the changes made while it was registered.
         flushModifiedEvents();
         removeListener(modifiedListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * removes an ObjectListener.
    * 
    */
   public void removeObjectListener(ObjectListener listener)
   {
      getLock();
      
      try
      {
         removeListener(objectListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * removes the page break at the active cell.
    * 
    */
   public void removePageBreak() throws CellException
   {
      m_bookModel.removePageBreak();
   }
   /**
    * removes the page break at the given row.
    * 
    */
   public void removeRowPageBreak(int row) throws CellException
   {
      m_bookModel.removeRowPageBreak(row);
   }
   /**
    * removes a SelectionChangedListener
    * 
    */
   public void removeSelectionChangedListener(SelectionChangedListener listener)
   {
      getLock();
      
      try
      {
         removeListener(selectionChangedListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
      /**
       * removes a StartEditListener
       * 
       */
      public void removeStartEditListener(StartEditListener listener)
   {
      getLock();
      
      try
      {
         removeListener(startEditListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
      /**
       * removes a StartRecalcListener
       * 
       */
      public void removeStartRecalcListener(StartRecalcListener listener)
   {
      getLock();
      
      try
      {
         removeListener(startRecalcListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
      /**
       * removes an UpdateListener
       * 
       */
      public void removeUpdateListener(UpdateListener listener)
   {
      getLock();
      
      try
      {
         removeListener(updateListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
    /**
    * Remove a listener added previously with addValidationFailedListener()
    * 
    */
   public void removeValidationFailedListener(ValidationFailedListener listener){
      getLock();
      
      try
      {
         removeListener(validationFailedListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }

    /**
    * Remove a listener added previously with addViewChangedListener()
    * 
    */
   public void removeViewChangedListener(ViewChangedListener listener) {
      getLock();
      
      try
      {
         removeListener(viewChangedListeners, listener);
      }
      finally
      {
         releaseLock();
      }
   }
   /**
    * replaces an occurrence of "strToFind" with replaceTxt.
    * 
    */
   public boolean replace(String strToFind, String replaceTxt, int mode, 
                                        FindReplaceInfo findData) throws CellException
   {
      return m_bookModel.replace(strToFind,replaceTxt, mode, findData);
   }
   /**
    * restores a lock count previously returned by unwindLock.
    * see unwindLock()
    * 
    */
   public void rewindLock(int levels)
   {
      // Pass back exactly the count returned by unwindLock, on the same thread.
      getView().rewindLock(levels);
   }
   /**
    * the view this panel shows (the sheet view), through which it locks the workbook.
    */
   public com.mirafen.mvc.ComponentView getView()
   {
      return view;
   }
   /**
    * This is the inverse of color2RGB. Bits above the low 24 are ignored, so 0xFF8000 gives (255,
    * 128, 0).
    */
   public static Color rgb2Color(int rgbColor)
   {
      return new Color((rgbColor >> 16) & 0xFF,(rgbColor >> 8) & 0xFF,(rgbColor) & 0xFF);
   }
   /**
    * saves the current window information.
    * 
    */
   public void saveWindowInfo()
   {
      m_bookModel.saveViewInfo();
   }
   /**
    * scrolls the sheet tabs so that the tab of the current sheet is visible.
    * 
    */
   public void showActiveTab()
   {
      // Window info is saved before the tabs scroll, so the stored view state matches what is
      // shown.
      m_bookModel.getLock();
      saveWindowInfo();
      m_bookModel.getSSView().ensureVisibleTab(m_bookModel.getSheet());
      m_bookModel.releaseLock();
   }
   /**
    * sets the active cell position.
    * 
    */
   public void setActiveCell(int row, int col) throws CellException
   {
      m_bookModel.setActiveCell(row, col);
   }
   
   protected void setAllowArrows(boolean allowArrows)
   {
      m_bookModel.setAllowArrows(allowArrows);
   }
   
   public void setAllowAutoFill(boolean allowAutoFill)
   {
      m_bookModel.setAllowAutoFill(allowAutoFill);
   }
   public void setAllowDelete(boolean allowDelete)
   {
      m_bookModel.setAllowDelete(allowDelete);
   }
   protected void setAllowEditHeaders(boolean allowEditHeaders)
   {
      m_bookModel.setAllowEditHeaders(allowEditHeaders);
   }
   protected void setAllowFillRange(boolean val)
   {
      m_bookModel.setAllowFillRange(val);
   }
   /**
    * sets whether formulas can be entered.
    * 
    */
   public void setAllowFormulas(boolean allowFormulas)
   {
      m_bookModel.setAllowFormulas(allowFormulas);
   }
   /**
    * sets whether editing directly in the cells is allowed.
    * 
    */
   public void setAllowInCellEditing(boolean allowInCellEditing)
   {
      m_bookModel.setAllowInCellEditing(allowInCellEditing);
   }
   /**
    * sets whether ranges of the spreadsheet can be moved.
    * 
    */
   public void setAllowMoveRange(boolean allowMoveRange)
   {
      m_bookModel.setAllowMoveRange(allowMoveRange);
   }
   protected void setAllowObjectSelections(boolean allowObjSelections)
   {
      m_bookModel.setAllowObjectSelections(allowObjSelections);
   }
   protected void setAllowResize(boolean allowResize)
   {
      m_bookModel.setAllowResize(allowResize);
   }
   /**
    * sets whether selections are allowed.
    * 
    */
   public void setAllowSelections(boolean allowSelections)
   {
      m_bookModel.setAllowSelections(allowSelections);
   }
   protected void setAllowTabs(boolean allowTabs)
   {
      m_bookModel.setAllowTabs(allowTabs);
   }
   /**
    * sets the auto fill items at the given index.
    * 
    */
   public void setAutoFillItems(int col, String autoFillItems) throws CellException 
   {
      m_bookModel.setAutoFillItems(col, autoFillItems);
   }
   /**
    * Turns automatic recalc on or off.
    * see isAutoRecalc
    * 
    */
   public void setAutoRecalc(boolean aAutoRecalc)
   {
      m_bookModel.setAutoRecalc(aAutoRecalc);
   }
   /**
    * sets the color to be used to paint the spreadsheet cell backgrounds.
    * 
    */
   public void setBackGroundColor(Color color)
   {
      getLock();
      // The color is snapped to the nearest palette entry. getBackGroundColor can therefore return
      // a different color than the one set.
      int index = m_ssView.getPalette().getNearestPaletteIndex(color.getRGB(),1);
      sheetViewInfo().setBackColor(index);
      releaseLock();
   }
   /**
    * sets the palette index used to paint the cell background color
    * 
    */
   public void setBackColorIndex(int backColor)
   {
      sheetViewInfo().setBackColor(backColor);
   }
   public void setBorder(boolean  autoBorder)
   {
      m_bookModel.setBorder(autoBorder);
   }
   /** 
    * sets the bounds of the component; the clip parameters are ignored.
    * 
    */
   public void setBoundsWithClip(int x, int y, int width, int height,
                                 int left, int top, int right, int bottom)
   {
      setBounds(x,y,width, height);
   }
   public void setCellFormat(CellFormat cellFormat) throws CellException
   {
      m_bookModel.setCellFormat(cellFormat.getFormat());
   }
   public void setCellFormat(CellFormat cellFormat,int startRow, int Endrow, int startCol, int EndCol) throws CellException
   {
      m_bookModel.setCellFormat(cellFormat.getFormat(),startRow, Endrow, startCol, EndCol);
   }
   /**
    * applies the given cell format to the specified range.
    * 
    */
   public void setCellFormat(CellFormat cellFormat,int StartRow, int Endrow, int startCol, int EndCol, int updateSelectionRange,int sheetNumber) throws CellException
   {
      m_bookModel.setCellFormat(cellFormat.getFormat(),StartRow, Endrow, startCol, EndCol, updateSelectionRange, sheetNumber);
   }
   /**
    * Sets the specified text to the clipboard.
    * 
    */
   public void setClip(String strLines) throws CellException
   {
      m_bookModel.setClip(strLines);
   }
   /**
    * sets the values stored in the clipboard.
    * 
    */
   public void setClipValues(String strLines) throws CellException
   {
      m_bookModel.setClipValues(strLines);
   }
   /**
    * Sets the clipboard used by the spreadsheet.
    * 
    */
   public static void setClipboard(Clipboard clipboard)
   {
      ViewAdapter.s_clipboardAdapter.setClipboard(clipboard);
   }
   /**
    * sets the active column position.
    * @see   View#setActiveCell(int,int)
    * 
    */
   public void setCol(int col) throws CellException
   {
      m_bookModel.setCol(col);
   }
   /**
    * Sets whether the column header is selected.
    * 
    */
   public void setColHeaderSelected(boolean aColumnHeaderSelected)
   {
      m_bookModel.setColHeaderSelected(aColumnHeaderSelected);
   }
   public void setColHidden(int startCol, int EndCol, boolean hidden) throws CellException
   {
      m_bookModel.setColHidden(startCol, EndCol, hidden);
   }
   /**
    * hides or shows the given column.
    * 
    */
   public void setColHidden(int colNr, boolean hidden) throws CellException
   {
      m_bookModel.setColHidden(colNr, hidden);
   }
   /**
    * sets the header text of the given column.
    * 
    */
   public void setColText(int col, String txt) throws CellException
   {
      m_bookModel.setColText(col, txt);
   }
   /**
    * sets the width of the given column.
    * @see   View#setColWidthUnits
    * 
    */
   public void setColWidth(int colPosition, int col) throws CellException
   {
      m_bookModel.setColWidth(colPosition, col);
   }
   /**
    * sets the width of a range of columns.
    * @see   View#setColWidthUnits
    * 
    */
   public void setColWidth(int col, int width, int colWidth, boolean bAutoFitCol) throws CellException
   {
      m_bookModel.setColWidth(col, width, colWidth, bAutoFitCol);
   }
   public void setColWidthAuto(int colStart, int col, int width, int colWidth, boolean bAutoFitCol) throws CellException
   {
      m_bookModel.setColWidthAuto(colStart, col, width, colWidth, bAutoFitCol); 
   }
   /**
    * sets the width of the given column in twips.
    * 
    */
   public void setColWidthTwips(int col, int twips) throws CellException
   {
      m_bookModel.setColWidthTwips(col, twips);
   }
   /**
    * sets the width of a range of columns in twips.
    * 
    */
   public void setColWidthTwips(int colPosition, int col, int width, boolean bAutoFitCol) throws CellException
   {
      m_bookModel.setColWidthTwips(colPosition, col, width, bAutoFitCol);
   }
   public void setColWidthUnits(short units) throws CellException
   {
      m_bookModel.setColWidthUnits(units);
   }
   /**
    * sets the default column width in the spreadsheet.
    * 
    */
   public void setDefaultColWidth(int col) throws CellException
   {
      m_bookModel.setDefaultColWidth(col);
   }
   /**
    * sets the default font of the spreadsheet.
    * 
    */
   public void setDefaultFont(String fontFace, int pointSize)
   {
      m_bookModel.setDefaultFont(fontFace, pointSize);
   }
   /**
    * sets the default font name for the spreadsheet.
    * 
    */
   public void setDefaultFontName(String fontName)
   {
      m_bookModel.setDefaultFontName(fontName);
   }
   /**
    * sets the default font size.
    * 
    */
   public void setDefaultFontSize(int fontSize)
   {
      m_bookModel.setDefaultFontSize(fontSize);
   }
   /**
    * sets the default row height.
    * 
    */
   public void setDefaultRowHeight(int rowHeight) throws CellException
   {
      m_bookModel.setDefaultRowHeight(rowHeight);
   }
   /**
    * sets whether the default row height is computed automatically.
    * 
    */
   public void setDefaultRowHeightAutomatic(boolean automatic) throws CellException
   {
      m_bookModel.setDefaultRowHeightAutomatic(automatic);
   }
   /** 
    * sets a defined name to the given formula.
    * 
    */
   public void setDefinedName(String definedName, String formula) throws CellException
   {
      m_bookModel.setDefinedName(definedName, formula);  
   }
   /**
    * sets a defined name to the given localized formula.
    * 
    */
   public void setDefinedNameLocal(String definedName, String formula) throws CellException
   {
      m_bookModel.setDefinedNameLocal(definedName, formula);  
   }
   /**
    * sets whether the ENTER key moves the active cell down.
    * 
    */
   protected void setEnterMovesDown(boolean enterMovesDown)
   {
      m_bookModel.setEnterMovesDown(enterMovesDown);
   }
   /**
    * sets the entry of the cell at the given row and col on the given sheet.
    * 
    */
   public void setTextAsValue(int row, int col, int sheetIndex, String value) throws CellException
   {
      m_bookModel.setEntry(row, col, sheetIndex, value);  
   }
   /**
    * sets the entry of the cell at the given row and col.
    * 
    */
   public void setTextAsValue(int row, int col, String value) throws CellException
   {
      m_bookModel.setEntry(row, col, value);  
   }
   /**
    * sets the entry of the active cell.
    * 
    */
   public void setTextAsValue(String entry) throws CellException
   {
      m_bookModel.setEntry(getActiveRow(), getActiveCol(), entry);
   }
   public void setTextAsValue(String range, String value) throws CellException
   {
      m_bookModel.setEntry(range, value);
   }
   /**
    * sets the color used to paint the area not covered by cells.
    * 
    */
   public void setExtraColor(Color color)
   {
      getLock();
      // Like the background color, the extra color is stored as the nearest palette index, not as
      // the exact RGB.
      int index = palette().getNearestPaletteIndex(color.getRGB(),2);
      sheetViewInfo().setExtraColor(index);
      releaseLock();
   }
   /**
    * sets the palette index used to paint the area not covered by cells.
    * 
    */
   public void setExtraColorIndex(int extraColor)
   {
      sheetViewInfo().setExtraColor(extraColor);
   }
    /**
    * Sets the file name of the spreadsheet.
    * 
    */
   protected void setFileName(String sheetName) throws IOException
   {
      m_bookModel.setFileName(sheetName);
   }
   public void setFixedCol(int nbFixedCols) throws CellException
   {
      m_bookModel.setFixedCol(nbFixedCols);
   }
   /**
    * sets the number of fixed columns in the spreadsheet.
    * 
    */
   public void setFixedCols(int fixedColsBitField) throws CellException
   {
      m_bookModel.setFixedCols(fixedColsBitField);
   }
   /**
    * sets the fixed columns in the spreadsheet.
    * 
    */
   public void setFixedCols(int fixedCols, int sheetNumber) throws CellException
   {
      m_bookModel.setFixedCols(fixedCols, sheetNumber);
   }
   public void setFixedRow(int Row) throws CellException
   {
      m_bookModel.setFixedRow(Row);
   }
   /**
    * sets the number of fixed rows in the spreadsheet.
    * 
    */
   public void setFixedRows(int fixedRowsBitField) throws CellException
   {
      m_bookModel.setFixedRows(fixedRowsBitField);
   }
   /**
    * sets the fixed rows in the spreadsheet.
    * 
    */
   public void setFixedRows(int fixedRows, int sheetNumber) throws CellException
   {
      m_bookModel.setFixedRows(fixedRows, sheetNumber);
   }
    /**
    * turns the format paint mode on or off.
    * 
    */
   public void setFormatPaintMode(boolean enabled) throws CellException
   {
      m_bookModel.setFormatPaintMode(enabled);
   }
   /**
    * sets the formula of the active cell.
    * 
    */
   public void setFormula(String formula) throws CellException
   {
      m_bookModel.setFormula(formula);
   }
   /**
    * sets the formula of the cell at the given row and col.
    * 
    */
   public void setFormula(int row, int col, String formula) throws CellException
   {
      m_bookModel.setFormula(row, col, formula);
   }
   public void setArrayFormula(int startRow, int Endrow, int startCol, int EndCol, String strFormula) throws CellException
   {
      m_bookModel.enterArrayFormula(startRow, Endrow, startCol, EndCol, strFormula);
   }
   /**
    * sets the formula of the cell at the given row and col on the given sheet.
    * 
    */
   public void setFormula(int row, int col, int sheetNumber, String formula) throws CellException
   {
      m_bookModel.setFormula(row, col, sheetNumber, formula);
   }
   /**
    * sets a localized formula to the cell at the given row and col on the given sheet.
    * 
    */
   public void setFormulaLocal(int row, int col, int sheetNumber, String formula) throws CellException
   {
      m_bookModel.setFormulaLocal(row, col, sheetNumber, formula);
   }
   /**
    * sets a localized formula to the cell at the given row and col.
    * 
    */
   public void setFormulaLocal(int row, int col, String formula) throws CellException
   {
      m_bookModel.setFormulaLocal(row, col, formula);
   }
   /**
    * sets a localized formula to the active cell.
    * 
    */
   public void setFormulaLocal(String formula) throws CellException
   {
      m_bookModel.setFormulaLocal(formula);
   }
   /**
    * sets the group the spreadsheet is associated to.
    * 
    */
   public void setGroup(String groupName) throws CellException
   {
      m_bookModel.setGroup(groupName);
   }
   /**
    * sets the height of the column headers.
    * see getHeaderHeight
    * 
    */
   public void setHeaderHeight(int headerHeight) throws CellException
   {
      m_bookModel.setHeaderHeight(headerHeight);
   }
   /**
    * sets the selection state of the headers.
    * 
    */
   public void setHeaderSelection(boolean bTopLeftSelected, boolean bRowHeaderSelected, boolean bColHeaderSelected) {
      m_bookModel.setHeaderSelection(bTopLeftSelected, bRowHeaderSelected, bColHeaderSelected);
   }
   /**
    * sets the width of the row headers.
    * 
    */
   public void setHeaderWidth(int headerWidth) throws CellException
   {
      m_bookModel.setHeaderWidth(headerWidth);
   }
   /**
    * enables or disables iterative calculation of circular references.
see isIterationEnabled
see setIterationMax
see setIterationMaxChange
    * 
    */
   public void setIterationEnabled(boolean Val)
   {
      m_bookModel.setIterationEnabled(Val);
   }
   /**
    * sets the maximum number of iterations used when calculating circular references.
    * 
    */
   public void setIterationMax(int maxIterationsCount)
   {
      m_bookModel.setIterationMax(maxIterationsCount);
   }
   /**
    * sets the maximum change at which an iterative calculation is considered stable.
    * 
    */
   public void setIterationMaxChange(double val)
   {
      m_bookModel.setIterationMaxChange(val);
   }

   /**
    * sets the column number at the left side of the visible area of the spreadsheet view.
    * 
    */
   public void setLeftCol(int leftCol) throws CellException
   {
      m_bookModel.setLeftCol(leftCol);
   }
   public void setLogical(int startRow, int Endrow, int startCol, boolean logical) throws CellException
   {
      m_bookModel.setLogical(startRow, Endrow, startCol, logical);
   }
   /**
    *  sets a logical value to the cell at the given row and col.
    * 
    */
   public void setLogical(int row, int col, boolean logical) throws CellException
   {
      m_bookModel.setLogical(row, col, logical);
   }
   /**
    * sets a logical value to the active cell.
    * 
    */
   public void setLogical(boolean logical) throws CellException
   {
      m_bookModel.setLogical(getActiveRow(), getActiveCol(), logical);
   }
   /**
    * sets maximum allowed column position
    * 
    */
   public void setMaxCol(int maxCol) throws CellException
   {
      m_bookModel.setMaxCol(maxCol);
   }
   /**
    * sets maximum allowed row position
    * 
    */
   public void setMaxRow(int maxRow) throws CellException
   {
      m_bookModel.setMaxRow(maxRow);
   }
   /**
    * sets minimum allowed column position
    * 
    */
   public void setMinCol(int minCol) throws CellException
   {
      m_bookModel.setMinCol(minCol);
   }
   /**
    * sets minimum allowed row position
    * 
    */
   public void setMinRow(int minRow) throws CellException
   {
      m_bookModel.setMinRow(minRow);
   }
   /**
    * sets the operation mode of the spreadsheet.
    * 
    */
   public void setMode(short mode) throws CellException
   {
      m_bookModel.setMode(mode);
   }
   /**
    * get the number of sheets in the workbook.
    * 
    */
   public int getNumSheets()
   {
      return m_bookModel.getNumSheets();
   }
   /**
    * get the number of sheets in the workbook.
    * 
    */
   public int getSheetsCount()
   {
      return m_bookModel.getNumSheets();
   }
   /**
    * sets the number of sheets in the workbook
    * 
    */
   public void setNumSheets(int nSheets) throws CellException
   {
      m_bookModel.setNumSheets(nSheets);
   }
   /**
    * sets the number of sheets in the workbook.
    * 
    */
   public void setSheetsCount(int nSheets) throws CellException
   {
      m_bookModel.setNumSheets(nSheets);
   }
   /**
    * sets the numerical value of the active cell
    * 
    */
   public void setNumber(double number) throws CellException
   {
      m_bookModel.setNumber(getActiveRow(), getActiveCol(), number);
   }
   /**
    * sets the numerical value of the cell at the given row and col
    * 
    */
   public void setNumber(int row, int col, double number) throws CellException
   {
      m_bookModel.setNumber(row, col, number);
   }
   /**
    * sets the numerical value of the cell at the given row and col in the given sheet
    * 
    */
   public void setNumber(int row, int col, int sheetIndex, double number) throws CellException
   {
      m_bookModel.setNumber(row, col, sheetIndex, number);
   }
   
   /**
    * sets the palette entry at the given index to the given color.
    * 
    */
   public void setPaletteEntry(int paletteIndex, Color rgbColor) throws CellException
   {
      m_bookModel.setPaletteRGB(paletteIndex, rgbColor.getRed(), rgbColor.getGreen(), rgbColor.getBlue());
   }
   /**
    * sets the current polygon edit mode.
    * 
    */
   public void setPolyEditMode(short mode) throws CellException 
   {
      m_bookModel.setPolyEditMode(mode);
   }
   /**
    * sets whether values are calculated with the precision as displayed.
    * 
    */
   public void setPrecisionAsDisplayed(boolean displayed)
   {
      m_bookModel.setPrecisionAsDisplayed(displayed);
   }
   /**
    * sets the print area to the current selection
    * 
    */
   public void setPrintArea() throws CellException 
   {
      m_bookModel.setPrintArea();
   }
   /**
    * sets the print area
    * 
    */
   public void setPrintArea(String printArea) throws CellException 
   {
      m_bookModel.setPrintArea(printArea);
   }
   /**
    * sets the print area in local formula format.
    * 
    */
   public void setPrintAreaLocal(String printArea) throws CellException
   {
      m_bookModel.setPrintAreaLocal(printArea);
   }
   /**
    * sets the bottom print margin.
    * 
    */
   public void setPrintBottomMargin(double inches) 
   {
      m_bookModel.setPrintBottomMargin(inches);
   } 
   /**
    * sets whether to print the column headings.
    * 
    */
    public void setPrintColHeading(boolean print)
    {
      m_bookModel.setPrintColHeading(print);
    }
   /**
    * sets the page footer to be used when printing a spreadsheet.
    * 
    */
   public void setPrintFooter(String footer) 
   {
      m_bookModel.setPrintFooter(footer);
   }
   /**
    *  sets the footer print margin.
    * 
    */
   public void setPrintFooterMargin(double inches )
   {
      m_bookModel.setPrintFooterMargin(inches);
   }

   /**
    * sets whether to print the grid lines
    * 
    */
   public void setPrintGridLines(boolean print)
   {
      m_bookModel.setPrintGridLines(print);
   }

   /**
    * sets whether the printout is horizontally centered
    * 
    */
   public void setPrintHCenter(boolean center) 
   {
      m_bookModel.setPrintHCenter(center);
   }

   /**
    * sets the page header to be used when printing a spreadsheet.
    * 
    */
   public void setPrintHeader(String header) 
   {
      m_bookModel.setPrintHeader(header);
   }

   /**
    * sets the header print margin.
    * 
    */
   public void setPrintHeaderMargin(double inches )
   {
      m_bookModel.setPrintHeaderMargin(inches); 
   }

   /**
    * sets whether to print in landscape mode
    * 
    */
   public void setPrintLandscape(boolean landscape) {
      m_bookModel.setPrintLandscape(landscape); 
   }
   /**
    * sets the left print margin.
    * 
    */
   public void setPrintLeftMargin(double inches) 
   {
      m_bookModel.setPrintLeftMargin( inches );
   }
    /**
    * sets whether pages are printed in left-to-right order.
    * 
    */
   public void setPrintLeftToRight(boolean left2Right) 
   {
      m_bookModel.setPrintLeftToRight(left2Right);
   }

    /**
     * sets whether printing should be in black & white.
     * 
     */
   public void setPrintNoColor(boolean noColor) 
   {
      m_bookModel.setPrintNoColor(noColor); 
   }

   /**
    * sets the right print margin.
    * 
    */
   public void setPrintRightMargin(double inches) 
   {
      m_bookModel.setPrintRightMargin(inches);  
   }
   /**
    * sets whether to print the row headings
    * 
    */
   public void setPrintRowHeading(boolean print)
   {
      m_bookModel.setPrintRowHeading(print);
   }
   /**
    * sets the print scale in percent
    * 
    */
   public void setPrintScale(int scale) throws CellException
   {
      m_bookModel.setPrintScale(scale); 
   }
   /**
    * sets the print scale and fit-to-page options.
Parameters:
scale - the print scale.
bFitToPage - whether to fit the printout to pages.
fitHorizPage - the horizontal pages to fit when fitToPage is true.
fitVerticalPage - the vertical pages to fit when fitToPage is true.
    * 
    */
   public void setPrintScale(int scale, boolean bFitToPage, int fitHorizPage, int fitVerticalPage) throws CellException
   {
      m_bookModel.setPrintScale(scale, bFitToPage, fitHorizPage, fitVerticalPage);
   }
   /**
    * sets the number of horizontal pages to fit the printout to.
    * see setPrintScaleFitToPage
    * see setPrintScaleFitVPages
    * 
    */
   public void setPrintScaleFitHPages(int fitHPages) throws CellException 
   {
      m_bookModel.setPrintScaleFitHPages(fitHPages);
   }
   /**
    * sets whether printing should fit the spreadsheet on the page.
    * 
    */
   public void setPrintScaleFitToPage(boolean fitPage) 
   {
      m_bookModel.setPrintScaleFitToPage(fitPage); 
      
   }
   /**
    * sets the number of vertical pages to fit the printout to.
    * see setPrintScaleFitToPage
    * see setPrintScaleFitHPages
    * 
    */
   public void setPrintScaleFitVPages(int fitVPages) throws CellException 
   {
      m_bookModel.setPrintScaleFitVPages(fitVPages);
   }
   /**
    * sets the print titles from the current selection
    * 
    */
   public void setPrintTitles() throws CellException 
   {
      m_bookModel.setPrintTitles();
   }
   /**
    * sets the ranges to be printed as titles on all pages.
    * see     getPrintTitles
    * 
    */
   public void setPrintTitles(String printTitles) throws CellException 
   {
      m_bookModel.setPrintTitles(printTitles);
   }
   /**
    * sets the ranges to be printed as titles on all pages, in local formula format.
    * see     setPrintTitles
    * 
    */
   public void setPrintTitlesLocal(String printTitles) throws CellException 
   {
      m_bookModel.setPrintTitlesLocal(printTitles);
   }
   /**
    * sets the top print margin.
    * 
    */
   public void setPrintTopMargin(double inches)
   {
      m_bookModel.setPrintTopMargin(inches);
   }
   /**
    * sets whether the printout is vertically centered.
    * 
    */
   public void setPrintVCenter(boolean center)
   {
      m_bookModel.setPrintVCenter(center);
   }
   /**
    * sets the print paper size.
    * 
    */
   public void setPrintPaperSize(int width, int height) throws CellException
   {
      m_bookModel.setPrintPaperSize(width, height);
   }
   public void setRepainting(boolean repaint)
   {
      m_bookModel.setRepaint(repaint);
   }
   /**
    * sets the active row position.
    * 
    */
   public void setRow(int row) throws CellException
   {
      m_bookModel.setRow(row);
   }
   /**
    * Sets whether the row header is selected.
    * 
    */
   public void setRowHeaderSelected(boolean aRowHeaderSelected)
   {
      m_bookModel.setRowHeaderSelected(aRowHeaderSelected);
   }
   /**
    * sets the height of the given row.
    * 
    */
   public void setRowHeight(int row, int rowHeight) throws CellException
   {
      m_bookModel.setRowHeight(row, rowHeight); 
   }
   /**
    * sets the height of a range of rows.
    * 
    */
   public void setRowHeight(int startRow, int endRow, int height, boolean bDefault, boolean bAutoFit) throws CellException
   {
      m_bookModel.setRowHeight(startRow, endRow, height, bDefault, bAutoFit);  
   }
   public void setRowHeightAuto(int rowHeight, int height, int startRow, int Endrow, boolean columnWidth) throws CellException
   {
      m_bookModel.setRowHeightAuto(rowHeight, height, startRow, Endrow, columnWidth);  
   }
   /**
    * sets whether the height of the given row is computed automatically.
    * 
    */
   public void setRowHeightAutomatic(int row, boolean autoSize) throws CellException
   {
      m_bookModel.setRowHeightAutomatic(row, autoSize);  
   }
   public void setRowHidden(int startRow, int Endrow, boolean hidden) throws CellException
   {
      m_bookModel.setRowHidden(startRow, Endrow, hidden);  
   }

   /**
    * hides or shows the given row.
    * 
    */
   public void setRowHidden(int row, boolean hidden) throws CellException
   {
      m_bookModel.setRowHidden(row, hidden);
   }
   /**
    * sets the row selection mode.
    * 
    */
   protected void setRowMode(boolean rowMode)
   {
      m_bookModel.setRowMode(rowMode);
   }

   /**
    * sets the header text of the given row.
    * 
    */
   public void setRowText(int row, String txt) throws CellException
   {
      m_bookModel.setRowText(row, txt);
   }
   /**
    * groups rows
    */
   public void setRowOutlineLevel(int startRow, int endRow, int level, boolean collapsed) throws Exception 
   {
      m_bookModel.setRowOutlineLevel(startRow, endRow, level, collapsed);
   }
   /**
    * Gets the outline level of a row
    */
   public int getRowOutlineLevel(int row) throws Exception
   {
      return m_bookModel.getRowOutlineLevel(row);
   }
   /**
    * Sets whether summary rows come before the detail rows.
    * 
    */
    public void setSummaryRowsBeforeDetail(boolean b)
    {
        m_bookModel.setRowSummaryBeforeDetail(b);
    }
   /**
    * Tests whether summary rows come before the detail rows.
    * 
    */
    public boolean isSummaryRowsBeforeDetail()
    {
        return m_bookModel.isRowSummaryBeforeDetail();
    }


    /**
    * sets whether the view scrolls to the last row and column.
    * 
    */
   public void setScrollToLastRC(boolean val)
   {
      m_bookModel.setScrollToLastRC(val);
   }
   /**
    * sets the end column of the current selection.
    * 
    */
   public void setSelEndCol(int EndCol) throws CellException
   {
      m_bookModel.setSelEndCol(EndCol);
   }
   /**
    * sets the end row of the current selection.
    * 
    */
   public void setSelEndRow(int EndRow) throws CellException
   {
      m_bookModel.setSelEndRow(EndRow);
   }
   /**
    * sets the start column of the current selection.
    * 
    */
   public void setSelStartCol(int startCol) throws CellException
   {
      m_bookModel.setSelStartCol(startCol);
   }
   /**
    * sets the start row of the current selection.
    * 
    */
   public void setSelStartRow(int startRow) throws CellException
   {
      m_bookModel.setSelStartRow(startRow);
   }
   public void setSelection(int Row, int col, int endRow, int EndCol) throws CellException
   {
      m_bookModel.setSelection(Row, col, endRow, EndCol);
   }
   /**
    * sets the given range as the current selection of the spreadsheet.
    * 
    */
   public void setSelection(RangeRef aRng) throws CellException
   {
      m_bookModel.setSelection(aRng);
   }
   public void setSelection(String range) throws CellException
   {
      m_bookModel.setSelection(range);
   }
   public void setSelectionLocal(String range) throws CellException
   {
      m_bookModel.setSelectionLocal(range);
   }
   /**
    * sets which sheet of the workbook is currently active.
    * 
    */
   public void setSheet(int sheet) throws CellException
   {
      m_bookModel.setSheet(sheet);
   }
   /**
    * sets the sheet name given the sheet's number.
    * 
    */
   public void setSheetName(int sheetIx, String sheetName) throws CellException
   {
      m_bookModel.setSheetName(sheetIx, sheetName);
   }
   /**
    * sets whether the given sheet is selected.
    * 
    */
   public void setSheetSelected(int sheetIx, boolean bValue) throws CellException
   {
      m_bookModel.setSheetSelected(sheetIx, bValue);
   }
   /**
    *  shows or hides the column headings.
    * 
    */
   public void setShowColHeading(boolean showHeading)
   {
      m_bookModel.setShowColHeading(showHeading);
   }
   public void setShowEditBar(boolean show) 
   {
      m_bookModel.setShowEditBar(show);
      
   }
   /**
    * sets whether the cell reference is shown on the edit bar.
    * see	isShowEditBarCellRef
    * 
    */
   public void setShowEditBarCellRef(boolean show) {
      m_bookModel.setShowEditBarCellRef(show);
   }
   public void setShowFormulas(boolean showFormula) {
      m_bookModel.setShowFormulas(showFormula);
   }
   
   /**
    * shows or hides the grid lines.
    * see View#isShowGridLines
    * 
    */
   public void setShowGridLines(boolean showGrid) {
      m_bookModel.setShowGridLines(showGrid);
   }
   /**
    * sets whether the horizontal scrollbar is shown.
    * see  View#setShowVScrollBar(short)
    * 
    */
   public void setShowHScrollBar(short visibility) throws CellException
   {
      m_bookModel.setShowHScrollBar(visibility);
   }
   public void setShowRowHeading(boolean showHeading)
   {
      m_bookModel.setShowRowHeading(showHeading);
   }
   /**
    * sets whether the selections are shown
    * 
    */
   protected void setShowSelections(short show) throws CellException
   {
      m_bookModel.setShowSelections(show);
   }
   /**
    * sets where the sheet tabs are shown
TabsBottom = 1
TabsOff = 0
TabsTop = 2
    * 
    */
   public void setShowTabs(short show) throws CellException
   {
      m_bookModel.setShowTabs(show);
   }
   /**
    * sets whether type markers are shown in the cells.
    * 
    */
   public void setShowTypeMarkers(boolean show)
   {
      m_bookModel.setShowTypeMarkers(show);
   }
   /**
    * sets whether the vertical scrollbar is shown.
    * see  View#setShowHScrollBar(short)
    * 
    */
   public void setShowVScrollBar(short visibility) throws CellException
   {
      m_bookModel.setShowVScrollBar(visibility);
   }
   /**
    * Determines whether or not a zero is displayed in a cell with a zero value.
    * 
    */
   public void setShowZeroValues(boolean show)
   {
      m_bookModel.setShowZeroValues(show);
   }

    /**
    * Parses the tab delimited text into the cells starting at row and col, and returns the filled range.
    * 
    */
   public RangeRef setTabbedText(int row,int col, boolean aKeepSourceFormatting, String strTabbedText) throws CellException
   {
      return m_bookModel.setTabbedText(row, col, aKeepSourceFormatting, strTabbedText);
   }
   /**
    * sets the text of the cell at the given row and col on the given sheet.
    * 
    */
   public void setText(int row, int col, int sheetIndex, String formula) throws CellException
   {
      m_bookModel.setText(row, col, sheetIndex, formula);
   }
   /**
    * sets the text of the cell at the given row and col.
    * 
    */
   public void setText(int row, int col, String formula) throws CellException
   {
      m_bookModel.setText(row, col, formula);
   }
   /**
    * sets the text of the active cell
    * 
    */
   public void setText(String formula) throws CellException
   {
      m_bookModel.setText(getActiveRow(), getActiveCol(), formula);
   }
   protected void setTopLeftHeaderSelected(boolean show)
   {
      m_bookModel.setTopLeftHeaderSelected(show);
   }
   /**
    * sets the text of the top left corner header.
    * 
    */
   protected void setTopLeftText(String txt) throws CellException
   {
      m_bookModel.setTopLeftText(txt);
   }
   /**
    *  sets the top visible row.
    * 
    */
   public void setTopRow(int topRow) throws CellException
   {
      m_bookModel.setTopRow(topRow);
   }

   /**
    * sets the workbook name.
    * 
    */
   public void setWorkbookName(String workbookName)
   {
      m_bookModel.setWorkbookName(workbookName);
   }
   /**
    * scrolls the view so that the active cell is visible.
    * 
    */
   public void showActiveCell() throws CellException
   {
      m_bookModel.showActiveCell();
   }
   /**
    *  pops up a dialog displaying an error message.
    * 
    */
   public void showError(String msg)
   {
      messageBox(msg,"Mirafen",(short)513);
   }
   /**
    * pops up a dialog displaying an error message.
    * 
    */
   public void showError(Throwable t)
   {
      showError(t.getMessage());
   }

   /**
    * sorts the given range using the given sort keys.
    *
    */

   public void sort(int fromRow, int fromCol, int toRow, int toCol, boolean bSortBothColumnsAndDataInRows, int[] arrsortKeyIndexes) throws CellException
   {
      m_bookModel.sort(fromRow,fromCol,toRow,toCol, bSortBothColumnsAndDataInRows, arrsortKeyIndexes);
   }
   
   public void sort3(int fromRow, int fromCol, int toRow, int toCol, boolean bSortBothColumnsAndDataInRows, int sortKeyIndex1, int sortKeyIndex2, int sortKeyIndex3) throws CellException
   {
      m_bookModel.sort3(fromRow, fromCol, toRow, toCol, bSortBothColumnsAndDataInRows, sortKeyIndex1, sortKeyIndex2, sortKeyIndex3);
   }
   /**
    * starts editing the active cell.
    * 
    */
   public void startEdit(boolean bFormulaView, boolean bSetupEditWindow, boolean bUseClearEdit)
   {
      m_bookModel.startEdit(bFormulaView, bSetupEditWindow, bUseClearEdit);
   }
   /**
    * converts the given twips to a number of characters wide, given the current default spreadsheet font
    * see View#charWidthToTwips(int)
    * 
    */
   public int twipsToCharWidth(int twips)
   {
      return m_bookModel.twipsToCharWidth(twips);
   }
   /**
    * converts the given twips position to the corresponding cell
    * 
    */
   public CellRef twipsToRC(int x, int y)
   {
      return m_bookModel.twipsToRC(x, y);
   }
   /**
    * releases the lock held by the current thread and returns the lock count,
    * to be restored later with rewindLock.
    * see rewindLock(int)
    * 
    */
   public int unwindLock()
   {
      // Releases every level held by the current thread. Keep the returned count and restore it
      // with rewindLock before using the view again.
      return getView().unwindLock();
   }
   /**
    * writes the specified range to an output stream in the given file type.
    * 
    */
   protected void write(OutputStream os, int startRow, int Endrow,
                        int startCol, int EndCol, 
                        int bufferSize,
                        int timeout,short fileTypeDef) throws IOException, CellException
   {
      m_bookModel.write(os, startRow, Endrow, 
                        startCol, EndCol, 
                        bufferSize,
                        timeout,fileTypeDef);
   }

   protected void write(OutputStream os, short fileType) throws IOException, CellException
   {
      m_bookModel.write(os, fileType);
   }
   protected void write(String sheetName, int startRow, int Endrow,
                        int startCol, int EndCol, 
                        int bufferSize,
                        int timeout,short fileTypeDef) throws IOException, CellException
   {
      m_bookModel.write(sheetName, 
                        startRow, Endrow, startCol, EndCol,
                        bufferSize, timeout, fileTypeDef);
   }
   public void write(String sheetName, short fileTypeDef) throws IOException, CellException 
   {
      m_bookModel.write(sheetName, fileTypeDef);
   }
   /**
    * returns the content of the spreadsheet as a blob, which can be read back with readFromBlob.
    * 
    */
   public byte[] writeToBlob() throws IOException , CellException
   {
      return m_bookModel.writeToBlob(); 
   }
   public void writeURL(String sheetName, short fileTypeDef) throws IOException, CellException
   {
      m_bookModel.writeURL(sheetName,fileTypeDef);
   }
   public void writeURL(URL url, short fileTypeDef) throws IOException, CellException
   {
      m_bookModel.writeURL(url,fileTypeDef);
   }
   /**
    * stores the spreadsheet as an Excel xls file.
    * 
    */
   public void write(String sheetName) throws IOException, CellException 
   {
      m_bookModel.write(sheetName, FileExcel97);
   }
   /**
    * writes the spreadsheet in delimited text format.
    * 
    */
   public void writeCSV(String sheetName) throws IOException, CellException 
   {
      m_bookModel.write(sheetName, FileTabbedText);
   }
   /**
    * stores the spreadsheet as an Excel xls file, with the given string passed to the save options
    * 
    */
   public void write(String sheetName, String encoding) throws IOException, CellException 
   {
      m_bookModel.write(sheetName, new SaveOptions(FileExcel97,0,encoding,null, (short)2));
   }
   /**
    * writes the spreadsheet as an Excel xls file to the given stream. 
    * 
    */
   public void write(OutputStream os) throws IOException, CellException 
   {
      m_bookModel.write(os, FileExcel97);
   }
   /**
    * writes the spreadsheet in delimited text format to the given stream
    * 
    */
   public void writeCSV(OutputStream os) throws IOException, CellException 
   {
      m_bookModel.write(os, FileTabbedText);
   }
   
   public String toCSV() throws IOException, CellException
   {
      // ByteArrayOutputStream.toString decodes with the platform's default charset.
      ByteArrayOutputStream byteStr = new ByteArrayOutputStream();
      m_bookModel.write(byteStr, FileTabbedText);
      return byteStr.toString();
   }

   /**
    *  writes the spreadsheet as an Excel xls file to the given stream, with the given string passed to the save options
    * 
    */
   public void write(OutputStream os, String encoding) throws IOException, CellException
   {
      m_bookModel.write(os, new SaveOptions(FileExcel97,0,encoding,null, (short)2));
   }

    /**
    * adds a hyperlink to the given range of the current sheet.
    * 
    */
   public void addHyperlink(int row1, int col1, int row2, int col2, String target, int linkType, String text) throws CellException
   {
      m_bookModel.addHyperlink(m_bookModel.getSheet(), row1, col1, row2, col2, target, linkType, text);
   }

    /**
    * returns the hyperlinks in the given range.
    * 
    */
   public HyperLink[] getHyperlinks(int startRow, int Endrow, int startCol, int EndCol)
   {
      HyperlinkInfo[] recs = m_bookModel.getHyperlinks(startRow, Endrow, startCol, EndCol);
      HyperLink[] res = new HyperLink[recs.length];
      for(int i = 0; i < recs.length; i++)
          res[i] = new HyperLink(recs[i]);
      return res;
   }
   /**
    * returns the hyperlinks of the given sheet.
    * 
    */
   public HyperLink[] getHyperlinks(int sheetIndex) throws CellException
   {
      HyperlinkInfo[] recs = m_bookModel.getHyperlinks(sheetIndex);
      HyperLink[] res = new HyperLink[recs.length];
      for(int i = 0; i < recs.length; i++)
          res[i] = new HyperLink(recs[i]);
      return res;
   }
   public HyperLink getHyperlink(int row, int col) throws Exception
   {
      // Only the first of several links covering the cell is returned. null means the cell has no
      // link.
      HyperlinkInfo[] recs = m_bookModel.getHyperlinks(row,col,row,col);
      if(recs == null || recs.length == 0)
         return null;
      return new HyperLink(recs[0]);
   }
   /**
    * removes the given hyperlink.
    * 
    */
   public void removeHyperlink(HyperLink link) throws CellException
   {
      m_bookModel.removeHyperlink(link.getRecord());
   }
   /**
    * applies conditional formats to the spreadsheet.
    * 
    */
   public void setConditionalFormats(ConditionFormat[] cond) throws CellException
   {
      ConditionalFormat[] conditionalFormats = new ConditionalFormat[cond.length];
      for(int i = 0; i < cond.length; i++)
        conditionalFormats[i] = cond[i].getFormat();     
      m_bookModel.setConditionalFormats(conditionalFormats);  
   }
   /**
    * gets the conditional formats applied to the spreadsheet.
    * 
    */
   public ConditionFormat[] getConditionalFormats() throws CellException
   {
      ConditionalFormat[]  recs = m_bookModel.getConditionalFormats();
      ConditionFormat[] res = new ConditionFormat[recs.length];
      for(int i = 0; i < recs.length; i++)
          res[i] = new ConditionFormat(recs[i]);
      return res;
   }
   /**
    * creates a new conditional format for the current sheet.
    * 
    */
   public ConditionFormat CreateConditionFormat()
   {
      ConditionalFormat format = new ConditionalFormat(m_bookModel.getBook().getSheet(m_bookModel.getSheet()));
      return  new ConditionFormat(format); 
   }
   /**
    * assigns a data validation.
    * 
    */
   public void setDataValidation(DataValidation val) throws Exception
   {
      m_bookModel.setDataValidation(val.getRecord());
   }
   /**
    * creates a new data validation.
    */
    public DataValidation CreateDataValidation() {
      return new DataValidation(m_bookModel.CreateDataValidation());
   }
   /**
    * get the data validation at the given cell, or null.
    * 
    */
   public DataValidation getValidation(int row, int col) {
      // null when the cell has no validation, not an empty validation.
      DVRecord val = m_bookModel.getValidation(row,col);
      if(val == null) return null;
      return new DataValidation(val);
   }
   /**
    * sets the text selection of the cell being edited
    * 
    */
   public void setTextSelection(int cellStart, int lastRow) throws Exception
   {
      m_bookModel.setTextSelection(cellStart, lastRow);  
   }
   /**
    * Copies sheet numSheets of the given view into sheet iSheet of this view.
    * 
    */
   public void CopySheetFromBook(View app, int numSheets, int iSheet) throws CellException
   {
      // The lock of this view is taken before the source view's. Both are released together in the
      // finally, whatever happens in between.
      Book wkb = app.book();
      Book thisBook = book();
      getLock();
      app.getLock();
      try
      {
         Font fn = wkb.getDefaultFont();
         // The destination takes the source's default font so column widths and row heights
         // measured in that font keep their size.
         thisBook.setDefaultFont(fn.m_name, fn.m_nHeight);
         Sheet s = app.book().getSheet(numSheets);
         Sheet sptr = book().getSheet(iSheet);
         // Both books are collected before the copy and the destination again after it, so records
         // freed by clearing the destination do not linger.
         sptr.getBook().gc(true, false);
         s.getBook().gc(true, false);
         sptr.setName(s.getName());

         // copy the cells, names, formats and row/column info of the source sheet
         SheetCopyInfo sht = new SheetCopyInfo(thisBook, wkb);
         // The destination sheet is cleared first so the copy does not merge with its old
         // contents. Sheet-level names are copied before the cells.
         sptr.clear();
         sptr.copySheetLevelNames(s);
         sptr.copy(s,sht);
         sptr.copySheetRowColInfo(s);
         // The print area is read in the source book's locale settings and written with the
         // destination's. It is only set when the source has one.
         String pArea = wkb.getPrintArea(s, wkb.getGroup().getBasicLocaleInfo(536870912));
         if(pArea != null)
         {
            thisBook.setPrintArea(sptr, pArea, thisBook.getGroup().getBasicLocaleInfo(536870912));
         }
         // Rows from just below the copied data through row 1048575 are reset to the destination's
         // default format.
         sptr.setRowInfo(sptr.getLastRow() + 1,1048575,true,true,0,thisBook.getDefaultFormat(),0,false,false);
         sptr.getBook().gc(true, false);
      }
      finally
      {
         releaseLock();
         app.releaseLock();
      }
   }
   /**
    * sets the font used to display the sheet tabs.
    * 
    */
   public void setTabFont(String fontFace, int pointSize, boolean bold, boolean italic)
   {
      Font _default = new Font(fontFace, pointSize, bold, italic);
      // The new font is copied into the existing tab font object rather than replacing it, so
      // holders of that object see the change.
      m_ssView.getTabFont().copy(_default);  
   }
   public void setChartSheet(int sheet) throws CellException
   {
      Sheet s = m_bookModel.checkSheet(sheet);
      s.initChartSheet();
   }
   public void chartSheet(ChartShape cf, String name) throws CellException
   {
      ChartFactory factory = (ChartFactory)cf.getGRObject().getShapeImpl();
      m_bookModel.setChartLocation(factory, -1, true, name);    
   }
   public void moveSheet(int destSheet) throws CellUtilException
   {
      m_bookModel.moveSheet(destSheet);
   }
   /**
    * checks if edit paste is possible
    */
   public boolean canEditPaste()
   {
      return m_bookModel.canEditPaste();
   }
   /**
    * checks if paste special is possible
    * 
    */
   public boolean canEditPasteSpecial()
   {
      return m_bookModel.canEditPasteSpecial();
   }

      protected BookModelImpl getBookModel()
   {
      return m_bookModel;
   }
      private ChartDelegate createChartDelegate(ChartEvent cevent)
   {
      return new ChartDelegate(new JChart(cevent.getChartModel()));
   }
      private ChartObserver chartObserverAt(int index)
   {
      return (ChartObserver)chartObservers.elementAt(index);  
   }
      private int chartObserverCount()
   {
      return chartObservers != null ? chartObservers.size() : 0;
   }
      private boolean hasChartObservers()
   {
      return chartObserverCount() > 0;
   }
      protected Object getAPIObject(Object book)
   {
      Object result = m_bookModel.getBookModelImpl().getAPIObject(book);
      // The internal model is mapped back to this View, so API callers get the public object
      // instead of the implementation.
      if(result == m_bookModel)
         result = this;
      return result;
   }
      public void selectionChanged(ChartEvent event)
   {
      // The delegate is built only when there is an observer, and one delegate is shared by all of
      // them.
      if(hasChartObservers())
      {
         ChartDelegate cevent = createChartDelegate(event);
         for(int i = 0; i < chartObserverCount(); i++)
         {
            chartObserverAt(i).selectionChanged(cevent);
         }
      }
   }
      public void viewChanged(ChartEvent event)
   {
      if(hasChartObservers())
      {
         ChartDelegate cevent = createChartDelegate(event);
         for(int i = 0; i < chartObserverCount(); i++)
         {
            chartObserverAt(i).viewChanged(cevent);
         }
      }
   }
     /**
    * adds a picture from the given image data in the given position.
    * 
    */
   public PictureShape addPicture(double x1, double y1, double x2, double y2, byte[] bytes) throws Exception
   {
      return new PictureShape(m_bookModel.addPicture(x1,y1,x2,y2, bytes), (short)3);
   }
 /**
    * returns the picture at the given index.
    * 
    */
   public PictureShape getPictureShape(int idx) throws Exception
   {
      // Counts only picture shapes, zero-based. For example, idx 1 skips the first picture and
      // returns the second. A negative idx throws at the first picture found.
      for(GRObject group = m_bookModel.getFirstObject(); group != null; group = group.getNextObject())
      {
         if(group.getShapeImpl() instanceof PictureImpl)
         {
            if(idx < 0)
               throw new Exception("No Picture found");
            if(idx-- <= 0)
               return new PictureShape(group, (short)3);
         }
      }
      throw new Exception("No Picture found");
   }
        /**
    * removes the picture given by idx.
    * 
    */
   public void removePicture(int idx) throws Exception
   {
        // Same counting as getPictureShape. Only the idx-th picture is removed, and the loop stops
        // right after removal.
        for(GRObject group = m_bookModel.getFirstObject(); group != null; group = group.getNextObject())
        {
            if(group.getShapeImpl() instanceof PictureImpl)
            {
                if(idx < 0)
                    throw new Exception("No image found");
                if(idx-- <= 0)
                {
                    m_bookModel.removeObject(group);
                    return;
                }
            }
        }
        throw new Exception("No image found");
   }
   /**
    * returns the number of pictures
    * 
    */
   public int getPictureCount()
   {
      int count = 0;
      for(GRObject group = m_bookModel.getFirstObject(); group != null; group = group.getNextObject())
      {
         if(group.getShapeImpl() instanceof PictureImpl)
         {
            count++;
         }
      }
      return count;
   }   
   /**
    * inserts a new chart in the given position.
    * 
    */
   public ChartShape addChart(double x1, double y1, double x2, double y2) throws Exception
   {
      ChartFactory.API chart = ((GRChart)m_bookModel.addObject((short)4,x1,y1,x2,y2)).getFcChart();
      ChartShape chartShape = new ChartShape(chart);
      
      return chartShape;
   }
   /**
    * turns the given sheet into a chart sheet and returns its chart.
    * 
    */
   public ChartShape addChartSheet(int index) throws Exception
   {
      Book book = m_bookModel.getBook();
      Sheet sheet = book.getSheet(index);
      // The sheet is made active first, so getDrawing returns that sheet's drawing host for the
      // chart.
      m_bookModel.setSheet(index);
      sheet.setSheetType((short)1);      
      DrawingChartHost host = m_bookModel.getDrawing(); 
      ChartFactory.API chart = host.addChart(host.createShapeAnchor(0,19,6,29));
      ChartShape chartShape = new ChartShape(chart);
      
      return chartShape;
   }
   /**
    * returns the chart at the given index.
    * 
    */
   public ChartShape getChart(int nChart) throws Exception
   {
        // Only chart objects are counted. For example, nChart 0 returns the first chart even if
        // pictures come before it in the object list.
        for(GRObject group = m_bookModel.getFirstObject(); group != null; group = group.getNextObject())
        {
            if(group instanceof GRChart)
            {
                if(nChart < 0)
                    throw new Exception("No chart found");
                if(nChart-- <= 0)
                {
                    GRChart chart = (GRChart)group;
                    return new ChartShape(chart.getFcChart());
                }
            }
        }
        throw new Exception("No chart found");
   }
    /**
    * removes the chart given by nChart.
    * 
    */
   public void removeChart(int nChart) throws Exception
   {
        // Same counting as getChart. Only the nChart-th chart is removed, and the loop ends after
        // removal.
        for(GRObject group = m_bookModel.getFirstObject(); group != null; group = group.getNextObject())
        {
            if(group instanceof GRChart)
            {
                if(nChart < 0)
                    throw new Exception("No chart found");
                if(nChart-- <= 0)
                {
                    m_bookModel.removeObject(group);
                    return;
                }
            }
        }
        throw new Exception("No chart found");
   }
   /**
    * returns the number of charts
    * 
    */
   public int getChartCount()
   {
      int count = 0;
      for(GRObject group = m_bookModel.getFirstObject(); group != null; group = group.getNextObject())
      {
         if(group instanceof GRChart)
         {
            count++;
         }
      }
      return count;
   }
      Color indexedColor(int colorIndex)
   {
      int rgbColor = palette().getRGB(colorIndex);
      return new Color(Palette.getRValue(rgbColor), Palette.getGValue(rgbColor), Palette.getBValue(rgbColor));
   }
   /**
    * gets the book the view is referencing.
    * 
    */
   public Book getModelBook()
   {
      return m_bookModel.getBook();
   }
   /**
    * gets the current sheet
    * 
    */
   public Sheet getSelSheet()
   {
      return m_bookModel.getBook().getSheet(m_bookModel.getSheet());
   }
   protected BookViewInfo getBookViewInfo()
   {
         return m_bookModel.getBookViewInfo();
   }
   protected Controller getSSController()
   {
      return m_ssController;
   }
   /**
    * Get the adapter for the view.
    * 
    */
   public BookAdapter getBookAdapter()
   {
      return (BookAdapter)getSSView().getAdapter();
   }

   protected SSView getSSView()
   {
      return m_ssView;
   }
   protected BookModelImpl getBM()
   {
      return m_bookModel;
   }

   /**
    * adds a picture read from the given stream at the active cell and selects it.
    * 
    */
   public void addPicture(InputStream inputStream) throws CellException {
      
      ClientAnchorImpl clientAnchor = new ClientAnchorImpl();
      clientAnchor.m_bDontSize = true; 
      
      int row = getActiveRow();
      int col = getActiveCol();
      
      clientAnchor.set(row, col, row - 1, col - 1);
      
      Shape pic = m_bookModel.getDrawing().addPicture(inputStream,
                                new ShapeAnchorImpl(clientAnchor,getSSView().getSheet()));
      
      // The selection is cleared before the new picture is selected, so it ends up as the only
      // selected object.
      m_bookModel.getDrawing().clearSelection();
      m_bookModel.getDrawing().setSelection(pic);
   }
   
   
   /**
    * returns the first shape object in the current sheet.
    * 
    */
   public ShapeObj getFirstShapeObj() {
      return ShapeObj.getNextShapeObj(m_bookModel.getFirstObject());
   }
   
   /**
    * returns the selected shape object at the given index.
    * 
    */
   public ShapeObj getSelectedShapeObj(int selIndex) throws CellException{
      return ShapeObj.getNextShapeObj(m_bookModel.getSelectedObject(selIndex));
   }
   
   /**
    * removes a shape object from the spreadsheet.
    * 
    */
   public void removeShapeObj(ShapeObj obj) throws CellException {
      m_bookModel.removeObject(obj.getGRObject());
   }
   
   /**
    * returns the number of selected objects.
    * 
    */
   public int getSelectedShapeObjCount()
   {
      return m_bookModel.getSelectedObjectCount();
   }
   
   /**
    * groups the selected shapes.
    * 
    */
   public void groupShapes() throws CellException
   {
      DrawingChartHost drawing = m_bookModel.getDrawing();
      drawing.groupShapes(drawing.getSelectedShapes());
   }
   
   /**
    * ungroups the selected shapes.
    * 
    */
   public void ungroupShapes() throws CellException {
      DrawingChartHost drawing = m_bookModel.getDrawing();
      drawing.ungroupShapes(drawing.getSelectedShapes());
   }


   public void paint(Graphics g)
   {
      super.paint(g);
   }

   /**
    * whether context menus are shown.
    * 
    */
    public boolean isShowContextMenus()
    {
        return m_bookModel.isAllowShortcutMenus();
    }

    /**
    * enables or disables context menus.
    * 
    */
    public void setShowContextMenus(boolean show)
    {
        m_bookModel.setAllowShortcutMenus(show);
        // Saves the view info right after the change, so the menu setting is stored with the rest
        // of the view state.
        m_bookModel.saveViewInfo();
    }

   /**
    *  whether pages are numbered automatically when printing.
    * 
    */
    public boolean isPrintAutoPageNumbering() {
        return m_bookModel.isPrintAutoPageNumbering();
    }

   /**
    *  sets whether pages are numbered automatically when printing.
    * 
    */
    public void setPrintAutoPageNumbering(boolean enabled) {
        m_bookModel.setPrintAutoPageNumbering(enabled);
    }

   /**
    * returns the number of the first printed page.
    * 
    */
    public int getPrintFirstPageNumber() {
        return m_bookModel.getPrintStartPageNumber();
    }
   /**
    *  sets the number of the first printed page.
    * 
    */
    public void setPrintFirstPageNumber(int firstPageNumber) throws CellException {
        m_bookModel.setPrintStartPageNumber(firstPageNumber);
   }


    /**
    *  returns the print paper size.
    * 
    */
    public int getPrintPaperSize() {
        return m_bookModel.getPrintPaperSize();
    }

   /**
    *  sets the print paper size.
    * 
    */
   public void setPrintPaperSize(int aPrintPaperSize) throws CellException {
        m_bookModel.setPrintPaperSize((short)aPrintPaperSize);
   }

   /**
    * gets the number of value formats in the workbook
    * 
    */
   public int getValueFormatCount() throws CellException {
      return m_bookModel.bookImpl().getValueFormatCount();
   }
   /**
    * gets the type of the value format at the given index
    * 
    */
   public int getValueFormatType(int index) throws CellException {
      if(index > getValueFormatCount())
         throw new CellUtilException();
      return m_bookModel.bookImpl().getValueFormat(index).getType();
   }
   /**
    * whether the value format at the given index is hidden.
    * 
    */
   public boolean isValueFormatHidden(int index) throws CellException {
      if(index > getValueFormatCount())
         throw new CellUtilException();
      return m_bookModel.bookImpl().getValueFormat(index).isHidden();
   }
   /**
    * gets the string representation of the value format at the given index.
    * 
    */
   public String getValueFormatStr(int index) throws CellException {
      if(index > getValueFormatCount())
         throw new CellUtilException();
      CharBuffer cs = new CharBuffer();
      Book b = m_bookModel.bookImpl();
      b.getValueFormat(index).unparse(b.getGroup(), 
                                      b.getGroup().getBasicLocaleInfo(536870912),
                                      cs);
      return cs.toString();
   }
   /**
    * check if lotus evaluation is enabled on the given sheet.
    * 
    */
   public boolean isLotusEvaluation(int sheetIndex) throws CellException {
      if(sheetIndex > getNumSheets())
         throw new CellUtilException();
      return m_bookModel.bookImpl().getSheet(sheetIndex).isLotusEvaluation();
   }
   /**
    * enable or disable lotus evaluation on the given sheet.
    * 
    */
   public void setLotusEvaluation(int sheetIndex, boolean bLotus123Evaluation) throws CellException {
      if(sheetIndex > getNumSheets())
         throw new CellUtilException();
      m_bookModel.bookImpl().getSheet(sheetIndex).setLotusEvaluation(bLotus123Evaluation);
   }
   /**
    * applies an auto filter to the current selected range.
    * 
    */
   public void autoFilter() throws Exception
   {
      m_bookModel.getSelectedRangeImpl().autoFilter(); 
   }


   /**
    * Forwards spreadsheet events to the registered listeners and resolves clicked hyperlinks.
    * 
    */
   protected class ListenerAdapter extends DefaultSheetListener
   {
      /**
       * Returns the text after the last '#', or null when there is no '#' or nothing follows it.
       * For example, "a.xls#Sheet1!A1" gives "Sheet1!A1" and "a.xls#" gives null.
       */
      private String getFragment(String url)
      {
         int idx = url.lastIndexOf("#");
         if(idx < 0) return null;
         String fragment = url.substring(idx+1);
         if(fragment.length() >= 1) return fragment;
         return null;
      }
      /**
       * Returns the text before the last '#', or the URL unchanged when there is none. A URL
       * starting with '#' gives null. For example, "a.xls#A1" gives "a.xls" and "#A1" gives null.
       */
      private String stripFragment(String url)
      {
         int idx = url.lastIndexOf("#");
         if(idx < 0) return url;
         String appendURL = url.substring(0, idx);
         if(appendURL.length() >= 1) return appendURL;
         return null;
      }
      /**
       * Empty or null fragments select nothing.
       */
      private void selectRange(String fragment, View server) throws CellException
      {
         if(fragment == null || fragment.equals("")) return;
         server.setSelection(fragment);
         RangeRef rr = server.formulaToRangeRef(fragment);
         // For a multi-cell range the view scrolls to the bottom-right corner first and then to
         // the top-left. This tends to bring the whole range into view and leaves the top-left
         // cell active. A single-cell range only scrolls once.
         if(rr != null && 
           (rr.getRow1() != rr.getRow2() || rr.getCol1() != rr.getCol2()))
         {
            server.setActiveCell(rr.getRow2(),rr.getCol2());
            server.showActiveCell();
            server.setActiveCell(rr.getRow1(),rr.getCol1());
         }
         server.showActiveCell();
      }
      /**
       * Splits only on the platform's File.separator. For example, on a '/' system "/data/a.xls"
       * gives "a.xls", but a name using '\' is returned whole.
       */
      private String fileNameOf(String urlName)
      {
         if (urlName == null)
         {
            return null;
         }
         int lastSep = urlName.lastIndexOf(File.separator);
         if (lastSep > -1)
         {
            return urlName.substring(lastSep + 1);
         }
         return urlName;
      }
      /**
       * Returns null when the file does not exist on disk, not only when it has no parent. Callers
       * read null as "resolve against the workbook's folder".
       */
      private String parentDirOf(String urlName)
      {
         if (urlName == null)
         {
            return null;
         }
         File aRemoteFile = new File(urlName);
         if (!aRemoteFile.exists())
         {
            return null;
         }
         return aRemoteFile.getParent();
      }
      /**
       * Tries each way of following a link in turn, and each step swallows its own failure so the
       * next one is tried. The order is: a name equal to the current workbook's file, then a file
       * ending in ".xls", then the enclosing applet's browser, then a "[book]range" or "#range"
       * reference, and last two external commands. The first step that succeeds returns.
       */
      private void openLink(String urlName)
      {
         View view = View.this;
         if(urlName == null) return;
         String workBookName = m_bookModel.getBook().getName();
         String workBookFileName = fileNameOf(workBookName);
         String workBookPath = parentDirOf(workBookName);
         if(workBookFileName != null)
         {
            // A link whose text equals the current workbook's file name, ignoring case,
            // re-attaches that file by name.
            if (workBookFileName.equalsIgnoreCase(urlName))
            {
               try
               {
                  view.attach(urlName);
                  return;
               }
               catch (Exception throwable)
               {
               }
            }
         }
         // a link to an .xls workbook, optionally followed by a #range fragment
         if(urlName.lastIndexOf(".xls") >= 0)
         {
            String aBookFileName = stripFragment(urlName);
            // The ".xls" must be the last four characters after the fragment is stripped. For
            // example, "a.xls#A1" strips to "a.xls", where ".xls" starts at 5 - 4 = 1 and matches.
            // "a.xlsx" has ".xls" at 1 but 6 - 4 = 2, so it falls through to the later steps.
            int lastFourChar = aBookFileName.length()-4;
            if (aBookFileName.lastIndexOf(".xls") == lastFourChar)
            {
               try
               {
                  String aFilePath = parentDirOf(aBookFileName);
                  // A file that does not exist as given is looked up in the current workbook's
                  // folder. So a bare "other.xls" next to the open workbook resolves to that
                  // folder.
                  if (aFilePath == null && workBookPath != null)
                  {
                     aBookFileName = workBookPath + File.separator + aBookFileName;
                  }
                  boolean bSameBook = workBookFileName != null && workBookFileName.equalsIgnoreCase(urlName);
                  view.attach(aBookFileName);
                  // When the link carries a "#range" fragment, that range is selected in the
                  // attached book.
                  if (view != null && getFragment(urlName) != null)
                  {
                     selectRange(getFragment(urlName), view);
                  }
                  if (view != null)
                     return;
               }
               catch (Exception ex)
               {
               }
            }
         }

         // try to show the link in the browser of the enclosing applet
         try
         {
            // Only works when the view sits inside an applet with a context. Outside an applet the
            // loop finds none and the next step runs.
            Applet browser = findApplet(view);
            if(browser != null)
            {
               AppletContext context = browser.getAppletContext();
               if(context != null)
               {
                  String aBookFileName = urlName;
                  if(aBookFileName.startsWith("www."))
                     aBookFileName = "http://" + aBookFileName;
                  context.showDocument(new URL(browser.getDocumentBase(), aBookFileName));
                  return;
               }
            }
         } catch (Exception e) { }
         try
         {
            String aBookFileName = bracketedName(urlName);
            // "#Sheet1!A1" refers to the current workbook. The '#' is dropped and the current file
            // name is used as the book to attach.
            if (urlName.startsWith("#"))
            {
               urlName = urlName.substring(1);
               aBookFileName = workBookFileName;
            }
            if (aBookFileName != null)
            {
               String aFilePath = parentDirOf(aBookFileName);
               if (aFilePath == null && workBookPath != null)
               {
                  aBookFileName = workBookPath + File.separator + aBookFileName;
               }
               boolean bSameBook = workBookName != null && workBookName.equalsIgnoreCase(aBookFileName);
               view.attach(aBookFileName);
               if(view != null)
               {
                  // For "[book.xls]Sheet1!A1" the part after ']' ("Sheet1!A1") is selected. For a
                  // "#range" link without brackets the whole remaining text is used.
                  selectRange(afterBracket(urlName), view);
                  return;
               }
            }
         } catch (Exception ex) { }
         try
         {
            Runtime rt = Runtime.getRuntime();
            if(rt != null)
            {
               // The process is only launched, not waited for, so returning here does not mean the
               // link opened. The last step is reached only when this launch throws, for example
               // when the command cannot be found.
               rt.exec(new String[] { "HyperlinkHelper", urlName });
               return;
            }
         }
         catch(Exception e){}
         try
         {
            Runtime rt = Runtime.getRuntime();
            if(rt != null)
            {
               // The fragment is stripped because the shell handler receives a plain file or URL.
               // For example, "doc.html#top" is passed as "doc.html".
               rt.exec( new String[] { "rundll32", "url.dll,FileProtocolHandler", stripFragment(urlName) } );
            }
         }
         catch (Exception e)  {  }
      }
      // returns the text between "[" and "]", or null
      private String bracketedName(String url)
      {  
          int startFragment = url.indexOf("[");
          if(startFragment < 0) return null;
          int endFragment = url.indexOf("]");
          if(endFragment >= 0 && endFragment - startFragment > 1)
          {
              return url.substring(startFragment+1,endFragment); 
          }
         return null;
      }
      // returns the text after "]" when a bracketed name is present
      private String afterBracket(String url)
      {  
          String fileName = bracketedName(url);
          if (fileName != null)
          {
             return url.substring(url.indexOf("]")+1);
          }
          return url;
      }
      /**
       * Registered listeners are asked first, the most recently added first. The first one
       * returning true consumes the click and the built-in handling is skipped. Otherwise the
       * click is always reported as handled.
       */
      public boolean hyperlinkClicked(String url, int linkType)
      {
         View thisServer = View.this;
         if(hyperlinkListeners != null)
         {
            HyperlinkEvent he = new HyperlinkEvent(thisServer, url, linkType);
            for(int i = hyperlinkListeners.size() - 1; i >= 0; i--)
            {
               if(((HyperlinkListener)hyperlinkListeners.elementAt(i)).linkClicked(he))
                  return true;
            }
         }
         // A negative link type with a bracketed book name is treated as type 0, an in-workbook
         // reference. For example, "[a.xls]B2" attaches a.xls and selects B2.
         if(linkType < 0 && bracketedName(url) != null)
         {
            linkType = 0;
         }
         // Type 0 selects a range in this or a named workbook. Every other type is handed to
         // openLink.
         switch(linkType)
         {
            case 0:
            {
               try {
                  String spreadsheetName = bracketedName(url);
                  if(spreadsheetName != null)
                  {
                     url = afterBracket(url);
                     thisServer.attach(spreadsheetName);
                  }
                  if(thisServer != null)
                     selectRange(url, thisServer);
               }
               catch (Exception ex)
               {
               }
               break;
            }
            default:
            {
               openLink(url);
               break;
            }
         }
         return true;
      }
      public void cancelEdit()
      {
         if(cancelEditListeners != null)
         {
            CancelEditEvent ce = new CancelEditEvent(View.this);
            for(int i = 0;i < cancelEditListeners.size(); i++)
               ((CancelEditListener)cancelEditListeners.elementAt(i)).cancelEdit(ce);
         }
      }
      /**
       * Every listener sees the same event, so a later listener can undo an earlier one's cancel.
       * The event's state after the last listener decides. With no listeners the incoming bCancel
       * is returned unchanged.
       */
      public boolean endEdit(CharBuffer buf, boolean bCancel)
      {
         if(endEditListeners != null)
         {
            EndEditEvent ce = new EndEditEvent(View.this, buf);
            for(int i = 0;i < endEditListeners.size(); i++)
               ((EndEditListener)endEditListeners.elementAt(i)).endEdit(ce);
            bCancel = ce.isCanceled();
         }
         return bCancel;
      }
      public void endRecalc(boolean bCanceled)
      {
         if(endRecalcListeners != null)
         {
            EndRecalcEvent sre = new EndRecalcEvent(View.this, bCanceled);
            for(int i = 0;i < endRecalcListeners.size(); i++)
               ((EndRecalcListener)endRecalcListeners.elementAt(i)).endRecalc(sre);
         }
      }
      public void modified()
      {
         if(modifiedListeners != null)
         {
            ModifiedEvent se = new ModifiedEvent(View.this);
            for(int i = 0;i < modifiedListeners.size(); i++)
               ((ModifiedListener)modifiedListeners.elementAt(i)).modified(se);
         }
      }

      
      /**
       * When the book is (re)initialised, the cached drawing model is cleared so it is rebuilt
       * from the new book.
       */
      public void bookInited()
      {
         m_bookModel.clearDrawingModel();
      }
      
      
   
 
      /**
       * Walks up from the given component to the nearest Applet, or null when there is none.
       */
      private Applet findApplet(Component component)
      {
         while(component != null)
         {
            if(component instanceof Applet) return (Applet)component;
            component = component.getParent();
         }
         return null;
      }
      public void selectionChanged()
      {
         if(selectionChangedListeners != null)
         {
            SelectionChangedEvent se = new SelectionChangedEvent(View.this);
            for(int i = 0;i < selectionChangedListeners.size(); i++)
               ((SelectionChangedListener)selectionChangedListeners.elementAt(i)).selectionChanged(se);
         }
      }
      /**
       * Same rule as endEdit: the cancel state left on the shared event by the last listener wins.
       * With no listeners the caller's value is returned.
       */
      public boolean startEdit(CharBuffer buf, boolean bCancel)
      {
         if(startEditListeners != null)
         {
            StartEditEvent ce = new StartEditEvent(View.this, buf);
            for(int i = 0;i < startEditListeners.size(); i++)
               ((StartEditListener)startEditListeners.elementAt(i)).startEdit(ce);
            bCancel = ce.isCanceled();
         }
         return bCancel;
      }
      public void objectClicked(GRObject object)
      {
         if(objectListeners != null)
         {
            ObjectEvent se = new ObjectEvent(View.this, object);
            for(int i = 0;i < objectListeners.size(); i++)
               ((ObjectListener)objectListeners.elementAt(i)).objectClicked(se);
         }
         
      }
      public void objectDblClicked(GRObject object)
      {
         if(objectListeners != null)
         {
            ObjectEvent se = new ObjectEvent(View.this, object);
            for(int i = 0;i < objectListeners.size(); i++)
               ((ObjectListener)objectListeners.elementAt(i)).objectDblClicked(se);
         }
         
      }
      public void objectGotFocus(GRObject object)
      {
         if(objectListeners != null)
         {
            ObjectEvent se = new ObjectEvent(View.this, object);
            for(int i = 0;i < objectListeners.size(); i++)
               ((ObjectListener)objectListeners.elementAt(i)).objectGotFocus(se);
         }
         
      }
      public void objectLostFocus(GRObject object)
      {
         if(objectListeners != null)
         {
            ObjectEvent se = new ObjectEvent(View.this, object);
            for(int i = 0;i < objectListeners.size(); i++)
               ((ObjectListener)objectListeners.elementAt(i)).objectLostFocus(se);
         }
         
      }
      public void objectValueChanged(GRObject object)
      {
         if(objectListeners != null)
         {
            ObjectEvent se = new ObjectEvent(View.this, object);
            for(int i = 0;i < objectListeners.size(); i++)
               ((ObjectListener)objectListeners.elementAt(i)).objectValueChanged(se);
         }
         
      }
 
      public void startRecalc()
      {
         if(startRecalcListeners != null)
         {
            StartRecalcEvent sre = new StartRecalcEvent(View.this);
            for(int i = 0;i < startRecalcListeners.size(); i++)
               ((StartRecalcListener)startRecalcListeners.elementAt(i)).startRecalc(sre);
         }
      }
      /**
       * Listeners may replace the action on the shared event, and the value left after the last
       * listener is returned. With no listeners the original action comes back.
       */
      public short validationFailed(Sheet sheet,int row,int col, short action, CharBuffer msg, CharBuffer input)
      {
         if(validationFailedListeners != null)
         {
            ValidationFailedEvent se = new ValidationFailedEvent(View.this,msg,sheet.getSheetNumber(),row,col,input, action);
            for(int i = 0;i < validationFailedListeners.size(); i++)
               ((ValidationFailedListener)validationFailedListeners.elementAt(i)).validationFailed(se);
            action = se.getAction();
         }
         return action;
      }
     public void viewChanged()
      {
         if(viewChangedListeners != null)
         {
            ViewChangedEvent ssev = new ViewChangedEvent(View.this);
            for(int i = 0;i < viewChangedListeners.size(); i++)
               ((ViewChangedListener)viewChangedListeners.elementAt(i)).viewChanged(ssev);
         }
         
      }
      public void viewUpdate()
      {
         if(updateListeners != null)
         {
            UpdateEvent ssev = new UpdateEvent(View.this);
            for(int i = 0;i < updateListeners.size(); i++)
               ((UpdateListener)updateListeners.elementAt(i)).update(ssev);
         }
         
      }
      
      public Object getBookModel() {
         return m_bookModel;
      }
   }
   /**
    * Transient, so these are not restored by deserialization.
    */
   private transient UIListener uiListener;
   private transient UIListener reflectiveUIListener;
   private transient boolean uiListenersReady = true;
   
      
      /**
       * Each list stays null until its first add, and every dispatcher skips a null list.
       */
      transient Vector startEditListeners;
      transient Vector endEditListeners;
      transient Vector cancelEditListeners;
      transient Vector validationFailedListeners;
      transient Vector selectionChangedListeners;
      transient Vector startRecalcListeners;
      transient Vector endRecalcListeners;
      transient Vector viewChangedListeners;
      transient Vector modifiedListeners;
      transient Vector objectListeners;
      transient Vector updateListeners;
      /**
       * A null vector means no observers, so the count is 0.
       */
      transient Vector chartObservers;
      transient Vector hyperlinkListeners;
      
      protected BookModelImpl m_bookModel;
      protected transient ListenerAdapter m_listenerAdapter;
      /** The view this panel shows: the sheet view. */
      protected transient com.mirafen.mvc.ComponentView view;
      protected transient SSView m_ssView;
      protected transient Controller m_ssController;
       
}
