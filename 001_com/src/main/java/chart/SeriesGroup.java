/*
 * Lays out, paints and hit-tests the series of one chart type inside the plot, keeping one
 * SeriesInfo per plottable series. requestInit marks the infos stale, and checkInit rebuilds them
 * from the plot before layout and refreshes the data label lines. updateAndDraw lays out only
 * while the painter's layout-pending flag is set, then clears it. The draw methods treat a null
 * DeviceContext as a selection pass: in API mode they check selections against objects, otherwise
 * they hit-test each paintable series. Format, selection, deletion and resizing requests are
 * forwarded to the Plot. Subclasses supply the type check, layout and element drawing.
 */
package chart;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.MapElement;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;

/**
 * One or more Series of a specific type.
 */
public abstract class SeriesGroup
    extends ChartElement {
  /**
   * SeriesInfo objects kept in the order of the plot's plottable series. The list is rebuilt by
   * init.
   */
  public Array m_seriesInfos = new Array(SeriesInfo.class);
  public boolean m_bVertical;
  /** sub-elements */
  public DataLabelLinesInfo m_dataLabelLinesInfo;

  /**
   * Scratch rectangle reused by computePlotBounds. Callers must copy it because the next
   * computation overwrites it.
   */
  private SizedRect paintRect = new SizedRect();
  /**
   * One selection object shared by every series. Each use resets its series before it is set up.
   */
  private SeriesSelection seriesSelection;
  /**
   * Set by requestInit and cleared by checkInit after init runs.
   */
  private boolean initRequested;

  public abstract boolean checkType(short seriesType);
  public abstract boolean isPaintable();
  public abstract void layout(DeviceContext dc);
  public abstract void drawElements(DeviceContext dc, ChartSelection s);

  public abstract SeriesInfo createSeriesInfo(short seriesType);

  public SeriesGroup(ChartPainter painter) {
    super(painter);
    seriesSelection = new SeriesSelection();
    m_dataLabelLinesInfo = new DataLabelLinesInfo(m_painter, 1073741844,
                                                  (short) 13, true, false);
    // Marks the infos stale so that the first checkInit builds them.
    requestInit();
  }

  @Override
  public void add2PlotPaintRect(SizedRect rect) {
    // Unions each series' painted area into rect.
    for (int i = getSize(); i-- > 0; ) {
      getSeriesInfo(i).add2PlotPaintRect(rect);
    }
  }

  public void checkInit() {
    // init runs at most once per request. The data label lines are refreshed on every call.
    if (initRequested) {
      init();
      initRequested = false;
    }
    updateDataLabelLines();
  }

  public void checkDataPointLabelsSelectionAPI(ChartSelection sel) {
    switch (sel.getItemType()) {
      // For item type 10 the shared selection is set up for the series only when the selection
      // accepts it. Type 12 checks the label of a single point instead.
      case 10: {
        SeriesInfo info = seriesInfoFor(sel);
        seriesSelection.setSeries(info);
        if (sel.checkAPISelection(seriesSelection)) {
          info.setupSelection(seriesSelection);
        }
        break;
      }
      case 12: {
        DataPointInfo dpi = createPointInfo(sel);
        sel.checkAPISelection(dpi.labelInfo);
        break;
      }
    }
  }

  public void checkDataLabelLinesSelectionAPI(ChartSelection sel) {
    m_dataLabelLinesInfo.checkSelection(sel);
  }

  public void checkSeriesSelectionAPI(ChartSelection sel) {
    switch (sel.getItemType()) {
      case 9:
        sel.checkAPISelection(seriesInfoFor(sel));
        break;
      case 11:
        DataPointInfo dpi = createPointInfo(sel);
        sel.checkAPISelection(dpi);
        break;
    }
  }

  public boolean do3Dimensional() {
    return getPlot().do3Dimensional();
  }

  @Override
  public boolean doInvalidateAfterOnScreenDrag() {
    return true;
  }

  public Chart getChart() {
    return m_painter.getChart();
  }

  public short getChartType() {
    return getChart().getChartType();
  }

  public Plot getPlot() {
    return m_painter.getPlot();
  }

  public PlotGroup getPrimaryPlotGroup() {
    return getPlot().getPrimaryPlotGroup();
  }

  public int getSize() {
    return m_seriesInfos.getSize();
  }

  public ChartView getView() {
    return m_painter.getChartView();
  }

  public void init() {
    Plot plot = getPlot();
    m_bVertical = plot.isVertical();
    m_dataLabelLinesInfo.setDataLabelLines(plot.getDataLabelLines());

    Array series = plot.getPlottableSeries(false);
    Object pivotFilterArray = m_painter.getViewObject((short) 9);
    int count = series.getSize();
    // Grows or shrinks the list to the series count. Going from three series to two drops the
    // third info.
    m_seriesInfos.setSize(count, true);
    int i;
    for (i = 0; i < count; ++i) {
      Series serie = (Series)series.getObject(i);
      SeriesInfo info = getSeriesInfo(i);
      // An existing info is reused only when it accepts the series' type. Otherwise a new one for
      // that type replaces it.
      if (info == null || !info.checkType(serie)) {
        if (pivotFilterArray != null) {
          // When view object 9 is present, the painter is told that an info was replaced.
          m_painter.m_bSeriesReplaced = true;
        }
        info = createSeriesInfo(serie.getType());
        m_seriesInfos.setObject(i, info);
      }
      // Each info gets a back reference to this group before it is initialised with its series.
      info.m_plotInfo = this;
      info.init(serie);
    }
  }

  public void preLayoutAutoFirst(DeviceContext dc) {
    // The inset combines two painter offsets per axis. A negative grow pulls each edge in by it.
    int insetX = m_painter.m_iX72 + m_painter.m_iX144;
    int insetY = m_painter.m_iY72 + m_painter.m_iY144;
    setBounds(m_painter);
    grow(-insetX, -insetY);
    if (m_painter.hasReservedAreas()) {
      ReservedAreas areas = m_painter.getReservedAreas();
      // The areas are laid out first so their heights are known before the plot is trimmed.
      areas.layout(dc);
      LabelSelector upperArea = areas.getArea(2);
      LabelSelector lowerArea = areas.getArea(0);
      LabelSelector extraArea = areas.getArea(1);
      // the areas at index 2 and 1 push the plot's top edge down, the one at index 0 its bottom up
      setTop(y + upperArea.height);
      setTop(y + extraArea.height);
      height -= lowerArea.height;
    }
  }

  public void preLayoutAutoLast(DeviceContext dc) {
  }

  @Override
  public void view2Model() {
    Plot plot = getPlot();
    if (m_painter.m_bAutoLayout) {
      // Automatic layout resets the growth factors and takes the model location straight from the
      // view.
      plot.setPlotGrowth(1.0, 1.0);
      super.view2Model();
    }
    else {
      LayoutBounds modelLocation = getModelLocation();
      double oldWidth = modelLocation.width;
      double oldHeight = modelLocation.height;
      super.view2Model();
      double newWidth = modelLocation.width;
      double newHeight = modelLocation.height;
      // scale the plot growth by the change of the model size
      if (oldWidth != newWidth || oldHeight != newHeight) {
        // Growth scales by the size ratio: a width going from 200 to 300 with growth 1.0 becomes
        // 1.5.
        plot.setPlotGrowth(newWidth / oldWidth * plot.getPlotGrowthX(),
                           newHeight / oldHeight * plot.getPlotGrowthY());
      }
    }
  }

  @Override
  protected BackDrop getBackDrop() {
    return getPlot().getBackDrop();
  }

  @Override
  protected Label getLabel() {
    return null;
  }

  @Override
  protected LayoutBounds getModelLocation() {
    return (LayoutBounds) getPlot().getLocation();
  }

  @Override
  public void delete() {
    getPlot().delete();
  }

  public Format getSelectedFormat() {
    return getPlot().getFormat();
  }

  public Object getSelectedItem() {
    return getPlot();
  }

  public String getSelectedTip() {
    return m_painter.getRscString(1073741834);
  }

  public short getSelectedType() {
    return 3;

  }

  public boolean isSelectionDraggable() {
    return !m_painter.getChart().isPivotGraph();
  }

  public void setSelectedFormat(Format format) throws CellException {
    getPlot().setFormat(format);
  }

  @Override
  SizedRect getBoundsWithLine(SizedRect bounds) {
    boolean needsLayout = true;

    // While a layout is pending, the bounds are computed with the view's context so the series are
    // laid out first. The context is released afterwards.
    if (m_painter.m_bLayoutPending) {
        ChartView view = getView();
        if (view.acquireContext()) {
            bounds.copy(computePlotBounds(view.m_dc));
            view.releaseContext();
            needsLayout = false;
        }
    }

    if (needsLayout) {
        // Without a pending layout, or when the context cannot be acquired, the bounds come from
        // the current layout.
        bounds.copy(computePlotBounds(null));
    }

    return bounds;
  }

  SizedRect getPaintRect() {
    // Every series paints into the group's own rectangle.
    return this;
  }

  SizedRect getPaintRectFor(Series series) {
    return this;
  }

  SeriesInfo getSeriesInfo(int seriesIndex) {
    return (SeriesInfo)m_seriesInfos.getObject(seriesIndex);
  }

  SeriesInfo findSeriesInfo(Series series) {
    SeriesInfo result = null;
    // Matches by object identity and scans from the end. Returns null when no info holds the
    // series.
    for (int i = getSize(); i-- > 0; ) {
      SeriesInfo info = getSeriesInfo(i);
      if (info.m_series == series) {
        result = info;
        break;
      }
    }
    return result;
  }

  int getPointCount() {
    int result = 0;
    for (int i = getSize(); i-- > 0; ) {
      // Sums the points over all infos, whether or not they are paintable.
      result += getSeriesInfo(i).getPointCount();
    }
    return result;
  }

  void requestInit() {
    initRequested = true;
  }

  @Override
  boolean isAutoSize() {
    return false;
  }

  void layoutSeries(DeviceContext dc) {
    for (int i = 0, count = getSize(); i < count; ++i) {
      SeriesInfo s = getSeriesInfo(i);
      if (s.isPaintable()) {
        s.layout(dc);
      }
    }
  }

  void addSelectableSeries(ChartSelection selection, SeriesInfo info) {
    seriesSelection.setSeries(info);
    info.setupSelection(seriesSelection);
    selection.setNewSelectable(seriesSelection);
  }

  @Override
  void setAutoLocation(boolean autoLocation) {
    LayoutBounds modelLocation = getModelLocation();
    // Location and size are always switched together, which is why setAutoSize delegates here.
    modelLocation.setAutoLocation(autoLocation);
    modelLocation.setAutoSize(autoLocation);
  }

  @Override
  void setAutoSize(boolean autoSize) {
    setAutoLocation(autoSize);
  }

  private DataPointInfo createPointInfo(ChartSelection sel) {
    SeriesInfo info = seriesInfoFor(sel);
    int pointIndex = sel.getPointIndex();
    ChartSeries dataPoint = info.m_series.getDataPoint(pointIndex);
    // the point info is found by its point, as gaps make layout indexes differ from point indexes
    DataPointInfo dpi = dataPoint.isPlottable() ? info.findPointInfo(dataPoint) : null;
    if (dpi == null) {
      // non-plottable points (and points of a series not laid out) get a separate info object
      dpi = new DataPointInfo();
      dpi.init(info, dataPoint);
    }
    return dpi;
  }

  private SizedRect computePlotBounds(DeviceContext dc) {
    // Starts from the group's bounds including its line, then adds every series' painted area.
    super.getBoundsWithLine(paintRect);
    add2PlotPaintRect(paintRect);
    // with a device context and validated data, lay out again and add the new bounds
    if (dc != null && getChart().validateData() == 1) {
      // Laying out again can move the series, so their areas are added a second time.
      updateAndDraw(dc);
      add2PlotPaintRect(paintRect);
    }
    return paintRect;
  }

  private SeriesInfo seriesInfoFor(ChartSelection sel) {
    // Searches by the series index of the selection.
    SeriesInfo result = null;
    int count = getSize();
    int seriesIndex = sel.getSeriesIndex();

    // find the SeriesInfo which has the target seriesIndex
    for (int i = 0; i < count; ++i) {
      SeriesInfo info = getSeriesInfo(i);
      // if the SeriesInfo exists return it.
      if (info.m_series.getIndex() == seriesIndex) {
        result = info;
        break;
      }
    }

    // if the SeriesInfo doesn't exist create one.
    if (result == null) {
      // A series that has no info gets a temporary one. It is never added to m_seriesInfos.
      result = new SeriesInfo(m_painter);
      result.setSeries(getPlot().getSeriesFromID(seriesIndex));
    }

    return result;
  }

  private void updateDataLabelLines() {
    // Label lines are cleared when the plot has them turned off, so stale lines are not drawn.
    if (getPlot().doDataLabelLines()) {
      m_dataLabelLinesInfo.update(this);
    }
    else {
      m_dataLabelLinesInfo.clear();
    }
  }

  void updateAndDraw(DeviceContext dc) {
    // The infos must be current before layout uses them.
    checkInit();
    if (m_painter.m_bLayoutPending) {
      layout(dc);
      // Writes the laid-out rectangle back to the model relative to axis location 0. The pending
      // flag is then cleared so later draws skip the layout.
      convertToModelRect(getPaintRectFor(null), getPlot().getAxisLocation(0));
      m_painter.m_bLayoutPending = false;
    }
  }

  @Override
  void appendImageMap(DeviceContext dc) {
    com.mirafen.paint.MapElement parent = dc.getImageMap();
    // The plot's map element becomes the current parent, so the series' map entries nest under it.
    // collapseImageMap then restores the previous parent.
    MapElement mapElement = parent.addChild(ChartMapElement.ePlotElement);
    mapElement.setCoordinates(this);
    dc.setImageMap(mapElement);
    drawSeries(dc);
    dc.collapseImageMap();
  }

  void drawSeries(DeviceContext dc) {
    for (int i = 0, count = getSize(); i < count; ++i) {
      SeriesInfo s = getSeriesInfo(i);
      if (s.isPaintable()) {
        s.appendSeriesImageMap(dc);
      }
    }
  }

  void drawForSelection(DeviceContext dc, ChartSelection sel) {
    if (dc == null) {
      if (sel.isAPIMode()) {
        // In API mode the group itself is checked first. Only when it does not match are the infos
        // brought up to date and the elements searched.
        if (!sel.checkAPISelection(this)) {
          checkInit();
          drawElements(dc, sel);
        }
      }
      else if (m_painter.intersectsClip(this.computePlotBounds(null))) {
        selectIfHit(sel);
        if (isPaintable()) {
          drawElements(dc, sel);
        }
      }
    }
    else {
      // A real draw ensures layout first, then paints only when paintable and inside the clip.
      updateAndDraw(dc);
      if (isPaintable()) {
        if (m_painter.intersectsClip(this.computePlotBounds(null))) {
          drawElements(dc, sel);
        }
      }
    }
  }

  /**
   * Draw the data labels of all series
   */
  void drawPointLabels(DeviceContext dc, ChartSelection sel) {
    if (dc == null) {
      if (sel.isAPIMode()) {
        checkDataPointLabelsSelectionAPI(sel);
      }
      else {
        for (int i = 0, count = getSize(); i < count; ++i) {
          SeriesInfo info = getSeriesInfo(i);
          if (info.isPaintable()) {
            info.selectPointLabels(sel);
          }
        }
      }
    }
    else {
      for (int i = 0, count = getSize(); i < count; ++i) {
        SeriesInfo s = getSeriesInfo(i);
        if (s.isPaintable()) {
          for (int j = 0, size = s.getSize(); j < size; ++j) {
            // Draws each point's label of every paintable series.
            s.getPointLabelInfo(j).draw(dc);
          }
        }
      }
    }
  }

  void drawDataLabelLines(DeviceContext dc, ChartSelection sel) {
    m_dataLabelLinesInfo.draw(dc, sel);
  }

  /**
   * Draw the items of all paintable series.
   *
   * @param dc  the DeviceContext to paint with, null when selecting
   * @param sel the selection to check
   */
  void drawSeriesItems(DeviceContext dc, ChartSelection sel) {
    if (dc == null) {
      // items are only selected outside API mode
      if (!sel.isAPIMode()) {
        for (int i = 0, count = getSize(); i < count; ++i) {
          SeriesInfo info = getSeriesInfo(i);
          if (info.isPaintable()) {
            info.selectItems(sel);
          }
        }
      }
    }
    else {
      for (int i = 0, count = getSize(); i < count; ++i) {
        SeriesInfo info = getSeriesInfo(i);
        if (info.isPaintable()) {
          info.drawItems(dc);
        }
      }
    }
  }

  void drawSeriesFrames(DeviceContext dc, ChartSelection sel) {
    if (dc == null) {
      if (sel.isAPIMode()) {
        checkSeriesSelectionAPI(sel);
      }
      else {
        for (int i = 0, count = getSize(); i < count; ++i) {
          SeriesInfo info = getSeriesInfo(i);
          if (info.isPaintable()) {
            info.selectSeries(sel);
          }
        }
      }
    }
    else {
      for (int i = 0, count = getSize(); i < count; ++i) {
        SeriesInfo info = getSeriesInfo(i);
        if (info.isPaintable()) {
          // Each paintable series runs preDraw, draw and postDraw in that order.
          info.preDraw(dc);
          info.draw(dc);
          info.postDraw(dc);
        }
      }
    }
  }

  void drawAllSeries(DeviceContext dc, ChartSelection sel) {
    for (int i = 0, count = getSize(); i < count; ++i) {
      getSeriesInfo(i).drawAll(dc, sel);
    }
  }

  /** The series and what lies on them, bottom up: frames, items, the series, label lines, labels. */
  void drawSeriesLayers(DeviceContext dc, ChartSelection sel) {
    drawSeriesFrames(dc, sel);
    drawSeriesItems(dc, sel);
    drawAllSeries(dc, sel);
    drawDataLabelLines(dc, sel);
    drawPointLabels(dc, sel);
  }

  int indexOf(SeriesInfo info) {
    // Position of info in the list, as reported by Array.find.
    return m_seriesInfos.find(info);
  }
}
