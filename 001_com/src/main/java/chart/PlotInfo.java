package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.util.Array;

/**
 * The plot of a radar chart: one spoke per category around the centre of the plot area, the
 * first pointing up, and per axis group a value scale running from the centre out along the
 * spokes.
 */
class PlotInfo extends SeriesGroup
{
	private final Array spokes = new Array(LabelSegmentInfo.class);
	private final Array scales = new Array(MarkerSeriesInfo.class);
	/** The category labels beyond the ends of the spokes. */
	private final RadarAxisPainter labels = new RadarAxisPainter(this);

	PlotInfo(ChartPainter painter)
	{
		super(painter);
	}

	@Override
	public boolean checkType(short seriesType)
	{
		return seriesType == 11;
	}

	@Override
	public boolean isPaintable()
	{
		return getSize() > 0;
	}

	@Override
	public SeriesInfo createSeriesInfo(short seriesType)
	{
		return new MarkerSeriesPlot(m_painter);
	}

	/**
	 * Spokes for the largest point count of the series (or category label count), the category
	 * labels, the scales of the axis groups, then the series.
	 */
	@Override
	public void layout(DeviceContext dc)
	{
		int count = 0;
		for (int i = 0; i < getSize(); i++)
		{
			Series series = getSeriesInfo(i).m_series;
			count = Math.max(count, series.getDataPointCount());
			findSeries(series);
		}
		labels.preInit(getPlot().getXAxisImpl(0));
		labels.initScale(dc);
		// a spoke for every category label too
		count = Math.max(count, labels.getMainAxisLabelLevelInfo().getAxisLabelInfoCount());
		int radius = Math.min(width, height) / 2;
		int centerX = midX();
		int centerY = midY();
		layoutSpokes(centerX, centerY, radius, count);
		labels.layoutLabels(dc, false);
		for (int i = 0; i < scales.getSize(); i++)
			((MarkerSeriesInfo) scales.getObject(i)).layout(spokes, centerX, centerY, radius, m_painter.m_iX72);
		layoutSeries(dc);
	}

	@Override
	public void drawElements(DeviceContext dc, ChartSelection selection)
	{
		drawSeriesLayers(dc, selection);
		labels.drawLabels(dc, selection);
	}

	void layoutSpokes(int x, int y, int radius, int count)
	{
		spokes.setSize(count, true);
		for (int i = 0; i < count; i++)
		{
			LabelSegmentInfo spoke = (LabelSegmentInfo) spokes.getObject(i);
			if (spoke == null)
			{
				spoke = new LabelSegmentInfo();
				spokes.setObject(i, spoke);
			}
			spoke.set(x, y, radius, i, count);
		}
	}

	LabelSegmentInfo getLabelSegment(int index)
	{
		return (LabelSegmentInfo) spokes.getObject(index);
	}

	/** The category axis of the radar, whose labels stand beyond the spokes, is shown. */
	boolean isAxisVisible()
	{
		Axis axis = getPlot().getXAxisImpl(0);
		return axis != null && axis.isVisible();
	}

	/** The plot area model of the radar. */
	Plot getPlotArea()
	{
		return getPlot();
	}

	/** The value scale of the series' axis group; made when first asked for. */
	MarkerSeriesInfo findSeries(Series series)
	{
		AxisGroup axes = series.getAxes();
		for (int i = 0; i < scales.getSize(); i++)
		{
			MarkerSeriesInfo scale = (MarkerSeriesInfo) scales.getObject(i);
			if (scale.axes == axes)
				return scale;
		}
		MarkerSeriesInfo scale = new MarkerSeriesInfo(this, axes);
		scales.add(scale);
		return scale;
	}
}
