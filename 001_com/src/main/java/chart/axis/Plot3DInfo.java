/*
 * Lays out and draws a 3D plot from three axis elements (x, a value y, a series z) and three facet
 * sets (floor and two walls). init sets rotation, light and stacking from the view and chart type,
 * rebuilds the x element if the scale type changed, and wires elements and facets to the plot's
 * sources. layoutElements then sizes the world box, repeatedly fits it into the plot rectangle
 * minus axis and title insets, and lays out the axes; drawElements paints in a fixed back-to-front
 * order. The bounds rectangle persists between fitting passes so a pass can tell whether anything
 * moved, and borrowed painter rects and arrays are released in matching counts.
 */
package chart.axis;

import chart.View3D;
import chart.AxisOwner;
import chart.ChartPainter;
import chart.ChartSelection;
import chart.Plot;
import chart.PlotGroup;
import chart.Series;
import chart.SeriesInfo;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;

import render3d.BoundingBox;
import render3d.MatrixStack;
import render3d.Renderer;
import render3d.Vector3;

public class Plot3DInfo extends Plot3DBase {
  private AxisBase xAxisElement;
  /**
   * The y and z elements are built once here; x stays null until init, so every method touching
   * all three elements needs init first.
   */
  private AxisBase yAxisElement = createAxisElement((short) 1);
  private AxisBase zAxisElement = createAxisElement((short) 3); // series

  /**
   * Set from the view in init; it widens the depth slot in doClustered and in
   * AbstractSeries3D.layoutPoints.
   */
  boolean clustered;

  /**
   * wallsA acts as the front wall of a vertical plot and as the bottom of a horizontal one (see
   * layoutFacets); wallsB is always the back wall.
   */
  private FacetSet floorFacets;
  private FacetSet wallsA;
  private FacetSet wallsB;

  /**
   * Last fitted device rectangle, reused by every doAutoScaling call.
   */
  private SizedRect bounds;

  /**
   * Exists only after init for chart types 1 to 3; other types drop it, so getModelStack can
   * return null.
   */
  private LayoutHelper layoutHelper;

  public Plot3DInfo(ChartPainter p) {
    super(p);
    floorFacets = new FacetSet(p, (short) 20);
    wallsA = new FacetSet(p, (short) 21);
    wallsB = new FacetSet(p, (short) 21);
    bounds = new SizedRect();
  }

  @Override
  public void add2PlotPaintRect(SizedRect rect) {
    super.add2PlotPaintRect(rect);
    xAxisElement.add2PlotPaintRect(rect);
    yAxisElement.add2PlotPaintRect(rect);
    zAxisElement.add2PlotPaintRect(rect);
  }

  @Override
  public boolean checkType(short chartType) {
    // Accepts types 0 to 4 and 13, and only when the plot is three-dimensional.
    return (chartType == 2 || chartType == 4 ||
        chartType == 0 || chartType == 1 ||
        chartType == 3 || chartType == 13) &&
        do3Dimensional();
  }

  @Override
  public SeriesInfo createSeriesInfo(short type) {
    // Types 0 and 4 (column, bar) both map to the box series AreaSeries, 1 (line) to the ribbon,
    // 2 (area) to BarSeries, 3 (step) to ScatterSeries; any other type yields null, so callers must
    // handle a missing series.
    switch (type) {
      case 0:
      case 4:
        return new AreaSeries(m_painter);
      case 1:
        return new LineSeries(m_painter);
      case 2:
        return new BarSeries(m_painter);
      case 3:
        return new ScatterSeries(m_painter);
    }
    return null;
  }

  @Override
  public void init() {
    super.init();

    View3D child = getChild();
    clustered = child.doClustered();

    getMatrixStack().init(child.getRotation(), child.getElevation(),
        child.doUsePerspective(), m_bVertical, true);
    // Type 1 never stacks and has its own light setting; types 2 and 3 stack as the primary plot
    // group does; every other type also drops the layout helper.
    switch (getChartType()) {
      case 1:
        stacked = false;
        getLight().setLightSource(0, 0, 1, 0.35f, 1);
        clearModelStack();
        break;
      case 2:
      case 3:
        stacked = getPrimaryPlotGroup().doStack();
        getLight().setLightSource(0, 0, 0, 1, 1);
        clearModelStack();
        break;
      default:
        stacked = false;
        getLight().setLightSource(0, 0, 0, 1, 1);
        releaseLayoutHelper();
    }

    // allocate and initialize axis elements & facets
    Plot plot = getPlot();
    AxisOwner axis = plot.getXAxis(0);
    // Only x is rebuilt, and only when missing or when its type no longer accepts the axis scale
    // type; y and z are reused across inits.
    if (xAxisElement == null || !xAxisElement.checkType(axis.getScaleType())) {
      xAxisElement = createAxisElement(axis.getScaleType());
    }
    // All three elements are preInit with their plot axes before the facet sources are set and
    // before any init; both walls take the same walls source.
    xAxisElement.preInit(axis);
    yAxisElement.preInit(plot.getYAxis(0));
    zAxisElement.preInit(plot.getZAxis(0));

    floorFacets.setSource(plot.getFloor());
    wallsA.setSource(plot.getWalls());
    wallsB.setSource(plot.getWalls());

    xAxisElement.init();
    yAxisElement.init();
    zAxisElement.init();
  }

  @Override
  public boolean isPaintable() {
    return !isSuppressed();
  }

  @Override
  void drawElements(Renderer renderer, ChartSelection selection) {
    // Order is back to front: facet fills, grids over them, bold then normal axis lines, facet
    // outlines, then the series, axes and labels on top; reordering changes what overlaps.
    drawFacets(renderer, selection, true);
    drawGrids(renderer, selection);
    drawAxisLines(renderer, selection, true);
    drawAxisLines(renderer, selection, false);
    drawFacets(renderer, selection, false);
    drawPlot(renderer, selection);
    drawAxes(renderer, selection);
    drawLabels(renderer, selection);
  }

  LayoutHelper getModelStack() {
    return layoutHelper;
  }

  AxisBase xAxisFor(Series series) {
    return xAxisElement;
  }

  AxisBase getYAxisElement() {
    return yAxisElement;
  }

  AxisBase yAxisFor(Series series) {
    return yAxisElement;
  }

  AxisBase zAxisFor(Series series) {
    return zAxisElement;
  }

  boolean isTopFacetViewable() {
    // Vertical plots test the floor's top facet, horizontal ones its right facet.
    return (m_bVertical ? floorFacets.getTopFacet() :
        floorFacets.getRightFacet()).isViewable();
  }

  boolean hasLabelOnTop(AxisBase axis) {
    return isLabelOnTop(axis);
  }

  /**
   * Only the y element of a vertical plot with label position 2, 4, 6 or 8 counts as on top; x and
   * z never do.
   */
  boolean isLabelOnTop(AxisBase axis) {
    if (isXAxis(axis)) {
      return false;
    }
    else if (isYAxis(axis)) {
      if (axis.m_bVertical) {
        short pos = getLabelPosition(true);
        return pos == 2 || pos == 4 ||
            pos == 6 || pos == 8;
      }
    }
    return false;
  }

  boolean isXAxis(AxisBase axis) {
    return axis == xAxisElement;
  }

  boolean isYAxis(AxisBase axis) {
    return axis == yAxisElement;
  }

  boolean isZAxis(AxisBase axis) {
    return axis == zAxisElement;
  }

  FacetSet getFacetsFor(AxisBase target) {
    // y gets wallsA and the others the floor; getWallFacetsFor gives z wallsA and the others
    // wallsB.
    return isYAxis(target) ? wallsA : floorFacets;
  }

  FacetSet getWallFacetsFor(AxisBase axis) {
    return isZAxis(axis) ? wallsA : wallsB;
  }

  /** The facets the grid lines of a vertical axis run on (their top facet). */
  FacetSet createTopFacetSet(AxisBase axis) {
    return getFacetsFor(axis);
  }

  /** The facets the grid lines of a horizontal axis run on (their front facet). */
  FacetSet createFrontFacetSet(AxisBase axis) {
    return getWallFacetsFor(axis);
  }

  /** The z element runs along the depth of the floor edge instead of across the plot. */
  boolean hasSpecialLayout(AxisBase axis) {
    return isZAxis(axis);
  }

  /** Labels, and the ticks with them, go to the other side when they are put on top. */
  boolean isLabelsSwitched(AxisBase axis) {
    return isLabelOnTop(axis);
  }

  boolean isTickSwitched(AxisBase axis) {
    return isLabelOnTop(axis);
  }

  /**
   * Order matters: doClustered sets the world box, do3Dimensional fits it and sets the scales, and
   * only then are the plot and axes laid out.
   */
  @Override
  void layoutElements(Renderer p) {
    // update bounding box
    doClustered(p);

    do3Dimensional(p);

    layoutPlot(p);

    DeviceContext dc = p.getDC();
    xAxisElement.layout(dc);
    yAxisElement.layout(dc);
    zAxisElement.layout(dc);

    // do tighten text layout
    if (m_painter.isAdjustTextIntersect()) {
      Array array1 = m_painter.getGlobalArray();
      Array array2 = m_painter.getGlobalArray();
      if (xAxisElement.m_titleInfo.isVisible()) {
        array1.add(xAxisElement.m_titleInfo);
      }
      if (yAxisElement.m_titleInfo.isVisible()) {
        array2.add(yAxisElement.m_titleInfo);
      }
      if (zAxisElement.m_titleInfo.isVisible()) {
        array2.add(zAxisElement.m_titleInfo);
      }
      m_painter.checkAxisTitleIntersection(dc, array1, array2);
      m_painter.releaseGlobalArrays(2);
    }
  }

  @Override
  void layoutFacets(Renderer renderer) {
    super.layoutFacets(renderer);

    Vector3 min = getMin();
    Vector3 max = getMax();

    FacetSet front;
    FacetSet bottom;
    if (m_bVertical) {
      front = wallsA;
      bottom = floorFacets;
    }
    else {
      front = floorFacets;
      bottom = wallsA;
    }

    // The bottom plane lies at min.y and spans the full x and z ranges.
    bottom.set(renderer, min.x, max.x, min.y, min.y, min.z, max.z);
    short position = getLabelPosition(true);
    // Label positions 1 to 4 put the front wall at min.x, others at max.x.
    float x = position <= 4 ? min.x : max.x;
    front.set(renderer, x, x, min.y, max.y, min.z, max.z);

    // Positions 3 to 6 put wallsB at max.z, others at min.z; position 5, for example, gives front
    // at max.x and back at max.z.
    float z = position >= 3 && position <= 6 ? max.z : min.z;
    wallsB.set(renderer, min.x, max.x, min.y, max.y, z, z);
  }

  @Override
  void transformFacets(Renderer renderer, SizedRect bounds) {
    super.transformFacets(renderer, bounds);
    floorFacets.toDevice(renderer);
    wallsA.toDevice(renderer);
    wallsB.toDevice(renderer);
  }

  private void releaseLayoutHelper() {
    if (layoutHelper != null) {
      layoutHelper.clear();
      layoutHelper = null;
    }
  }

  /**
   * Scale types 0 and 2 make a category element, 1 a value element, 3 a series element; anything
   * else returns null.
   */
  private AxisBase createAxisElement(short type) {
    switch (type) {
      case 0:
      case 2:
        return new CategoryAxis(this);
      case 1:
        return new ValueAxis(this);
      case 3:
        return new SeriesAxis(this);
    }
    return null;
  }

  private void drawAxes(Renderer renderer, ChartSelection selection) {
    DeviceContext dc = renderer.getDC();
    xAxisElement.drawAxis(dc, selection);
    yAxisElement.drawAxis(dc, selection);
    zAxisElement.drawAxis(dc, selection);
  }

  private void drawGrids(Renderer renderer, ChartSelection selection) {
    DeviceContext dc = renderer.getDC();
    xAxisElement.drawGrid(dc, selection);
    yAxisElement.drawGrid(dc, selection);
    zAxisElement.drawGrid(dc, selection);
  }

  private void drawLabels(Renderer renderer, ChartSelection selection) {
    DeviceContext dc = renderer.getDC();
    xAxisElement.drawLabels(dc, selection);
    yAxisElement.drawLabels(dc, selection);
    zAxisElement.drawLabels(dc, selection);
  }

  private void drawAxisLines(Renderer renderer, ChartSelection selection, boolean bBolden) {
    DeviceContext dc = renderer.getDC();
    xAxisElement.drawAxisLines(dc, selection, bBolden);
    yAxisElement.drawAxisLines(dc, selection, bBolden);
    zAxisElement.drawAxisLines(dc, selection, bBolden);
  }

  private void drawFacets(Renderer renderer, ChartSelection selection, boolean bFill) {
    // Facets are drawn without lighting; the plot light is restored before returning. The floor is
    // drawn only when its top (vertical) or right facet is viewable, the walls always.
    renderer.setLight(null);
    if (isTopFacetViewable()) {
      if (bFill) {
        floorFacets.drawFill(renderer, selection);
      }
      else {
        floorFacets.drawPen(renderer);
      }
    }
    if (bFill) {
      wallsA.drawFill(renderer, selection);
      wallsB.drawFill(renderer, selection);
    }
    else {
      wallsA.drawPen(renderer);
      wallsB.drawPen(renderer);
    }
    renderer.setLight(getLight());
  }

  /**
   * Adds the insets of the three axis titles into insets.
   */
  private void clear(DeviceContext dc, Rect insets) {
    xAxisElement.m_titleInfo.getInsets(dc, insets);
    yAxisElement.m_titleInfo.getInsets(dc, insets);
    zAxisElement.m_titleInfo.getInsets(dc, insets);
  }

  private void clearModelStack() {
    // An existing helper is kept as it is.
    if (layoutHelper == null) {
      layoutHelper = new LayoutHelper();
    }
  }

  /**
   * Fitting runs in passes: an initial layout with no insets, then y and z scales and insets, a
   * refit, then the x scale. A vertical plot measures x insets alone, and if they stick out left
   * or right of what is reserved they are added and the plot refit.
   */
  private void do3Dimensional(Renderer renderer) {
    DeviceContext dc = renderer.getDC();
    Rect insets = m_painter.getGlobalRect();
    doAutoScaling(renderer, null);
    yAxisElement.initScale(dc);
    yAxisElement.getInsets(dc, insets);
    zAxisElement.initScale(dc);
    zAxisElement.getInsets(dc, insets);

    // reserve space for long labels on horizontal axis
    doAutoScaling(renderer, insets);
    xAxisElement.initScale(dc);
    if (m_bVertical) {
      Rect tmpInsets = m_painter.getGlobalRect();
      xAxisElement.getInsets(dc, tmpInsets);
      int left = Math.max(0, tmpInsets.left - insets.left);
      int right = Math.max(0, tmpInsets.right - insets.right);
      m_painter.releaseGlobalRect();
      if (left > 0 || right > 0) {
        // adjust horizontal inset
        xAxisElement.getInsets(dc, insets);
        doAutoScaling(renderer, insets);
        xAxisElement.initScale(dc);
      }
    }

    // x insets are added and the box refit.
    xAxisElement.getInsets(dc, insets);
    doAutoScaling(renderer, insets);

    // reserve space for title
    if (doAutoScaling(renderer, insets)) {
      doStack(dc);
    }
    // Returns the rect borrowed at the start; the temporary one was returned inside the vertical
    // branch.
    m_painter.releaseGlobalRect();

    // Intersection checks run after the final scales are known.
    xAxisElement.checkIntersection(renderer);
    yAxisElement.checkIntersection(renderer);
    zAxisElement.checkIntersection(renderer);
  }

  /**
   * bounds start as the plot rectangle, lose the title insets and then the given axis insets; a
   * null insets marks the initial pass, which always relays out. With world fill on, up to three
   * passes rescale the box by the new/old size ratio, e.g. width 400 to 360 gives sx 0.9 and max.x
   * 0.5 becomes 0.45, stopping early once the plot is suppressed.
   */
  private boolean doAutoScaling(Renderer renderer, Rect insets) {
    SizedRect oldBounds = m_painter.getGlobalRectangle(bounds);
    bounds.setBounds(this);
    boolean bInitial = insets == null;
    if (!bInitial) {
      Rect rect = m_painter.getGlobalRect();
      clear(renderer.getDC(), rect);
      bounds.inset(rect);
      m_painter.releaseGlobalRect();
      bounds.inset(insets);
    }

    boolean bRelayout = bInitial || !oldBounds.equals(bounds);
    if (bRelayout) {
      transformFacets(renderer, bounds);
      if (getChild().doWorldFillPlot()) {
        for (int i = 0; i < 3 && !isSuppressed(); i++) {
          updateBounds(oldBounds);
          float sx = ((float) bounds.width) / oldBounds.width;
          float sy = ((float) bounds.height) / oldBounds.height;
          Vector3 max = getMax();
          doWorldFillPlot(renderer, max.x * sx, max.y * sy, max.z);
          transformFacets(renderer, bounds);
        }
      }
      xAxisElement.layoutAxis(renderer, bInitial);
      yAxisElement.layoutAxis(renderer, bInitial);
      zAxisElement.layoutAxis(renderer, bInitial);
    }
    m_painter.releaseGlobalRectangle();
    return bRelayout;
  }

  /**
   * Computes the half-extents of the world box from division and series counts. Example: a
   * category scale with m_bCrossBetween, 10 major divisions and 3 unclustered series gives minor
   * (10 + 3) / 2 = 6, maxLen 10, so x 0.5, y 0.3 and z 0.15.
   */
  private void doClustered(Renderer renderer) {
    View3D child = getChild();
    PlotGroup pg = getPrimaryPlotGroup();
    boolean bClustered = clustered || pg.doStack();
    int count = getSize();

    int major;
    int minor;
    int series;
    if (getChart().isXValueScale()) {
      int maxPoints = getChart().getCategoryDisplayValueCount();
      major = maxPoints;
      minor = maxPoints;
      series = count;
      if (bClustered) {
        series = 1;
      }
      else {
        minor = (maxPoints + series) / 2;
      }
    }
    else {
      major = xAxisElement.m_scale.getMajorDivisionsForLayout();
      minor = major;
      series = count;
      if (xAxisElement.m_bCrossBetween) {
        if (bClustered) {
         series = 1;
        }
        else {
          minor = (major + series) / 2;
       }
      }
      else {
        // A clustered plot with points on the divisions uses major - 1 for minor, never below 1.
        if (bClustered) {
          series = 1;
          minor = major - 1;
          if (minor < 1) {
            minor = 1;
          }
        }
        else {
          minor = (major + series - 1) / 2;
          if (minor < 1) {
            minor = 1;
          }
        }
      }
    }

    // Type 13 counts one fewer series in depth.
    if (getChartType() == 13) {
      series--;
    }

    int maxLen = Math.max(major, series);
    float x = major * 0.5f / maxLen;
    float y = minor * 0.5f / maxLen;
    float z = series * 0.5f / maxLen;

    // Without world fill, depth shrinks by the gap ratios when clustered, and by the depth ratio
    // percent; height follows the plot's aspect ratio when auto scaling, or the height ratio
    // percent otherwise.
    if (!child.doWorldFillPlot()) {
      if (clustered) {
        float xGap = pg.getXGapRatio() / 100.0f;
        float zGap = (series + child.getZGapRatio() / 100.0f) / (count + xGap);
        z *= zGap;
      }
      if (child.doAutoScaling()) {
        float yGap = m_bVertical ? ((float) height) / width :
            ((float) width) / height;
        y *= yGap;
      }
      else {
        y *= child.getHeightRatio() / 100.0f;
      }
      z *= child.getDepthRatio() / 100.0f;
    }

    // Horizontal plots swap the x and y extents.
    if (!m_bVertical) {
      float t = x;
      x = y;
      y = t;
    }

    doWorldFillPlot(renderer, x, y, z);
  }

  private void doStack(DeviceContext dc) {
    xAxisElement.m_titleInfo.preLayout(dc);
    yAxisElement.m_titleInfo.preLayout(dc);
    zAxisElement.m_titleInfo.preLayout(dc);
  }

  /**
   * Rebuilds the matrices: the camera sits at -(max.x + max.z) * zoom on z, where zoom = 100 /
   * max(distance, 1); distance 200 gives zoom 0.5, and distances under 1 count as 1.
   */
  private void doUsePerspective() {
    View3D child = getChild();
    MatrixStack stack = getMatrixStack();
    stack.clearModelStack();
    stack.calcRotationMatrix();
    Vector3 min = getMin();
    Vector3 max = getMax();
    float z = max.x + max.z;
    float zoom = 100f / Math.max(child.getDistance(), 1);
    stack.calcDistanceMatrix(0, 0, -z * zoom);
    stack.frustum(min, max, zoom);
    stack.pushDistanceMatrix();
    stack.pushRotationMatrix();
  }

  /**
   * Every world box change goes through here, so facets and perspective always follow the new box.
   */
  private void doWorldFillPlot(Renderer renderer, float x, float y, float z) {
    // now set the three dimensional bounding box
    BoundingBox box = getBoundingBox();
    box.setMin(-x, -y, -z);
    box.setMax(x, y, z);
    layoutFacets(renderer);
    doUsePerspective();
  }
}
