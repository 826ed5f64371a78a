package chart;

import com.mirafen.CellException;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

/**
 * The plot area of a chart: its series, its axis groups (the primary one and an optional
 * secondary one, each with plot groups of one chart type), the plot area's format and layout,
 * the 3-D view with walls and floor, and the options that apply to all plot groups.
 */
public class Plot extends HintedBase
{
	final Chart chart;

	/** The plot area's layout, fill and outline. */
	public Label m_label;
	/** The leader lines of the data labels. */
	public ChartObject m_dataLabelLines;

	private Array axes;
	private Array series;

	private BackDrop backDrop;
	private BackDrop walls;
	private BackDrop floor;
	private View3D view3D;

	private short emptyValuesType;
	/** Whether the plot is 3-D; new plot groups take it. */
	private boolean threeD;
	/** Whether the plot was made stacked or 100% stacked; new plot groups take it. */
	private boolean stacked, percent;
	private int explosion;
	private double plotGrowthX = 1.0;
	private double plotGrowthY = 1.0;
	private boolean layoutValid;

	Plot(Chart chart)
	{
		this.chart = chart;
		m_label = new LabelProps(chart, (short) 0);
		m_dataLabelLines = new LeaderLines(this);
		axes = new Array(AxisGroup.class);
		series = new Array(Series.class);
		backDrop = new BackDrop(chart);
		walls = new BackDrop(chart);
		floor = new BackDrop(chart);
		view3D = new View3D();
		createAxesImpl(0);
	}

	protected Plot(Plot src, CopyContext cc)
	{
		super(src, cc);
		chart = (Chart) ChartValidator.getDstCopy(src.chart, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new Plot(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		Plot p = (Plot) src;
		m_label = (Label) ChartValidator.clone(p.m_label, cc);
		m_dataLabelLines = (ChartObject) ChartValidator.clone(p.m_dataLabelLines, cc);
		axes = (Array) ChartValidator.clone(p.axes, cc);
		series = (Array) ChartValidator.clone(p.series, cc);
		backDrop = (BackDrop) ChartValidator.clone(p.backDrop, cc);
		walls = (BackDrop) ChartValidator.clone(p.walls, cc);
		floor = (BackDrop) ChartValidator.clone(p.floor, cc);
		view3D = new View3D();
		view3D.copy(p.view3D);
		emptyValuesType = p.emptyValuesType;
		threeD = p.threeD;
		stacked = p.stacked;
		percent = p.percent;
		explosion = p.explosion;
		plotGrowthX = p.plotGrowthX;
		plotGrowthY = p.plotGrowthY;
		super.sharedCopy(src, cc);
	}

	// ***** axis groups

	/** The axis group of an index (0 primary, 1 secondary), made when it is missing. */
	public AxisGroup createAxesImpl(int index)
	{
		while (axes.getSize() <= index)
			axes.add(new AxisGroup(this, axes.getSize()));
		return getAxesImpl(index);
	}

	public AxisGroup getAxesImpl(int index)
	{
		return (AxisGroup) axes.getObject(index);
	}

	public int getAxesCount()
	{
		return axes.getSize();
	}

	/** The number of value axes: one per axis group. */
	public int getYAxisCount()
	{
		return axes.getSize();
	}

	/** Puts an axis group (read from a file) at an index. */
	public void setAxes(AxisGroup group, int index)
	{
		group.setPrimary(index == 0);
		axes.growAndSetObject(index, group);
	}

	/** Adds or drops the secondary axis group; series of a dropped group go to the primary one. */
	public void setAxesCountExtended(int count, boolean moveSeries)
	{
		if (count > axes.getSize())
		{
			createAxesImpl(count - 1);
		}
		else if (count >= 1)
		{
			for (int i = axes.getSize(); i-- > count;)
			{
				if (moveSeries)
				{
					for (int s = 0, n = getSeriesCount(); s < n; s++)
					{
						Series ds = getSeriesImpl(s);
						if (ds.getAxesIndex() == i)
							ds.setYAxisIndex(0);
					}
				}
				getAxesImpl(i).disposeAxes();
				axes.delete(i, 1);
			}
		}
		invalidateLayout();
	}

	public Axis getXAxisImpl(int index)
	{
		return getAxesImpl(index).getXAxisImpl();
	}

	public YAxis getYAxisImpl(int index)
	{
		return getAxesImpl(index).getYAxisImpl();
	}

	public ZAxis getZAxisImpl(int index)
	{
		return getAxesImpl(index).getZAxisImpl();
	}

	public AxisOwner getXAxis(int index)
	{
		return getXAxisImpl(index);
	}

	public AxisOwner getYAxis(int index)
	{
		return getYAxisImpl(index);
	}

	public AxisOwner getZAxis(int index)
	{
		return getZAxisImpl(index);
	}

	/** An axis by type (0 category/x, 1 value/y, 2 series/z) and axis group. */
	public AxisOwner getAxisImpl(short axisType, int axisGroup)
	{
		switch (axisType)
		{
			case 0:
				return getXAxisImpl(axisGroup);
			case 1:
				return getYAxisImpl(axisGroup);
			default:
				return getZAxisImpl(axisGroup);
		}
	}

	public SizedRect getAxisLocation(int index)
	{
		return getAxesImpl(index).getLocation();
	}

	// ***** series

	/** A new series at the end; the caller puts it into a plot group. */
	public Series createSeries()
	{
		Series s = new Series(this, series.getSize());
		series.add(s);
		return s;
	}

	/** A new series of the data source, drawn as the chart's type on the primary axes. */
	private Series addSourceSeries()
	{
		short type = chart.getChartType();
		Series s = createSeries();
		PlotGroup group = getAxesImpl(0).makePlotGroup(type);
		group.set3D(threeD);
		if (stacked)
			group.setStacked(true);
		if (percent)
			group.setPercent(true);
		group.addSeries(s);
		return s;
	}

	public int getSeriesCount()
	{
		return series.getSize();
	}

	public Series getSeriesImpl(int position)
	{
		return (Series) series.getObject(position);
	}

	/** The series with the data source index id; null when there is none. */
	public Series getSeriesFromID(int id)
	{
		for (int i = 0, n = series.getSize(); i < n; i++)
		{
			Series s = getSeriesImpl(i);
			if (s.getIndex() == id)
				return s;
		}
		return null;
	}

	/** Removes the series of a data source index; the series after it move down one index. */
	public void removeSeriesFromID(int id)
	{
		Series s = getSeriesFromID(id);
		if (s == null)
			return;
		AxisGroup group = s.getAxes();
		group.removeSeriesFromGroups(s);
		group.removeEmptyGroups();
		series.remove(s);
		for (int i = 0, n = series.getSize(); i < n; i++)
		{
			Series other = getSeriesImpl(i);
			if (other.getIndex() > id)
				other.setIndex(other.getIndex() - 1);
			if (other.getDisplayOrder() > s.getDisplayOrder())
				other.setDisplayOrder(other.getDisplayOrder() - 1);
		}
		invalidateLayout();
	}

	/** Sorts the series by display order. */
	public void reorderSeriesIndexes()
	{
		series.sort(new java.util.Comparator()
		{
			public int compare(Object a, Object b)
			{
				return ((Series) a).getDisplayOrder() - ((Series) b).getDisplayOrder();
			}
		});
	}

	/** The plotted series, in display order; with secondaryOnly those on the secondary axes. */
	public Array getPlottableSeries(boolean secondaryOnly)
	{
		Array result = new Array(Series.class);
		for (int i = 0, n = series.getSize(); i < n; i++)
		{
			Series s = getSeriesImpl(i);
			if (s.isPlotted() && (!secondaryOnly || s.getAxesIndex() > 0))
				result.add(s);
		}
		return result;
	}

	/**
	 * Makes the series match the data source: one series per source series, each loaded with its
	 * points.
	 */
	void updateData(DataSource source)
	{
		int count = source.getSeriesCount();
		for (int id = series.getSize(); id < count; id++)
			addSourceSeries();
		for (int id = series.getSize(); id-- > count;)
			removeSeriesFromID(getSeriesImpl(id).getIndex());
		for (int i = 0, n = series.getSize(); i < n; i++)
			getSeriesImpl(i).updateData(source);
		invalidateLayout();
	}

	// ***** plot groups

	/** The plot groups of all axis groups; with primaryOnly those of the primary axis group. */
	public Array getPlotGroups(boolean primaryOnly)
	{
		Array result = new Array(PlotGroup.class);
		for (int a = 0, n = primaryOnly ? Math.min(1, axes.getSize()) : axes.getSize(); a < n; a++)
		{
			AxisGroup group = getAxesImpl(a);
			for (int i = 0, c = group.getPlotGroupCount(); i < c; i++)
				result.add(group.getPlotGroupImpl(i));
		}
		return result;
	}

	/** The first plot group of the primary axis group; null while there is none. */
	public PlotGroup getPrimaryPlotGroup()
	{
		if (axes.isEmpty())
			return null;
		AxisGroup primary = getAxesImpl(0);
		return primary.getPlotGroupCount() > 0 ? primary.getPrimaryPlotGroup() : null;
	}

	public Array getStockPlotGroups()
	{
		Array result = new Array(PlotGroup.class);
		Array all = getPlotGroups(false);
		for (int i = 0, n = all.getSize(); i < n; i++)
		{
			PlotGroup g = (PlotGroup) all.getObject(i);
			if (g.doStockOptions() || g.getType() == PlotGroup.TYPE_LINE)
				result.add(g);
		}
		return result;
	}

	/** The first group that can take drop lines; null when there is none. */
	public PlotGroup getFirstStockPlotGroup()
	{
		Array groups = getStockPlotGroups();
		return groups.isEmpty() ? null : (PlotGroup) groups.getObject(0);
	}

	// ***** options of all plot groups

	public boolean do3Dimensional()
	{
		PlotGroup primary = getPrimaryPlotGroup();
		return primary != null ? primary.do3Dimensional() : threeD;
	}

	public boolean is3Dimensional()
	{
		return do3Dimensional();
	}

	/** Makes all plot groups, and those made later, 3-D or flat. */
	public void set3Dimensional(boolean threeD, boolean update)
	{
		this.threeD = threeD;
		Array all = getPlotGroups(false);
		for (int i = 0, n = all.getSize(); i < n; i++)
			((PlotGroup) all.getObject(i)).set3D(threeD);
		if (update)
			invalidateLayout();
	}

	public boolean isStacked()
	{
		PlotGroup primary = getPrimaryPlotGroup();
		return primary != null ? primary.isStacked() : stacked;
	}

	public void setStacked(boolean stacked)
	{
		this.stacked = stacked;
		Array all = getPlotGroups(false);
		for (int i = 0, n = all.getSize(); i < n; i++)
			((PlotGroup) all.getObject(i)).setStacked(stacked);
		invalidateLayout();
	}

	public boolean isPercent()
	{
		PlotGroup primary = getPrimaryPlotGroup();
		return primary != null ? primary.isPercent() : percent;
	}

	public void setPercent(boolean percent)
	{
		this.percent = percent;
		Array all = getPlotGroups(false);
		for (int i = 0, n = all.getSize(); i < n; i++)
			((PlotGroup) all.getObject(i)).setPercent(percent);
		invalidateLayout();
	}

	public boolean isVaryColors()
	{
		PlotGroup primary = getPrimaryPlotGroup();
		return primary != null && primary.isVaryColors();
	}

	public void setVaryColors(boolean vary)
	{
		Array all = getPlotGroups(false);
		for (int i = 0, n = all.getSize(); i < n; i++)
			((PlotGroup) all.getObject(i)).setVaryColors(vary);
		invalidateLayout();
	}

	/** The gap between the bars of a category, of the column and bar groups. */
	public int getBarGapRatio()
	{
		Array all = getPlotGroups(false);
		for (int i = 0, n = all.getSize(); i < n; i++)
		{
			PlotGroup g = (PlotGroup) all.getObject(i);
			if (g.isColumnOrBar())
				return g.getBarGapRatio();
		}
		return 0;
	}

	public void setBarGapRatio(int ratio)
	{
		Array all = getPlotGroups(false);
		for (int i = 0, n = all.getSize(); i < n; i++)
		{
			PlotGroup g = (PlotGroup) all.getObject(i);
			if (g.isColumnOrBar())
				g.setOverlap(-ratio);
		}
		invalidateLayout();
	}

	/** Bars run horizontally: the value axis is vertical for every other type. */
	public boolean isVertical()
	{
		PlotGroup primary = getPrimaryPlotGroup();
		return primary == null || primary.getType() != PlotGroup.TYPE_BAR;
	}

	/** How empty cells are plotted: 0 as gaps, 1 as zero, 2 interpolated. */
	public short getEmptyValuesType()
	{
		return emptyValuesType;
	}

	public void setEmptyValuesType(short type)
	{
		emptyValuesType = type;
		chart.invalidateData();
	}

	/** The explosion of all pie slices, in percent of the radius. */
	public int getExplosion()
	{
		return explosion;
	}

	public void setExplosion(int explosion)
	{
		this.explosion = explosion;
		for (int i = 0, n = getSeriesCount(); i < n; i++)
		{
			Series s = getSeriesImpl(i);
			for (int p = 0, c = s.getDataPointCount(); p < c; p++)
				s.getDataPointImpl(p).clearExplosion();
		}
		invalidateLayout();
	}

	/** The largest explosion of a point or the plot: the room a pie leaves around it. */
	public int getExplosionForLayout()
	{
		int max = explosion;
		for (int i = 0, n = getSeriesCount(); i < n; i++)
		{
			Series s = getSeriesImpl(i);
			for (int p = 0, c = s.getDataPointCount(); p < c; p++)
				max = Math.max(max, s.getDataPointImpl(p).getExplosionForLayout());
		}
		return max;
	}

	/** True when any pie slice is moved out of its pie. */
	public boolean isAnyExploded()
	{
		return getExplosionForLayout() > 0;
	}

	public boolean doDataLabelLines()
	{
		return m_dataLabelLines.isVisible();
	}

	public ChartObject getDataLabelLines()
	{
		return m_dataLabelLines;
	}

	// ***** format

	public BackDrop getBackDrop()
	{
		return backDrop;
	}

	public BackDrop getWalls()
	{
		return walls;
	}

	public BackDrop getFloor()
	{
		return floor;
	}

	public View3D getThreed()
	{
		return view3D;
	}

	public Format getFormat()
	{
		Format format = new Format(chart);
		backDrop.writeFormat(format, 22, 9, 23, 15);
		m_label.writeFormat(format);
		return format;
	}

	public void setFormat(Format format) throws CellException
	{
		format.values2Indexes();
		if (format.fill().isDefined() || format.line().isDefined())
			backDrop.applyFormat(format);
		if (format.labelFormat.isDefined())
		{
			for (int i = 0, n = getSeriesCount(); i < n; i++)
				getSeriesImpl(i).getDataLabel().setFormat(format);
		}
		m_label.readFormat(format);
		invalidateLayout();
	}

	public void resetFonts()
	{
		m_label.resetFont();
	}

	// ***** layout

	public SizedRect getLocation()
	{
		return getAxesImpl(0).getLocation();
	}

	public double getPlotGrowthX()
	{
		return plotGrowthX;
	}

	public double getPlotGrowthY()
	{
		return plotGrowthY;
	}

	public void setPlotGrowth(double x, double y)
	{
		plotGrowthX = x;
		plotGrowthY = y;
	}

	public void invalidateLayout()
	{
		layoutValid = false;
		chart.invalidate(3);
	}

	public boolean isLayoutValid()
	{
		return layoutValid;
	}

	void setLayoutValid()
	{
		layoutValid = true;
	}

	/** Deletes the plot's contents: all series. */
	public void delete()
	{
		for (int i = getSeriesCount(); i-- > 0;)
			removeSeriesFromID(getSeriesImpl(i).getIndex());
	}

	/** The leader lines of the plot's data labels. */
	static final class LeaderLines extends ChartObject
	{
		private Plot plot;

		LeaderLines(Plot plot)
		{
			this.plot = plot;
		}

		protected LeaderLines(LeaderLines src, CopyContext cc)
		{
			super(src, cc);
		}

		@Override
		protected void sharedCopy(BufferKey src, CopyContext cc)
		{
			super.sharedCopy(src, cc);
			plot = (Plot) ChartValidator.getDstCopy(((LeaderLines) src).plot, cc);
		}

		@Override
		Chart getChart()
		{
			return plot.chart;
		}
	}
}
