package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;

/**
 * Column and bar series painter: one bar per point, from the base of its value (where the category
 * axis crosses, or the values stacked below it) to the value, in the division of its category.
 * The gap between categories is the group's gap width in percent of a bar; the bars of the
 * clustered series of the group stand side by side, overlapping by the group's overlap in percent.
 */
class BarSeriesPainter extends TrendLineErrorBars
{
	/** Slot i holds the bar of the point at layout index i. */
	private final Array bars = new Array(SizedRect.class);

	BarSeriesPainter(ChartPainter painter)
	{
		super(painter);
	}

	@Override
	public boolean checkType(Series series)
	{
		short type = series.getType();
		return type == 0 || type == 4;
	}

	@Override
	public void init(Series series)
	{
		super.init(series);
		ChartPainter.ensureRects(bars, getSize());
	}

	/**
	 * Places the bars on the category (primary) and value (secondary) scales, and the labels: an
	 * automatic label in the middle of its bar, others at the end of the bar by their position.
	 */
	@Override
	public void layout(DeviceContext dc)
	{
		ValueAxis categories = getPrimaryScale();
		ValueAxis values = getSecondaryScale();
		PlotGroup group = getPlotGroup();
		boolean stacked = group.doStack();
		int count = 0;
		int index = 0;
		for (int i = 0, n = m_plotInfo.getSize(); i < n; i++)
		{
			SeriesInfo info = m_plotInfo.getSeriesInfo(i);
			if (info == this)
				index = count;
			if (info instanceof BarSeriesPainter && info.getPlotGroup() == group)
				count++;
		}
		// stacked series share one place in the category
		if (stacked)
		{
			count = 1;
			index = 0;
		}
		double overlap = group.getOverlap() / 100.0;
		// a category holds the bars of the cluster and the gap: count bars less the overlaps
		double width = categories.getLengthOfDivision(0) / (count - (count - 1) * overlap + group.getGapWidth() / 100.0);
		double step = width * (1 - overlap);
		double offset = index * step - (width + (count - 1) * step) / 2;
		// the series follow each other in the direction the categories run
		int direction = categories.m_bVertical != categories.m_bReversed ? -1 : 1;
		boolean vertical = m_plotInfo.m_bVertical;
		PlotValues plotValues = getPlotValues();
		for (int i = 0; i < getSize(); i++)
		{
			DataPoint value = plotValues.getValue(i);
			double start = categories.getPointOfValue(value.getXValue(), false) + direction * offset;
			double end = start + direction * width;
			int from = (int) Math.round(Math.min(start, end));
			int to = (int) Math.round(Math.max(start, end));
			int base = stacked ? values.getPointOfValue(value.getExtraValue(), true) : values.getPointOfIntersection();
			int top = values.getPointOfValue(value.getYValue(), true);
			SizedRect bar = getBar(i);
			if (vertical)
				bar.setBounds(from, Math.min(base, top), to - from, Math.abs(top - base));
			else
				bar.setBounds(Math.min(base, top), from, Math.abs(top - base), to - from);

			DataPointLabelInfo label = getPointLabelInfo(i);
			if (label.isVisible() && label.getCurrentPosition() != 0)
				label.layoutAt(dc, vertical ? bar.midX() : top, vertical ? top : bar.midY(), 0);
			else
				label.layoutCentered(dc, bar.midX(), bar.midY());
		}
	}

	/** Fills and frames the bars; a point with a format of its own (or of varied colors) takes its fill. */
	@Override
	public void draw(DeviceContext dc)
	{
		for (int i = 0; i < getSize(); i++)
		{
			ChartSeries point = getDataPoint(i);
			BackDrop backDrop = point.getBackDrop();
			dc.setPen(backDrop.getLineStyle());
			if (backDrop != m_series.getBackDrop() || getPlotGroup().usesPointIndex())
				selectBrush(dc, point);
			else
				applyFill(dc, m_series);
			SizedRect bar = getBar(i);
			ChartPainter.drawRectangle(dc, bar.x, bar.y, bar.width, bar.height, false);
		}
	}

	/** The bar of the point. */
	@Override
	public IntPolygon getImageMapPolygon(int layoutIndex)
	{
		return getBar(layoutIndex).createPolygon();
	}

	private SizedRect getBar(int layoutIndex)
	{
		return (SizedRect) bars.getObject(layoutIndex);
	}
}
