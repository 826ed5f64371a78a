package chart;

import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Line;

/**
 * A spoke of a radar plot as one value scale sees it: values are placed on the spoke at the
 * distance from the centre that the scale gives them.
 */
class MarkerPoint
{
	/** The spoke, from the centre (x1, y1) to the outer ring (x2, y2). */
	Line m_segment;
	/** How far a point label stands beyond its point on the spoke. */
	int side;
	private ValueAxis scale;

	void set(Line spoke, ValueAxis scale, int side)
	{
		m_segment = spoke;
		this.scale = scale;
		this.side = side;
	}

	/**
	 * Puts into pt the point of the value on the spoke; inRange keeps it within the scale.
	 */
	void place(IntPoint pt, double value, boolean inRange)
	{
		int position = scale.getPointOfValue(value, inRange);
		Line axis = scale.m_segment;
		// the scale runs from the centre outwards along its own segment
		int distance = scale.m_bVertical ? axis.y2 - position : position - axis.x1;
		int length = scale.getLength2D();
		if (length == 0)
		{
			pt.x = m_segment.x1;
			pt.y = m_segment.y1;
			return;
		}
		pt.x = m_segment.x1 + (int) Math.round((double) (m_segment.x2 - m_segment.x1) * distance / length);
		pt.y = m_segment.y1 + (int) Math.round((double) (m_segment.y2 - m_segment.y1) * distance / length);
	}
}
