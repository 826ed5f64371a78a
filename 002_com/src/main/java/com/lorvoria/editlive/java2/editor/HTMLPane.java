package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.spelling.bralevan.BackgroundChecker;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.views.table.ERowView;
import com.lorvoria.editlive.java2.editor.views.table.ETableView;
import com.lorvoria.editlive.util.VersionUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.AWTEvent;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.CellRendererPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Text pane used for HTML editing; overrides JTextPane functionality.
 */
public class HTMLPane extends JTextPane
{
  private static final Object sync = new Object();
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.HTMLPane");


   private List _mouseListeners;
   private List _mouseMotionListeners;
   
   private CellRendererPane _renderer = null;   

   private MutableAttributeSet _lockedInputAttributes = null;
   
   private DocumentModifier _documentModifier;

   private ActionListener _validateListener;

   Set _modifiedImageURLs = new HashSet();
   private static Method SAVE_COMPOSED_TEXT_METHOD;
  private static Method RESTORE_COMPOSED_TEXT_METHOD;

  static Class textComponentClass;

    static
  {
    try
    {
      if(VersionUtils.isJava5OrAbove())
      {
        // The composed-text methods are private to JTextComponent, so they are looked up by
        // reflection and made accessible; on older runtimes or on failure they stay null and
        // invokeMethod skips them.
        SAVE_COMPOSED_TEXT_METHOD = (textComponentClass != null ? textComponentClass : (textComponentClass = loadClass("javax.swing.text.JTextComponent"))).getDeclaredMethod("saveComposedText",new Class[] {int.class});
        SAVE_COMPOSED_TEXT_METHOD.setAccessible(true);

        RESTORE_COMPOSED_TEXT_METHOD = (textComponentClass != null ? textComponentClass : (textComponentClass = loadClass("javax.swing.text.JTextComponent"))).getDeclaredMethod("restoreComposedText", new Class[]{});
        RESTORE_COMPOSED_TEXT_METHOD.setAccessible(true);
      }
    }
    catch(Exception e)
    {
      // Failure is only logged so the class still loads; replaceSelection then works without
      // preserving input-method composed text.
      log.error("Unable to find composed text methods, chinese input will not work correctly", e);
    }
  }


  /**
   * Holds the kit passed to the constructor by createWithEditorKit, so that
   * createDefaultEditorKit can return it while the pane is being constructed.
   * Access is guarded by synchronizing on sync.
   */
   
  static EditorKit _defaultEditorKit;
  HTMLPane()
  {
  }
  
  /**
   * Must only be reached through createWithEditorKit, which sets _defaultEditorKit under sync just
   * before this runs.
   */
  private HTMLPane(DocumentModifier documentModifier)
  {
     super();

     _documentModifier = documentModifier;
     // use the kit handed over through _defaultEditorKit unless an Lorvoria kit is already set
     if(!(getEditorKit() instanceof LorvoriaEditorKit))
     {
       // The superclass constructor may already have called createDefaultEditorKit while
       // _defaultEditorKit held the kit, so it is only set here when that did not yield an Lorvoria
       // kit.
       setEditorKit(_defaultEditorKit);
     }
    
    DefaultHighlighter dh =
        new DefaultHighlighter()
        {
          // only report the highlight covering the current selection,
          // ignoring spelling highlights
          public Highlighter.Highlight[] getHighlights()
          {
            Highlighter.Highlight[] parent = super.getHighlights();
            // Returns an empty array unless a highlight matches the selection exactly; if several
            // match, the last one wins.
            Highlighter.Highlight[] h = new Highlighter.Highlight[0];


            for (int i = 0; i < parent.length; i++)
            {
                  if (parent[i].getStartOffset() == getSelectionStart()
                            && parent[i].getEndOffset() == getSelectionEnd()
                            && !(parent[i].getPainter() instanceof BackgroundChecker.ZigZagHighlightPainter))
                  {
                        h = new Highlighter.Highlight[1];
                        h[0] = parent[i];
                  }
            }
            return h;
          }
        };
    // setHighlighter also turns on layered highlights, so the explicit call below repeats that.
    this.setHighlighter(dh);
    ((DefaultHighlighter)getHighlighter()).setDrawsLayeredHighlights(true);
  }

  /**
   * Synchronizes on the tree lock.
   *@param e - InputMethodEvent
   */

  protected void processInputMethodEvent(InputMethodEvent e)
  {
    // Input method, model-to-view and painting calls all hold the tree lock so view layout is not
    // read while another of these is changing it.
    synchronized(getTreeLock())
    {
      super.processInputMethodEvent(e);
    }
    
  }

  /**
   * Synchronizes on the tree lock.
   */

  public Rectangle modelToView(int pos) throws BadLocationException
  {
    synchronized(getTreeLock())
    {
      return super.modelToView(pos);
    }

  }


  /**
   * Synchronizes on the tree lock.
   *@param g - Graphics
   */

  public void paint(Graphics g)
  {
    synchronized(getTreeLock())
    {
      super.paint(g);
    }
  }

  /**
   * Synchronizes on the tree lock.
   *@param x -   int
   *@param y - int
   *@param w - int
   *@param h - int
   */
      
  public void paintImmediately(int x,int y,int w, int h)
  {
    synchronized(getTreeLock())
    {
      super.paintImmediately(x,y,w,h);
    }
  }
  
  /**
   * This is synchronized because we use a static variable to pass the kit to
   *  the constructors. 
   *@param documentModifier - DocumentModifierImpl
   *@param kit - EditorKit
   */

    public static HTMLPane createWithEditorKit(DocumentModifierImpl documentModifier, EditorKit kit)
    {
      HTMLPane pane = null;
      synchronized(sync)
      {
          // The kit travels through a static field because the superclass constructor calls
          // createDefaultEditorKit before any instance field is set; clearing it afterwards keeps
          // later panes from picking it up.
          _defaultEditorKit = kit;
          pane = new HTMLPane(documentModifier);
          _defaultEditorKit = null;

          if (documentModifier != null)
          {
            documentModifier.setTextPane(pane);
          }
      }
      return pane;
    }

  /**
   * Creates a pane with the given kit and installs the given caret, copying
   * the blink rate of the pane's original caret onto it.
   *@param caret - Caret
   *@param documentModifierImpl - DocumentModifierImpl
   *@param htmlKit - LorvoriaEditorKit
   */

  public static HTMLPane createWithEditorKitAndCaret(Caret caret, DocumentModifierImpl documentModifierImpl, LorvoriaEditorKit htmlKit)
  {
    HTMLPane newHtmlPane = createWithEditorKit(documentModifierImpl,htmlKit);
    // The blink rate is copied before setCaret replaces the pane's original caret; setCaret
    // ignores the new caret unless it is an ECaret.
    caret.setBlinkRate(newHtmlPane.getCaret().getBlinkRate());
    newHtmlPane.setCaret(caret);
    UIUtils.removeAllFocusTraversalKeys(newHtmlPane);
    return newHtmlPane;
  }
  
  public EditorKit createDefaultEditorKit()
  {
    // Non-null only during construction inside createWithEditorKit; at any other time this returns
    // null.
    return _defaultEditorKit;
  }
  
  /**
   * Returns the locked input attributes while a selection is being replaced,
   * otherwise the normal input attributes.
   */
   
   public MutableAttributeSet getInputAttributes()
   {
      if(_lockedInputAttributes != null)
      {
         return _lockedInputAttributes;
      }
      else
      {
         return super.getInputAttributes();
      }
   }

   private void removeTableSelection()
   {
      TableAction.delCell(this, getLorvoriaDocument(), _documentModifier);
   }

  /**
   * Replaces the current selection with the given content. If the caret is in
   * table cell mode, the selected cells are deleted first.
   * 
   * @param content The content to use as the replacement text
   */
  public void replaceSelection(String content)
  {
    // The input attributes are captured before anything is removed so the inserted text keeps the
    // formatting at the old selection; getInputAttributes returns this copy until it is cleared at
    // the end.
    _lockedInputAttributes = new SimpleAttributeSet(this.getInputAttributes());

    if (getECaret().isTableCellMode())
    {
      removeTableSelection();
    }

    try
    {
      // get the old selection
      int dot = getECaret().getDot();
      int mark = getECaret().getMark();

      int start = Math.min(dot, mark);
      int end = Math.max(dot, mark);

      // Input-method composed text at the caret is stashed so the insert and remove below do not
      // disturb it, and put back afterwards.
      boolean composedTextSaved = saveComposedText(this, dot);
      if (content != null && content.length() > 0)
      {
        // insert the replacement text after the old selection
        _documentModifier.insertString(getSelectionEnd(),_lockedInputAttributes, content);
      }
      if (start != end)
      {
        // now delete the old selection
        _documentModifier.remove(start, end);
      }
      if (composedTextSaved)
      {
        restoreComposedText(this);
      }
    }
    catch (BadLocationException e)
    {
      log.error("Failed to replace selection.", e);
    }
    // set the caret position
    setCaretPosition(Math.min(getSelectionEnd(), getDocument().getLength()));
    // Not cleared if a runtime exception escapes above, leaving later input attributes locked to
    // this copy.
    _lockedInputAttributes = null;      
  }


  private boolean saveComposedText(JTextComponent c, int pos)
  {
    // Returns false when the method is unavailable or the reflective call fails.
    Boolean returnValue = (Boolean) invokeMethod(c, SAVE_COMPOSED_TEXT_METHOD, new Object[]{new Integer(pos)});
    if(returnValue != null)
      return returnValue.booleanValue();
    else
      return false;
  }

  private void restoreComposedText(JTextComponent c)
  {
    invokeMethod(c, RESTORE_COMPOSED_TEXT_METHOD, null);
  }
  
  private Object invokeMethod(JTextComponent c, Method method, Object[] params)
  {
    if(method != null)
    {
      try
      {
        return method.invoke(c, params);
      }
      catch (Exception e)
      {
        log.error("Unable to save composed text", e);
      }
    }
    return null;
  }

  /**
   * Returns the document written out as HTML.
   *
   * @return HTML document string
   */
  public String getText()
  {
    return getText(false);
  }
  
  public String getText(boolean markCaretPosition)
  {
    HTMLDocument doc = (HTMLDocument) getDocument();
    String txt;
    try
      {
	StringWriter  wString = new StringWriter();
	LorvoriaHTMLWriter wHTML = null;
        
        if (getEditorKit() == null)
        {
          // The range runs to length + 1 so the content up to the document's final end position is
          // written.
          wHTML = new LorvoriaHTMLWriter(wString, doc, 0, doc.getLength() + 1, null);
        }
        else
        {
          wHTML = new LorvoriaHTMLWriter  (wString, doc, 0, doc.getLength() + 1,((LorvoriaEditorKit) getEditorKit()).getCommandHandler().getConfig());
        }

        if(markCaretPosition)
        {
          wHTML.setCaretPos(getCaretPosition());
        }

	wHTML.write();
	txt = wString.toString();
      }
    
    catch (Exception e)
      {
        // Any write failure yields null instead of throwing.
        e.printStackTrace();
	txt = null;
      }
    
    return txt;
  }
  
  /**
   * Sets the document to have the specified text.
   * 
   * @param t
   *          The text to insert into the document.
   */
  public void setText(String t)
  {
    try
    {
      Document doc = getDocument();
      doc.remove(0, doc.getLength());
      Reader r = new StringReader(t);
      EditorKit kit = getEditorKit();
      // Reads replace the whole content starting at offset 0; direction and caret placement are
      // refreshed from the new content afterwards.
      kit.read(r, doc, 0);
      parseHTMLDirection();
      ensureCaretNotInCaption();
    }
    catch (Exception e)
    {
      log.error("Error occured while trying to setText.", e);
      // Wraps the checked failure so callers of setText see it unchecked.
      throw new RuntimeException(e);
    }
  }

  public View getViewAtPoint(Point p)
  {
    return getViewAtPoint(p, null);
  }

  public Shape getViewAllocationAt(int pos)
  {
    return getViewAllocationFor(null, pos);
  }
  

  public Shape getViewAllocationFor(Element element)
  {
    return getViewAllocationFor(element, element.getStartOffset());
  }
  
  /**
   * Descends from the root view, following the child at pos and narrowing the allocation, until it
   * reaches the view for element (or a leaf). A null element stops only at a leaf; null is
   * returned if the pane has no size.
   */
  private Shape getViewAllocationFor(Element element, int pos)
  {
    View root = getUI().getRootView(this);
    int childIndex;
    Shape currAlloc = getVisibleEditorRect();

    while ((root != null) && (root.getElement() != element) && (root.getViewCount() > 0))
    {
        childIndex = root.getViewIndex(pos,Position.Bias.Forward);
        if (childIndex < 0)
        {
          break;
        }
        currAlloc = root.getChildAllocation(childIndex, currAlloc);
        root = root.getView(childIndex);
    }
    return currAlloc;
  }
  
  /**
   * Returns the leaf view containing pos, or the deepest view reached when no child index is
   * found.
   */
  public View getViewAt(int pos)
  {
    View root = getUI().getRootView(this);
    int childIndex;

    while ((root != null) && (root.getViewCount() > 0))
    {
        childIndex = root.getViewIndex(pos,Position.Bias.Forward);
        if (childIndex < 0)
        {
          break;
        }
        root = root.getView(childIndex);
    }
    return root;
  }

  /**
   * Like JTextComponent.viewToModel, except that it returns a view, and optionally holds a reference to all the parent views
   *
   * @param p Point at which to find a View object
   * @param allocReturn empty Map passed in and returned with each allocated View object as the key
   * @return View at Point p
   */
  public View getViewAtPoint(Point p, Map allocReturn)
  {
    // table cells are tested with a point one pixel lower than p
    Point adjacentPoint = new Point((int)p.getX(), (int)p.getY() + 1);

    View root = getUI().getRootView(this);
    View oldRoot;
    Shape currAlloc = getVisibleEditorRect();

    if (allocReturn != null)
    {
      allocReturn.put(root, currAlloc);
    }

    while ((root != null) && (root.getViewCount() > 0))
    {
        oldRoot = root;
        for (int i = 0; i < root.getViewCount(); i++)
        {
          Shape alloc = root.getChildAllocation(i, currAlloc);
          View child = root.getView(i);
          // A row inside a table is searched cell by cell first, so a hit jumps straight into the
          // cell and skips the row level.
          if (root instanceof ETableView && child instanceof ERowView)
          {
            for (int j=0; j < child.getViewCount(); j++)
            {
              Shape cellAlloc = child.getChildAllocation(j,alloc);
              if (cellAlloc != null && cellAlloc.contains(adjacentPoint))
              {
                currAlloc = cellAlloc;
                root = child.getView(j);
                if (allocReturn != null)
                {
                  allocReturn.put(child, alloc);
                  allocReturn.put(root, cellAlloc);
                }
                break;
              }
            }
          }

          // Skipped once a cell was matched above, since root has already moved.
          if (oldRoot == root && alloc != null && alloc.contains(p))
          {
            currAlloc = alloc;
            root = root.getView(i);
            if (allocReturn != null)
            {
              allocReturn.put(root, currAlloc);
            }
            break;
          }
        }

        // No child contains the point, so the current view is the answer.
        if (oldRoot == root)
        {
          break;
        }
    }

    return root;
  }


  /**
   * Get the rectangle in which the editor has to draw its text:
   * the pane's bounds inside its insets, or null if the pane has no size.
   */
  
  public Rectangle getVisibleEditorRect()
  {
    Rectangle alloc = this.getBounds();

    if ((alloc.width > 0) && (alloc.height > 0))
    {
        // The rectangle is made relative to the pane itself, then shrunk by the insets.
        alloc.x = alloc.y = 0;
        Insets insets = this.getInsets();
        alloc.x += insets.left;
        alloc.y += insets.top;
        alloc.width -= insets.left + insets.right;
        alloc.height -= insets.top + insets.bottom;
        return alloc;
    }

    return null;
  }


  /**
   *  If the caret is in a paragraph inside the document HEAD,
   *  moves it to the start of the body.
   */
  
  public void maybeInsertP()
  {
      LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) getDocument();
      Element el = htmlDoc.getParagraphElement(getCaretPosition());
      
      // Applies only when the paragraph's parent is named head; the caret moves to the start of
      // the sibling body element, if one exists.
      if(el.getParentElement() != null && el.getParentElement().getName().equals("head"))
      {
        Element html = el.getParentElement().getParentElement();
        Element body = null;
        for(int i = 0; i < html.getElementCount(); i++)
        {
          if(html.getElement(i).getName().equalsIgnoreCase("body"))
          {
            body = html.getElement(i);
            break;
          }
        }
        
        if(body != null)
        {
          setCaretPosition(body.getStartOffset());        
        }
      }
  }

  public void setHighlighter(Highlighter h)
  {
    if (h instanceof DefaultHighlighter)
    {
      ((DefaultHighlighter) h).setDrawsLayeredHighlights(true);
    }
    super.setHighlighter(h);
  }


  /**
   * Dispatches mouse events to our own listener list, skipping drag
   * listeners for events that are already consumed.
   *@param e - MouseEvent
   */
  protected void processMouseEvent(MouseEvent e) {
        // Mouse listeners are kept in this private list instead of the superclass's, so the order
        // and the skipping of drag listeners are under this class's control.
        if (_mouseListeners == null)
           return;
        int size = _mouseListeners.size();

        // The list size is checked again each pass because a listener may remove entries while
        // being notified.
        for (int i = 0; i < size && i < _mouseListeners.size(); i++) {
            MouseListener listener = (MouseListener)_mouseListeners.get(i);
            // On Java 6 and above only listeners whose class name ends in $DragListener are
            // skipped; earlier runtimes use DragGestureListener or a DragGestureRecognizer class
            // name.
            if (VersionUtils.isJava6OrAbove())
            {
              if (e.isConsumed() &&
                  (listener.getClass().getName().endsWith("$DragListener")))
              {
                continue;
              }
            }
            else if (e.isConsumed() &&
                     (   (listener instanceof DragGestureListener) ||
                        (listener.getClass().getName()
                           .indexOf("DragGestureRecognizer") >= 0)))
            {
                continue;
            }

            if (listener == null)
                continue;
            switch (e.getID()) {
                case MouseEvent.MOUSE_ENTERED:
                    listener.mouseEntered(e);
                    break;
                case MouseEvent.MOUSE_CLICKED:
                    listener.mouseClicked(e);
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    listener.mousePressed(e);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    listener.mouseReleased(e);
                    break;
                case MouseEvent.MOUSE_EXITED:
                    listener.mouseExited(e);
                    break;
            }
        }
    }

    /**
       * Adds a mouse listener to the list.  Also, enable the mouse event mask so we can
       * process the mouse event when it's sent by the system.
       *
       *@param l <code>MouseListener</code>
       */
    public void addMouseListener(MouseListener l) {
        if (_mouseListeners == null)
            _mouseListeners = new ArrayList();
        // Duplicates are ignored here, but the AtStart variant and addMouseMotionListener do not
        // check for them.
        if (_mouseListeners.contains(l)) // don't add this one again
            return;
        // Enabling the mask makes AWT deliver mouse events to processMouseEvent even though no
        // listener is registered with the superclass.
        this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        _mouseListeners.add(l);
    }


    public void removeMouseListener(MouseListener l) {
        if (_mouseListeners == null)
            _mouseListeners = new ArrayList();
        _mouseListeners.remove(l);
    }

    public void addMouseListenerAtStart(MouseListener l) {
        if (_mouseListeners == null)
            _mouseListeners = new ArrayList();
        this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        _mouseListeners.add(0, l);
    }

    public void addMouseMotionListener(MouseMotionListener l) {
        if (_mouseMotionListeners == null)
            _mouseMotionListeners = new ArrayList();
        this.enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
        _mouseMotionListeners.add(l);
    }

    public void removeMouseMotionListener(MouseMotionListener l) {
        if (_mouseMotionListeners == null)
            return;
        _mouseMotionListeners.remove(l);
    }

     public void addMouseMotionListenerAtStart(MouseMotionListener l) {
        if (_mouseMotionListeners == null)
            _mouseMotionListeners = new ArrayList();
            this.enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
       _mouseMotionListeners.add(0, l);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        if (_mouseMotionListeners == null) return;
        MouseMotionListener listener;
        for (int i = 0; i < _mouseMotionListeners.size(); i++) {
            listener = (MouseMotionListener)_mouseMotionListeners.get(i);
            if (e.isConsumed() && (isDragGestureRecognizerDragListener(listener)))
            {
                continue;
            }
            if (listener == null) continue;
            switch (e.getID()) {
                case MouseEvent.MOUSE_MOVED:
                    listener.mouseMoved(e);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    listener.mouseDragged(e);
                    break;
            }
        }
    }
  
  /**
   * Checks whether the listener is a drag gesture recognizer's drag listener.
   * 
   * @param listener listener that we need to check
   * @return <code>true</code> if the listener is found to be
   *         a drag gesture recognizer drag listener
   */
   private boolean isDragGestureRecognizerDragListener(MouseMotionListener listener) 
   {
      boolean dragGestureRecognizerdrager = false;
      
      dragGestureRecognizerdrager = 
         dragGestureRecognizerdrager || listener instanceof DragGestureListener;
         
      dragGestureRecognizerdrager =
         dragGestureRecognizerdrager || listener.getClass().getName().indexOf("DragGestureRecognizer") >= 0;
  
      dragGestureRecognizerdrager = 
         dragGestureRecognizerdrager || listener.getClass().getName().endsWith("$DragListener");
         
      return dragGestureRecognizerdrager;
   }

  public void setCaret(Caret c)
  {
    // Non-ECaret carets, null included, are ignored once a caret exists, so getECaret's cast
    // holds; only the first caret installed during construction may be a plain Caret.
    if (!(c instanceof ECaret) && getCaret() != null)
    {
      if (c == null)
      {
        log.debug("Attempted to set null caret.");
      }
      return;
    }

    super.setCaret(c);
  }


  public ECaret.CaretState getCaretState()
  {
    return ((ECaret) getCaret()).getCaretState();
  }


  public void restoreCaretState(ECaret.CaretState state)
  {
    ((ECaret) getCaret()).restoreCaretState(state);
  }

  public CellRendererPane getRendererForPane()
  {
    if (_renderer == null)
    {
      _renderer = new CellRendererPane();
      // Added once when created; setDocument adds it again because replacing the document can
      // change the pane's children.
      this.add(_renderer);
    }

    return _renderer;
  }


  /**
   * Sets the document, re-adds the renderer pane and updates the
   * text direction from the new document.
   */

   public void setDocument(Document doc) {

      super.setDocument(doc);

      if (_renderer != null)
      {
        this.add(_renderer);
      }

      if (doc instanceof LorvoriaHTMLDocument)
      {
         parseHTMLDirection();
      }
      
      ensureCaretNotInCaption();
   }

  protected void ensureCaretNotInCaption()
  {
    // check later whether the caret is inside a table caption and move it out
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        Element paragraphElement = getLorvoriaDocument().getParagraphElement(getCaretPosition());
        Element caption = ElementUtils.getAncestorWithTag(HTML.Tag.CAPTION, paragraphElement);
        if (caption != null)
        {
          // The caption's end offset is the first position after it.
          setCaretPosition(caption.getEndOffset());
        }
      }
    });
  }

  /**
   * Sets the component orientation from the body's dir attribute.
   */

  void parseHTMLDirection()
  {
    LorvoriaHTMLDocument eDoc = getLorvoriaDocument();
    AttributeSet bodyAttributes = eDoc.getBodyElement().getAttributes();

    // Any dir value other than "rtl", or none, gives left to right.
    if ("rtl".equals(bodyAttributes.getAttribute(HTML.Attribute.DIR)))
    {
      this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
      log.debug("Document direction is Right to Left");
    }
    else
    {
      this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      log.debug("Document direction is Left to Right");
    }

  }

  /**
   * Returns the document as an LorvoriaHTMLDocument.
   */
  public LorvoriaHTMLDocument getLorvoriaDocument()
  {
    Document document = getDocument();
    return (LorvoriaHTMLDocument) document;
  }

  /**
   * Wrapper method
   */
  public ECaret getECaret()
  {
    return (ECaret) getCaret();
  }

  public AttributeSet getCharacterAttributes()
  {
    StyledDocument doc = getStyledDocument();
    Element run = doc.getCharacterElement(getSelectionStart());
    if (run != null)
    {
      return run.getAttributes();
    }
    return null;
  }

  public void setEditable(boolean enabled)
  {
    super.setEditable(enabled);
    //If there is an LorvoriaHTMLDocument, them enable it too.
    if (getLorvoriaDocument() != null)
    {
      getLorvoriaDocument().setEnabled(enabled);
    }
  }
  
  public DocumentModifier getDocumentModifier()
  {
    return _documentModifier;
  }


  /**
   * Sets the ActionListener to be polled when revalidate occurs.
   * NB:  This is not a queue.  Only the last validatelistener set
   * will be called.
   *
   * @param listener The validator
   */
  public void setValidateListener(ActionListener listener)
  {
    _validateListener = listener;
  }

  public void revalidate()
  {
    super.revalidate();
    //Fire our special needs validateListener

    if (_validateListener != null)
    {
      // Called with a null event, so listeners must not use the event argument.
      _validateListener.actionPerformed(null);
    }
  }

  public Set getModifiedImages()
  {
    return _modifiedImageURLs;
  }

  static Class loadClass(String className)
  {
    try{
      return Class.forName(className);
    }catch(ClassNotFoundException e){
      // A missing class becomes an error because the class being loaded is expected to always be
      // present.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
}
