package chart;

import com.mirafen.paint.IntPoint;
import com.mirafen.paint.SizedRect;

/**
 * Painter of an axis of a flat (2-D) plot: the axis segment lies on an edge or crossing line of
 * the plot area, and values map to device positions along it (getPointOf... in subclasses).
 */
abstract class ValueAxis extends AxisInfo {

	/** The plot the axis belongs to; its bounds are the plot area. */
	final SeriesGroup owner;

	ValueAxis(SeriesGroup owner) {
		super(owner.m_painter);
		this.owner = owner;
	}

	abstract int getLengthOfDivision(double value);

	/** How many points a trend line drawn along this axis has. */
	abstract int getNumTrendLinePoints();

	abstract int getPointOfDivision(double division);

	/** Where the other axis crosses this one. */
	abstract int getPointOfIntersection();

	abstract int getPointOfValue(double value, boolean inRange);

	abstract int getPointOfValueForLabel(int index, int span);

	abstract int getPointOfValueForTick(int index, boolean major);

	abstract int getPointOfValueForAxisLine(double value);

	/**
	 * The y (value) axis runs along the plot's value direction (up, or across for horizontal
	 * bars: the plot's m_bVertical false), the x axis at right angles to it.
	 */
	@Override
	public boolean isVerticalForInit() {
		return (m_axis.getType() == 1) == owner.m_bVertical;
	}

	/**
	 * Puts the axis on the plot area: a vertical axis from top to bottom at x = crossing, a
	 * horizontal one from left to right at y = crossing.
	 */
	public void layoutSegment(SizedRect plot, int crossing) {
		if (m_bVertical) {
			m_segment.set(crossing, plot.y, crossing, plot.bottom());
		} else {
			m_segment.set(plot.x, crossing, plot.right(), crossing);
		}
	}

	@Override
	public void getAxisLineCoordinates(IntPoint from, IntPoint to, double position, boolean isVertical) {
		acrossPlot(from, to, getPointOfValueForAxisLine(position), isVertical);
	}

	@Override
	public void getGridCoordinates(IntPoint from, IntPoint to, int i, boolean isVertical, boolean isInner) {
		acrossPlot(from, to, getPointOfValueForTick(i, isInner), isVertical);
	}

	/**
	 * Labels next to the axis stand at the axis line; low labels at the left or bottom edge of the
	 * plot and high ones at the right or top edge.
	 */
	@Override
	public void getLabelCoordinates(IntPoint point, int i, int span) {
		int position = getPointOfValueForLabel(i, span);
		int type = getLabelPositionType();
		if (m_bVertical) {
			int x = type == LABELS_LOW ? owner.x : type == LABELS_HIGH ? owner.right() : m_segment.x1;
			point.set(x, position);
		} else {
			int y = type == LABELS_LOW ? owner.bottom() : type == LABELS_HIGH ? owner.y : m_segment.y1;
			point.set(position, y);
		}
	}

	@Override
	public void getTickCoordinates(
		IntPoint point1,
		IntPoint point2,
		int i,
		int tickLength,
		short tickPosition,
		boolean isInner) {
		int position = getPointOfValueForTick(i, isInner);
		if (m_bVertical) {
			point1.set(m_segment.x1, position);
		} else {
			point1.set(position, m_segment.y1);
		}
		getTickCoordinatesCartesian(point1, point2, i, tickLength, tickPosition);
	}

	/** A line across the plot area at the axis position. */
	private void acrossPlot(IntPoint from, IntPoint to, int position, boolean isVertical) {
		if (isVertical) {
			from.set(owner.x, position);
			to.set(owner.right(), position);
		} else {
			from.set(position, owner.y);
			to.set(position, owner.bottom());
		}
	}
}
