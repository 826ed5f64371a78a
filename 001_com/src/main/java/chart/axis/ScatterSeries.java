package chart.axis;

import chart.ChartPainter;
import chart.DataPoint;
import chart.PlotValues;
import chart.Series;

import render3d.Renderer;
import render3d.Vector3;

/**
 * A step series of a 3-D plot: an area whose value holds from its category to the next one (the
 * last step as wide as a division), extruded through the depth of the series' slab.
 */
class ScatterSeries extends BarSeries {

  ScatterSeries(ChartPainter owner) {
    super(owner);
  }

  /** Step series (3). */
  public boolean checkType(Series series) {
    return series.getType() == 3;
  }

  /** Two top and two base points per step. */
  short getBarSize() {
    return 4;
  }

  public void layout(Renderer renderer) {
    AxisBase xAxisElement = getXSeriesElement();
    AxisBase yAxisElement = getCategoryElement();
    PlotValues values = getPlotValues();
    LayoutHelper modelStack = getPlot3D().getModelStack();
    int count = getSize();
    // The tops run from index 0 up, left to right; the bases from the end down, so the outline
    // comes back right to left.
    modelStack.reserve(count * getBarSize(), true);
    Vector3 modelOrigin = modelStack.getOrigin();
    layoutPoints(modelOrigin);

    boolean useRAW = false;
    int last = count * 4 - 1;
    for (int i = 0; i < count; ++i) {
      DataPoint dataPoint = values.getValue(i);
      float left = xAxisElement.getPointOfValue(dataPoint.getXValue(), false);
      float right = i + 1 < count
          ? xAxisElement.getPointOfValue(values.getValue(i + 1).getXValue(), false)
          : left + xAxisElement.getLengthOfDivision(i) * (xAxisElement.m_bReversed ? -1 : 1);
      float yValue = yAxisElement.getPointOfValue(dataPoint.getYValue(), false);
      float base = yAxisElement.getPointOfValue(dataPoint.getExtraValue(), false);
      if (base == yValue) {
        yValue += 0.0000001f;
      }
      modelStack.setPoint(2 * i, left, yValue);
      modelStack.setPoint(2 * i + 1, right, yValue);
      modelStack.setPoint(last - 2 * i, left, base);
      modelStack.setPoint(last - 2 * i - 1, right, base);
      useRAW |= layoutPoint(renderer, modelOrigin, (left + right) / 2, (yValue + base) / 2, i);
    }

    modelStack.finish(true);
    modelStack.finishPolygons(true);

    layoutBars(renderer, modelStack, useRAW);
  }
}
