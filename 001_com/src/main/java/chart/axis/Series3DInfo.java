/*
 * Data label for 3D plots that takes part in depth-sorted rendering. It draws in the primary pass
 * when the plot is not stacked and in the secondary pass when it is. Its view distance is set
 * either from a world point or directly, as preLayoutPoints does. layoutCentered projects a world
 * point to device space and centres the label on the truncated coordinates.
 */
package chart.axis;

import chart.ChartPainter;
import chart.DataPointInfo;
import chart.DataPointLabelInfo;

import com.mirafen.paint.Polyline;

import render3d.Renderable;
import render3d.Renderer;
import render3d.Vector3;

public class Series3DInfo extends DataPointLabelInfo implements Renderable {
  private float viewDistance;

  public Series3DInfo(ChartPainter p, DataPointInfo data) {
    super(p, data);
  }

  @Override
  public Polyline createPolyline() {
    return new Polyline3D(this);
  }

  public void calculateViewDistance(Renderer renderer, float x, float y, float z) {
    viewDistance = renderer.viewDistance(x, y, z);
  }

  public void drawPrimary(Renderer renderer) {
    if (!draw()) {
      super.draw(renderer.getDC());
    }
  }

  public void drawSecondary(Renderer renderer) {
    if (draw()) {
      super.draw(renderer.getDC());
    }
  }


  public float getViewDistance() {
    return viewDistance;
  }

  public void layoutCentered(Renderer renderer, float cx, float cy, float cz) {
    Vector3 v = renderer.toDevice(cx, cy, cz);
    super.layoutCentered(renderer.getDC(), (int) v.x, (int) v.y);
  }

  void setViewDistance(float viewDistance) {
    this.viewDistance = viewDistance;
  }

  Polyline3D getPolyline() {
    return (Polyline3D) m_polyline;
  }

  Plot3DBase getPlotBase() {
    return (Plot3DBase) getSeriesInfo().getPlotInfo();
  }

  /**
   * Returns the plot's stacked flag; it draws nothing itself.
   */
  boolean draw() {
    return getPlotBase().stacked;
  }
}
