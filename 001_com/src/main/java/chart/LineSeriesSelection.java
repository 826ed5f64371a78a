/*
 * Selection handle drawn along a trend line of a series. It borrows the series' segment painter,
 * takes its pen and identity from the TrendLine given to setSeriesFormat, and builds its tip from
 * the parent series' tip. setSeriesFormat must be called before a pen, path or tip is requested.
 */
package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Line;
import com.mirafen.paint.RectRegion;

class LineSeriesSelection extends SeriesLinesPainter
{
	TrendLine seriesFormat;
	private short formatRscString;
	private SeriesInfo parentSeries;
	
	LineSeriesSelection(SeriesInfo series)
	{
		super(series.m_painter);
		this.parentSeries = series;
		this.initSelection(true);
	}
	
	@Override
	public void selectPen(DeviceContext dc)
	{
		m_painter.selectPen(dc,
			seriesFormat.getLineStyle(), 
			seriesFormat.getAutoPaletteIndex(), 
			seriesFormat.getAutoLineWidth());
	}
	@Override
	ChartObject getLineFormat()
	{
		return seriesFormat;
	}
	void setFormatRsc(int selectedRsc, int formatRsc)
	{
		super.setSelectedRsc(selectedRsc);
		// The format resource id is stored narrowed to a short.
		formatRscString = (short)formatRsc;
	}
	void setSeriesFormat(TrendLine p)
	{
		seriesFormat = p;
	}
	@Override
	public void getAPISelectionParams(
		int[] path)
	{
		// path must hold at least two entries: the series index, then the trend-line index.
		path[0] = seriesFormat.getSeriesIndex();
		path[1] = seriesFormat.getIndex();
	}
	@Override
	public void getSelectionRgn(RectRegion rgn)
	{
		int size = this.getSegmentCount();
		if (size > 0)
		{
			// Adds the start of every handle-step-th segment (the step given with the segment
			// count). The end of the last segment is always added.
			for (int i=0; i < size; i += getHandleStep())
			{
				Line seg = this.getSegment(i);
				ChartSelection.addRegionPoint(rgn, seg.x1, seg.y1);
			}
			Line seg = this.getSegment(size - 1);
			ChartSelection.addRegionPoint(rgn, seg.x2, seg.y2);
		}
	}
	@Override
	public String getSelectedTip()
	{
		String pstr = this.parentSeries.getSelectedTip();
		// Trend lines are numbered from 1 in the tip, so index 0 shows as 1.
		return m_painter.getChart().getMessage(
			1073741831, 
			pstr, 
			String.valueOf(seriesFormat.getIndex() + 1));
	}
	@Override
	public short getSelectedType()
	{
		return 19;
	}
}
