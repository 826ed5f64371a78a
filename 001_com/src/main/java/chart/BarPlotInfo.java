package chart;

/**
 * The plot of flat column and bar series (type 0, and 4 whose bars run horizontally: the plot's
 * m_bVertical is false and the axes turn with it). The category and value axes of each axis group
 * are laid out and drawn as for lines; other series of a combination keep their own painters.
 */
class BarPlotInfo extends LayoutInfo
{
	BarPlotInfo(ChartPainter painter)
	{
		super(painter);
	}

	/** Flat charts only: the 3-D plot paints 3-D columns and bars. */
	@Override
	public boolean checkType(short seriesType)
	{
		return (seriesType == 0 || seriesType == 4) && !do3Dimensional();
	}

	@Override
	public SeriesInfo createSeriesInfo(short seriesType)
	{
		return seriesType == 0 || seriesType == 4 ? new BarSeriesPainter(m_painter) : super.createSeriesInfo(seriesType);
	}
}
