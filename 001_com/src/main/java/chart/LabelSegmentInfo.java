package chart;

import com.mirafen.paint.Line;

/**
 * A spoke of a radar plot, from the centre to the point of its category on the outer ring, with
 * its angle; the category label is placed beyond its end.
 */
public class LabelSegmentInfo {

	public final Line m_segment = new Line();
	/** The angle of the spoke in degrees, screen coordinates (CalloutGeometry). */
	public double angle;

	/**
	 * Sets the spoke of category index out of count around the centre (x, y) with the radius;
	 * the first spoke points up and the others follow clockwise.
	 */
	public void set(int x, int y, int radius, int index, int count) {
		angle = -90.0 + (360.0 * index) / Math.max(1, count);
		m_segment.set(
			x,
			y,
			x + (int) Math.round(CalloutGeometry.getAdjacent(radius, angle)),
			y + (int) Math.round(CalloutGeometry.getOpposite(radius, angle)));
	}

	/** The length of the spoke in device units, rounded. */
	public int getLength2D() {
		return (int) (CalloutGeometry.getRadius(m_segment.x1, m_segment.y1, m_segment.x2, m_segment.y2) + 0.5);
	}
}
