package com.mirafen;

import app.controls.ModelView;
import app.graphics.AffineTransform2D;
import app.graphics.GraphicsDeviceContext;
import app.graphics.ImageLoader;

import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.Mouser;
import com.mirafen.mvc.PrintJob;
import com.mirafen.mvc.PrintSettings;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Icon;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.Transform2D;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.LocalizedResources;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The Swing host of a spreadsheet view: a component that paints the view through a Java 2D device
 * context and hands the mouse, keyboard and focus to the view's controller. It works without a
 * display too (the server builds views to write workbooks), where it paints only when asked to.
 */
public class BookAdapter extends ViewComponent implements com.mirafen.drawing.ImageDecoder
{
  /** Windows-style message box flags and answers, as View.messageBox passes them. */
  private static final int MB_OKCANCEL = 1, MB_YESNOCANCEL = 3, MB_YESNO = 4, MB_TYPEMASK = 0x0f;
  private static final int MB_ICONERROR = 0x10, MB_ICONQUESTION = 0x20, MB_ICONWARNING = 0x30, MB_ICONMASK = 0xf0;
  private static final int IDOK = 1, IDCANCEL = 2, IDYES = 6, IDNO = 7;
  /** Handles of cursors made from resources start here; lower ids are the AWT cursor types. */
  private static final short FIRST_CUSTOM_CURSOR = 100;

  private final Host host = new Host();
  private View container;
  private MouseEvent lastMouse;
  private boolean mouseDown;
  private boolean childActive;
  private short cursorId = Cursor.DEFAULT_CURSOR;
  private final Map<Short, Cursor> customCursors = new HashMap<Short, Cursor>();
  private short nextCursor = FIRST_CUSTOM_CURSOR;

  public BookAdapter()
  {
  }

  /** The component that shows the view. */
  public Component getComponent()
  {
    return host;
  }

  /** The View this adapter shows; message boxes and dialogs are placed over it. */
  public void setContainer(View view)
  {
    container = view;
  }

  @Override
  public void destroy()
  {
    // an adapter that never showed a view has none to destroy
    if (view != null)
      super.destroy();
    destroyed = true;
    if (host.getParent() != null)
      host.getParent().remove(host);
  }

  // ------------------------------------------------------------------ painting

  /** A device context drawing onto g. */
  public DeviceContext getDC(Graphics g)
  {
    return g == null ? null : new GraphicsDeviceContext((Graphics2D) g, host, this, false, getGroup());
  }

  /**
   * A device context drawing onto g for component, a part of the view of adapter; with dispose g
   * is disposed when the context is released.
   */
  public DeviceContext getDC(Component component, Graphics g, ViewComponent adapter, boolean dispose)
  {
    return g == null ? null : new GraphicsDeviceContext((Graphics2D) g, component, adapter, dispose, getGroup());
  }

  @Override
  public DeviceContext getDC()
  {
    Graphics g = host.getGraphics();
    return g == null ? null : new GraphicsDeviceContext((Graphics2D) g, host, this, true, getGroup());
  }

  @Override
  public void release(DeviceContext dc)
  {
    if (dc != null)
      dc.dispose();
  }

  /**
   * The job that prints settings: into the PDF when the print target is a PDF device (an export),
   * into an image for an ImageEncoder, else on a printer through Java printing (page is then the print service, or null for the
   * default printer).
   */
  @Override
  public PrintJob createPrintJob(PrintSettings settings, Object page)
  {
    if (page instanceof CalcEngine)
      return ((CalcEngine) page).createPrintJob(settings, this);
    if (page instanceof ImageEncoder)
      return ((ImageEncoder) page).createPrintJob(settings, this);
    return new PrinterPrintJob(settings, this, page);
  }

  @Override
  public Transform2D createTransform()
  {
    return new AffineTransform2D();
  }

  /** The outline a drawing shape is painted and hit tested with (the drawing side of the adapter). */
  public com.mirafen.drawing.ShapeDefaults getShapeAdapter(com.mirafen.drawing.ShapeImpl shape, com.mirafen.paint.Rect anchorRect)
  {
    return new app.graphics.ShapeHitTester(shape, anchorRect);
  }

  @Override
  public void repaint(int x, int y, int width, int height)
  {
    host.repaint(x, y, width, height);
  }

  @Override
  public void updateGUILater()
  {
    if (updatePending)
      return;
    updatePending = true;
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        updatePending = false;
        // the view brings itself up to date (pending changes, its listeners) before it repaints
        if (view != null && !isDestroyed())
        {
          BookAdapter.this.getLock();
          try
          {
            view.updateGUI();
          }
          finally
          {
            BookAdapter.this.releaseLock();
          }
        }
        host.revalidate();
        host.repaint();
      }
    });
  }

  /** an update of the view is scheduled and has not run yet */
  private boolean updatePending;

  @Override
  public boolean isInvertOnDrag()
  {
    return true;
  }

  @Override
  public int getTextHeight(Font systemFont)
  {
    java.awt.Font font = new java.awt.Font(systemFont.m_name,
        (systemFont.m_bBold ? java.awt.Font.BOLD : 0) | (systemFont.m_bItalic ? java.awt.Font.ITALIC : 0),
        Math.max(1, systemFont.getHeight() / 20));
    return host.getFontMetrics(font).getHeight();
  }

  // ------------------------------------------------------------------ geometry

  @Override
  public void getBounds(SizedRect bounds)
  {
    bounds.x = host.getX();
    bounds.y = host.getY();
    bounds.width = host.getWidth();
    bounds.height = host.getHeight();
  }

  @Override
  public void setBounds(int x, int y, int width, int height)
  {
    boundsX = x;
    boundsY = y;
    boundsWidth = width;
    boundsHeight = height;
    host.setBounds(x, y, width, height);
  }

  @Override
  public Dimension getPreferredSize()
  {
    return host.getPreferredSize();
  }

  @Override
  public int getWidth()
  {
    return host.getWidth();
  }

  @Override
  public int getHeight()
  {
    return host.getHeight();
  }

  @Override
  public void setVisible(boolean visible)
  {
    host.setVisible(visible);
  }

  @Override
  public boolean isShowing()
  {
    return host.isShowing();
  }

  @Override
  public boolean isDisplayable()
  {
    return host.isDisplayable();
  }

  // ------------------------------------------------------------------ input state

  @Override
  public Component getMouseComponent()
  {
    return host;
  }

  @Override
  public int getMouseButton()
  {
    return lastMouse == null ? 0 : lastMouse.getButton();
  }

  @Override
  public int getMouseX()
  {
    return lastMouse == null ? 0 : lastMouse.getX();
  }

  @Override
  public int getMouseY()
  {
    return lastMouse == null ? 0 : lastMouse.getY();
  }

  @Override
  public int getScreenMouseX()
  {
    return lastMouse == null ? 0 : lastMouse.getXOnScreen();
  }

  @Override
  public int getScreenMouseY()
  {
    return lastMouse == null ? 0 : lastMouse.getYOnScreen();
  }

  @Override
  public boolean isMouseClick()
  {
    return lastMouse != null && lastMouse.getID() == MouseEvent.MOUSE_CLICKED;
  }

  @Override
  public boolean isMouseDown()
  {
    return mouseDown;
  }

  @Override
  public boolean isPopupTrigger()
  {
    return lastMouse != null && lastMouse.isPopupTrigger();
  }

  private int modifiers = 0;

  @Override
  public boolean isAltDown()
  {
    return (modifiers & InputEvent.ALT_DOWN_MASK) != 0;
  }

  @Override
  public boolean isControlDown()
  {
    return (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
  }

  @Override
  public boolean isShiftDown()
  {
    return (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
  }

  @Override
  public boolean isScrollLock()
  {
    if (GraphicsEnvironment.isHeadless())
      return false;
    try
    {
      return Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);
    }
    catch (UnsupportedOperationException e)
    {
      return false;
    }
  }

  @Override
  public boolean isFocus()
  {
    return host.isFocusOwner();
  }

  @Override
  public boolean isActive()
  {
    Window window = SwingUtilities.getWindowAncestor(host);
    return childActive || (window != null && window.isActive());
  }

  @Override
  public void childIsActive()
  {
    childActive = true;
  }

  @Override
  public void requestFocus()
  {
    host.requestFocusInWindow();
  }

  // ------------------------------------------------------------------ children, listeners, dialogs

  @Override
  public void add(Object component, boolean firePropertyChange, int index)
  {
    if (component instanceof Component)
    {
      host.add((Component) component, index < 0 || index > host.getComponentCount() ? -1 : index);
      if (firePropertyChange)
        host.revalidate();
    }
  }

  @Override
  public void remove(Object component, boolean firePropertyChange)
  {
    if (component instanceof Component)
    {
      host.remove((Component) component);
      if (firePropertyChange)
        host.revalidate();
    }
  }

  /** Registers client for every kind of input event it listens to. */
  @Override
  public void addListeners(Object client)
  {
    if (client instanceof MouseListener)
      host.addMouseListener((MouseListener) client);
    if (client instanceof MouseMotionListener)
      host.addMouseMotionListener((MouseMotionListener) client);
    if (client instanceof MouseWheelListener)
      host.addMouseWheelListener((MouseWheelListener) client);
    if (client instanceof KeyListener)
      host.addKeyListener((KeyListener) client);
    if (client instanceof FocusListener)
      host.addFocusListener((FocusListener) client);
  }

  @Override
  public void removeListeners(Object client)
  {
    if (client instanceof MouseListener)
      host.removeMouseListener((MouseListener) client);
    if (client instanceof MouseMotionListener)
      host.removeMouseMotionListener((MouseMotionListener) client);
    if (client instanceof MouseWheelListener)
      host.removeMouseWheelListener((MouseWheelListener) client);
    if (client instanceof KeyListener)
      host.removeKeyListener((KeyListener) client);
    if (client instanceof FocusListener)
      host.removeFocusListener((FocusListener) client);
  }

  @Override
  public void doModal(Dialog dialog)
  {
    dialog.setModal(true);
    dialog.setLocationRelativeTo(container != null ? container : host);
    dialog.setVisible(true);
  }

  /**
   * Shows text in a message box with the buttons and icon of flags (Windows message box flags)
   * and returns the button chosen; without a display the first button's answer.
   */
  @Override
  public int messageBox(String text, String caption, short flags)
  {
    int buttons = flags & MB_TYPEMASK;
    int first = (buttons == MB_YESNO || buttons == MB_YESNOCANCEL) ? IDYES : IDOK;
    if (GraphicsEnvironment.isHeadless())
      return first;
    int icon;
    switch (flags & MB_ICONMASK)
    {
      case MB_ICONERROR:
        icon = JOptionPane.ERROR_MESSAGE;
        break;
      case MB_ICONQUESTION:
        icon = JOptionPane.QUESTION_MESSAGE;
        break;
      case MB_ICONWARNING:
        icon = JOptionPane.WARNING_MESSAGE;
        break;
      default:
        icon = JOptionPane.INFORMATION_MESSAGE;
        break;
    }
    Component parent = container != null ? container : host;
    switch (buttons)
    {
      case MB_OKCANCEL:
        return JOptionPane.showConfirmDialog(parent, text, caption, JOptionPane.OK_CANCEL_OPTION, icon)
            == JOptionPane.OK_OPTION ? IDOK : IDCANCEL;
      case MB_YESNO:
        return JOptionPane.showConfirmDialog(parent, text, caption, JOptionPane.YES_NO_OPTION, icon)
            == JOptionPane.YES_OPTION ? IDYES : IDNO;
      case MB_YESNOCANCEL:
      {
        int answer = JOptionPane.showConfirmDialog(parent, text, caption, JOptionPane.YES_NO_CANCEL_OPTION, icon);
        return answer == JOptionPane.YES_OPTION ? IDYES : answer == JOptionPane.NO_OPTION ? IDNO : IDCANCEL;
      }
      default:
        JOptionPane.showMessageDialog(parent, text, caption, icon);
        return IDOK;
    }
  }

  @Override
  public ModelView getPanel()
  {
    return host;
  }

  // ------------------------------------------------------------------ cursors and icons

  /** Shows cursor id (an AWT cursor type, or a handle from createCursor); returns the previous. */
  @Override
  public short setCursor(short id)
  {
    short previous = cursorId;
    Cursor cursor = customCursors.get(id);
    if (cursor == null && id >= Cursor.DEFAULT_CURSOR && id <= Cursor.MOVE_CURSOR)
      cursor = Cursor.getPredefinedCursor(id);
    if (cursor != null)
    {
      host.setCursor(cursor);
      cursorId = id;
    }
    return previous;
  }

  /** Makes a cursor from a resource image; the default cursor when there is no image. */
  @Override
  public short createCursor(LocalizedResources resources, int cursorId)
  {
    Cursor cursor = null;
    if (!GraphicsEnvironment.isHeadless())
      cursor = ImageLoader.getCursor(resources, cursorId);
    short handle = nextCursor++;
    customCursors.put(handle, cursor != null ? cursor : Cursor.getDefaultCursor());
    return handle;
  }

  @Override
  public void deleteCursor(short handle)
  {
    customCursors.remove(handle);
  }

  @Override
  public Icon createImageIcon(LocalizedResources resources, int resourceId, int defaultResourceId)
  {
    javax.swing.ImageIcon image = ImageLoader.getImageIcon(resources, resourceId, null);
    if (image == null)
      image = ImageLoader.getImageIcon(resources, defaultResourceId, null);
    return image == null ? null : new Icon(image.getImage(), image.getIconWidth(), image.getIconHeight());
  }

  @Override
  public void beginDrag(Mouser mouser)
  {
    mouseDown = true;
  }

  // ------------------------------------------------------------------ locale

  @Override
  public int getUILocale()
  {
    return getGroup().getUILocale();
  }

  @Override
  public LocaleSettings getBasicLocaleInfo()
  {
    return getGroup().getBasicLocaleInfo();
  }

  // ------------------------------------------------------------------ the component

  /**
   * The component: paints the view and passes its input to the controller.
   */
  /** The view's scroll bars are Swing scroll bars showing its range models. */
  @Override
  public app.controls.Scrollbar createScrollbar(boolean vertical)
  {
    return new SwingScrollbar(vertical);
  }

  @Override
  public app.controls.ModelSource createBoundedRangeAdapter(app.controls.RangeModel model)
  {
    return new RangeSource(model);
  }

  /** Hands the changes of a range model on to the scroll bar that shows it. */
  private static final class RangeSource implements app.controls.ModelSource
  {
    private final app.controls.RangeModel model;
    SwingScrollbar bar;

    RangeSource(app.controls.RangeModel model)
    {
      this.model = model;
    }

    public app.controls.RangeModel getModel()
    {
      return model;
    }

    public void changed()
    {
      if (bar != null)
        bar.showModel();
    }
  }

  /**
   * A Swing scroll bar over a range model. The user's scrolling goes to the view
   * (TabView.scrollbarChanged with the scroll action: 0 and 1 a line forward and back, 2 and 3 a
   * page, 4 to the thumb's place); letting go of the thumb ends with scrollbarReleased.
   */
  private final class SwingScrollbar extends javax.swing.JScrollBar
      implements app.controls.Scrollbar, java.awt.event.AdjustmentListener
  {
    private app.controls.RangeModel model;
    private boolean updating;
    private Object viewData;

    SwingScrollbar(boolean vertical)
    {
      super(vertical ? VERTICAL : HORIZONTAL);
      addAdjustmentListener(this);
    }

    public void setScrollbarModel(app.controls.RangeModel model)
    {
      this.model = model;
      if (model.getAdapter() instanceof RangeSource)
        ((RangeSource) model.getAdapter()).bar = this;
      showModel();
    }

    public app.controls.RangeModel getScrollbarModel()
    {
      return model;
    }

    void showModel()
    {
      if (model == null)
        return;
      updating = true;
      try
      {
        setValues(model.getValue(), model.getExtent(), model.getMinimum(), model.getMaximum());
      }
      finally
      {
        updating = false;
      }
    }

    public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e)
    {
      if (updating || !(view instanceof com.mirafen.mvc.TabView))
        return;
      int type;
      switch (e.getAdjustmentType())
      {
      case java.awt.event.AdjustmentEvent.UNIT_INCREMENT:
        type = 0;
        break;
      case java.awt.event.AdjustmentEvent.UNIT_DECREMENT:
        type = 1;
        break;
      case java.awt.event.AdjustmentEvent.BLOCK_INCREMENT:
        type = 2;
        break;
      case java.awt.event.AdjustmentEvent.BLOCK_DECREMENT:
        type = 3;
        break;
      default:
        type = 4;
        break;
      }
      com.mirafen.mvc.TabView tabView = (com.mirafen.mvc.TabView) view;
      BookAdapter.this.getLock();
      try
      {
        tabView.scrollbarChanged(this, type);
        if (!e.getValueIsAdjusting())
          tabView.scrollbarReleased(this);
      }
      finally
      {
        BookAdapter.this.releaseLock();
      }
    }

    public void getBounds(SizedRect r)
    {
      r.setBounds(getX(), getY(), getWidth(), getHeight());
    }

    public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth,
        int clipHeight)
    {
      setBounds(x, y, width, height);
    }

    public void setViewData(Object tag)
    {
      viewData = tag;
    }

    public Object getViewData()
    {
      return viewData;
    }

    public boolean isFocus()
    {
      return hasFocus();
    }

    public void destroy()
    {
      removeAdjustmentListener(this);
      if (getParent() != null)
        getParent().remove(this);
    }
  }

  private final class Host extends JComponent implements ModelView, MouseListener, MouseMotionListener,
      MouseWheelListener, KeyListener, FocusListener
  {
    private Object viewData;

    Host()
    {
      setLayout(null);
      setFocusable(true);
      // Tab and Shift+Tab move between cells, so they go to the controller rather than to focus
      // traversal
      setFocusTraversalKeysEnabled(false);
      setOpaque(true);
      addMouseListener(this);
      addMouseMotionListener(this);
      addMouseWheelListener(this);
      addKeyListener(this);
      addFocusListener(this);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      if (view == null || destroyed)
        return;
      Rectangle clip = g.getClipBounds();
      if (clip == null)
        clip = new Rectangle(0, 0, getWidth(), getHeight());
      DeviceContext dc = BookAdapter.this.getDC(g);
      // the view is painted under its group's lock, as every other access to the model
      BookAdapter.this.getLock();
      try
      {
        view.paint(dc, clip.x, clip.y, clip.width, clip.height);
      }
      finally
      {
        BookAdapter.this.releaseLock();
        release(dc);
      }
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
      super.setBounds(x, y, width, height);
      if (view != null)
        view.invalidateLayout();
    }

    public void getBounds(SizedRect r)
    {
      BookAdapter.this.getBounds(r);
    }

    public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth,
        int clipHeight)
    {
      setBounds(x, y, width, height);
      repaint(clipX, clipY, clipWidth, clipHeight);
    }

    public void setViewData(Object tag)
    {
      viewData = tag;
    }

    public Object getViewData()
    {
      return viewData;
    }

    public boolean isFocus()
    {
      return isFocusOwner();
    }

    public void destroy()
    {
      BookAdapter.this.destroy();
    }

    public ViewComponent getAdapter()
    {
      return BookAdapter.this;
    }

    public ComponentView getView()
    {
      return view;
    }

    private void track(InputEvent event)
    {
      modifiers = event.getModifiersEx();
      if (event instanceof MouseEvent)
        lastMouse = (MouseEvent) event;
    }

    public void mousePressed(MouseEvent e)
    {
      track(e);
      mouseDown = true;
      requestFocusInWindow();
      if (controller != null)
      {
        if (e.getClickCount() == 2)
          controller.mouseDblClk(this, e.getX(), e.getY());
        else
          controller.mouseDown(this, e.getX(), e.getY());
      }
    }

    public void mouseReleased(MouseEvent e)
    {
      track(e);
      mouseDown = false;
      if (controller != null)
        controller.mouseUp(this, e.getX(), e.getY());
    }

    public void mouseClicked(MouseEvent e)
    {
      track(e);
    }

    public void mouseEntered(MouseEvent e)
    {
      track(e);
      if (controller != null)
        controller.mouseEntered(this, e.getX(), e.getY());
    }

    public void mouseExited(MouseEvent e)
    {
      track(e);
      if (controller != null)
        controller.mouseExited(this, e.getX(), e.getY());
    }

    public void mouseMoved(MouseEvent e)
    {
      track(e);
      if (controller != null)
        controller.mouseMove(this, e.getX(), e.getY());
    }

    public void mouseDragged(MouseEvent e)
    {
      track(e);
      if (controller != null)
        controller.mouseMove(this, e.getX(), e.getY());
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
      track(e);
      if (controller != null)
        controller.scrollWheel(e.getX(), e.getY(), e.getWheelRotation());
    }

    public void keyPressed(KeyEvent e)
    {
      track(e);
      if (controller != null && controller.keyPressed(this, e.getKeyCode()))
        e.consume();
    }

    public void keyReleased(KeyEvent e)
    {
      track(e);
      if (controller != null && controller.keyReleased(this, e.getKeyCode()))
        e.consume();
    }

    public void keyTyped(KeyEvent e)
    {
      track(e);
      if (controller != null && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && controller.keyTyped(this, e.getKeyChar()))
        e.consume();
    }

    public void focusGained(FocusEvent e)
    {
      if (controller != null)
        controller.focusGained(this);
    }

    public void focusLost(FocusEvent e)
    {
      childActive = false;
      if (controller != null)
        controller.focusLost(this);
    }
  }

  /**
   * Prints the pages of a printable document through Java printing, on the given print service
   * or the default printer.
   */
  private static final class PrinterPrintJob extends PrintJob implements java.awt.print.Printable
  {
    private final Object service;
    private Throwable failure;

    PrinterPrintJob(PrintSettings settings, ViewComponent adapter, Object service)
    {
      super(settings, adapter, adapter.getGroup());
      this.service = service;
    }

    @Override
    public void filePrint(boolean pageSetup, boolean infiniteVolume,
        javax.print.attribute.PrintRequestAttributeSet pras) throws CellException
    {
      java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
      java.awt.print.PageFormat format = job.defaultPage();
      // Letter paper, 3/4 inch side and 1 inch top and bottom margins (points) unless the sheet
      // sets its own
      applyDefaults(format.getWidth(), format.getHeight(), 54, 72, 54, 72, 1, Integer.MAX_VALUE, 1,
          format.getOrientation() == java.awt.print.PageFormat.LANDSCAPE ? 1 : 0);
      java.awt.print.Paper paper = new java.awt.print.Paper();
      paper.setSize(settings.getPaperWidth(), settings.getPaperHeight());
      paper.setImageableArea(0, 0, settings.getPaperWidth(), settings.getPaperHeight());
      format.setPaper(paper);
      format.setOrientation(settings.getOrientation() == 1 ? java.awt.print.PageFormat.LANDSCAPE
          : java.awt.print.PageFormat.PORTRAIT);
      java.awt.print.Book pages = new java.awt.print.Book();
      int first = Math.max(1, settings.getStartPage());
      int last = Math.min(numPages, settings.getEndPage());
      for (int page = first; page <= last; page++)
        pages.append(this, format);
      job.setPageable(pages);
      job.setCopies(numCopies);
      try
      {
        if (service instanceof javax.print.PrintService)
          job.setPrintService((javax.print.PrintService) service);
        if (pageSetup && !job.printDialog())
        {
          settings.finished(null);
          return;
        }
        job.print();
        settings.finished(failure);
      }
      catch (java.awt.print.PrinterException e)
      {
        cleanup(e);
      }
    }

    /** Draws page pageIndex of the pages being printed (0 is the first page asked for). */
    public int print(Graphics graphics, java.awt.print.PageFormat format, int pageIndex)
    {
      GraphicsDeviceContext pageDC = new GraphicsDeviceContext((Graphics2D) graphics.create(), null, adapter, true,
          pageFactory);
      pageDC.setPixelRes(72, 72);
      pageDC.setPrinting(true);
      try
      {
        settings.print(pageDC, Math.max(1, settings.getStartPage()) + pageIndex);
      }
      catch (RuntimeException e)
      {
        failure = e;
      }
      finally
      {
        pageDC.dispose();
      }
      return PAGE_EXISTS;
    }

    @Override
    protected void cleanup(Throwable e) throws com.mirafen.util.PrintException
    {
      settings.finished(e);
      throw (e instanceof com.mirafen.util.PrintException) ? (com.mirafen.util.PrintException) e
          : new com.mirafen.util.PrintException(e);
    }

    @Override
    protected int getNumPages()
    {
      Graphics2D scratch = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB)
          .createGraphics();
      GraphicsDeviceContext measure = new GraphicsDeviceContext(scratch, null, adapter, true, pageFactory);
      measure.setPixelRes(72, 72);
      measure.setPrinting(true);
      try
      {
        return settings.getNumPages(measure);
      }
      finally
      {
        measure.dispose();
      }
    }
  }
}
