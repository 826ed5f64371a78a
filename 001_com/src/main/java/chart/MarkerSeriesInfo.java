package chart;

import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;

/**
 * The value scale of one axis group of a radar plot and its view of the spokes: the series of
 * the group place their points with it.
 */
class MarkerSeriesInfo
{
	final AxisGroup axes;
	final ValueAxis scale;
	private final Array points = new Array(MarkerPoint.class);

	MarkerSeriesInfo(PlotInfo plotInfo, AxisGroup axes)
	{
		this.axes = axes;
		scale = new LinearAxis(plotInfo);
		scale.preInit(axes.getYAxisImpl());
	}

	/**
	 * Lays the scale from the centre to the radius (upwards, as the first spoke) and takes the
	 * spokes.
	 */
	void layout(Array spokes, int centerX, int centerY, int radius, int labelGap)
	{
		scale.init();
		SizedRect axisRect = scale.m_bVertical
			? new SizedRect(centerX, centerY - radius, 0, radius)
			: new SizedRect(centerX, centerY, radius, 0);
		scale.layoutSegment(axisRect, scale.m_bVertical ? centerX : centerY);
		int count = spokes.getSize();
		points.setSize(count, true);
		for (int i = 0; i < count; i++)
		{
			MarkerPoint point = (MarkerPoint) points.getObject(i);
			if (point == null)
			{
				point = new MarkerPoint();
				points.setObject(i, point);
			}
			point.set(((LabelSegmentInfo) spokes.getObject(i)).m_segment, scale, labelGap);
		}
	}

	/** The spoke of a 1-based category number (the x plot value of a radar point). */
	MarkerPoint getPoint(int category)
	{
		return (MarkerPoint) points.getObject(category - 1);
	}
}
