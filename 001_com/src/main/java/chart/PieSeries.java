/*
 * Lays out and draws one pie series: each data point gets a LabelPolygon wedge whose sweep is its
 * share of the delegate's absolute total, and the label delegate then places and adjusts the
 * labels. layout sizes the labels, asks the pie layout for a tile, then calls layoutPie, which
 * walks the points in order, accumulates start angles, positions and explodes the wedges, and lays
 * out each label. init must run before layout so that the wedge array matches the series size.
 * Drawing, hit testing and selection regions then read the same wedges.
 */
package chart;

import com.mirafen.util.Array;
import app.numeric.NumericUtils;

/**
 * Pie or bar-of-pie series that keeps one LabelPolygon per data point in wedges and hands label
 * placement to a PieSeriesLabelLayout.
 */
class PieSeries extends SeriesInfo {
  PieSeriesLabelLayout pieDelegate;
  /**
   * One wedge per data point, index-aligned with the series; init resizes it through resizeWedges.
   */
  private Array wedges = new Array(LabelPolygon.class);

  // device context of the running layout; set only while layoutPie runs
  private com.mirafen.paint.DeviceContext layoutDc;

  PieSeries(ChartPainter painter) {
    this(painter, true);
  }

  PieSeries(ChartPainter painter, boolean isLayout3D) {
    super(painter);
    pieDelegate = new PieSeriesLabelLayout(this, isLayout3D);
  }

  @Override
  public void add2PlotPaintRect(com.mirafen.paint.SizedRect rect) {
    super.add2PlotPaintRect(rect);

	// Each wedge box is grown by m_iX18 on every side for the union and shrunk by the same amount
	// afterwards, so the box returns to its earlier size.
	int seriesSize = getSize();
	for (int i = seriesSize - 1; i >= 0; i--) {
		com.mirafen.paint.SizedRect bounds = getWedge(i).getBounds();
		bounds.grow(m_painter.m_iX18, m_painter.m_iX18);
		rect.add(bounds);
		bounds.grow(-m_painter.m_iX18, -m_painter.m_iX18);
	}
  }

  @Override
  public boolean checkType(Series rd) {
    return rd.getType() == 6;
  }

  @Override
  public DataPointLabelInfo createDataPointLabelInfo(DataPointInfo dpi) {
    return new PieLabelInfo(m_painter, dpi);
  }

  @Override
  public void draw(com.mirafen.paint.DeviceContext dc) {
    int size = getSize();
    for (int i = 0; i < size; i++) {
      ChartSeries cs = getDataPoint(i);
      dc.setPen(cs.getBackDrop().getLineStyle());
      selectBrush(dc, cs);
      LabelPolygon wedge = getWedge(i);
      // Bar groups are drawn as plain polygons; pie wedges go through drawWedge.
      if (isBarGroup())
        ChartPainter.drawPolygon(dc, (com.mirafen.paint.IntPolygon) wedge);
      else
        ChartPainter.drawWedge(dc, wedge);
    }
  }

  @Override
  public PieSeriesLabelLayout getPieDelegate() {
    return pieDelegate;
  }

  @Override
  public void init(Series rd) {
    init(rd, true);
  }

  @Override
  public void init(Series rd, boolean isBarGroup) {
    super.init(rd, isBarGroup);
    pieDelegate.init(isBarGroup);

    // Keeps the wedge array the same length as the series, so getWedge(i) is valid for every
    // point.
    resizeWedges(wedges, getSize());
  }

  @Override
  public boolean isPaintable() {
    return pieDelegate.isPaintable();
  }

  @Override
  public void layout(com.mirafen.paint.DeviceContext dc) {
    // Label sizes are computed before the tile is requested and before layoutPie, which reads the
    // delegate's m_rect.
    pieDelegate.sizeLabels(dc);

    getPieLayout().getTile(pieDelegate, dc);
    layoutPie(dc, true);
  }

  @Override
  public void relayoutLabels() {
    int size = getSize();
    for (int i = 0; i < size; i++) {
      PieLabelInfo pll = getPieLabel(i);
      LabelPolygon wedge = getWedge(i);
      double angle = pll.getAngle();

      // layoutDc is non-null only while layoutPie runs; outside that call, null is passed to the
      // label layout.
      layoutPieLabel(layoutDc, pll, wedge, angle);
    }
  }

  @Override
  public com.mirafen.paint.IntPolygon getImageMapPolygon(int i) {
    return getWedge(i);
  }

  protected boolean isBarGroup() {
    return getPlotGroup().isBOPPOPTypeBar();
  }

  @Override
  void selectPointAt(ChartSelection od) {
    for (int i = 0; i < getSize(); i++) {
      com.mirafen.paint.IntPolygon ip = getWedge(i);
      int x = od.m_x;
      int y = od.m_y;

      if (ip.contains(x, y)) {
        compareGUISelection(od, getPointInfo(i));
        break;
      }
    }
  }

  PieLayout getPieLayout() {
    return ((PiePlotInfo)getPlotInfo()).pieLayout;
  }

  PieLabelInfo getPieLabel(int i) {
    return (PieLabelInfo)getPointLabelInfo(i);
  }

  LabelPolygon getWedge(int i) {
    return (LabelPolygon)wedges.getObject(i);
  }

  void resizeWedges(Array wedges, int size) {
    int oldsize = wedges.getSize();

    if (oldsize != size) {
      // Shrinking just truncates; growing fills only the new slots with fresh polygons, so
      // existing wedges are reused.
      wedges.setSize(size, true);
      for (int i = oldsize; i < size; i++)
        wedges.setObject(i, new LabelPolygon());
    }
  }


  void layoutPieLabel(com.mirafen.paint.DeviceContext dc, PieLabelInfo pll, LabelPolygon wedge, double angle) {
    pll.layout4Pie(dc, wedge.bounds, angle);
  }

  void layoutPie(com.mirafen.paint.DeviceContext dc, boolean fullLayout) {
    Plot gb = getPlot();
    double startAngle    = getStartAngleForLayout();
    int explosion    = gb.getExplosionForLayout();
    PlotValues pvs   = getPlotValues(fullLayout);

    {
      com.mirafen.paint.SizedRect bounds = pieDelegate.m_rect;
      pieDelegate.m_centerX = bounds.midX();
      pieDelegate.m_centerY = bounds.midY();
      // Both axes take the half width, so the pie is laid out as a circle whatever the rectangle's
      // height.
      pieDelegate.m_majorAxis = pieDelegate.m_minorAxis = bounds.halfWidth();
    }

    double total     = pieDelegate.m_dAbsoluteSeriesYValueTotal;
    // The series counts as stacked when its first label's current position is 11; an empty series
    // is never stacked.
    boolean isStacked = getSize() <= 0 ? false : getPieLabel(0).getCurrentPosition() == 11;
    int explosionMax = 0;

    // The largest per-point explosion is gathered only in these cases; otherwise explosionMax
    // stays 0.
    if (isStacked || !getPieLayout().isSingleTile() || !getChart().getExtendedFeatures().isAllowTextIntersect()) {
      for (int i = 0; i < getSize(); i++) {
        explosionMax = NumericUtils.max(explosionMax, getDataPoint(i).getExplosionForLayout());
      }
    }


    layoutDc = dc;
    for (int i = 0; i < getSize(); i++) {
      double sweepAngle = 360.0;
      // Sweep is the point's share of 360 degrees, so a value of 50 out of a total of 200 gives
      // 90; with a total of zero or less every wedge sweeps the full 360.
      if (total > 0)        sweepAngle *= (pvs.getValue(i).getYValue() / total);

      LabelPolygon wedge = getWedge(i);
      int explosion2 = getDataPoint(i).getExplosionForLayout();

      wedge.startAngle = startAngle;
      wedge.sweepAngle = sweepAngle;
      // Bounds are reset from the delegate's rectangle on every pass because positionWedge shrinks
      // and moves them in place.
      wedge.bounds.copy(pieDelegate.m_rect);
      positionWedgeDefault(wedge, explosion, explosion2, explosionMax);

      PieLabelInfo pll = getPieLabel(i);
      // The label aims at the wedge's middle: a start of 0 with a sweep of 90 gives 45, and the
      // next wedge then starts at 90.
      double angle = startAngle + sweepAngle / 2;
      layoutPieLabel(dc, pll, wedge, angle);

      if (isStacked)
        pieDelegate.checkPrevAndNextLabels(pll, i, false, false);
      else
        pieDelegate.checkPrevAndNextLabels(pll, i, pll.getCurrentPosition() != 9 || explosion2 > 0 || explosion > 0);


      startAngle += sweepAngle;
    }

    // The final label adjustment runs once all wedges are placed; stacked labels are adjusted
    // against the original plot rectangle.
    if (isStacked) {
      pieDelegate.adjustLabels4Stacked(getPieLayout().getOriginalPlotRectangle(), dc);
    } else
      pieDelegate.adjustLabels4BestFit();

    layoutDc = null;

  }

  @Override
  void preDraw(com.mirafen.paint.DeviceContext dc) {
  }

  @Override
  void postDraw(com.mirafen.paint.DeviceContext dc) {
  }


  void positionWedge(LabelPolygon wedge, int explosionTotal, int explosion2, int inset, int explosionMax, boolean grow, boolean centerInsideSlice) {
    int x = 0, y = 0;
    boolean centerHole = false;

    // innerBounds aliases wedge.bounds in both branches, so every grow and translate below changes
    // the wedge's own box.
    com.mirafen.paint.SizedRect outerBounds = wedge.bounds, innerBounds;
    final double start = wedge.startAngle;
    final double sweep = wedge.sweepAngle;

    if (explosionTotal > 0 || explosion2 > 0 || explosionMax > 0) {
      innerBounds = outerBounds;

      x = innerBounds.midX();
      y = innerBounds.midY();
      centerHole = explosion2 > -1 && explosion2 != explosionTotal;

      int diameter = innerBounds.halfWidth();

      int explDepth = 0;

      int explosionMaxExp = 0;

      if (explosionTotal == 1000 && explosion2 > -1) {
        centerHole = explosion2 < explosionTotal;
      }

      // Depth scales with explosion/(explosion+100): an explosion of 25 with a half width of 100
      // gives 2500/125 = 20, shrinking the box by 20 on each side.
      explDepth = explosionTotal * diameter / (explosionTotal + 100);
      if (!centerHole || explosionTotal != 0)
        innerBounds.grow(-explDepth, -explDepth);

      // When the plot has no explosion but some point does, the box is also shrunk by the largest
      // point explosion so every wedge gets the same shrink, and only a point with a centre hole
      // still moves outward.
      if (explosionMax != 0 && explosionTotal == 0) {
        explosionMaxExp = explosionMax * diameter / (explosionMax + 100);
        innerBounds.grow(-explosionMaxExp, -explosionMaxExp);

        grow = grow && (centerHole || explosionTotal > 0);
		  }

      if (grow) {
        // For a centre-hole point the depth uses that point's own explosion, by the same ratio
        // when explosionMax is set or as a plain percentage of the half width otherwise; the box
        // then moves along the mid angle, rounded by adding 0.5.
        explDepth = centerHole ? explosionMax != 0 ? explosion2 * diameter / (explosion2 + 100) : diameter * explosion2 / 100 : explosionTotal * diameter / (explosionTotal + 100);
        double midAngle = start + sweep / 2;
        innerBounds.translate((int) (explDepth * NumericUtils.cos(midAngle) + .5), (int) (explDepth * NumericUtils.sin(midAngle) + .5));
      }

    } else {
      innerBounds = outerBounds;
    }

    // The inset is applied after any explosion; positionWedgeDefault passes 0.
    innerBounds.grow(-inset, -inset);

    CalloutGeometry.wedge(wedge, innerBounds, start, sweep, centerInsideSlice);

    if (centerHole) {
      // The ratio uses double division, so equal x centres give an infinite or NaN slope instead
      // of an exception; when checkWedgeBounds returns true the wedge is built again from
      // innerBounds.
      double ratio = (double)(y - innerBounds.midY()) / (x - innerBounds.midX());
      if (m_painter.checkWedgeBounds(ratio, wedge.getBounds(), innerBounds)) {
        CalloutGeometry.wedge(wedge, innerBounds, start, sweep, centerInsideSlice);
      }
    }
  }

  void positionWedgeDefault(LabelPolygon wedge, int explosion, int explosion2, int explosionMax) {
    positionWedge(wedge, explosion, explosion2, 0, explosionMax, true, true);
  }
  @Override
  public DragTarget createSelectionDraggable(DragContext dragData, DataPointInfo movable) {
    return new DataPointDraggable(dragData, movable);
  }
  @Override
  public void getSelectionRgn(com.mirafen.paint.RectRegion rgn) {
    // Walks the points from last to first, adding each slice's mid-slice selection region.
    for (int i = getSize() ; --i>=0;) {
      ChartSelection.getSelRgn4MidPieSlice(rgn, getDataPointPolygon(i));
    }
  }
  @Override
  public void getSelectionRgn4DataPoint(com.mirafen.paint.RectRegion rgn, int i) {
    com.mirafen.paint.IntPolygon polygon = getDataPointPolygon(i);
    ChartSelection.getSelRgn4PieSlice(rgn, polygon);
  }

  public com.mirafen.paint.IntPolygon getDataPointPolygon(int i) {
    return getWedge(i);
  }
  @Override
  public boolean isDataPointSelectionDraggable() {
    // can only move a single slice in pies if not exploded.
    final PieLayout layout = getPieLayout();
    // A single-tile layout always allows dragging; with several tiles, only an unexploded plot
    // does.
    if (layout.isSingleTile()) {
      return true;
    }
    return getPlot().getExplosionForLayout() == 0;
  }
}
