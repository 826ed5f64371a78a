package chart.axis;

import chart.ChartPainter;
import chart.DataPointInfo;
import chart.DragContext;
import chart.DragTarget;

import render3d.ArcSolid;
import render3d.Solid;

/**
 * Base of a 3-D series whose points are slices of a round solid, one ArcSolid each; a slice can
 * be dragged out of the round (Rotate3DHandler).
 */
abstract class RotatablePlot3DInfo extends AbstractSeries {
  /** The device height of the sides below the top of the slices, added to the drag bounds. */
  int extraHeight;

  RotatablePlot3DInfo(ChartPainter p) {
    super(p);
  }

  /** The solid of the slice at the layout index. */
  ArcSolid getPolygons(int index) {
    return (ArcSolid) getSolid(index);
  }

  @Override
  Solid createSolid() {
    return new ArcSolid();
  }

  /** One slice per point. */
  @Override
  int getLayoutCount() {
    return getSize();
  }

  @Override
  DataPointInfo getSolidPoint(int i) {
    return getPointLabelInfo(i).m_dataPointInfo;
  }

  @Override
  public boolean isDataPointSelectionDraggable() {
    return true;
  }

  @Override
  public DragTarget createSelectionDraggable(DragContext context, DataPointInfo pointInfo) {
    return new Rotate3DHandler(context, pointInfo);
  }
}
