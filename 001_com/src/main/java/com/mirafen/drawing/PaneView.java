package com.mirafen.drawing;

import com.mirafen.paint.EmuRect;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;

/**
 * The shapes of the active drawing as one pane of the view shows them. The views of the shapes
 * hang from a view of the drawing's patriarch group, rebuilt when the drawing changes; painting
 * goes to the pane's painter while one is set (painting a page, or the screen), else changes are
 * passed to the view as areas to repaint.
 */
public class PaneView
{
  public final DrawingContext m_view;
  public int m_nPane;
  public PenFillGraphics painter;

  private final ClientPainter clientPainter;
  private final TransformedShapeView root = new TransformedShapeView();
  private Drawing rootDrawing;
  private final Rect clipRect = new Rect();
  private final EmuRect docBounds = new EmuRect();

  public PaneView(DrawingContext view, ClientPainter clientPainter)
  {
    this(view, clientPainter, 0);
  }

  public PaneView(DrawingContext view, ClientPainter clientPainter, int paneIndex)
  {
    m_view = view;
    this.clientPainter = clientPainter;
    m_nPane = paneIndex;
  }

  public ClientPainter getClientPainter()
  {
    return clientPainter;
  }

  /**
   * The part of the document this pane shows, in pane coordinates.
   */
  public Rect getClipRect()
  {
    clientPainter.getDocBounds(docBounds);
    clipRect.set((int) docBounds.left, (int) docBounds.top, (int) docBounds.right, (int) docBounds.bottom);
    return clipRect;
  }

  /**
   * The first view of the top level shapes, back to front; the list is brought up to date first.
   */
  public ShapeView getFirstShapeView()
  {
    return checkRoot() ? refreshedRoot().getFirstShapeView() : null;
  }

  /**
   * Paints the shape view moved by delta (drag feedback).
   */
  public void paintShape(PenFillGraphics g, ShapeView shape, IntPoint delta)
  {
    root.paintShape(g, shape, delta);
  }

  /**
   * Paints the shape view scaled by dragging its sizer handle (resize feedback).
   */
  public void paintShapeWith(PenFillGraphics g, ShapeView shape, short handle, double[] scale)
  {
    root.paintCursorHandle(g, shape, handle, scale);
  }

  /**
   * Paints the shape view turned by angle (rotate feedback).
   */
  public void paintRotated(PenFillGraphics g, ShapeView shape, double angle)
  {
    root.paintRotated(g, shape, angle);
  }

  public void setPainter(PenFillGraphics painter)
  {
    this.painter = painter;
  }

  public void clearPainter()
  {
    painter = null;
  }

  /**
   * Rebuilds the shape views from the drawing, so that the next paint shows its current shapes.
   */
  public void refreshAndRepaint()
  {
    if (checkRoot())
    {
      root.invalidateList();
      root.refreshList();
    }
  }

  /**
   * Paints the shapes in the rectangle with the painter when one is set; else asks the view to
   * repaint the rectangle.
   */
  public void invalidateRect(int left, int top, int width, int height)
  {
    if (painter != null)
    {
      if (checkRoot())
        refreshedRoot().paintRegion(left, top, width, height);
    }
    else
    {
      m_view.invalidate(new SizedRect(left, top, width, height));
    }
  }

  /**
   * Points the root view at the patriarch of the active drawing; false when there is none.
   */
  private boolean checkRoot()
  {
    Drawing drawing = m_view.paneHolder.getActiveDrawing();
    if (drawing == null)
      return false;
    if (drawing != rootDrawing)
    {
      if (rootDrawing != null)
        root.uninit();
      root.init(drawing.getPatriarchGroupShape(), true, this, null);
      rootDrawing = drawing;
    }
    return true;
  }

  private TransformedShapeView refreshedRoot()
  {
    root.refreshList();
    return root;
  }
}
