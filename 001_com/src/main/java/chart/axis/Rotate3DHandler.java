/*
 * Moves the solid of a dragged data point of a rotatable 3D plot. startDrag fetches the current
 * solid from the plot for the drag index before the base drag begins, so the other methods need it
 * called first. moveBy shifts the current device polygons, copyCurrent snapshots them into the
 * saved solid, and the invert methods draw either solid inverted and refresh the plot.
 * isNewPosition compares the saved and current top polygons; the series must be a
 * RotatablePlot3DInfo.
 */
package chart.axis;

import chart.CalloutGeometry;
import chart.DataPointInfo;
import chart.DragContext;
import chart.DragHandler;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.SizedRect;

import render3d.ArcSolid;
import render3d.Renderer;

public class Rotate3DHandler extends DragHandler {
  private ArcSolid currentPolygons;
  private ArcSolid savedPolygons;

  public Rotate3DHandler(DragContext context, DataPointInfo i) {
    super(context, i);
    savedPolygons = new ArcSolid();
  }

  @Override
  public void copyCurrent() {
    savedPolygons.copyFacetDevicePolygons(currentPolygons);
  }

  @Override
  public void invertCurrent(DeviceContext dc) {
    currentPolygons.invert(getRenderer(dc));
    refreshPlot();
  }

  @Override
  public void invertLast(DeviceContext dc) {
    savedPolygons.invert(getRenderer(dc));
    refreshPlot();
  }

  @Override
  public boolean isNewPosition() {
    return !getSavedTopPolygon().equals(getDragPolygon());
  }

  @Override
  public void startDrag(int x, int y) {
    currentPolygons = getCurrentPolygons();
    super.startDrag(x, y);
  }

  @Override
  protected SizedRect getDragBounds() {
    SizedRect rect = super.getDragBounds();
    // The drag area is made taller by the plot's extraHeight.
    rect.height += getRotatablePlot().extraHeight;
    return rect;
  }

  @Override
  protected IntPolygon getDragPolygon() {
    return currentPolygons.getTopDevicePolygon(true);
  }

  protected IntPolygon getSavedTopPolygon() {
    return savedPolygons.getTopDevicePolygon(true);
  }

  @Override
  protected int getRadiusValue() {
    // Distance from the drag centre to the current pointer, truncated to int.
    return (int) CalloutGeometry.getRadius(centerX, centerY, currentX, currentY);
  }

  @Override
  protected void moveBy(int dy, int dx) {
    // Arguments are passed on in the same dy, dx order.
    currentPolygons.translateFacetDevicePolygons(dy, dx);
  }

  // private
  private ArcSolid getCurrentPolygons() {
    return getRotatablePlot().getPolygons(getDragIndex());
  }

  private Renderer getRenderer(DeviceContext dc) {
    return getPlotBase().getRenderer(dc);
  }

  private RotatablePlot3DInfo getRotatablePlot() {
    return (RotatablePlot3DInfo) getSeries();
  }

  private Plot3DBase getPlotBase() {
    return (Plot3DBase) getSeries().getPlotInfo();
  }

  private void refreshPlot() {
    getPlotBase().refresh();
  }
}
