package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.mvc.ComponentView;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.EmuRect;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.SizedRect;
import com.mirafen.ss.FormControlFactory;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CopyHintHolder;
import com.mirafen.util.CryptException;

/**
 * The view of the drawings of a sheet view: one pane view per pane of the sheet view, the
 * selection of the active drawing, and the painters for the kinds of shape. The sheet view (the
 * host) supplies the panes, the active drawing and the controller.
 */
public abstract class DrawingContext extends ComponentView implements CopyHintHolder
{
  public static final int PANE_COUNT = 4;

  public DrawingGroup m_drawingGroup;
  public DrawingClientView m_host;
  public PaneHolder paneHolder;

  private final PaneView[] panes = new PaneView[PANE_COUNT];
  private SelectionGroup selection;

  /**
   * The copy pass that last copied the view (the sheet view sets it around its own copy).
   */
  private int copyHint;

  private ShapePainter shapePainter;
  private LineShapePainter linePainter;
  private PictureShapeRenderer picturePainter;

  protected DrawingContext(DrawingGroup group, DrawingClientView host)
  {
    super(group, host.getAdapter());
    m_drawingGroup = group;
    m_host = host;
    paneHolder = host;
  }

  protected DrawingContext(DrawingContext source, CopyContext copyContext)
  {
    super(source, copyContext);
    m_drawingGroup = (DrawingGroup) DrawingUtil.getDstCopy(source.m_drawingGroup, copyContext);
    m_host = (DrawingClientView) DrawingUtil.getDstCopy(source.m_host, copyContext);
    paneHolder = m_host;
  }

  public int getCopyHint()
  {
    return copyHint;
  }

  public int setCopyHint(int hint)
  {
    int old = copyHint;
    copyHint = hint;
    return old;
  }

  @Override
  protected boolean matchesCopyHint(CopyContext context)
  {
    return context != null && copyHint == context.getHint();
  }

  /**
   * The selection in the active drawing; a new, empty one when the active drawing changed.
   */
  public SelectionGroup getSelection()
  {
    Drawing active = paneHolder.getActiveDrawing();
    if (selection == null || selection.drawing != active)
      selection = new SelectionGroup(active);
    return selection;
  }

  /**
   * The shapes as pane shows them. Every pane view serves all layers, so mask only names the
   * layers the caller is after.
   */
  public PaneView getPainter(int pane, int mask)
  {
    if (panes[pane] == null)
      panes[pane] = new PaneView(this, m_host.getClientPainter(pane), pane);
    return panes[pane];
  }

  public ClientPainter getClientPainter(int pane)
  {
    return m_host.getClientPainter(pane);
  }

  /**
   * The pane under the point, or -1.
   */
  public int getPane(int x, int y)
  {
    return m_host.getPane(x, y);
  }

  public boolean isVisiblePane(int pane)
  {
    return m_host.isVisiblePane(pane);
  }

  public void activatePane(int pane)
  {
    m_host.setActivePane(pane);
  }

  public ClientController getClientController()
  {
    return m_host.getClientController();
  }

  /**
   * A new view for the shape: the host's view for a form control or a chart, a group view for a
   * group.
   */
  public ShapeView createShapeView(ShapeImpl shape)
  {
    if (shape.m_eType == 2 || shape.m_eType == 5)
      return m_host.newShapeView(shape, m_host.getAdapter());
    if (shape.isGroup())
      return new GroupShapeView();
    return new ShapeView();
  }

  /**
   * The painter for the kind of shape: pictures, auto shapes (lines and outlines), or the plain
   * painter for the others.
   */
  public ShapePainter getShapePainter(ShapeImpl shape)
  {
    switch (shape.m_eType)
    {
      case 3:
        if (picturePainter == null)
          picturePainter = new PictureShapeRenderer(this);
        return picturePainter;
      case 1:
        if (linePainter == null)
          linePainter = new LineShapePainter(this);
        return linePainter;
      default:
        if (shapePainter == null)
          shapePainter = new ShapePainter(this);
        return shapePainter;
    }
  }

  /**
   * Deletes the selected shapes and clears the selection.
   */
  public void deleteSelection() throws CellException
  {
    SelectionGroup group = getSelection();
    for (int i = group.getSelectionCount(); --i >= 0;)
      group.getSelection(i).delete();
    group.clearSelection();
  }

  /**
   * Moves the selected top level shapes by the offset (pane coordinates), placing each at the
   * anchor the pane gives for its moved rectangle.
   */
  public void moveSelection(int pane, IntPoint offset) throws CryptException
  {
    ClientPainter painter = getClientPainter(pane);
    SelectionGroup group = getSelection();
    EmuRect rect = new EmuRect();
    for (int i = 0; i < group.getSelectionCount(); i++)
    {
      ShapeImpl shape = group.getSelection(i);
      if (!shape.isTopLevel() || shape.getClientAnchorReadOnly() == null)
        continue;
      painter.getRect(shape.getClientAnchorReadOnly(), rect);
      ClientAnchor moved = painter.getClientAnchor(shape.getClientAnchorReadOnly(), rect.left + offset.x, rect.top + offset.y,
          rect.right + offset.x, rect.bottom + offset.y);
      shape.setClientAnchorDirect(moved);
      shape.m_dg.setModified();
    }
  }

  /**
   * Sizes the selected shapes of the pane by the scale of the dragged sizer handle.
   */
  public void sizeSelection(int pane, short handle, double[] scale) throws CryptException
  {
    for (ShapeView view = getPainter(pane, 3).getFirstShapeView(); view != null; view = view.getNext())
    {
      if (view.isSelected() && view.getShape().isTopLevel())
        view.scale(handle, scale);
    }
  }

  /**
   * Turns the selected shapes of the pane by angle (radians), snapped to right angles.
   */
  public void rotateSelection(int pane, double angle) throws CryptException
  {
    for (ShapeView view = getPainter(pane, 3).getFirstShapeView(); view != null; view = view.getNext())
    {
      if (view.isSelected() && view.getShape().isAllowTransform())
      {
        view.getShape().setRotation(view.addRotation(angle, true));
        view.getShape().m_dg.setModified();
      }
    }
  }

  /**
   * Adds a new auto shape of the kind (CommentShape kinds: 0..3) at the anchor to the active
   * drawing; bounds is its rectangle in the pane, repainted. dragMode tells how the shape was
   * dragged out: 1 from right to left, 2 from bottom to top; with allowFlip the shape is flipped
   * to follow.
   */
  public ShapeImpl insertShape(ClientAnchor anchor, short dragMode, EmuRect bounds, short kind, boolean allowFlip)
      throws CryptException
  {
    Drawing drawing = paneHolder.getActiveDrawing();
    drawing.getClient().checkAllowNewShapes();
    CommentShape shape = new CommentShape(drawing, anchor, kind);
    if (allowFlip)
    {
      shape.m_bFlipH = (dragMode & 1) != 0;
      shape.m_bFlipV = (dragMode & 2) != 0;
    }
    drawing.addShape(shape);
    drawing.getClient().initNewShape(shape);
    invalidate(new SizedRect((int) bounds.left, (int) bounds.top, (int) (bounds.right - bounds.left) + 1,
        (int) (bounds.bottom - bounds.top) + 1));
    return shape;
  }

  /**
   * Adds the form control that the factory makes over the rectangle between two points (pane
   * coordinates) of the pane to the active drawing.
   */
  public ShapeImpl insertShape(int pane, IntPoint start, IntPoint end, FormControlFactory factory)
      throws CryptException
  {
    Drawing drawing = paneHolder.getActiveDrawing();
    drawing.getClient().checkAllowNewShapes();
    ClientAnchor anchor = getClientPainter(pane).getClientAnchor(null, Math.min(start.x, end.x),
        Math.min(start.y, end.y), Math.max(start.x, end.x), Math.max(start.y, end.y));
    ShapeImpl shape = drawing.addFormControl(factory, anchor);
    if (shape != null)
      invalidate();
    return shape;
  }

  private DeviceContext feedbackTarget;

  /**
   * The view's device context in XOR mode, for drag feedback that a second paint takes away; a
   * plain device context is wrapped so that shapes can paint on it. Null when the view has none.
   * Each call is paired with endInvert.
   */
  public PenFillGraphics beginInvert()
  {
    DeviceContext dc = getDC();
    if (dc == null)
      return null;
    feedbackTarget = dc;
    PenFillGraphics g;
    if (dc instanceof PenFillGraphics)
      g = (PenFillGraphics) dc;
    else
    {
      ScaledDrawContext scaled = new ScaledDrawContext();
      scaled.setDC(dc);
      g = scaled;
    }
    g.setXORMode();
    return g;
  }

  public void endInvert(PenFillGraphics g)
  {
    if (g == null)
      return;
    g.setPaintMode();
    release(feedbackTarget);
    feedbackTarget = null;
  }

  /**
   * Repaints the selected shapes (their handles).
   */
  public void invalidateSelection()
  {
    SelectionGroup group = getSelection();
    for (int i = 0; i < group.getSelectionCount(); i++)
      group.getSelection(i).invalidate();
  }

  /**
   * Lays the shape views out again after the view's scale changed.
   */
  public void viewScaleChanged()
  {
    for (int pane = 0; pane < PANE_COUNT; pane++)
    {
      if (panes[pane] == null || !isVisiblePane(pane))
        continue;
      for (ShapeView view = panes[pane].getFirstShapeView(); view != null; view = view.getNext())
        view.viewScaleChanged();
    }
  }
}
