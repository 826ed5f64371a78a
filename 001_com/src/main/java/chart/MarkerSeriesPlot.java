/*
 * Lays out the markers and data labels of series of type 11. Each plotted value is placed through
 * the marker point that the plot info keeps for the value's x position.
 */
package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.SizedRect;

class MarkerSeriesPlot extends LineSeriesPainter
{
	MarkerSeriesPlot(ChartPainter painter)
	{
		super(painter);
	}
	@Override
	public boolean checkType(Series series)
	{
    	return series.getType() == 11;
    }

	@Override
	public void layout(
		DeviceContext dc)
	{
		IntPoint pt = m_painter.getGlobalPoint();
		MarkerSeriesInfo info = this.getSeriesInfo();
		PlotValues values = this.getPlotValues();
		for (int i=0; i<this.getSize(); i++)
		{
			DataPoint val = values.getValue(i);
			// The x value, truncated to int, selects the marker point, and place writes the pixel
			// position into the shared point.
			MarkerPoint mpt = info.getPoint((int)val.getXValue());
			mpt.place(pt, val.getYValue(), false); 
			int x = pt.x;
			int y = pt.y;
			this.layoutMarker(dc, i, x, y);
			
			this.getPointLabelInfo(i).placeLabel(
				dc, mpt.m_segment.x1, mpt.m_segment.y1,
				x, y, mpt.side);
		}
		m_painter.releaseGlobalPoint();
	}
	MarkerSeriesInfo getSeriesInfo()
	{
		return this.getPlotInfoImpl().findSeries(m_series);
	}
	PlotInfo getPlotInfoImpl()
	{
		return (PlotInfo)this.getPlotInfo();
	}

	@Override
	SizedRect getNullPointRect(boolean bFirst)
	{
		// With bFirst, a last data point that cannot be plotted yields no rectangle; otherwise the
		// rectangle of the last laid-out point is returned.
		if (bFirst)
		{
			int index = m_series.getDataPointCount()-1;
			if (!m_series.getDataPoint(index).isPlottable()) return null;
		}
		int index = this.getSize()-1;
		return this.getPointRect(index);
	}
}
