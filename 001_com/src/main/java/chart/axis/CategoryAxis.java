package chart.axis;

import render3d.Facet;
import render3d.LineSegment;
import render3d.Renderer;
import render3d.Vector3;

/**
 * The category (or time) axis of a 3-D plot, its x axis: the axis extent is divided evenly into
 * the categories, and the points of a category stand at the centre of its division when the axis
 * crosses between categories, else at its start.
 */
class CategoryAxis extends AxisBase {

	CategoryAxis(Plot3DInfo owner) {
		super(owner);
	}

	/** Category (0) and time (2) scales. */
	public boolean checkType(short type) {
		return type == 0 || type == 2;
	}

	/** Places the point along the axis: y for a vertical axis, x otherwise. */
	void adjustParallelPosition(Vector3 point3d, float position) {
		if (m_bVertical) {
			point3d.y = position;
		} else {
			point3d.x = position;
		}
	}

	/**
	 * After the first placement the labels take the direction of the projected axis; an axis that
	 * cannot be drawn is hidden when the plot is seen from below.
	 */
	void afterWorldPosition(boolean bInit) {
		if (bInit) {
			if (isDrawable()) {
				updateVerticalForTickLabels();
			} else if (getOwnerValue() < 0) {
				m_bVisible = false;
			}
		}
	}

	/**
	 * A grid line runs from the first vertex of the facet to its fourth, both moved to the same
	 * axis position: across the back wall, or along the depth of the floor.
	 */
	Vector3 getGridVertex2(Facet facet, boolean isVertical) {
		return facet.getVertex(3);
	}

	/** The axis extent is divided evenly into the major divisions of the scale. */
	float getLengthOfDivision(double position) {
		return getExtent() / Math.max(1, m_scale.getMajorDivisionsForLayout());
	}

	/** The centre of division position (0 the first). */
	float getPointOfDivision(double position) {
		return fromStart(getDivisionOffset(position));
	}

	/** Where the value axis crosses this one, a category. */
	float getPointOfIntersection() {
		return getPointOfValueForAxisLine(m_scale.getIntersectionForLayout());
	}

	/**
	 * The place of category value (1 the first): the centre of its division when crossing between
	 * categories, else its start.
	 */
	float getPointOfValue(double value, boolean isCrossBetween) {
		float length = getLengthOfDivision(value);
		float offset = (float) (value - 1) * length;
		if (isCrossBetween || m_bCrossBetween) {
			offset += length / 2;
		}
		return fromStart(offset);
	}

	/** Label i stands where the points of category i + 1 stand. */
	float getPointOfValueForLabel(int i, int majorCount) {
		return getPointOfValue(i + 1, false);
	}

	/** Ticks stand on the boundaries of the divisions. */
	float getPointOfValueForTick(int i, boolean isInner) {
		return fromStart(i * getLengthOfDivision(i));
	}

	float getPointOfValueForAxisLine(double position) {
		return getPointOfValue(position, false);
	}

	/** An offset from the start, or from the end when reversed, so that order follows the axis. */
	float fromStart(float offset) {
		return m_bReversed ? getMax() - offset : getMin() + offset;
	}
}
