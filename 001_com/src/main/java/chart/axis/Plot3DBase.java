package chart.axis;

import java.util.Comparator;

import chart.ChartPainter;
import chart.ChartSelection;
import chart.SeriesGroup;
import chart.View3D;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;

import render3d.BoundingBox;
import render3d.Cube;
import render3d.LightSet;
import render3d.MatrixStack;
import render3d.Renderable;
import render3d.Renderer;
import render3d.Vector3;

/**
 * Base of the 3-D plots: it owns the renderer with its matrix stack and lights, the world box the
 * plot fills (centered on the origin), the same box projected to device space, and the list of
 * renderables (series solids and data labels) that is drawn back to front.
 */
public abstract class Plot3DBase extends SeriesGroup {
  /** The series stack; their data labels are then drawn in the second pass (see Series3DInfo). */
  boolean stacked;

  private final Renderer renderer = new Renderer();
  private final LightSet light = new LightSet();
  private final BoundingBox boundingBox = new BoundingBox();
  /** The world box of the plot, projected to device space by transformFacets. */
  private final Cube plotBox = new Cube();
  private final Array renderables = new Array(Renderable.class);
  private final Vector3 tempVector = new Vector3();
  private final Vector3 crossVector = new Vector3();
  private final Vector3 planeMin = new Vector3();
  private final Vector3 planeMax = new Vector3();
  /** A one pixel viewport maps a plane point (x, y) to the device point (x, 1 - y). */
  private final SizedRect unitRect = new SizedRect(0, 0, 1, 1);

  /** Farther renderables (larger view distance) come first. */
  private static final Comparator BACK_TO_FRONT = new Comparator() {
    public int compare(Object a, Object b) {
      return Float.compare(((Renderable) b).getViewDistance(), ((Renderable) a).getViewDistance());
    }
  };

  protected Plot3DBase(ChartPainter painter) {
    super(painter);
    light.init();
  }

  abstract void drawElements(Renderer renderer, ChartSelection selection);

  abstract void layoutElements(Renderer renderer);

  @Override
  public void layout(DeviceContext dc) {
    layoutElements(getRenderer(dc));
  }

  /**
   * Draws with the renderer; when hit testing (no device context) the renderer keeps the
   * painter's device, so that solids and facets can still be projected.
   */
  @Override
  public void drawElements(DeviceContext dc, ChartSelection selection) {
    drawElements(getRenderer(dc), selection);
  }

  /**
   * The renderer of this plot, drawing on dc, or on the painter's device when dc is null.
   */
  public Renderer getRenderer(DeviceContext dc) {
    renderer.setDC(dc != null ? dc : m_painter.getDeviceContext());
    return renderer;
  }

  /**
   * The plot is painted again, e.g. after a dragged slice moved.
   */
  public void refresh() {
    getChart().invalidate(chart.Chart.INVALID_PAINT);
  }

  public MatrixStack getMatrixStack() {
    return renderer.getTransform();
  }

  public LightSet getLight() {
    return light;
  }

  public BoundingBox getBoundingBox() {
    return boundingBox;
  }

  public Vector3 getMin() {
    return boundingBox.getMin();
  }

  public Vector3 getMax() {
    return boundingBox.getMax();
  }

  Vector3 getMinCorner() {
    return boundingBox.getMin();
  }

  Vector3 getMaxCorner() {
    return boundingBox.getMax();
  }

  /**
   * The 3-D view settings of the plot.
   */
  public View3D getChild() {
    return getPlot().getThreed();
  }

  /**
   * The side the labels and walls are placed on, from the view rotation: with horizontal, one of
   * eight sectors of 45 degrees (1 to 8), else one of four sectors centered on multiples of 90
   * degrees (1 to 4).
   */
  short getLabelPosition(boolean horizontal) {
    return getMatrixStack().getRotationQuadrant(horizontal);
  }

  /**
   * The tick type of the axes follows the same sectors as the label position.
   */
  short getTickType(boolean horizontal) {
    return getLabelPosition(horizontal);
  }

  /**
   * The view elevation in degrees; negative when the plot is seen from below.
   */
  int getLevel() {
    return getMatrixStack().getElevation();
  }

  /**
   * The plot has collapsed to no area and is not painted.
   */
  boolean isSuppressed() {
    return width <= 0 || height <= 0;
  }

  boolean isDrawable() {
    return !isSuppressed();
  }

  /**
   * The axes are shown inside the plot only for chart types that have axes.
   */
  boolean isInPlot() {
    return getChart().usesAxes();
  }

  /**
   * A scratch vector, overwritten by the next caller.
   */
  Vector3 getTempVector() {
    return tempVector;
  }

  /**
   * A scratch copy of point that a caller may move along an axis without moving the point.
   */
  Vector3 getCrossBetweenVector(Vector3 point) {
    crossVector.set(point);
    return crossVector;
  }

  void projectPoint(Vector3 point, IntPoint devicePoint) {
    getMatrixStack().toDevice(point, devicePoint);
  }

  /**
   * Sets rect to the device bounds of the projected plot box, the area the axis titles are placed
   * around.
   */
  void adjustForTitle(SizedRect rect) {
    updateBounds(rect);
  }

  /**
   * Sets rect to the device bounds of the eight projected corners of the plot box.
   */
  void updateBounds(SizedRect rect) {
    IntPoint point = m_painter.getGlobalPoint();
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;
    for (int i = 0; i < 8; i++) {
      projectPoint(plotBox.getCorner(i), point);
      minX = Math.min(minX, point.x);
      minY = Math.min(minY, point.y);
      maxX = Math.max(maxX, point.x);
      maxY = Math.max(maxY, point.y);
    }
    m_painter.releaseGlobalPoint();
    rect.setBounds(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Places the plot box on the world bounding box; subclasses place their floor and walls after.
   */
  void layoutFacets(Renderer renderer) {
    plotBox.set(renderer, boundingBox);
  }

  /**
   * Fits the view into bounds: the corners of the plot box are projected on the view plane and
   * the viewport maps their extent, keeping its shape and centered, onto bounds; then the box is
   * projected again.
   */
  void transformFacets(Renderer renderer, SizedRect bounds) {
    MatrixStack stack = getMatrixStack();
    planeMin.set(0, 0, 0);
    planeMax.set(1, 1, 0);
    stack.viewport(unitRect, planeMin, planeMax);
    stack.updateModelStack();
    float minX = Float.MAX_VALUE;
    float minY = Float.MAX_VALUE;
    float maxX = -Float.MAX_VALUE;
    float maxY = -Float.MAX_VALUE;
    for (int i = 0; i < 8; i++) {
      Vector3 v = renderer.toDevice(plotBox.getCorner(i));
      float planeY = 1 - v.y;
      minX = Math.min(minX, v.x);
      maxX = Math.max(maxX, v.x);
      minY = Math.min(minY, planeY);
      maxY = Math.max(maxY, planeY);
    }
    planeMin.set(minX, minY, 0);
    planeMax.set(maxX, maxY, 0);
    stack.viewport(bounds, planeMin, planeMax);
    stack.updateModelStack();
    plotBox.toDevice(renderer);
  }

  void addRenderable(Renderable renderable) {
    renderables.add(renderable);
  }

  /**
   * Lays out every paintable series with its style, then orders what they added back to front.
   */
  void layoutPlot(Renderer renderer) {
    renderables.clear();
    for (int i = 0, count = getSize(); i < count; i++) {
      AbstractSeries series = (AbstractSeries) m_seriesInfos.getObject(i);
      if (series.isPaintable()) {
        series.applyStyle();
        series.layout(renderer);
      }
    }
    renderables.sort(BACK_TO_FRONT);
  }

  /**
   * Draws the renderables back to front, first the primary pass of all, then the secondary pass.
   * While the selection hit-tests, the nearest renderable under the point is selected instead: a
   * data label itself, a solid through its series (see AbstractSeries.select).
   */
  void drawPlot(Renderer renderer, ChartSelection selection) {
    int count = renderables.getSize();
    if (selection != null && selection.isSelecting()) {
      for (int i = count; i-- > 0; ) {
        Renderable renderable = (Renderable) renderables.getObject(i);
        if (renderable.contains(selection.m_x, selection.m_y)) {
          if (renderable instanceof chart.Selectable) {
            selection.setNewSelectable((chart.Selectable) renderable);
            return;
          }
          AbstractSeries series = findSeries(renderable);
          if (series != null) {
            series.select(selection, renderable);
            return;
          }
        }
      }
      return;
    }
    for (int i = 0; i < count; i++) {
      ((Renderable) renderables.getObject(i)).drawPrimary(renderer);
    }
    for (int i = 0; i < count; i++) {
      ((Renderable) renderables.getObject(i)).drawSecondary(renderer);
    }
  }

  /**
   * The series that laid out the solid, or null.
   */
  private AbstractSeries findSeries(Renderable solid) {
    for (int i = 0, count = getSize(); i < count; i++) {
      AbstractSeries series = (AbstractSeries) m_seriesInfos.getObject(i);
      if (series.hasSolid(solid)) {
        return series;
      }
    }
    return null;
  }
}
