package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.mvc.ComponentView;
import com.mirafen.paint.EmuRect;
import com.mirafen.paint.IntPoint;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CryptException;

/**
 * The view of the drawings of a sheet view: one pane view per pane of the sheet view, the
 * selection of the active drawing, and the painters for the kinds of shape. The sheet view (the
 * host) supplies the panes, the active drawing and the controller.
 */
public abstract class DrawingContext extends ComponentView
{
  public static final int PANE_COUNT = 4;

  public DrawingGroup m_drawingGroup;
  public DrawingClientView m_host;
  public PaneHolder paneHolder;

  private final PaneView[] panes = new PaneView[PANE_COUNT];
  private SelectionGroup selection;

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
   * A new view for the shape: the host's view for a form control, a group view for a group.
   */
  public ShapeView createShapeView(ShapeImpl shape)
  {
    if (shape.m_eType == 2)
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
