package chart.axis;

import chart.BackDrop;
import chart.ChartPainter;
import chart.DataPoint;
import chart.DataPointInfo;
import chart.FillStyle;
import chart.PlotGroup;
import chart.PlotValues;
import chart.Series;

import com.mirafen.paint.IntPolygon;

import render3d.BoundingBox;
import render3d.Cube;
import render3d.DrawStyle;
import render3d.Renderer;
import render3d.Solid;
import render3d.Vector3;

/**
 * A column (vertical) or bar (horizontal) series of a 3-D plot: one box per point, from the base
 * of its value (0, or the values stacked below it) to the value, centred on its category. Boxes of
 * clustered series share the width of the category side by side.
 */
class AreaSeries extends AbstractSeries3D {
  private final BoundingBox box = new BoundingBox();

  AreaSeries(ChartPainter owner) {
    super(owner);
  }

  /** Column (0) and bar (4) series. */
  public boolean checkType(Series series) {
    short type = series.getType();
    return type == 0 || type == 4;
  }

  public void layout(Renderer renderer) {
    AxisBase xAxisElement = getXSeriesElement();
    AxisBase yAxisElement = getCategoryElement();
    PlotValues values = getPlotValues();
    PlotGroup pg = getPlotGroup();
    Plot3DInfo plot3d = getPlot3D();
    Vector3 depth = new Vector3();
    layoutPoints(depth);

    // The gap width is a percentage of the box width: with 150 a box takes 1 / 2.5 of its division.
    float division = xAxisElement.getLengthOfDivision(0);
    float width = division / (1 + pg.getGapWidth() / 100.0f);
    int rows = 1;
    int row = 0;
    if (plot3d.clustered && !pg.doStack()) {
      rows = Math.max(1, getPlotInfo().getSize());
      row = getLayoutIndex();
    }
    float boxWidth = width / rows;

    for (int i = 0; i < getSize(); i++) {
      DataPoint dataPoint = values.getValue(i);
      float center = xAxisElement.getPointOfValue(dataPoint.getXValue(), true);
      float from = center - width / 2 + row * boxWidth;
      float to = from + boxWidth;
      float base = yAxisElement.getPointOfValue(dataPoint.getExtraValue(), false);
      float value = yAxisElement.getPointOfValue(dataPoint.getYValue(), false);

      Cube cube = getBox(i);
      if (plot3d.m_bVertical) {
        setBox(from, to, base, value, depth);
      }
      else {
        setBox(base, value, from, to, depth);
      }
      cube.set(renderer, box);
      cube.calculateViewDistance(renderer, (short) -1);
      plot3d.addRenderable(cube);

      float mid = (base + value) / 2;
      float middle = (from + to) / 2;
      if (plot3d.m_bVertical) {
        layoutPoint(renderer, depth, middle, mid, i);
      }
      else {
        layoutPoint(renderer, depth, mid, middle, i);
      }
      preLayoutPoint(cube, i);
    }
  }

  Solid createSolid() {
    return new Cube();
  }

  /** One box per point. */
  int getLayoutCount() {
    return getSize();
  }

  DataPointInfo getSolidPoint(int i) {
    return getPointLabelInfo(i).m_dataPointInfo;
  }

  void applyStyle() {
    BackDrop backDrop = m_series.getBackDrop();
    FillStyle fill = backDrop.getFill();
    fill.setAutoColor(m_series.getDefaultFillColorPaletteIndex());
    for (int i = 0; i < getLayoutCount(); i++) {
      DrawStyle style = getSolid(i).getPaintInfo();
      style.setBrush(fill.getBrush());
      style.setPen(backDrop.getLineStyle());
    }
  }

  /** The front of the box of the point. */
  public IntPolygon getImageMapPolygon(int layoutIndex) {
    return getBox(layoutIndex).getFrontDevicePolygon(true);
  }

  Cube getBox(int i) {
    return (Cube) getSolid(i);
  }

  /** The box between the two x and two y coordinates, at the depth of the series' slab. */
  private void setBox(float x1, float x2, float y1, float y2, Vector3 depth) {
    box.setMin(Math.min(x1, x2), Math.min(y1, y2), Math.min(depth.x, depth.y));
    box.setMax(Math.max(x1, x2), Math.max(y1, y2), Math.max(depth.x, depth.y));
  }

  /** A visible label is drawn just in front of its box. */
  private void preLayoutPoint(Cube cube, int i) {
    Series3DInfo label = (Series3DInfo) getPointLabelInfo(i);
    if (label.isVisible()) {
      label.setViewDistance(cube.getViewDistance() - 0.0000001f);
      getPlot3D().addRenderable(label);
    }
  }
}
