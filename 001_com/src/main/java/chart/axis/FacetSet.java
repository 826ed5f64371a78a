package chart.axis;

import chart.BackDrop;
import chart.ChartPainter;
import chart.ChartSelection;
import chart.DragContext;
import chart.DragTarget;
import chart.Format;
import chart.Selectable;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.RectRegion;

import render3d.BoundingBox;
import render3d.Cube;
import render3d.Facet;
import render3d.Renderer;

/**
 * The floor (selected type 20) or a wall (21) of a 3-D plot: a flat box whose faces that look at
 * the viewer are filled and outlined with its source, the plot's floor or walls backdrop. It is
 * selected like the other chart elements: a hit on a viewable face while the selection hit-tests.
 */
class FacetSet extends Cube implements Selectable
{
  private final ChartPainter m_painter;
  private final short selectedType;
  private final BoundingBox box = new BoundingBox();
  private BackDrop source;

  FacetSet(ChartPainter painter, short selectedType)
  {
    m_painter = painter;
    this.selectedType = selectedType;
  }

  void setSource(BackDrop backDrop)
  {
    source = backDrop;
  }

  /**
   * Places the box between the corners (x1, y1, z1) and (x2, y2, z2), world coordinates; a wall
   * has one extent of zero.
   */
  void set(Renderer renderer, float x1, float x2, float y1, float y2, float z1, float z2)
  {
    box.setMin(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2));
    box.setMax(Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
    set(renderer, box);
  }

  /**
   * Fills the viewable faces with the source's fill (shaded by the renderer's lights, if any);
   * while the selection hit-tests, only checks for a hit instead.
   */
  void drawFill(Renderer renderer, ChartSelection selection)
  {
    if (source == null)
      return;
    if (selection != null)
    {
      if (selection.isSelecting())
      {
        if (contains(selection.m_x, selection.m_y))
          selection.setNewSelectable(this);
        return;
      }
      selection.checkAPISelection(this);
    }
    DeviceContext dc = renderer.getDC();
    dc.setNullPen();
    dc.setFill(source.getFill().getBrush());
    for (int i = 0; i < getFacetCount(); i++)
      renderer.drawFacet(getFacet(i));
  }

  /**
   * Outlines the viewable faces with the source's line.
   */
  void drawPen(Renderer renderer)
  {
    if (source == null)
      return;
    DeviceContext dc = renderer.getDC();
    dc.setPen(source.getLineStyle());
    dc.setNullFill();
    for (int i = 0; i < getFacetCount(); i++)
    {
      Facet facet = getFacet(i);
      if (facet.isViewable())
        renderer.drawPolygon(facet.getDevicePolygon());
    }
  }

  // ---- Selectable

  public short getSelectedType()
  {
    return selectedType;
  }

  /**
   * The floor and walls belong to no series or point.
   */
  public void getAPISelectionParams(int[] params)
  {
    params[0] = -1;
    params[1] = -1;
  }

  public Object getSelectedItem()
  {
    return source;
  }

  /**
   * The floor and walls are parts of the plot area and show its tip.
   */
  public String getSelectedTip()
  {
    return m_painter.getRscString(1073741834);
  }

  /**
   * The format of the source, with the plot area's automatic colors and line width.
   */
  public Format getSelectedFormat() throws CellException
  {
    Format format = new Format(m_painter.getChart());
    source.writeFormat(format, 22, 9, 23, 15);
    return format;
  }

  public void setSelectedFormat(Format format) throws CellException
  {
    format.values2Indexes();
    if (format.fill().isDefined() || format.line().isDefined())
      source.applyFormat(format);
  }

  public void getSelectionRgn(RectRegion rgn)
  {
    for (int i = 0; i < getFacetCount(); i++)
    {
      Facet facet = getFacet(i);
      if (facet.isViewable())
        ChartSelection.getSelRgn4Polygon(rgn, facet.getDevicePolygon());
    }
  }

  public boolean isSelectionPaintable()
  {
    return true;
  }

  public boolean isSelectionDraggable()
  {
    return false;
  }

  /**
   * The floor and walls move with the plot; they are not dragged on their own.
   */
  public DragTarget createSelectionDraggable(DragContext context)
  {
    return null;
  }

  /**
   * Deleting the floor or walls gives them back the default format.
   */
  public void delete()
  {
    source.init(new BackDrop(m_painter.getChart()));
    m_painter.getChart().invalidate(3);
  }
}
