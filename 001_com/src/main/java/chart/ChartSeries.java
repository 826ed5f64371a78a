package chart;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CompareOptions;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.LabelContext;
import com.mirafen.util.TextSink;
import com.mirafen.util.ValueFormat;
import app.numeric.NumericUtils;

/**
 * One data point of a series. It may override the group's backdrop, marker and explosion; a null
 * override, or an explosion of -1, means the group or plot value applies.
 */
public class ChartSeries
	extends HintedBase
{
	public AbstractLegendItem m_legendItem;
	public DataLabel m_dataLabel;

	Series chartGroup;
	boolean secondary;

	private BackDrop ownBackDrop;
	private Marker ownMarker;

	private int explosion;
	private int index;
	private int slotCount;

	private DataSlot yValueSlot;
	private DataSlot xValueSlot;
	private DataSlot sizeValueSlot;

	boolean allPlottable;
	private boolean trendLineUsable;

	private DataPoint plotValue;

	ChartSeries(Series group, int index)
	{
		chartGroup = group;
		this.index = index;

		m_dataLabel = new DataLabel(this);
		m_legendItem = new LegendItem(this);
	}

	protected ChartSeries(ChartSeries s, CopyContext copyContext)
	{
		super(s, copyContext);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext copyContext)
	{
		return new ChartSeries(this, copyContext);
	}

	/**
	 * The parent state is copied after the owned parts are cloned; the group link is then mapped
	 * to the group's copy, not cloned.
	 */
	@Override
	protected void sharedCopy(BufferKey src, CopyContext copyContext)
	{
		ChartSeries s = (ChartSeries) src;

		ownBackDrop = (BackDrop) ChartValidator.clone(s.ownBackDrop, copyContext);
		ownMarker = (Marker) ChartValidator.clone(s.ownMarker, copyContext);
		m_dataLabel = (DataLabel) ChartValidator.clone(s.m_dataLabel, copyContext);
		m_legendItem = (LegendItem) ChartValidator.clone(s.m_legendItem, copyContext);

		yValueSlot = (DataSlot) ChartValidator.clone(s.yValueSlot, copyContext);
		xValueSlot = (DataSlot) ChartValidator.clone(s.xValueSlot, copyContext);
		sizeValueSlot = (DataSlot) ChartValidator.clone(s.sizeValueSlot, copyContext);
		slotCount = s.slotCount;
		index = s.index;
		explosion = s.explosion;
		secondary = s.secondary;

		super.sharedCopy(s, copyContext);

		chartGroup = (Series) ChartValidator.getDstCopy(s.chartGroup, copyContext);
	}

	// ****** API Methods

	public void clearBackDrop()
	{
		ownBackDrop = null;
	}

	public void clearExplosion()
	{
		explosion = -1;
	}

	public void clearMarker()
	{
		ownMarker = null;
	}

	/**
	 * Returns the backDrop to be modified.  If this data point does not have
	 * its own backdrop, a copy of the default backdrop is created.
	 * @return the backdrop
	 */
	public BackDrop createBackDrop()
	{
		if (ownBackDrop == null)
		{
			ownBackDrop = new BackDrop(this.getChartImpl());
			ownBackDrop.init(chartGroup.m_backDrop);
		}

		return ownBackDrop;
	}

	/**
	 * Returns the marker of this series in order to update the properties of the marker.
	 * @return the marker that can be modified.
	 */
	public Marker createMarker()
	{
		if (ownMarker == null)
		{
			ownMarker = new Marker(chartGroup);
			ownMarker.init(chartGroup.m_marker);
		}

		return ownMarker;
	}

	/**
	 * @return true if this point has its own backDrop
	 */
	public boolean hasBackDrop()
	{
		return ownBackDrop != null;
	}

	/**
	 * @return true if this point has its own marker
	 */
	public boolean hasMarker()
	{
		return ownMarker != null;
	}

	/**
	 * @return true if this point has its own explosion setting
	 */
	public boolean hasExplosion()
	{
		return explosion != -1;
	}

	/**
	 * @return true if this point has its own backdrop that differs from its group
	 */
	public boolean hasUniqueBackDrop()
	{
		return hasBackDrop() && !ownBackDrop.equals(chartGroup.m_backDrop);
	}

	/**
	 * @return true if this point has its own marker that differs from its group
	 */
	public boolean hasUniqueMarker()
	{
		return hasMarker() && !ownMarker.equals(chartGroup.m_marker);
	}

	/**
	 * @return true if this point has a data label type that differs from its group
	 */
	public boolean hasUniqueDataLabelType()
	{
		if (m_dataLabel.hasStyle())
		{
			return m_dataLabel.getStyleImpl().m_sType !=
				chartGroup.m_dataLabel.getStyleImpl().m_sType;
		}

		return false;
	}

	/**
	 * @return true if this point has its own explosion setting that differs from the plot
	 */
	public boolean hasUniqueExplosion()
	{
		return hasExplosion() && explosion != getPlot().getExplosion();
	}

	/**
	 * Returns the difference between this and the specified buffer key
	 * @param src bufferkey of same runtime class as this
	 * @param options additional comparator information
	 * @return value &gt; 0 if this is greater than the parameter
	 *		   value == 0 if this is equal to the parameter
	 *		   value &lt; 0 if this is less than the parameter
	 */
	@Override
	public int compare(BufferKey src, CompareOptions options)
	{
		ChartSeries series = (ChartSeries) src;

		// Percent sorting reads plotValue on both points, so plotValue must already be created.
		if ((options != null) && ((DataPointSortOptions) options).isSortDataPointByPercentValue())
		{
			double thisValue = plotValue.getExtraValue();
			double otherValue = series.plotValue.getExtraValue();

			if (thisValue > otherValue)
				return -1;

			if (thisValue < otherValue)
				return 1;
		}
		else
		{
			double thisValue = getSortKey();
			double otherValue = series.getSortKey();

			if (thisValue < otherValue)
				return -1;

			if (thisValue > otherValue)
				return 1;
		}

		int thisAppend = index;
		int otherAppend = series.index;

		if (thisAppend < otherAppend)
			return -1;

		return thisAppend <= otherAppend ? 0 : 1;
	}

	/**
	 * Returns true if negative values are drawn inverted, the Series is
	 * a Bar/Column Series and the y value of this point is negative.
	 *
	 * @return true if this characteristic exists
	 */
	public boolean doInvertNegative()
	{
		return isInvertNegative() && isColumnOrBar() && getYValue() < 0.0;
	}

	/**
	 * Returns true if this object has secondary data point values
	 * @return true if this object has secondary data point values
	 */
	public boolean doSecondaryValue()
	{
		return secondary && getPlotGroup().usesSecondaryDataPointValues();
	}

	/**
	 * @return relative appearance repeat-index of this Series
	 */
	public int getAutoIndex()
	{
		return getPlotGroup().usesPointIndex() ? getIndex() : getSeriesIndex();
	}

	/**
	 * Returns the automatic line width of this series
	 */
	public int getAutoLineWidth()
	{
		// 15 is returned for every point.
		return 15;
	}

	/**
	 * @return relative appearance repeat-index of this Series when used
	 * in a line/scatter plot
	 */
	public int getAutoMarkerIndex()
	{
		return getAutoIndex();
	}

	/**
	 * @return automatic palette index of this Series
	 */
	public int getAutoPaletteIndex()
	{
		return ChartValidator.getSeriesAutoPaletteIndex(getAutoIndex(), chartGroup.usesLineDisplay());
	}

	/**
	 * @return backdrop for use when reading the appearance properties of
	 *		   this datapoint
	 */
	public BackDrop getBackDrop()
	{
		return getBackDropImpl();
	}

	public BackDrop getBackDropImpl()
	{
		return ownBackDrop != null ? ownBackDrop : chartGroup.m_backDrop;
	}

	/**
	 * @return index into labels for this DataPoint's value on the independent axis
	 */
	public int getCategoryIndex()
	{
		return getAxisModel().mapLabelIndex(index);
	}

	/**
	 * @return the dataLabel
	 */
	public DataLabel getDataLabel()
	{
		return m_dataLabel;
	}

	/**
	 * Returns the explosion of this datapoint
	 * @return the explosion of this datapoint
	 */
	public int getExplosion()
	{
		return explosion;
	}

	/**
	 * Clamps the explosion to the range -1 to Short.MAX_VALUE.
	 */
	public int getExplosionForLayout()
	{
		return NumericUtils.bound(-1, explosion, Short.MAX_VALUE);
	}

	/**
	 * Returns an appearance format with the properties of the Series
	 * for this DataPoint
	 *
	 * @throws CellException
	 * @return the format for this datapoint
	 */
	public Format getFormat()
		throws CellException
	{
		Format format = new Format(getChartImpl());

		getBackDropImpl().writeFormat(
			format, chartGroup.getDefaultFillColorPaletteIndex(), 9,
			chartGroup.getDefaultPenColorPaletteIndex(), getAutoLineWidth());
		getMarker().writeFormat(format, getSeriesIndex());
		m_dataLabel.fillFormat(format);

		return format;
	}

	/**
	 * @return position of this point in its Series
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * @return marker to be modified
	 */
	public Marker getMarker()
	{
		return ownMarker != null ? ownMarker : chartGroup.m_marker;
	}

	/**
	 * @return the plot value of this point
	 */
	public DataPoint getPlotValue()
	{
		return plotValue;
	}

	/**
	 * @return the type of the Series of this point
	 */
	public short getSeriesType()
	{
		return chartGroup.getType();
	}

	/**
	 * @return the index into the Serie list for this point's Series.
	 */
	public int getSeriesIndex()
	{
		return chartGroup.getIndex();
	}

	/**
	 * @return true is the Series for this datapoint is a column or bar
	 */
	public final boolean isColumnOrBar()
	{
		return getPlotGroup().isColumnOrBar();
	}

	/**
	 * Returns true if negative values of this point are drawn inverted.
	 * @return true if this characteristic exists
	 */
	public boolean isInvertNegative()
	{
		return getBackDropImpl().m_fill.isInvertNegative();
	}

	/**
	 * @return writes the string that represents the legend text into the given string buffer
	 */
	public TextSink getLegendBuffer(TextSink sb)
	{
		return xValueToBuffer(sb);
	}

	/**
	 * @return true if this point should be considered in legend determination
	 *		   and autoscaling
	 */
	public boolean isPlottable()
	{
		return allPlottable && isCategoryUsable();
	}

	/**
	 * @return whether to include this point in trendline calculation
	 */
	public boolean useForTrendLine()
	{
		return trendLineUsable;
	}

	/**
	 * @return whether this datapoint is displayed as an interpolated value
	 */
	public boolean isInterpolatedPlotValue()
	{
		return !isValueSet() && getPlotGroup().doTrueInterpolation();
	}

	/**
	 * @return whether this point uses secondary values
	 */
	public boolean isSecondaryValue()
	{
		return secondary;
	}

	/**
	 * Sets the explosion of this datapoint.
	 * @param explosion the explosion
	 */
	public void setExplosion(int explosion)
	{
		if (explosion == getPlot().getExplosion())
			explosion = -1;

		if (this.explosion != explosion)
		{
			this.explosion = explosion;
			invalidateBounds();
		}
	}

	/**
	 * Stores the value as given, with no normalization and no invalidation.
	 */
	public void setExplosionDirect(int explosion)
	{
		this.explosion = explosion;
	}

	public void setExplosionFromLayout(int explosion)
	{
		if (explosion == getPlot().getExplosion())
			explosion = -1;

		this.explosion = explosion;
	}

	/**
	 * Changes the appearance properties of this datapoint
	 * @param fmt format
	 * @throws CellException
	 */
	public void setFormat(Format fmt)
		throws CellException
	{
		Format object = fmt;

		object.values2Indexes();

		if (fmt.fill().isDefined() || fmt.line().isDefined())
		{
			createBackDrop().applyFormat(object);

			if (ownBackDrop.equals(chartGroup.m_backDrop))
				clearBackDrop();
		}

		if (fmt.marker().isDefined())
		{
			createMarker().writeTo(object);

			if (ownMarker.equals(chartGroup.m_marker))
				clearMarker();
		}

		m_dataLabel.setStyleFormat(object);

		chartGroup.formatChanged();

		if (getPlot().getSeriesCount() == 1)
			invalidateSeries();
		else
			invalidateBounds();
	}

	/**
	 * if true negative values in this Series have an automatic
	 * inverted color.
	 */
	public void setInvertNegative(boolean b)
	{
		if (isInvertNegative() != b)
		{
			createBackDrop().m_fill.setInvertNegative(b);
			invalidateFit();
		}
	}

	/**
	 * Returns the string that represents the value(s) this DataPoint represents.
	 * @param sb a stringbuffer that will be filled and returned.
	 * @return the specified stringbuffer, filled with the text that represents
	 * the value(s) of this series.
	 */
	public TextSink valueToBuffer(TextSink sb)
	{
		Chart chart = getChartImpl();

		// Types 8 and 9 list x then y; type 9 also lists the size. Other types show y, with a
		// percent added when the chart has no axes.
		switch (getSeriesType())
		{
			case 8:
			case 9:
				sb.append(formatSlotValue(1, chart.getScratchBuffer()));
				sb.append(", ");
				sb.append(formatSlotValue(0, chart.getScratchBuffer()));

				if (getSeriesType() == 9)
				{
					sb.append(", ");
					sb.append(formatSlotValue(2, chart.getScratchBuffer()));
				}

				break;

			default:
				sb.append(formatSlotValue(0, chart.getScratchBuffer()));

				if (!chart.usesAxes())
				{
					sb.append(" (");
					sb.append(formatPercent());
					sb.append(")");
				}

				break;
		}

		return sb;
	}

	/**
	 * Returns the string that represents the xValue of this DataPoint.
	 * @param sb a stringbuffer that will be filled and returned.
	 * @return the specified stringbuffer, filled with the text that represents
	 * the x value of this series.
	 */
	public TextSink xValueToBuffer(TextSink sb)
	{
		Axis fill = getXAxis();

		if (fill.isValueScale())
		{
			// On a value-scale x axis, a point whose x value is not set gets empty text; the
			// formatted slot 1 value is used only when it is set.
			if (!isXValueSet())
			{
				sb.clear();

				return sb;
			}
			else
				return formatSlotValue(1, sb);
		}
		else
		{
			return fill.m_scale.getFormattedValueBuffer(0, index, sb);
		}
	}

	void applyLabelAndLegend(LabelContext value)
	{
		m_dataLabel.applyLabelTo(value);
		m_legendItem.applyLabelTo(value);
	}

	void applyDefaults()
	{
		m_dataLabel.resetLabel();
		m_legendItem.resetLabel();
	}

	void clearOverrides()
	{
		m_dataLabel.refreshLabel();
		m_legendItem.refreshLabel();
	}

	final Chart getChartImpl()
	{
		return chartGroup.getChart();
	}

	final DataSource getDataSourceRef()
	{
		return getChartImpl().getDataSource();
	}

	final AxisSet getLegendImpl()
	{
		return getChartImpl().m_legend;
	}

	final Plot getPlot()
	{
		return getChartImpl().m_plot;
	}

	final PlotGroup getPlotGroup()
	{
		return chartGroup.getPlotGroupImpl();
	}

	ValueFormat getSecondValueFormat()
	{
		return getSlotValueFormat(1);
	}

	ValueFormat getFirstValueFormat()
	{
		return getSlotValueFormat(0);
	}

	ValueFormat getSlotValueFormat(int source)
	{
		CellValue ds = getDataSource(source);

		return ds == null ? null : ds.getValueFormat();
	}

	ValueFormat getValueFormatFor(short axisIndex)
	{
		ValueFormat vf;

		// Bit 8 selects the percent format. Axis index 2 uses the x values on a value scale, or
		// the category format otherwise. Every other index uses the y format.
		if ((axisIndex & 8) != 0)
		{
			vf = getChartImpl().getPercentFormat();
		}
		else if (axisIndex == 2)
		{
			Axis axis = getXAxis();

			if (axis.isValueScale())
				vf = getSecondValueFormat();
			else
			{
				vf = axis.m_scale.getValueFormatAt(getIndex());
			}
		}
		else
		{
			vf = getFirstValueFormat();
		}

		return vf;
	}

	CellValue selectDataSource(short which)
	{
		// Bit 0x10 selects the size slot. Bit 2 selects the x slot only on a value-scale x axis.
		// Everything else uses y.
		if ((which & 0x10) != 0)
			return getDataSource(2);
		else if ((which & 2) != 0)
		{
			if (getXAxis().isValueScale())
				return getDataSource(1);
		}

		return getDataSource(0);
	}

	void invalidateBounds()
	{
		// Change flags: 192 is used for bounds, 1536 for the whole series, and 64 for fit.
		postChange(192);
	}

	void invalidateSeries()
	{
		postChange(1536);
	}

	void postChange(int changeType)
	{
		getChartImpl().postChange(changeType, chartGroup.getIndex(), index);
	}

	void reset()
	{
		clearBackDrop();
		clearExplosion();
		clearMarker();

		m_dataLabel.clearAll();
		m_legendItem.clearAll();

		secondary = false;

		updateBoundType();
	}

	void invalidateFit()
	{
		getChartImpl().postChange(64, chartGroup.getIndex(), index);
	}

	void resetLabels()
	{
		m_dataLabel.clearLabelLayout();
		m_legendItem.clearLabelLayout();
	}

	void setDataLabelStyle(short type, short format, boolean percented)
	{
		m_dataLabel.setLayoutOption(type, format, percented);
	}

	/**
	 * Loads every slot from the data source. One failed load makes the point unplottable, and then
	 * all its slots are set to 0. With null2Zero the point stays plottable. With doAll it still
	 * feeds the trendline.
	 */
	void updatePlottable(boolean null2Zero, boolean doAll)
	{
		allPlottable = true;

		int seriesIndex = chartGroup.getIndex();
		DataSource dataSource = getDataSourceRef();
		int bound = this.slotCount;

		while (bound-- > 0)
		{
			DataSlot slot = getSlot(bound);

			allPlottable &= slot.load(
				dataSource.getDataPointValue(seriesIndex, index, bound));
		}

		trendLineUsable = doAll || allPlottable;

		if (null2Zero)
			allPlottable = true;

		if (!allPlottable)
		{
			bound = this.slotCount;

			while (bound-- > 0)
				getSlot(bound).setValue(0.0);
		}
	}

	/**
	 * One slot is used for y only, two when the x axis is a value scale, and three when sizes are
	 * also used.
	 */
	void updateBoundType()
	{
		Chart chart = getChartImpl();
		byte dataSlotCount = 1;

		if (chart.isXValueScale())
		{
			dataSlotCount = (byte) (chart.usesSizeValues() ? 3 : 2);
		}

		setSlotCount(dataSlotCount);
	}

	// slot 0 holds the y value, slot 1 the x value and slot 2 the size value
	DataSlot getSlot(int index)
	{
		switch (index)
		{
			case 0:
				return yValueSlot;

			case 1:
				return xValueSlot;

			case 2:
				return sizeValueSlot;

			default:
				return null;
		}
	}

	/**
	 * Shrinking the count drops the unused slots. Existing slots are kept, so their values survive
	 * a change.
	 */
	private void setSlotCount(int maxValues)
	{
		if (slotCount != maxValues)
		{
			slotCount = maxValues;

			switch (slotCount)
			{
				case 1:
					yValueSlot = ensureSlot(yValueSlot);
					sizeValueSlot = null;
					xValueSlot = null;

					break;

				case 2:
					yValueSlot = ensureSlot(yValueSlot);
					xValueSlot = ensureSlot(xValueSlot);
					sizeValueSlot = null;

					break;

				case 3:
					yValueSlot = ensureSlot(yValueSlot);
					xValueSlot = ensureSlot(xValueSlot);
					sizeValueSlot = ensureSlot(sizeValueSlot);

					break;
			}
		}
	}

	private DataSlot ensureSlot(DataSlot n)
	{
		if (n == null)
			n = new DataSlot();
		return n;
	}

	DataPoint createPlotValue()
	{
		// Created once with 3 values and then reused.
		if (plotValue == null)
			plotValue = new DataPoint(3);

		return getPlotValue();
	}

	DataPoint getUpdatedPlotValue()
	{
		chartGroup.plotState.update();

		return plotValue;
	}

	/**
	 * With a single slot the category index is the key; otherwise the x value is used.
	 */
	double getSortKey()
	{
		return (slotCount <= 1) ? getCategoryIndex() : getPlottableValue(1);
	}

	double getSortKeySecondary()
	{
		return (slotCount <= 1) ? getCategoryIndex() : getSlotValue(1);
	}

	public double getYValue()
	{
		return getPlottableValue(0);
	}

	public double getYValueAbsolute()
	{
		return Math.abs(getYValue());
	}

	/**
	 * @param ignoreSign if true all negative values are changed to a positive value
	 * @return the y value
	 */
	public double getYValue(boolean ignoreSign)
	{
		return ignoreSign ? getYValueAbsolute() : getYValue();
	}

	double getRawYValue()
	{
		return getSlotValue(0);
	}

	/**
	 * The absolute branch reads a stored percentage; for example, 25 gives 0.25. The other branch
	 * divides by the group's absolute total, which can be zero.
	 */
	double getPercentValue(boolean absolute)
	{
		return absolute
			? (getUpdatedPlotValue().getExtraValue() / 100.0)
			: (getYValueAbsolute() /
				chartGroup.getAbsoluteYValueTotal(true));
	}

	double getSizeValue()
	{
		return getSlotValue(2);
	}

	double getAbsAxes()
	{
		return Math.abs(getSizeValue());
	}

	boolean isXValueSet()
	{
		return getSlot(1) != null && getSlot(1).isValueSet();
	}

	boolean isValueSet()
	{
		return getSlot(0).isValueSet();
	}

	CellValue getDataSource(int index)
	{
		DataSlot n = getSlot(index);

		return n == null ? null : n.getCellValue();
	}

	private TextSink formatSlotValue(int theIndex,
		TextSink sb)
	{
		Chart image = getChartImpl();

		return image.formatValue(image.wrapValue(getPlottableValue(theIndex)), null,
								   sb);
	}

	private com.mirafen.util.TextSink formatPercent()
	{
		Chart image = getChartImpl();

		return image.formatValue(image.wrapValue(getPercentValue(true)),
								   image.getPercentFormat(), image.getScratchBuffer());
	}

	private final double getSlotValue(int source)
	{
		return getSlot(source).getValue();
	}

	/**
	 * Points in an unusable category read as 0.
	 */
	private final double getPlottableValue(int source)
	{
		return this.isCategoryUsable() ? getSlotValue(source) : 0.0;
	}

	private final boolean isCategoryUsable()
	{
		return getAxisModel().isLevelUsable(index);
	}

	private final Axis getXAxis()
	{
		return getPlotGroup().getAxes().getXAxisImpl();
	}

	private final AxisModel getAxisModel()
	{
		return getPlotGroup().getAxes().getModel();
	}

	public boolean hasInvertNegative()
	{
		if(hasUniqueBackDrop())
		{
			return getBackDropImpl().m_fill.isInvertNegative() != chartGroup.getBackDrop().getFill().isInvertNegative();
		}
		return false;
	}

	public void clearFormat()
	{
		clearBackDrop();
	}
}
