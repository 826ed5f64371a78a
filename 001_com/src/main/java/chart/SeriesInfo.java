package chart;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.MapElement;
import com.mirafen.paint.RectRegion;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;

/**
 * The laid-out state of one series in a plot: one DataPointInfo per plottable point (its layout
 * index) and the plot values of those points. Subclasses place and paint the points of one series
 * type; as a Selectable it stands for the whole series (selection type 9).
 */
public class SeriesInfo implements Selectable
{
	public ChartPainter m_painter;
	public Series m_series;
	/** The plot info (SeriesGroup) that made this info; set by SeriesGroup.init. */
	SeriesGroup m_plotInfo;

	/** Slot i holds the info of the i-th plottable point. */
	private final Array pointInfos = new Array(DataPointInfo.class);
	private final PlotValues plotValues = new PlotValues(3);
	/** The plot values with positive y values, for the shares of pie slices. */
	private final PlotValues absPlotValues = new PlotValues(3);
	private boolean missingDataPoints;

	public SeriesInfo(ChartPainter painter)
	{
		m_painter = painter;
	}

	void setSeries(Series series)
	{
		m_series = series;
	}

	/**
	 * Whether this info can paint the series; the base keeps a series of the type it was made for.
	 */
	public boolean checkType(Series series)
	{
		return m_series != null && m_series.getType() == series.getType();
	}

	/**
	 * Takes the series' plottable points: their plot values (x the x value or the 1-based category,
	 * y the value, extra the base of a stacked value or the bubble size) and one point info each.
	 */
	public void init(Series series)
	{
		initPoints(series);
	}

	private void initPoints(Series series)
	{
		m_series = series;
		plotValues.reset(0, false, false);
		missingDataPoints = false;
		int size = 0;
		for (int i = 0, count = series.getDataPointCount(); i < count; i++)
		{
			ChartSeries point = series.getDataPointImpl(i);
			if (!point.isPlottable())
			{
				missingDataPoints = true;
				continue;
			}
			DataPoint value = point.createPlotValue();
			value.clear();
			value.setX(point.isXValueSet() ? point.getSlot(1).getValue() : i + 1);
			setPlotY(value, point, i);
			plotValues.addPoint(value.getXValue(), value.getYValue()).setExtra(value.getExtraValue());

			DataPointInfo info = size < pointInfos.getSize() ? (DataPointInfo) pointInfos.getObject(size) : null;
			if (info == null)
			{
				info = new DataPointInfo(this);
				pointInfos.growAndSetObject(size, info);
			}
			info.init(this, point);
			size++;
		}
		pointInfos.setSize(size, true);
	}

	/**
	 * A stacked group puts the value on the values of the series before it at the same point
	 * (positive and negative values apart); a percent stack scales by the sum of the absolute values.
	 */
	private void setPlotY(DataPoint value, ChartSeries point, int pointIndex)
	{
		double y = point.getYValue();
		double base = 0;
		PlotGroup group = m_series.getPlotGroup();
		if (group != null && group.doStack())
		{
			double total = 0;
			boolean below = true;
			for (int s = 0, n = group.getSeriesCount(); s < n; s++)
			{
				Series other = group.getSeries(s);
				if (other == m_series)
					below = false;
				if (!other.isPlotted() || pointIndex >= other.getDataPointCount())
					continue;
				ChartSeries p = other.getDataPointImpl(pointIndex);
				if (!p.isPlottable())
					continue;
				double v = p.getYValue();
				total += Math.abs(v);
				if (below && (v >= 0) == (y >= 0))
					base += v;
			}
			if (group.doPercent() && total != 0)
			{
				base = 100 * base / total;
				y = 100 * y / total;
			}
			value.setY(base + y);
			value.setExtra(base);
		}
		else
		{
			value.setY(y);
			DataSlot size = point.getSlot(2);
			value.setExtra(size != null && size.isValueSet() ? size.getValue() : 0);
		}
	}

	// ---- points

	/** The number of laid-out (plottable) points. */
	public int getSize()
	{
		return pointInfos.getSize();
	}

	int getPointCount()
	{
		return getSize();
	}

	Array getPointInfoArray()
	{
		return pointInfos;
	}

	DataPointInfo getPointInfo(int layoutIndex)
	{
		return (DataPointInfo) pointInfos.getObject(layoutIndex);
	}

	/** The info of a laid-out point; null when the point is not laid out. */
	DataPointInfo findPointInfo(ChartSeries point)
	{
		for (int i = getSize(); i-- > 0;)
		{
			if (getDataPoint(i) == point)
				return getPointInfo(i);
		}
		return null;
	}

	public DataPointLabelInfo getPointLabelInfo(int layoutIndex)
	{
		return getPointInfo(layoutIndex).labelInfo;
	}

	/** The point at a layout index. */
	ChartSeries getDataPoint(int layoutIndex)
	{
		return getPointInfo(layoutIndex).m_dataPoint;
	}

	/** The point at an index of the series (plottable or not). */
	ChartSeries getDataPointFromModel(int pointIndex)
	{
		return m_series.getDataPointImpl(pointIndex);
	}

	public PlotValues getPlotValues()
	{
		return plotValues;
	}

	/** The plot values; with ignoreSign every y value is made positive (the share of a pie slice). */
	public PlotValues getPlotValues(boolean ignoreSign)
	{
		if (!ignoreSign)
			return plotValues;
		absPlotValues.reset(0, false, false);
		for (int i = 0, n = plotValues.getValueCount(); i < n; i++)
		{
			DataPoint value = plotValues.getValue(i);
			absPlotValues.addPoint(value.getXValue(), Math.abs(value.getYValue())).setExtra(value.getExtraValue());
		}
		return absPlotValues;
	}

	/**
	 * Takes one plot of a bar or pie of pie: with primary the points of the pie, else the points that
	 * go to the second plot (secondary values). A series of another group takes all its points.
	 */
	public void init(Series series, boolean primary)
	{
		// the points of the base, not init(Series), which a pie overrides to come back here
		initPoints(series);
		PlotGroup group = series.getPlotGroup();
		if (group != null && group.usesSecondaryDataPointValues())
		{
			int size = 0;
			for (int i = 0, n = getSize(); i < n; i++)
			{
				DataPointInfo info = getPointInfo(i);
				if (info.m_dataPoint.isSecondaryValue() != primary)
				{
					DataPoint from = plotValues.getValue(i);
					DataPoint to = plotValues.getValue(size);
					to.setX(from.getXValue());
					to.setY(from.getYValue());
					to.setExtra(from.getExtraValue());
					pointInfos.setObject(i, pointInfos.getObject(size));
					pointInfos.setObject(size++, info);
				}
			}
			plotValues.reset(size, false, false);
			pointInfos.setSize(size, true);
		}
	}

	/**
	 * The angle the first pie slice starts at, in degrees clockwise from the positive x axis: the
	 * group's first slice angle counts from twelve o'clock.
	 */
	public int getStartAngleForLayout()
	{
		return getPlotGroup().getStartAngle() - 90;
	}

	/** The label layout of a pie series; other series have none. */
	public PieSeriesLabelLayout getPieDelegate()
	{
		return null;
	}

	/**
	 * Lays the point labels out again at their last places after their fonts changed; only series
	 * whose labels follow their slices (pies) keep such places, the others lay labels out in layout.
	 */
	public void relayoutLabels()
	{
	}

	/** True when the series has points that are not plotted (gaps). */
	boolean isMissingDataPoints()
	{
		return missingDataPoints;
	}

	public DataPointLabelInfo createDataPointLabelInfo(DataPointInfo pointInfo)
	{
		return new DataPointLabelInfo(m_painter, pointInfo);
	}

	// ---- plot

	public SeriesGroup getPlotInfo()
	{
		return m_plotInfo;
	}

	public Plot getPlot()
	{
		return m_series.getPlot();
	}

	public PlotGroup getPlotGroup()
	{
		return m_series.getPlotGroup();
	}

	public int getSeriesIndex()
	{
		return m_series.getIndex();
	}

	/** The position of this series among the series of its plot info. */
	public int getLayoutIndex()
	{
		return m_plotInfo.indexOf(this);
	}

	public boolean isFirstLayoutIndex()
	{
		return getLayoutIndex() == 0;
	}

	public boolean isLastLayoutIndex()
	{
		return getLayoutIndex() == m_plotInfo.getSize() - 1;
	}

	/** The rectangle the series is plotted in. */
	SizedRect getPlotRect()
	{
		return m_plotInfo.getPaintRectFor(m_series);
	}

	public boolean isPaintable()
	{
		return m_series != null && m_series.isPlotted() && getSize() > 0;
	}

	/**
	 * Adds what the series paints outside the plot; the base adds the visible point labels.
	 */
	public void add2PlotPaintRect(SizedRect rect)
	{
		for (int i = getSize(); i-- > 0;)
		{
			DataPointLabelInfo label = getPointLabelInfo(i);
			if (label.isVisible())
				rect.add(label);
		}
	}

	// ---- layout and painting

	/**
	 * Places the points; the base centres each label on the plot rectangle.
	 */
	public void layout(DeviceContext dc)
	{
		SizedRect plotRect = getPlotRect();
		for (int i = 0; i < getSize(); i++)
			getPointLabelInfo(i).layoutCentered(dc, plotRect.midX(), plotRect.midY());
	}

	/** Paints the series' lines and areas; a plain series has none. */
	public void draw(DeviceContext dc)
	{
	}

	/** Starts the series frame: its lines and areas are clipped to the plot. */
	void preDraw(DeviceContext dc)
	{
		beginPaint(dc);
	}

	void postDraw(DeviceContext dc)
	{
		endPaint(dc);
	}

	/** Paints the items (markers) of the points, which may reach beyond the plot. */
	void drawItems(DeviceContext dc)
	{
	}

	/** Lays out and paints the series' extras (trend lines, error bars); a plain series has none. */
	void drawAll(DeviceContext dc, ChartSelection selection)
	{
	}

	/** Clips the painting to the plot rectangle until endPaint; no-op while hit testing. */
	void beginPaint(DeviceContext dc)
	{
		if (dc != null)
		{
			SizedRect plotRect = getPlotRect();
			dc.saveClip(plotRect.x, plotRect.y, plotRect.width, plotRect.height);
		}
	}

	void endPaint(DeviceContext dc)
	{
		if (dc != null)
			dc.restoreClip();
	}

	void applyFill(DeviceContext dc, Series series)
	{
		// an automatic fill takes the series' automatic color, as its format does
		series.getBackDrop().getFill().setAutoColor(series.getDefaultFillColorPaletteIndex());
		dc.setFill(series.getBackDrop().getFill().getBrush());
	}

	/** Selects the fill of one point (a pie slice has its own). */
	void selectBrush(DeviceContext dc, ChartSeries point)
	{
		point.getBackDrop().getFill().setAutoColor(point.getAutoPaletteIndex());
		dc.setFill(point.getBackDrop().getFill().getBrush());
	}

	public Chart getChart()
	{
		return m_painter.getChart();
	}

	/** The line pen of a point; an automatic line takes the point's automatic color and width. */
	void selectLinePen(DeviceContext dc, ChartSeries point)
	{
		m_painter.selectPen(dc, point.getBackDrop().getLineStyle(), point.getAutoPaletteIndex(), point.getAutoLineWidth());
	}

	// ---- image map

	/**
	 * Puts a series node in the image map, with a child per point that has an area.
	 */
	void appendSeriesImageMap(DeviceContext dc)
	{
		MapElement element = dc.getImageMap().addChild(ChartMapElement.eSeriesElement);
		element.setIndexAttribute(m_series.getIndex());
		element.setNameAttribute(m_series.getName());
		IntPolygon polygon = getImageMapPolygon();
		if (polygon != null)
			element.setCoordinates(polygon);
		if (isImageMapForDataPoints())
		{
			dc.setImageMap(element);
			for (int i = 0; i < getSize(); i++)
			{
				IntPolygon pointPolygon = getImageMapPolygon(i);
				if (pointPolygon != null)
					getPointInfo(i).addImageMapElement(dc, pointPolygon);
			}
			dc.collapseImageMap();
		}
	}

	/** The area of the whole series; null when it has none of its own. */
	public IntPolygon getImageMapPolygon()
	{
		return null;
	}

	/** The area of one point; the base takes its label. */
	public IntPolygon getImageMapPolygon(int layoutIndex)
	{
		DataPointLabelInfo label = getPointLabelInfo(layoutIndex);
		return label.isVisible() ? label.createPolygon() : null;
	}

	public boolean isImageMapForDataPoints()
	{
		return true;
	}

	// ---- hit testing (dc == null passes of SeriesGroup)

	void selectSeries(ChartSelection selection)
	{
		selectIfHit(selection);
	}

	void selectItems(ChartSelection selection)
	{
		selectPointAt(selection);
	}

	/** Selects the series when the click is inside its area. */
	void selectIfHit(ChartSelection selection)
	{
		IntPolygon polygon = getImageMapPolygon();
		if (polygon != null && polygon.contains(selection.m_x, selection.m_y))
			selection.setNewSelectable(this);
	}

	/** Compares the click with the first point whose area holds it. */
	void selectPointAt(ChartSelection selection)
	{
		for (int i = 0; i < getSize(); i++)
		{
			IntPolygon polygon = getImageMapPolygon(i);
			if (polygon != null && polygon.contains(selection.m_x, selection.m_y))
			{
				compareGUISelection(selection, getPointInfo(i));
				break;
			}
		}
	}

	/**
	 * A hit selects the series; a hit on a series already chosen in this pass narrows the
	 * selection to the point.
	 */
	void compareGUISelection(ChartSelection selection, DataPointInfo pointInfo)
	{
		if (selection.getSelectable() == this)
			selection.setNewSelectable(pointInfo);
		else
			selection.setNewSelectable(this);
	}

	/**
	 * A click on a point label selects the labels of the series; with the labels of this series
	 * already chosen, the one label.
	 */
	void selectPointLabels(ChartSelection selection)
	{
		for (int i = 0; i < getSize(); i++)
		{
			DataPointLabelInfo label = getPointLabelInfo(i);
			if (label.isVisible() && label.contains(selection.m_x, selection.m_y))
			{
				Selectable current = selection.getSelectable();
				if (current instanceof SeriesSelection && ((SeriesSelection) current).series == this)
					selection.setNewSelectable(label);
				else
					m_plotInfo.addSelectableSeries(selection, this);
				break;
			}
		}
	}

	/** Fills the label selection of this series with its visible point labels. */
	void setupSelection(SeriesSelection selection)
	{
		Array items = selection.getItems();
		items.clear();
		for (int i = 0; i < getSize(); i++)
		{
			DataPointLabelInfo label = getPointLabelInfo(i);
			if (label.isVisible())
				items.add(label);
		}
	}

	/** The number of visible point labels. */
	int getPaintableCount()
	{
		int count = 0;
		for (int i = getSize(); i-- > 0;)
		{
			if (getPointLabelInfo(i).isVisible())
				count++;
		}
		return count;
	}

	// ---- data point selection

	/** A point of a plain series cannot be dragged. */
	public DragTarget createSelectionDraggable(DragContext dragContext, DataPointInfo pointInfo)
	{
		return null;
	}

	public boolean isDataPointSelectionDraggable()
	{
		return false;
	}

	public void getSelectionRgn4DataPoint(RectRegion rgn, int layoutIndex)
	{
		IntPolygon polygon = getImageMapPolygon(layoutIndex);
		if (polygon != null)
			ChartSelection.getSelRgn4Polygon(rgn, polygon);
	}

	// ---- Selectable (the series)

	public short getSelectedType()
	{
		return 9;
	}

	public void getAPISelectionParams(int[] params)
	{
		params[0] = m_series.getIndex();
	}

	public Object getSelectedItem()
	{
		return m_series;
	}

	public String getSelectedTip()
	{
		return m_series.getName();
	}

	public Format getSelectedFormat() throws CellException
	{
		return m_series.getFormat();
	}

	public void setSelectedFormat(Format format) throws CellException
	{
		m_series.setFormat(format);
	}

	public void getSelectionRgn(RectRegion rgn)
	{
		for (int i = 0; i < getSize(); i++)
			getSelectionRgn4DataPoint(rgn, i);
	}

	public boolean isSelectionPaintable()
	{
		return isPaintable();
	}

	public boolean isSelectionDraggable()
	{
		return false;
	}

	public DragTarget createSelectionDraggable(DragContext context)
	{
		return null;
	}

	/** Removes the series from its plot. */
	public void delete()
	{
		getPlot().removeSeriesFromID(m_series.getIndex());
	}
}
