package chart.axis;

import chart.ChartPainter;
import chart.DataPoint;
import chart.PlotValues;
import chart.Series;

import render3d.Renderer;
import render3d.Vector3;

/**
 * A line series of a 3-D plot: a ribbon through the values, a thin band as high as a fiftieth of
 * the value axis, extruded through the depth of the series' slab.
 */
class LineSeries extends BarSeries {
  /** The height of the ribbon as a part of the value axis extent. */
  private static final float RIBBON_HEIGHT = 0.02f;

  LineSeries(ChartPainter owner) {
    super(owner);
  }

  /** Line series (1). */
  public boolean checkType(Series series) {
    return series.getType() == 1;
  }

  public void layout(Renderer renderer) {
    AxisBase xAxisElement = getXSeriesElement();
    AxisBase yAxisElement = getCategoryElement();
    PlotValues values = getPlotValues();
    LayoutHelper modelStack = getPlot3D().getModelStack();
    // The top of the ribbon from index 0 up, its bottom from the end down, as for an area.
    modelStack.reserve(getSize() * getBarSize(), true);
    Vector3 modelOrigin = modelStack.getOrigin();
    layoutPoints(modelOrigin);
    float height = yAxisElement.getExtent() * RIBBON_HEIGHT;

    boolean useRAW = false;
    for (int i = 0, j = getSize() * 2 - 1; i < getSize(); ++i, --j) {
      DataPoint dataPoint = values.getValue(i);
      float xValue = xAxisElement.getPointOfValue(dataPoint.getXValue(), false);
      float yValue = yAxisElement.getPointOfValue(dataPoint.getYValue(), false);
      modelStack.setPoint(i, xValue, yValue + height / 2);
      modelStack.setPoint(j, xValue, yValue - height / 2);
      useRAW |= layoutPoint(renderer, modelOrigin, xValue, yValue, i);
    }

    modelStack.finish(true);
    modelStack.finishPolygons(true);

    layoutBars(renderer, modelStack, useRAW);
  }
}
