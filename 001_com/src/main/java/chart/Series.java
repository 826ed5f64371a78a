package chart;

import com.mirafen.CellException;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.TextSink;

/**
 * One data series of a chart: its points (ChartSeries, loaded from the chart's DataSource), the
 * chart type it is drawn as, its axis group, the formats its points inherit (backdrop, marker,
 * data labels), its trend lines and error bars, and its 3-D shape.
 */
public class Series extends HintedBase
{
	public BackDrop m_backDrop;
	public Marker m_marker;
	public DataLabel m_dataLabel;

	/** Tells that the plotted values of the series are out of date. */
	final PlotState plotState = new PlotState();

	private Plot plot;
	/** The series' index in the data source. */
	private int index;
	private int displayOrder;
	private int yAxisIndex;
	private int explosion;
	private int topRatio = 100;
	private int numSides = 4;
	private boolean plotted = true;
	private boolean smoothedLine;

	private Array points;
	private Array trendLines;
	/** Error bars (hidden until shown): 0 x plus, 1 x minus, 2 y plus, 3 y minus. */
	private ErrorBar[] errorBars = new ErrorBar[4];

	Series(Plot plot, int index)
	{
		this.plot = plot;
		this.index = index;
		this.displayOrder = index;
		points = new Array(ChartSeries.class);
		trendLines = new Array(TrendLine.class);
		Chart chart = getChart();
		m_backDrop = new BackDrop(chart);
		m_marker = new Marker(this);
		m_dataLabel = new DataLabel(this);
		for (int i = 0; i < errorBars.length; i++)
			errorBars[i] = new ErrorBar(this, i);
	}

	protected Series(Series src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new Series(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		Series s = (Series) src;
		m_backDrop = (BackDrop) ChartValidator.clone(s.m_backDrop, cc);
		m_marker = (Marker) ChartValidator.clone(s.m_marker, cc);
		m_dataLabel = (DataLabel) ChartValidator.clone(s.m_dataLabel, cc);
		points = (Array) ChartValidator.clone(s.points, cc);
		trendLines = (Array) ChartValidator.clone(s.trendLines, cc);
		for (int i = 0; i < errorBars.length; i++)
			errorBars[i] = (ErrorBar) ChartValidator.clone(s.errorBars[i], cc);
		index = s.index;
		displayOrder = s.displayOrder;
		yAxisIndex = s.yAxisIndex;
		explosion = s.explosion;
		topRatio = s.topRatio;
		numSides = s.numSides;
		plotted = s.plotted;
		smoothedLine = s.smoothedLine;
		super.sharedCopy(src, cc);
		plot = (Plot) ChartValidator.getDstCopy(s.plot, cc);
	}

	// ***** owners

	public Chart getChart()
	{
		return plot.chart;
	}

	public Chart getParentChart()
	{
		return plot.chart;
	}

	public Plot getPlot()
	{
		return plot;
	}

	/** The chart's legend. */
	public AxisSet getAxisSet()
	{
		return getChart().m_legend;
	}

	/** The axis group of the series: that of its plot group, else the one it is set to. */
	public AxisGroup getAxes()
	{
		PlotGroup group = getPlotGroupImpl();
		return group != null ? group.getAxes() : plot.getAxesImpl(Math.min(yAxisIndex, plot.getAxesCount() - 1));
	}

	/** The plot group that draws the series; null while it is in none. */
	public PlotGroup getPlotGroupImpl()
	{
		for (int a = 0, n = plot.getAxesCount(); a < n; a++)
		{
			AxisGroup axes = plot.getAxesImpl(a);
			for (int i = 0, c = axes.getPlotGroupCount(); i < c; i++)
			{
				PlotGroup group = axes.getPlotGroupImpl(i);
				if (group.hasSeries(this))
					return group;
			}
		}
		return null;
	}

	// ***** identity

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getDisplayOrder()
	{
		return displayOrder;
	}

	public void setDisplayOrder(int order)
	{
		displayOrder = order;
	}

	/** The series name: the data source's name value, else "Series n". */
	public String getName()
	{
		DataSource source = getChart().getDataSource();
		CellValue value = source == null ? null : source.getSeriesNameValue(index);
		if (value == null || value.isEmpty())
			return getChart().getDefaultSeriesName(index);
		com.mirafen.util.ThreadLocale group = getChart().getGroup();
		return value.getCharBuffer(group == null ? new com.mirafen.util.ThreadLocale() : group).toString();
	}

	public TextSink valueToBuffer(TextSink buf)
	{
		buf.init(getName());
		return buf;
	}

	// ***** type and axes

	/** The chart type of the series: the type of its plot group. */
	public short getType()
	{
		PlotGroup group = getPlotGroupImpl();
		return group == null ? 0 : group.getType();
	}

	/** True when the series can be drawn as the type in this chart. */
	public boolean checkType(short newType)
	{
		return ChartValidator.checkValidCombinationType(newType);
	}

	/** Moves the series to the plot group of the type. */
	public void setType(short newType)
	{
		boolean threeD = plot.do3Dimensional();
		AxisGroup axes = getAxes();
		axes.removeSeriesFromGroups(this);
		axes.addSeriesToPlotGroup(this, newType);
		axes.removeEmptyGroups();
		getPlotGroupImpl().set3D(threeD);
		invalidate();
	}

	public int getAxesIndex()
	{
		PlotGroup group = getPlotGroupImpl();
		return group != null ? group.getAxes().getIndex() : yAxisIndex;
	}

	/** Moves the series to the primary (0) or secondary (1) axis group. */
	public void setYAxisIndex(int axisIndex)
	{
		if (axisIndex == getAxesIndex())
			return;
		boolean threeD = plot.do3Dimensional();
		AxisGroup old = getAxes();
		short type = getType();
		old.removeSeriesFromGroups(this);
		old.removeEmptyGroups();
		if (axisIndex >= plot.getAxesCount())
			plot.setAxesCountExtended(axisIndex + 1, true);
		yAxisIndex = axisIndex;
		plot.getAxesImpl(axisIndex).addSeriesToPlotGroup(this, type);
		getPlotGroupImpl().set3D(threeD);
		invalidate();
	}

	public boolean isPlotted()
	{
		return plotted;
	}

	void setPlotted(boolean plotted)
	{
		this.plotted = plotted;
	}

	/** The plot group of the series. */
	public PlotGroup getPlotGroup()
	{
		return getPlotGroupImpl();
	}

	/** Whether the line through the points is smoothed (line and scatter charts). */
	public boolean isSmoothedLine()
	{
		return smoothedLine;
	}

	public void setSmoothedLine(boolean smoothed)
	{
		smoothedLine = smoothed;
		invalidate();
	}

	public boolean usesLineDisplay()
	{
		PlotGroup group = getPlotGroupImpl();
		return group != null && group.usesLineDisplay();
	}

	// ***** points

	public int getDataPointCount()
	{
		return points.getSize();
	}

	public ChartSeries getDataPointImpl(int pointIndex)
	{
		return (ChartSeries) points.getObject(pointIndex);
	}

	public ChartSeries getDataPoint(int pointIndex)
	{
		return getDataPointImpl(pointIndex);
	}

	public Array getDataPointArray()
	{
		return points;
	}

	/** The points a trend line is fitted to: those with usable values. */
	public Array getTrendLineDataPoints()
	{
		Array set = new Array(ChartSeries.class);
		for (int i = 0, n = points.getSize(); i < n; i++)
		{
			ChartSeries p = getDataPointImpl(i);
			if (p.useForTrendLine())
				set.add(p);
		}
		return set;
	}

	/** A point of the series, made when a file names a point beyond the loaded ones. */
	public ChartSeries createDataPoint(int pointIndex)
	{
		setDataPointCount(Math.max(pointIndex + 1, getDataPointCount()));
		return getDataPointImpl(pointIndex);
	}

	/** The data label of one point, made as above. */
	public DataLabel createDataLabel(int pointIndex)
	{
		return createDataPoint(pointIndex).m_dataLabel;
	}

	/** The first point, standing for the whole series. */
	public ChartSeries getChartSeries()
	{
		return getDataPointCount() > 0 ? getDataPointImpl(0) : createDataPoint(0);
	}

	void setDataPointCount(int count)
	{
		int old = points.getSize();
		if (count < old)
		{
			points.delete(count, old - count);
			points.shrink();
		}
		for (int i = old; i < count; i++)
		{
			ChartSeries p = new ChartSeries(this, i);
			p.updateBoundType();
			points.add(p);
		}
	}

	/**
	 * Loads the series from the data source: one point per value, each with its slots; empty
	 * cells are plotted as 0 when the plot says so.
	 */
	void updateData(DataSource source)
	{
		setDataPointCount(source.getDataPointCount(index));
		plotted = source.isDataSeriesVisible(index);
		boolean null2Zero = plot.getEmptyValuesType() == 1;
		for (int i = 0, n = points.getSize(); i < n; i++)
		{
			ChartSeries p = getDataPointImpl(i);
			p.updateBoundType();
			p.updatePlottable(null2Zero, true);
		}
		plotState.update();
		invalidateTrendLines();
	}

	/** The sum of the absolute y values of the plottable points: a pie's whole. */
	/** The smallest height (twips) the font of the series' data labels may be reduced to. */
	public int getDataLabelFontHeightMinReduce()
	{
		return m_dataLabel.getLabel().getFontHeightMinReduce();
	}

	public double getAbsoluteYValueTotal(boolean plottableOnly)
	{
		double total = 0;
		for (int i = 0, n = points.getSize(); i < n; i++)
		{
			ChartSeries p = getDataPointImpl(i);
			if (!plottableOnly || p.isPlottable())
				total += Math.abs(p.getYValue());
		}
		return total;
	}

	// ***** formats

	public BackDrop getBackDrop()
	{
		return m_backDrop;
	}

	public DataLabel getDataLabel()
	{
		return m_dataLabel;
	}

	public int getDefaultFillColorPaletteIndex()
	{
		return ChartValidator.getSeriesAutoPaletteIndex(getAutoIndex(), false);
	}

	public int getDefaultPenColorPaletteIndex()
	{
		return ChartValidator.getSeriesAutoPaletteIndex(getAutoIndex(), usesLineDisplay());
	}

	private int getAutoIndex()
	{
		return displayOrder;
	}

	public Format getFormat() throws CellException
	{
		Format format = new Format(getChart());
		m_backDrop.writeFormat(format, getDefaultFillColorPaletteIndex(), 9,
			getDefaultPenColorPaletteIndex(), 15);
		m_marker.writeFormat(format, getAutoIndex());
		m_dataLabel.fillFormat(format);
		return format;
	}

	/** Applies the format to the series; points that override a part take it too. */
	public void setFormat(Format format) throws CellException
	{
		format.values2Indexes();
		if (format.fill().isDefined() || format.line().isDefined())
			m_backDrop.applyFormat(format);
		if (format.marker().isDefined())
			m_marker.writeTo(format);
		if (format.labelFormat.isDefined())
			m_dataLabel.setFormat(format);
		for (int i = 0, n = points.getSize(); i < n; i++)
		{
			ChartSeries p = getDataPointImpl(i);
			if (p.hasBackDrop() && (format.fill().isDefined() || format.line().isDefined()))
				p.createBackDrop().applyFormat(format);
			if (p.hasMarker() && format.marker().isDefined())
				p.createMarker().writeTo(format);
		}
		formatChanged();
	}

	/** Writes the series' data label settings into a format. */
	void fillDataLabelFormat(Format format)
	{
		try
		{
			format.labelFormat.readStyle(m_dataLabel.getStyleImpl());
		}
		catch (com.mirafen.util.CellUtilException e)
		{
		}
	}

	/** The format of the series changed: it is drawn again. */
	void formatChanged()
	{
		invalidate();
	}

	public boolean isInvertNegative()
	{
		return m_backDrop.m_fill.isInvertNegative();
	}

	public void setInvertNegative(boolean invert)
	{
		m_backDrop.m_fill.setInvertNegative(invert);
	}

	public boolean isDefaultMarker()
	{
		return m_marker.isDefaultFormat(getAutoIndex());
	}

	// ***** pie explosion

	public int getExplosion()
	{
		return explosion;
	}

	public boolean isDefaultExplosion()
	{
		return explosion == 0;
	}

	public void setExplosion(int explosion)
	{
		this.explosion = explosion;
		invalidate();
	}

	// ***** 3-D shape

	public void setTopRatio(int ratio)
	{
		topRatio = ratio;
	}

	public void setNumSides(int sides)
	{
		numSides = sides;
	}

	/** A round shape (cylinder, or a cone when also pointed). */
	public boolean isCylinder()
	{
		return numSides > 4;
	}

	/** A pointed shape (pyramid, or a cone when also round). */
	public boolean isPyramid()
	{
		return topRatio < 100;
	}

	// ***** trend lines

	public TrendLine addTrendline()
	{
		TrendLine line = new TrendLine(this);
		trendLines.add(line);
		invalidate();
		return line;
	}

	public Array getTrendLineArray()
	{
		return trendLines;
	}

	public int getTrendLineCount()
	{
		return trendLines.getSize();
	}

	public TrendLine getTrendLineImpl(int i)
	{
		return (TrendLine) trendLines.getObject(i);
	}

	public TrendLine getTrendLine(int i)
	{
		return getTrendLineImpl(i);
	}

	void removeTrendLineNoCheck(int i)
	{
		trendLines.delete(i, 1);
		invalidate();
	}

	void invalidateTrendLines()
	{
		for (int i = trendLines.getSize(); i-- > 0;)
			getTrendLineImpl(i).markDirty();
	}

	void notifyTrendLineChanged(boolean update)
	{
		if (update)
			invalidate();
	}

	// ***** error bars

	/** An error bar by its number: 1 x plus, 2 x minus, 3 y plus, 4 y minus. */
	public ErrorBar getErrorBar(int id)
	{
		return errorBars[id - 1];
	}

	/** The error bars that are shown. */
	public Array getPlottableErrorBars()
	{
		Array shown = new Array(ErrorBar.class);
		for (int i = 0; i < errorBars.length; i++)
			if (errorBars[i].isVisible())
				shown.add(errorBars[i]);
		return shown;
	}

	/** The same by type (1 x plus, 2 x minus, 3 y plus, 4 y minus), as the chart shapes ask. */
	public ErrorBar getErrorBarsFromType(short type)
	{
		return getErrorBar(type);
	}

	/** An error bar by its index (0 x plus ... 3 y minus). */
	public ErrorBar getErrorBarsImpl(int direction)
	{
		return errorBars[direction];
	}

	// *****

	void invalidate()
	{
		getChart().invalidate(3);
	}

	/** Marks the plotted values of a series out of date. */
	static final class PlotState
	{
		private boolean valid;

		void update()
		{
			valid = false;
		}

		boolean isValid()
		{
			return valid;
		}

		void setValid()
		{
			valid = true;
		}
	}
}
