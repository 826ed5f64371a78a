package chart.axis;

import chart.ChartPainter;
import chart.ChartSelection;
import chart.DataPointInfo;
import chart.DataPointLabelInfo;
import chart.View3D;

import com.mirafen.paint.DeviceContext;
import com.mirafen.util.Array;

import render3d.Renderable;
import render3d.Renderer;
import render3d.Solid;

/**
 * Base of the series of a 3-D plot: a series is laid out as solids (one for the whole series, or
 * one per point) that its plot draws back to front with the data labels, which are Series3DInfo.
 */
abstract class AbstractSeries extends chart.SeriesInfo {
  /** Slot i holds solid i; slots are made by createSolid and kept between layouts. */
  private final Array solids = new Array(Solid.class);

  AbstractSeries(ChartPainter p) {
    super(p);
  }

  /** Places the solids and labels of the series in the world box of the plot. */
  abstract void layout(Renderer renderer);

  abstract Solid createSolid();

  /** The number of solids the series is laid out as. */
  abstract int getLayoutCount();

  /** The point solid i stands for, or null when it stands for the whole series. */
  abstract DataPointInfo getSolidPoint(int i);

  /** Sets the fill and frame of the solids from the series format. */
  abstract void applyStyle();

  @Override
  public void layout(DeviceContext dc) {
    layout(((Plot3DBase) getPlotInfo()).getRenderer(dc));
  }

  @Override
  public DataPointLabelInfo createDataPointLabelInfo(DataPointInfo pointInfo) {
    return new Series3DInfo(m_painter, pointInfo);
  }

  View3D getChild() {
    return ((Plot3DBase) getPlotInfo()).getChild();
  }

  Solid getSolid(int i) {
    int count = Math.max(getLayoutCount(), i + 1);
    for (int j = solids.getSize(); j < count; j++) {
      solids.add(createSolid());
    }
    return (Solid) solids.getObject(i);
  }

  boolean hasSolid(Renderable renderable) {
    return solids.find(renderable) >= 0;
  }

  /**
   * A hit on a solid selects the series; with the series already selected, a solid that stands
   * for one point narrows the selection to that point.
   */
  void select(ChartSelection selection, Renderable solid) {
    DataPointInfo point = getSolidPoint(solids.find(solid));
    if (selection.getSelectable() == this && point != null) {
      selection.setNewSelectable(point);
    }
    else {
      selection.setNewSelectable(this);
    }
  }

  /**
   * The side of the solids that faces the viewer, from the view rotation in four sectors: 1 the
   * front, 2 the right, 3 the back, 4 the left.
   */
  int getFacetIndex(boolean horizontal) {
    return ((Plot3DBase) getPlotInfo()).getLabelPosition(horizontal);
  }

  /**
   * With perspective the labels are put on the face of the series nearer the viewer; without, on
   * its front face.
   */
  boolean isDepthSorted() {
    return ((Plot3DBase) getPlotInfo()).getMatrixStack().isUsePerspective();
  }

  /** The front of the first solid faces the viewer. */
  boolean isFrontVisible() {
    return getLayoutCount() > 0 && getSolid(0).getFrontFacet().isViewable();
  }
}
