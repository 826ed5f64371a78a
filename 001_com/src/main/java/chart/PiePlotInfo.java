package chart;

import com.mirafen.paint.DeviceContext;

/**
 * The plot of pie series (type 6) and bar or pie of pie series (type 10): lays the pies out in
 * the tiles of its pie layout and paints wedges, series lines, leader lines and labels.
 */
public class PiePlotInfo extends SeriesGroup
{
	final PieLayout pieLayout = new PieLayout(this);

	public PiePlotInfo(ChartPainter painter)
	{
		super(painter);
	}

	@Override
	public boolean checkType(short seriesType)
	{
		return seriesType == 6 || seriesType == 10;
	}

	@Override
	public SeriesInfo createSeriesInfo(short seriesType)
	{
		return seriesType == 10 ? new BopPopSeries(m_painter) : new PieSeries(m_painter);
	}

	@Override
	public boolean isPaintable()
	{
		for (int i = 0, n = getSize(); i < n; i++) {
			if (getSeriesInfo(i).isPaintable())
				return true;
		}
		return false;
	}

	@Override
	public void layout(DeviceContext dc)
	{
		pieLayout.init();
		layoutSeries(dc);
	}

	/**
	 * Wedges first, then what lies on them: series lines, leader lines and labels, so that a hit
	 * test ends on the topmost item.
	 */
	@Override
	public void drawElements(DeviceContext dc, ChartSelection selection)
	{
		drawSeriesLayers(dc, selection);
	}
}
