package com.mirafen.drawing;

import com.mirafen.paint.LineStyle;
import com.mirafen.paint.Rect;
import com.mirafen.paint.Transform2D;
import com.mirafen.ss.ClientTextData;

/**
 * Paints the shapes of a drawing: the fill of the body, the outline, a picture and the text box,
 * each from the shape's properties. Subclasses paint other kinds of shape by overriding the
 * steps. Outlines for dragging and sizing are painted with paint(...).
 */
public class ShapePainter
{
  /** Below this size a text frame side has no gap for its middle handle. */
  static final int MIN_SPLIT_SIDE = 24;

  protected final DrawingContext context;

  /** The line style of the shape being painted, read from its properties. */
  final LineStyle pen = new LineStyle();

  /** The fill of the shape being painted, read from its properties. */
  final FillFormat fill = new FillFormat();

  public ShapePainter(DrawingContext context)
  {
    this.context = context;
  }

  /**
   * Prepares a view before its layout: the text rectangle starts as the shape's rectangle.
   */
  public void initView(ShapeView view)
  {
    view.m_rcTextRect.copy(view.getRC());
  }

  /**
   * Lays out the text box of the view's shape.
   */
  public void layoutText(PenFillGraphics g, ShapeView view)
  {
    computeTextRect(g, view);
  }

  /**
   * Whether the top and bottom sides of the text frame are long enough to be split around a
   * middle handle.
   */
  public boolean isTextboxHorizontal(Rect anchorRect)
  {
    return anchorRect.getWidth() > 2 * MIN_SPLIT_SIDE;
  }

  /**
   * Whether the left and right sides of the text frame are long enough to be split around a
   * middle handle.
   */
  public boolean isTextboxVertical(Rect anchorRect)
  {
    return anchorRect.getHeight() > 2 * MIN_SPLIT_SIDE;
  }

  /**
   * Paints the view's shape: body, outline, picture and text, in the view's transform.
   */
  public void paintView(PenFillGraphics g, ShapeView view)
  {
    Transform2D transform = view.getTransform();
    Transform2D saved = transform != null ? g.setTransform(transform) : null;
    try
    {
      // a form control or a chart paints itself at its anchor (which the transform, when there is
      // one, moves to)
      if (view.getView() != null)
      {
        Rect rc = view.getRC();
        view.getView().paint(g, transform != null ? 0 : rc.left, transform != null ? 0 : rc.top, rc.getWidth(), rc.getHeight());
        return;
      }
      paintShapeBody(g, view);
      paintShape(g, view);
      drawPicture(g, view);
      paintClientTextbox(g, view);
    }
    finally
    {
      if (transform != null)
        g.setTransform(saved);
    }
  }

  /**
   * Paints the outline of a shape of the given type and kind at (x, y) with the given size, as
   * feedback while it is dragged or sized. With xor the outline is inverted onto the picture, so
   * that painting it again removes it.
   */
  public void paint(PenFillGraphics g, int x, int y, int width, int height, short type, short shapeKind, boolean xor,
      Transform2D transform)
  {
    Transform2D saved = transform != null ? g.setTransform(transform) : null;
    if (xor)
      g.setXORMode();
    try
    {
      // pictures and groups show their rectangle
      paintPrimitive(g, (type == 3 || type == 4) ? 0 : shapeKind, x, y, width, height);
    }
    finally
    {
      if (xor)
        g.setPaintMode();
      if (transform != null)
        g.setTransform(saved);
    }
  }

  /**
   * Fills the body with the shape's fill.
   */
  void paintShapeBody(PenFillGraphics g, ShapeView view)
  {
    ShapeImpl shape = view.getShape();
    fill.set(context, shape);
    if (!fill.isHollow())
    {
      g.setFill(fill);
      g.fillShape(view.getShapeAdapter(), view.getRC());
    }
  }

  /**
   * Outlines the shape with its line style; lines are painted by the line painter.
   */
  void paintShape(PenFillGraphics g, ShapeView view)
  {
    ShapeImpl shape = view.getShape();
    if (shape.m_eShape == 2)
      return;
    pen.set(context, shape);
    if (!pen.isNull())
    {
      g.setPen(pen);
      g.drawShape(view.getShapeAdapter(), view.getRC());
    }
  }

  /**
   * Paints the shape's picture; shapes without one paint nothing here.
   */
  void drawPicture(PenFillGraphics g, ShapeView view)
  {
  }

  /**
   * Paints the text of the shape's text box in the text rectangle.
   */
  void paintClientTextbox(PenFillGraphics g, ShapeView view)
  {
    ShapeImpl shape = view.getShape();
    if (shape.hasClientTextbox())
    {
      ClientTextData text = shape.m_ct;
      view.getPainter().getClientPainter().paintTextbox(g, text, view.m_rcTextRect);
    }
  }

  /**
   * Frames a rectangle; subclasses add other outlines by kind.
   */
  void paintPrimitive(PenFillGraphics g, short shapeType, int x, int y, int width, int height)
  {
    g.frameRect(x, y, width, height);
  }

  /**
   * The text rectangle is the shape's rectangle less the text insets of the shape (properties
   * 129 to 132, in EMUs).
   */
  void computeTextRect(PenFillGraphics g, ShapeView view)
  {
    ShapeImpl s = view.getShape();
    Rect rc = view.m_rcTextRect;
    rc.copy(view.getRC());
    rc.left += g.twips2DeviceX(s.getInt((short) 129) / 635);
    rc.top += g.twips2DeviceY(s.getInt((short) 130) / 635);
    rc.right -= g.twips2DeviceX(s.getInt((short) 131) / 635);
    rc.bottom -= g.twips2DeviceY(s.getInt((short) 132) / 635);
  }
}
