/*
 * Shared base for 3D series: it reaches the 3D plot by casting the plot info, picks which face of
 * a solid a series draws, and places point labels in depth. layoutPoints writes the near and far
 * depth bounds of a series' slot on the z element into the x and y fields of a Vector3.
 * layoutPoint then reads those two fields to choose one depth per label, and preLayoutPoints
 * registers every visible label with the plot at a distance just under the solid's. The three axis
 * getters delegate to Plot3DInfo, which returns the same element whatever series is passed.
 */
package chart.axis;

import chart.View3D;
import chart.ChartPainter;
import chart.PlotGroup;

import com.mirafen.paint.IntPolygon;

import render3d.Facet;
import render3d.Renderer;
import render3d.Solid;
import render3d.Vector3;

abstract class AbstractSeries3D extends AbstractSeries {
  AbstractSeries3D(ChartPainter p) {
    super(p);
  }

  Plot3DInfo getPlot3D() {
    return (Plot3DInfo) getPlotInfo();
  }

  /**
   * Returns the bottom polygon only when the series index is below min, and the top polygon only
   * when it is above max, each only if that face is viewable; an index inside [min, max] or a
   * hidden face yields null.
   */
  IntPolygon getVisibleFacetPolygon(Solid poly, int min, int max) {
    int index = getSeriesIndex();
    if (index < min) {
      Facet bottom = poly.getBottomFacet();
      if (bottom.isViewable()) {
        return poly.getBottomDevicePolygon(true);
      }
    }
    else if (index > max) {
      Facet top = poly.getTopFacet();
      if (top.isViewable()) {
        return poly.getTopDevicePolygon(true);
      }
    }
    return null;
  }

  /**
   * Uses the same switch as getFacetPolygon (2 right, 3 back, 4 left, anything else front), so a
   * facet and its device polygon stay paired; change both together.
   */
  Facet getFacet(Solid poly) {
    switch (getFacetIndex(false)) {
      case 2:
        return poly.getRightFacet();
      case 3:
        return poly.getBackFacet();
      case 4:
        return poly.getLeftFacet();
      default:
        return poly.getFrontFacet();
    }
  }

  IntPolygon getFacetPolygon(Solid poly) {
    switch (getFacetIndex(false)) {
      case 2:
        return poly.getRightDevicePolygon(true);
      case 3:
        return poly.getBackDevicePolygon(true);
      case 4:
        return poly.getLeftDevicePolygon(true);
      default:
        return poly.getFrontDevicePolygon(true);
    }
  }

  AxisBase getXSeriesElement() {
    return getPlot3D().xAxisFor(m_series);
  }

  AxisBase getCategoryElement() {
    return getPlot3D().yAxisFor(m_series);
  }

  AxisBase getZSeriesElement() {
    return getPlot3D().zAxisFor(m_series);
  }

  /**
   * Clustered or stacked series share one slot spanning the whole z extent at division 0, while
   * others get their own division. The bar takes depth / (1 + ratio/100) and the rest is split
   * into two equal gaps; for example depth 10 with a z gap ratio of 100 gives bar 5 and gap 2.5.
   */
  void layoutPoints(Vector3 out) {
    View3D child = getChild();
    PlotGroup pg = getPlotGroup();
    Plot3DInfo plot3d = getPlot3D();
    AxisBase zAxis = getZSeriesElement();
    boolean bClustered = plot3d.clustered || pg.doStack();

    int layoutIndex = bClustered ? 0 : getLayoutIndex();
    float depth = bClustered ? zAxis.getExtent() : zAxis.getLengthOfDivision(layoutIndex);
    float centerZ = zAxis.getPointOfDivision(layoutIndex);

    float bar = depth / (1 + (child.getZGapRatio() / 100.0f));
    float gap = (depth - bar) / 2.0f;

    float p1;
    // With centerZ 0, gap 2.5 and bar 5, a reversed axis gives p1 7.5 and p2 2.5; otherwise p1 is
    // -2.5 and p2 -7.5.
    if (zAxis.m_bReversed) {
      p1 = centerZ + gap + bar;
    }
    else
      p1 = centerZ - gap;
    float p2 = p1 - bar;
    out.x = p1;
    out.y = p2;
  }

  /**
   * point.x and point.y hold the two z bounds from layoutPoints; returns true only if the label at
   * pointIndex is visible.
   */
  boolean layoutPoint(Renderer renderer, Vector3 point, float x, float y, int pointIndex) {
    boolean bPointsShown = false;
    Series3DInfo pt = (Series3DInfo) getPointLabelInfo(pointIndex);
    if (pt.isVisible()) {
      bPointsShown = true;
      float z;
      if (isDepthSorted()) {
        float z1 = point.x;
        float z2 = point.y;

        // use the depth with the smaller view distance
        float d1 = renderer.viewDistance(x, y, z1);
        float d2 = renderer.viewDistance(x, y, z2);
        // On a tie (d1 == d2) z2 is taken.
        z = d1 >= d2 ? z2 : z1;
      }
      else {
        z = point.x;
      }
      pt.layoutCentered(renderer, x, y, z);
    }
    return bPointsShown;
  }

  void preLayoutPoints(Solid poly, boolean bPointsShown) {
    if (bPointsShown) {
      Plot3DInfo plot3d = getPlot3D();
      // The tiny subtraction keeps the labels' distance from tying with the solid's own view
      // distance.
      float dist = poly.getViewDistance() - 0.0000001f;
      for (int i = 0; i < getSize(); i++) {
        Series3DInfo pt = (Series3DInfo) getPointLabelInfo(i);
        if (pt.isVisible()) {
          pt.setViewDistance(dist);
          plot3d.addRenderable(pt);
        }
      }
    }
  }
}
