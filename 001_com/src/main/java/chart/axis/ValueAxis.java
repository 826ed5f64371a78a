package chart.axis;

import render3d.Facet;
import render3d.LineSegment;
import render3d.Renderer;
import render3d.Vector3;

// value axis
class ValueAxis extends AxisBase {

	ValueAxis(Plot3DInfo owner) {
		super(owner);
	}

	/**
	 * Only axis types 0 and 2 are handled by this painter.
	 */
	public boolean checkType(short type) {
		return type == 0 || type == 2;
	}

	public boolean isVerticalForTickLabelsForInit() {
		return m_axis.isVertical();
	}

	/**
	 * Places the point along the axis: y for a vertical axis, x otherwise.
	 */
	void adjustParallelPosition(Vector3 point3d, float intersectX) {
		if (m_bVertical) {
			point3d.y = intersectX;
		} else {
			point3d.x = intersectX;
		}
	}

	void afterWorldPosition(boolean bInit) {
		if (bInit) {
			if (isDrawable()) {
				if (updateVerticalForTickLabels()) {
					short tickType = getTickType(true);
					// Tick types 3, 4, 7 and 8 put both ticks and labels on the opposite side.
					m_bLabelsSwitched = m_bTickSwitched = tickType == 3
						|| tickType == 4
						|| tickType == 7
						|| tickType == 8;
				}
				if (!(owner.isInPlot())) {
					m_bVisible = false;
				}
			} else {
				// When not drawable, a negative owner level hides the axis.
				if (getOwnerValue() < 0) {
					m_bVisible = false;
				}
			}
		}
	}

	Vector3 getGridVertex2(Facet facet, boolean bHorizontal) {
		return (bHorizontal || !m_bVertical) ? facet.getVertex(3) : facet.getVertex(1);
	}


	/** The axis extent is divided evenly into the major divisions of the scale. */
	float getLengthOfDivision(double value) {
		return getExtent() / Math.max(1, m_scale.getMajorDivisionsForLayout());
	}

	float getPointOfIntersection() {
		return getPointOfValue(m_scale.getIntersectionForLayout(), true);
	}

	/**
	 * The world coordinate of a value: its share of the scale along the extent, from the start,
	 * or from the end when reversed.
	 */
	float getPointOfValue(double value, boolean inRange) {
		float f = (float) m_scale.getPercentOfValue(value, inRange) * getExtent();
		return m_bReversed ? getMax() - f : getMin() + f;
	}

	float getPointOfValueForLabel(int i, int majorCount) {
		return getPointOfValueForTick(i, true);
	}

	/** Major ticks stand at the values of level 0 of the scale, minor ones at its minor values. */
	float getPointOfValueForTick(int i, boolean isMajor) {
		return getPointOfValue(isMajor ? m_scale.getValue(0, i).getNumber() : m_scale.getMinorValues().getValue(i), true);
	}

	float getPointOfValueForAxisLine(double value) {
		return getPointOfValue(value, true);
	}

	/**
	 * Offsets from the start, or from the end when reversed, so value order follows the axis
	 * direction.
	 */
	float getPointOfDivision(double value) {
		float f = getDivisionOffset(value);
		return m_bReversed ? getMax() - f : getMin() + f;
	}
}
