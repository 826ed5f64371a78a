package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.SizedRect;

/**
 * Data label of a pie wedge. The label is placed by the wedge's mid angle: inside the wedge for
 * inside end, centre and best fit, outside the arc for the other positions. Best-fit labels that
 * collide are moved out later by PieSeriesLabelLayout.
 */
class PieLabelInfo extends DataPointLabelInfo
{
	PieLabelInfo(ChartPainter painter, DataPointInfo dataPointInfo)
	{
		super(painter, dataPointInfo);
	}

	/** A pie label without a position of its own is laid out as best fit (9). */
	@Override
	public short getCurrentPosition()
	{
		short position = super.getCurrentPosition();
		return position != 0 ? position : 9;
	}

	/**
	 * Lays the label out for the wedge cut from the pie rectangle bounds at the given mid angle.
	 * The angle is kept in [-90, 270), the range the pie label ring sorts by.
	 */
	void layout4Pie(DeviceContext dc, SizedRect bounds, double angle)
	{
		double a = angle % 360;
		if (a < -90)
			a += 360;
		else if (a >= 270)
			a -= 360;
		m_pieLayout.m_dAngle = a;

		int cx = bounds.midX();
		int cy = bounds.midY();
		int r = bounds.halfWidth();
		int px = cx + (int) (CalloutGeometry.getAdjacent(r, a) + .5);
		int py = cy + (int) (CalloutGeometry.getOpposite(r, a) + .5);
		m_pointX = px;
		m_pointY = py;

		if (isVisible()) {
			short position = getCurrentPosition();
			switch (position) {
				case 2:
				case 9:
					// inside end: three quarters of the way from the centre to the arc
					m_pieLayout.layoutAuto((short) 2, cx, cy, px, py);
					break;
				case 3:
					m_pieLayout.layoutAuto((short) 3, cx, cy, px, py);
					break;
				default:
					CalloutGeometry.positionOutside(this, cx, cy, px, py, a);
					break;
			}
			setDefaultLocation(px, py, cx, cy, r);
			// A label that ends up off the pie, by its position or its user offset, is led to its
			// point.
			checkLeaderLine(CalloutGeometry.getRadius(midX(), midY(), cx, cy) > r);
		}
	}
}
