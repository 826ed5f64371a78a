/*
 * Leader line for a 3D data label, drawn through the Renderable interface with the plot's
 * data-label line pen. Copying and cloning are not supported and throw. All drawing happens in
 * drawPrimary; drawSecondary is empty and the view distance is a fixed, very large negative
 * constant.
 */
package chart.axis;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Polyline;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

import render3d.Renderable;
import render3d.Renderer;

public class Polyline3D extends Polyline implements Renderable {
  private Series3DInfo seriesInfo;
  Polyline3D(Series3DInfo info) {
    this.seriesInfo = info;
  }
  @Override
  public final CloneableNode newInstance(CopyContext cc) {
    throw new UnsupportedOperationException();
  }
  @Override
  public final void copy(BufferKey key, CopyContext cc) {
    throw new UnsupportedOperationException();
  }
  public void drawPrimary(Renderer renderer) {
    DeviceContext dc = renderer.getDC();
    // The pen is selected on each draw, just before the points are drawn.
    seriesInfo.getSeriesInfo().getPlotInfo().m_dataLabelLinesInfo.selectPen(dc);
    dc.polyLine(xpoints, ypoints, npoints);
  }
  public void drawSecondary(Renderer renderer) {
  }
  public float getViewDistance() {
    return -3.402823E38f;
  }
}
