package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.util.Array;

/**
 * The plot of a flat chart whose series are placed on two scales per axis group: the primary
 * scale (x axis) takes the x plot values, the secondary scale (y axis) the y values. It paints
 * line (1), area (2) and scatter (8) series.
 */
class LayoutInfo extends SeriesGroup
{
	private final Array axisGroups = new Array(AxisGroup.class);
	/** Per axis group g: the primary scale at 2g, the secondary at 2g + 1. */
	private final Array scales = new Array(ValueAxis.class);

	LayoutInfo(ChartPainter painter)
	{
		super(painter);
	}

	@Override
	public boolean checkType(short seriesType)
	{
		return seriesType == 1 || seriesType == 2 || seriesType == 8;
	}

	@Override
	public boolean isPaintable()
	{
		return getSize() > 0;
	}

	@Override
	public SeriesInfo createSeriesInfo(short seriesType)
	{
		return seriesType == 2 ? new PolygonPainter(m_painter) : new LineSeriesPainter(m_painter);
	}

	ValueAxis getPrimaryScale(Series series)
	{
		return getScale(series.getAxes(), 0);
	}

	ValueAxis getSecondaryScale(Series series)
	{
		return getScale(series.getAxes(), 1);
	}

	/** The scales of an axis group are made when first asked for. */
	private ValueAxis getScale(AxisGroup axes, int which)
	{
		int group = axisGroups.find(axes);
		if (group < 0)
		{
			group = axisGroups.add(axes);
			scales.add(createScale(axes.getXAxisImpl()));
			scales.add(createScale(axes.getYAxisImpl()));
		}
		return (ValueAxis) scales.getObject(2 * group + which);
	}

	/** The painter of the axis' scale: categories and dates by CategoryAxisInfo, values by LinearAxis. */
	private ValueAxis createScale(AxisOwner axis)
	{
		ValueAxis scale = new CategoryAxisInfo(this);
		if (!scale.checkType(axis.getScaleType()))
			scale = new LinearAxis(this);
		scale.preInit(axis);
		return scale;
	}

	/**
	 * Measures the scales of the series' axis groups and keeps room for their ticks and labels
	 * inside the plot area, lays them along it (vertical ones on its left edge, horizontal ones on
	 * its bottom edge) with their labels, then the series.
	 */
	@Override
	public void layout(DeviceContext dc)
	{
		for (int i = 0; i < getSize(); i++)
			getPrimaryScale(getSeriesInfo(i).m_series);
		com.mirafen.paint.Rect insets = m_painter.getGlobalRect();
		for (int i = 0; i < scales.getSize(); i++)
		{
			ValueAxis scale = (ValueAxis) scales.getObject(i);
			// the scale type changes with the chart type (scatter: values on x)
			if (!scale.checkType(scale.m_axis.getScaleType()))
				scales.setObject(i, scale = createScale(scale.m_axis));
			scale.init();
			if (isDrawn(scale))
			{
				// labels are measured in their slots along the whole plot
				scale.layoutSegment(this, scale.m_bVertical ? x : bottom());
				scale.initScale(dc);
				scale.getInsets(dc, insets);
			}
		}
		inset(insets);
		m_painter.releaseGlobalRect();
		for (int i = 0; i < scales.getSize(); i++)
		{
			ValueAxis scale = (ValueAxis) scales.getObject(i);
			scale.layoutSegment(this, scale.m_bVertical ? x : bottom());
			if (isDrawn(scale))
				scale.layout(dc);
		}
		layoutSeries(dc);
	}

	@Override
	public void drawElements(DeviceContext dc, ChartSelection selection)
	{
		for (int i = 0; i < scales.getSize(); i++)
		{
			ValueAxis scale = (ValueAxis) scales.getObject(i);
			if (isDrawn(scale))
				scale.drawGrid(dc, selection);
		}
		drawSeriesLayers(dc, selection);
		for (int i = 0; i < scales.getSize(); i++)
		{
			ValueAxis scale = (ValueAxis) scales.getObject(i);
			if (isDrawn(scale))
			{
				scale.drawAxis(dc, selection);
				scale.drawLabels(dc, selection);
			}
		}
	}

	/**
	 * Only a scale of the kind its painter maps (CategoryAxisInfo: category and time scales,
	 * LinearAxis: value scales) is measured and drawn.
	 */
	private boolean isDrawn(ValueAxis scale)
	{
		return scale.checkType(scale.m_axis.getScaleType());
	}
}
