package chart;

import com.mirafen.paint.DeviceContext;

/**
 * The laid-out error bars of one ErrorBar of a series: per plotted point a bar (segment 2 * pn)
 * and its tee (segment 2 * pn + 1). A tee that is not set stays a point at the bar end.
 */
class ErrorBarInfo extends SeriesLinesPainter
{
	ErrorBar source;
	private final SeriesInfo seriesInfo;

	ErrorBarInfo(SeriesInfo seriesInfo)
	{
		super(seriesInfo.m_painter);
		this.seriesInfo = seriesInfo;
		initSelection(true);
	}

	void setErrorBar(ErrorBar errorBar)
	{
		source = errorBar;
	}

	@Override
	ChartObject getLineFormat()
	{
		return source;
	}

	/** A selection handle at the start of each bar. */
	void setPointCount(int count)
	{
		setSegmentCount(2 * count, 2);
	}

	void setBar(int pn, int x1, int y1, int x2, int y2)
	{
		setSegment(2 * pn, x1, y1, x2, y2);
		setSegment(2 * pn + 1, x2, y2, x2, y2);
	}

	void setTee(int pn, int x1, int y1, int x2, int y2)
	{
		setSegment(2 * pn + 1, x1, y1, x2, y2);
	}

	/**
	 * An automatic line is drawn like an automatic trend line in palette color 0, at the automatic
	 * width of the series' points; it is only drawn when the series has laid-out points.
	 */
	@Override
	public void selectPen(DeviceContext dc)
	{
		m_painter.selectPen(dc, source.getLineStyle(), 0, seriesInfo.getDataPoint(0).getAutoLineWidth());
	}

	@Override
	public void getAPISelectionParams(int[] params)
	{
		params[0] = seriesInfo.m_series.getIndex();
		params[1] = source.getIndex();
	}

	/** Error bars are selection type 20. */
	@Override
	public short getSelectedType()
	{
		return 20;
	}

	@Override
	public String getSelectedTip()
	{
		return seriesInfo.getSelectedTip();
	}
}
