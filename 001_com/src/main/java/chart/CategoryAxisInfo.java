package chart;

/**
 * The category (or time) axis of a flat plot: the axis segment is divided evenly into the major
 * divisions of the scale, the points of a category stand where the scale puts them (the centre of
 * its division when the axis crosses between categories), ticks stand on the division boundaries
 * and each label under the points of its category.
 */
class CategoryAxisInfo extends ValueAxis {

	CategoryAxisInfo(SeriesGroup owner) {
		super(owner);
	}

	/** Category (0) and time (2) scales. */
	public boolean checkType(short type) {
		return type == 0 || type == 2;
	}

	/** The length of one division (one category when crossing between) in device units. */
	int getLengthOfDivision(double value) {
		return Math.abs(getLength2D()) / Math.max(1, m_scale.getMajorDivisionsForLayout());
	}

	/** A trend line gets a point per category and one more. */
	int getNumTrendLinePoints() {
		return m_scale.getValueCount() + 1;
	}

	/** The centre of division (0 the first). */
	int getPointOfDivision(double division) {
		return getPointOfValueForAxisLine(division + 0.5);
	}

	/** The boundary of the divisions the value axis crosses at. */
	int getPointOfIntersection() {
		return getPointOfValueForAxisLine(m_scale.getIntersectionForLayout());
	}

	/** The place of category value (1 the first). */
	int getPointOfValue(double value, boolean inRange) {
		return fromStart((int) (m_scale.getPercentOfValue(value, inRange) * Math.abs(getLength2D()) + 0.5));
	}

	/** Label i stands where the points of category i + 1 stand. */
	int getPointOfValueForLabel(int index, int span) {
		return getPointOfValue(index + 1, true);
	}

	/** Tick i stands on the boundary before division i. */
	int getPointOfValueForTick(int index, boolean major) {
		return getPointOfValueForAxisLine(index);
	}

	/** The boundary after division (a count of divisions from the start). */
	int getPointOfValueForAxisLine(double division) {
		int divisions = Math.max(1, m_scale.getMajorDivisionsForLayout());
		return fromStart((int) (division * Math.abs(getLength2D()) / divisions + 0.5));
	}

	/**
	 * An offset from the start of the axis, or from its end when reversed: a vertical axis grows
	 * upward from its bottom end, a horizontal one rightward from its left end.
	 */
	private int fromStart(int offset) {
		if (m_bVertical) {
			return m_bReversed ? m_segment.y1 + offset : m_segment.y2 - offset;
		}
		return m_bReversed ? m_segment.x2 - offset : m_segment.x1 + offset;
	}
}
