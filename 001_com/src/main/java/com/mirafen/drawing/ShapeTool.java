package com.mirafen.drawing;

import com.mirafen.mvc.Mouser;
import com.mirafen.mvc.UndoableEdit;
import com.mirafen.paint.EmuRect;
import com.mirafen.paint.IntPoint;
import com.mirafen.util.CryptException;

/**
 * Mouse tool that inserts a shape in drawing mode: the user drags out its rectangle (shown
 * inverted) in a pane, or clicks for a shape of the default size; at the release addShape adds
 * the shape (as one undoable edit) and drawing mode ends.
 */
abstract class ShapeTool extends Mouser
{
  /**
   * Size (pixels) of a shape inserted with a click.
   */
  private static final int DEFAULT_WIDTH = 96;
  private static final int DEFAULT_HEIGHT = 48;

  protected final DrawingModeHandler handler;

  /**
   * The pane and the points (pane coordinates) of the drag.
   */
  protected int paneIndex = -1;
  protected final IntPoint startPos = new IntPoint();
  protected final IntPoint endPos = new IntPoint();

  /**
   * What the release gives addShape: the anchor of the rectangle, the way it was dragged (1 from
   * right to left, 2 from bottom to top) and the rectangle in the pane.
   */
  protected ClientAnchor m_anchor;
  protected short m_mode;
  protected final EmuRect m_bounds = new EmuRect();

  private final IntPoint shownPos = new IntPoint();
  private boolean shown;
  private boolean tracking;

  ShapeTool(DrawingModeHandler handler)
  {
    super(handler, (short) 1, true);
    this.handler = handler;
  }

  /**
   * The drawing mode (-1 none, 1 shape, 2 form control).
   */
  protected short getMode()
  {
    return handler.getDrawingModeType();
  }

  /**
   * The kind of shape drawing mode inserts.
   */
  protected short getShapeVariant()
  {
    return handler.getDrawingModeShape();
  }

  /**
   * True over a pane in drawing mode.
   */
  @Override
  public boolean hit()
  {
    if (getMode() < 0)
      return false;
    paneIndex = ((DrawingContext) getView()).getPane(getX(), getY());
    return paneIndex >= 0;
  }

  @Override
  public boolean down()
  {
    super.down();
    startPos.set(getX(), getY());
    endPos.copy(startPos);
    tracking = true;
    shown = false;
    return true;
  }

  @Override
  public boolean move()
  {
    if (!tracking)
      return true;
    endPos.set(getX(), getY());
    if (shown && shownPos.x == endPos.x && shownPos.y == endPos.y)
      return true;
    DrawingContext dc = (DrawingContext) getView();
    PenFillGraphics g = dc.beginInvert();
    if (g != null)
    {
      if (shown)
        invertFrame(g, shownPos);
      invertFrame(g, endPos);
      dc.endInvert(g);
      shownPos.copy(endPos);
      shown = true;
    }
    return true;
  }

  @Override
  public boolean up()
  {
    if (!tracking)
      return super.up();
    tracking = false;
    DrawingContext dc = (DrawingContext) getView();
    if (shown)
    {
      PenFillGraphics g = dc.beginInvert();
      if (g != null)
      {
        invertFrame(g, shownPos);
        dc.endInvert(g);
      }
      shown = false;
    }
    endPos.set(getX(), getY());
    if (Math.abs(endPos.x - startPos.x) < 2 && Math.abs(endPos.y - startPos.y) < 2)
      endPos.set(startPos.x + DEFAULT_WIDTH, startPos.y + DEFAULT_HEIGHT);
    m_mode = (short) ((endPos.x < startPos.x ? 1 : 0) | (endPos.y < startPos.y ? 2 : 0));
    m_bounds.set(Math.min(startPos.x, endPos.x), Math.min(startPos.y, endPos.y), Math.max(startPos.x, endPos.x),
        Math.max(startPos.y, endPos.y));
    m_anchor = dc.getClientPainter(paneIndex).getClientAnchor(null, m_bounds.left, m_bounds.top, m_bounds.right,
        m_bounds.bottom);
    Drawing drawing = dc.paneHolder.getActiveDrawing();
    int before = drawing.getShapeCount();
    try
    {
      addShape(dc, handler);
      if (handler.wantsUndoableEdit() && drawing.getShapeCount() > before)
        handler.fireUndoableEdit(new InsertEdit(dc, drawing, before, getUndoResourceID()));
    }
    catch (CryptException e)
    {
      // the sheet allows no new shapes
    }
    handler.cancelDrawingMode();
    dc.invalidate();
    return true;
  }

  private void invertFrame(PenFillGraphics g, IntPoint to)
  {
    g.frameRect(Math.min(startPos.x, to.x), Math.min(startPos.y, to.y), Math.abs(to.x - startPos.x) + 1,
        Math.abs(to.y - startPos.y) + 1);
  }

  /**
   * Adds the shape for m_anchor / m_mode / m_bounds (or paneIndex, startPos and endPos).
   */
  protected abstract void addShape(DrawingContext drawingContext, DrawingModeHandler modeHandler)
      throws CryptException;

  /**
   * May the kind of shape be flipped to follow the drag?
   */
  protected abstract boolean isAllowFlip(short kind);

  /**
   * Resource id of the undo edit's name.
   */
  protected abstract int getUndoResourceID();

  /**
   * Undo of an insertion: takes the shapes added from index first on out of the drawing again.
   */
  private static final class InsertEdit implements UndoableEdit
  {
    private final DrawingContext context;
    private final Drawing drawing;
    private ShapeImpl[] shapes;
    private final int nameId;
    private UndoableEdit secondary;

    InsertEdit(DrawingContext context, Drawing drawing, int first, int nameId)
    {
      this.context = context;
      this.drawing = drawing;
      this.nameId = nameId;
      shapes = new ShapeImpl[drawing.getShapeCount() - first];
      for (int i = 0; i < shapes.length; i++)
        shapes[i] = drawing.getShapeImpl(first + i);
    }

    public void undo()
    {
      context.getSelection().clearSelection();
      for (int i = shapes.length; --i >= 0;)
        drawing.deleteShape(shapes[i]);
      context.invalidate();
      if (secondary != null)
        secondary.undo();
    }

    public void redo()
    {
      for (int i = 0; i < shapes.length; i++)
        drawing.addShape(shapes[i]);
      context.invalidate();
      if (secondary != null)
        secondary.redo();
    }

    public void die()
    {
      shapes = new ShapeImpl[0];
      if (secondary != null)
        secondary.die();
    }

    public String getPresentationName()
    {
      String name = DrawingResources.getResources(context.m_drawingGroup.getGroup()).getString(nameId);
      return name == null ? "" : name;
    }

    public void setSecondaryUndo(UndoableEdit secondaryEdit)
    {
      secondary = secondaryEdit;
    }

    public UndoableEdit getSecondaryUndo()
    {
      return secondary;
    }
  }
}
