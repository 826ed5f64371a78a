package chart;

import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

/**
 * The series of one axis group that are drawn the same way (one chart type): the type and its
 * options (stacking, percent, 3-D, gaps, pie angles, bar/pie of pie split, stock lines and
 * bars), and the value limits of its series as they are plotted.
 * Types: 0 column, 1 line, 2 area, 3 step, 4 bar, 6 pie, 7 doughnut, 8 scatter, 9 bubble,
 * 10 bar or pie of pie, 11 radar; a stock group is a line group; 5 (combination) is kept as 0 by AxisGroup.makePlotGroup.
 */
public class PlotGroup extends HintedBase
{
	public static final short TYPE_COLUMN = 0, TYPE_LINE = 1, TYPE_AREA = 2, TYPE_STEP = 3,
		TYPE_BAR = 4, TYPE_PIE = 6, TYPE_DOUGHNUT = 7, TYPE_SCATTER = 8, TYPE_BUBBLE = 9,
		TYPE_RADAR = 11, TYPE_STOCK = TYPE_LINE;

	/** Split types of a bar or pie of pie. */
	public static final short SPLIT_POSITION = 0, SPLIT_VALUE = 1, SPLIT_PERCENT = 2, SPLIT_CUSTOM = 3;

	private AxisGroup axes;
	private Array series;

	private short type;
	private boolean stacked;
	private boolean percent;
	private boolean threeD;
	private boolean clustered;
	private boolean varyColors;
	private boolean radarAxisLabels;
	private boolean upDownBars;
	private boolean redraw;

	private int gapWidth;
	private int overlap;
	private int gapDepth;
	private int bubbleScale;
	private int firstSliceAngle;
	private int holeSize;

	private boolean ofPie;
	private boolean barOfPie;
	private boolean autoSplit;
	private short splitType;
	private int splitPosition;
	private double splitValue;
	private int splitPercent;
	private int secondPieSize;
	private Array customSplit;

	private StockDropLines dropLines;
	private StockDropLines highLowLines;
	private StockDropLines seriesLines;
	private BackDrop upBars;
	private BackDrop downBars;

	PlotGroup(AxisGroup axes)
	{
		this.axes = axes;
		series = new Array(Series.class);
		customSplit = new Array(Integer.class);
		Chart chart = axes.getChartInstance();
		dropLines = new StockDropLines(this);
		highLowLines = new StockDropLines(this);
		seriesLines = new StockDropLines(this);
		upBars = new BackDrop(chart);
		downBars = new BackDrop(chart);
	}

	protected PlotGroup(PlotGroup src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new PlotGroup(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		PlotGroup g = (PlotGroup) src;
		series = (Array) ChartValidator.clone(g.series, cc);
		customSplit = (Array) ChartValidator.clone(g.customSplit, cc);
		dropLines = (StockDropLines) ChartValidator.clone(g.dropLines, cc);
		highLowLines = (StockDropLines) ChartValidator.clone(g.highLowLines, cc);
		seriesLines = (StockDropLines) ChartValidator.clone(g.seriesLines, cc);
		upBars = (BackDrop) ChartValidator.clone(g.upBars, cc);
		downBars = (BackDrop) ChartValidator.clone(g.downBars, cc);
		type = g.type;
		stacked = g.stacked;
		percent = g.percent;
		threeD = g.threeD;
		clustered = g.clustered;
		varyColors = g.varyColors;
		radarAxisLabels = g.radarAxisLabels;
		upDownBars = g.upDownBars;
		gapWidth = g.gapWidth;
		overlap = g.overlap;
		gapDepth = g.gapDepth;
		bubbleScale = g.bubbleScale;
		firstSliceAngle = g.firstSliceAngle;
		holeSize = g.holeSize;
		ofPie = g.ofPie;
		barOfPie = g.barOfPie;
		autoSplit = g.autoSplit;
		splitType = g.splitType;
		splitPosition = g.splitPosition;
		splitValue = g.splitValue;
		splitPercent = g.splitPercent;
		secondPieSize = g.secondPieSize;
		super.sharedCopy(src, cc);
		axes = (AxisGroup) ChartValidator.getDstCopy(g.axes, cc);
	}

	/** Plot groups of an axis group are kept in the order of their types. */
	@Override
	public int compare(BufferKey other, CopyContext context)
	{
		if (!(other instanceof PlotGroup))
			return super.compare(other, context);
		return type - ((PlotGroup) other).type;
	}

	/** The defaults of a new group. */
	public void initialize()
	{
		type = TYPE_COLUMN;
		stacked = percent = threeD = false;
		clustered = true;
		varyColors = false;
		radarAxisLabels = true;
		upDownBars = false;
		gapWidth = 150;
		overlap = 0;
		gapDepth = 150;
		bubbleScale = 100;
		firstSliceAngle = 0;
		holeSize = 50;
		ofPie = barOfPie = false;
		autoSplit = true;
		splitType = SPLIT_POSITION;
		splitPosition = 2;
		splitValue = 0;
		splitPercent = 10;
		secondPieSize = 75;
		customSplit.clear();
		redraw = true;
	}

	// ***** series

	public void addSeries(Series s)
	{
		if (!series.contains(s))
			series.add(s);
		redraw = true;
	}

	/** Removes the series; false when it is not in this group. */
	public boolean removeSeries(Series s)
	{
		boolean removed = series.remove(s);
		if (removed)
			redraw = true;
		return removed;
	}

	public boolean hasSeries(Series s)
	{
		return series.contains(s);
	}

	public Series getSeries(int index)
	{
		return (Series) series.getObject(index);
	}

	public int getSeriesCount()
	{
		return series.getSize();
	}

	public boolean isSeriesEmpty()
	{
		return series.isEmpty();
	}

	public AxisGroup getAxes()
	{
		return axes;
	}

	public void setAxes(AxisGroup axes)
	{
		this.axes = axes;
	}

	// ***** type

	public short getType()
	{
		return type;
	}

	public void setType(short type)
	{
		this.type = type;
		redraw = true;
	}

	public void setStock()
	{
		setType(TYPE_STOCK);
	}

	public boolean isColumnOrBar()
	{
		return type == TYPE_COLUMN || type == TYPE_BAR;
	}

	public boolean isPie()
	{
		return type == TYPE_PIE || type == TYPE_DOUGHNUT;
	}

	/** True for the types whose points take an x value (scatter, bubble). */
	public boolean isXY()
	{
		return type == TYPE_SCATTER || type == TYPE_BUBBLE;
	}

	/** Pie and doughnut slices, and points of varied colors, take their color by point index. */
	public boolean usesPointIndex()
	{
		return isPie() || (varyColors && series.getSize() == 1);
	}

	/** The points of a bar or pie of pie that go to the second plot take secondary values. */
	public boolean usesSecondaryDataPointValues()
	{
		return ofPie;
	}

	/** True for a bar of pie or pie of pie. */
	public boolean isBOPPOP()
	{
		return ofPie;
	}

	/** Lines between scatter points follow the x values, not the category index. */
	public boolean doTrueInterpolation()
	{
		return isXY();
	}

	public boolean usesLineDisplay()
	{
		return type == TYPE_LINE || type == TYPE_SCATTER || type == TYPE_RADAR || type == TYPE_STOCK;
	}

	// ***** options

	public boolean isStacked()
	{
		return stacked;
	}

	public void setStacked(boolean stacked)
	{
		this.stacked = stacked;
		redraw = true;
	}

	/** Stacks the values of the group's series (the chart shapes' name for setStacked). */
	public void setStack(boolean stack)
	{
		setStacked(stack);
	}

	public boolean isPercent()
	{
		return percent;
	}

	public void setPercent(boolean percent)
	{
		this.percent = percent;
		redraw = true;
	}

	/** Values are stacked on each other: stacked or percent stacked, for the types that stack. */
	public boolean doStack()
	{
		return (stacked || percent) && !isPie() && !isXY();
	}

	public boolean doPercent()
	{
		return percent && doStack();
	}

	public boolean do3Dimensional()
	{
		return threeD;
	}

	public void set3D(boolean threeD)
	{
		this.threeD = threeD;
		redraw = true;
	}

	public boolean isClustered()
	{
		return clustered;
	}

	public void setClustered(boolean clustered)
	{
		this.clustered = clustered;
	}

	public boolean isVaryColors()
	{
		return varyColors;
	}

	public void setVaryColors(boolean varyColors)
	{
		this.varyColors = varyColors;
		redraw = true;
	}

	public boolean isRadarAxisLabels()
	{
		return radarAxisLabels;
	}

	public boolean isUpDownBarsVisible()
	{
		return upDownBars;
	}

	public void setUpDownBarsVisible(boolean visible)
	{
		upDownBars = visible;
	}

	/** Stock options (high-low lines, up/down bars) apply to stock and line groups. */
	public boolean doStockOptions()
	{
		return type == TYPE_STOCK || (type == TYPE_LINE && (upDownBars || highLowLines.isVisible()));
	}

	public int getGapWidth()
	{
		return gapWidth;
	}

	public void setGapWidth(int gapWidth)
	{
		this.gapWidth = gapWidth;
	}

	/** The space between categories as a percent of a bar (3-D layout). */
	public int getXGapRatio()
	{
		return gapWidth;
	}

	/** The space between the bars of a category as a percent of a bar: the negative overlap. */
	public int getBarGapRatio()
	{
		return -overlap;
	}

	public void setOverlap(int overlap)
	{
		this.overlap = overlap;
	}

	public int getOverlap()
	{
		return overlap;
	}

	public int getGapDepth()
	{
		return gapDepth;
	}

	public void setGapDepth(int gapDepth)
	{
		this.gapDepth = gapDepth;
	}

	public int getBubbleSize()
	{
		return bubbleScale;
	}

	public void setBubbleScale(int scale)
	{
		bubbleScale = scale;
	}

	public int getStartAngle()
	{
		return firstSliceAngle;
	}

	public void setFirstSliceAngle(int angle)
	{
		firstSliceAngle = angle;
	}

	public int getDoughnutPercent()
	{
		return holeSize;
	}

	public void setHoleSize(int size)
	{
		holeSize = size;
	}

	// ***** bar / pie of pie

	/** Makes the group a bar of pie (bar) or a pie of pie. */
	public void setBarOfPie(boolean bar)
	{
		ofPie = true;
		barOfPie = bar;
	}

	public boolean isBOPPOPTypeBar()
	{
		return barOfPie;
	}

	public boolean isBOPPOPAutoSplit()
	{
		return autoSplit;
	}

	public void setAutoSplit(boolean auto)
	{
		autoSplit = auto;
	}

	public short getBOPPOPSplitType()
	{
		return splitType;
	}

	public void setSplitType(short splitType)
	{
		this.splitType = splitType;
	}

	public int getBOPPOPSplitPosition()
	{
		return splitPosition;
	}

	public void setSplitPosition(int position)
	{
		splitPosition = position;
	}

	public double getBOPPOPSplitValue()
	{
		return splitValue;
	}

	public void setSplitValue(double value)
	{
		splitValue = value;
	}

	public int getBOPPOPSplitPercent()
	{
		return splitPercent;
	}

	public void setSplitPercent(int percent)
	{
		splitPercent = percent;
	}

	public int getBOPPOPSizePercent()
	{
		return secondPieSize;
	}

	public void setSecondPieSize(int size)
	{
		secondPieSize = size;
	}

	/** Puts a point into the second plot of a custom split. */
	public void setCustomSplit(int pointIndex)
	{
		Integer key = Integer.valueOf(pointIndex);
		if (!customSplit.contains(key))
			customSplit.add(key);
	}

	public boolean isCustomSplit(int pointIndex)
	{
		return customSplit.contains(Integer.valueOf(pointIndex));
	}

	// ***** stock and series lines, up/down bars

	public StockDropLines getStockDropLines()
	{
		return dropLines;
	}

	public StockDropLines getStockHighLowLines()
	{
		return highLowLines;
	}

	public StockDropLines getSeriesLines()
	{
		return seriesLines;
	}

	public BackDrop getStockUpBars()
	{
		return upBars;
	}

	public BackDrop getStockDownBars()
	{
		return downBars;
	}

	// ***** layout state

	public void setRedraw(boolean redraw)
	{
		this.redraw = redraw;
	}

	public boolean isRedraw()
	{
		return redraw;
	}

	/** The axes of the group's series were reset: the group is drawn again. */
	void resetAxes()
	{
		redraw = true;
	}

	/** The axes changed their scales: the group is laid out again. */
	void refreshAxes()
	{
		redraw = true;
	}

	// ***** limits

	/**
	 * The smallest or largest value of the group's plottable points as given: y values, or with
	 * xValues the x values of scatter and bubble points.
	 */
	double getGroupLimit(boolean minimum, boolean xValues)
	{
		double limit = ChartValidator.initLimit(minimum);
		for (int i = 0, n = series.getSize(); i < n; i++)
		{
			Series s = getSeries(i);
			if (!s.isPlotted())
				continue;
			for (int p = 0, c = s.getDataPointCount(); p < c; p++)
			{
				ChartSeries point = s.getDataPointImpl(p);
				if (!point.isPlottable())
					continue;
				double v = xValues ? (point.isXValueSet() ? point.getSlot(1).getValue() : p + 1) : point.getYValue();
				limit = minimum ? Math.min(limit, v) : Math.max(limit, v);
			}
		}
		return limit;
	}

	/** The smallest or largest y value of the group's plottable points. */
	double getDataLimit(boolean minimum)
	{
		return getGroupLimit(minimum, false);
	}

	/**
	 * The smallest or largest value as plotted on the value axis: a stacked group stacks the
	 * positive and the negative values of each point index apart; a percent stack spans 0 to 100
	 * (or -100 where values are negative). With xValues, the limit of the x values.
	 */
	double getPlotLimit(boolean minimum, boolean xValues)
	{
		if (xValues || !doStack())
			return getGroupLimit(minimum, xValues);
		int count = 0;
		for (int i = 0, n = series.getSize(); i < n; i++)
			count = Math.max(count, getSeries(i).getDataPointCount());
		double limit = ChartValidator.initLimit(minimum);
		for (int p = 0; p < count; p++)
		{
			double positive = 0, negative = 0;
			boolean any = false;
			for (int i = 0, n = series.getSize(); i < n; i++)
			{
				Series s = getSeries(i);
				if (!s.isPlotted() || p >= s.getDataPointCount())
					continue;
				ChartSeries point = s.getDataPointImpl(p);
				if (!point.isPlottable())
					continue;
				double v = point.getYValue();
				any = true;
				if (v >= 0)
					positive += v;
				else
					negative += v;
			}
			if (!any)
				continue;
			if (doPercent())
			{
				double total = positive - negative;
				positive = total == 0 ? 0 : 100 * positive / total;
				negative = total == 0 ? 0 : 100 * negative / total;
			}
			limit = minimum ? Math.min(limit, negative) : Math.max(limit, positive);
		}
		return limit;
	}
}
