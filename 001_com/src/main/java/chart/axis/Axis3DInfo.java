/*
 * Sizes and positions the title of a 3D axis. calculateMaxSize allows 18% of the painter's inner
 * size across the axis, and along it the axis length minus both margins, but never less than the
 * painter's m_iY360 or m_iX360. Label offsets come from the axis element's font offset, and
 * model/view offsets are converted in chart units.
 */
package chart.axis;

import chart.AxisTitleInfo;
import chart.AxisInfo;
import chart.LayoutBounds;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Size;

public class Axis3DInfo extends AxisTitleInfo {
  public Axis3DInfo(AxisInfo p) {
    super(p);
  }

  @Override
  public void calculateMaxSize(DeviceContext dc, Size maxSize) {
    IntPoint d = m_painter.getGlobalPoint();
    IntPoint m = m_painter.getGlobalPoint();
    m_painter.getInnerSize(d);
    getMargin(dc, m);
    int cx;
    int cy;
    if (m_axisInfo.m_bVerticalForTickLabels) {
      // Integer arithmetic: an inner width of 500 gives cx = 500 * 18 / 100 = 90.
      cx = d.x * 18 / 100;
      cy = Math.max(getAxisLength() - m.y * 2, m_painter.m_iY360);
    }
    else {
      cx = Math.max(getAxisLength() - m.x * 2, m_painter.m_iX360);
      cy = d.y * 18 / 100;
    }
    // Returns both points borrowed at the start of the method.
    m_painter.releaseGlobalPoints(2);
    maxSize.cx = cx;
    maxSize.cy = cy;
  }

  @Override
  public boolean doFontManagerFromLayout() {
    return false;
  }

  @Override
  public int getOffsetFromLabels(DeviceContext dc) {
    return getAxisElement().getFontOffset(dc);
  }

  @Override
  public void model2ViewXYOffset(LayoutBounds lb) {
    model2ViewXYOffsetChartUnits(lb);
  }

  @Override
  public void view2ModelXYOffset(LayoutBounds lb) {
    view2ModelXYOffsetChartUnits(lb);
  }

  private AxisBase getAxisElement() {
    // Assumes the wrapped axis info is an AxisBase; any other type throws ClassCastException.
    return (AxisBase) m_axisInfo;
  }
}
