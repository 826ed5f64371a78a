/*
 * Maps values on a linear value axis to pixel positions along the axis segment. Ticks, labels,
 * divisions, the axis line and the intersection point all go through getPointOfValue, which scales
 * the scale model's percent of a value by the axis length. Major ticks read values from the
 * scale's main level and minor ticks from its minor values.
 */
package chart;

import app.numeric.NumericUtils;

class LinearAxis extends ValueAxis {

    LinearAxis(SeriesGroup operator) {
        super(operator);
    }

    public boolean checkType(short axisTyp_) {
        // Only axis type code 1 is accepted.
        return (axisTyp_ == 1);
    }

    public AxisDelegate createDelegate() {
        return new LinearAxisDelegate(this);
    }

    int getLengthOfDivision(double valueNum) {
        // how far between each of the division marks
        return 0;
    }

    int getNumTrendLinePoints() {
        return 20;
    }

    int getPointOfDivision(double divisionNum) {
        // The division number is truncated to an int and used as a major tick index.
        return getPointOfValueForTick((int) divisionNum, true);
    }

    int getPointOfIntersection() {
        return getPointOfValue(
                m_scale.getIntersectionForLayout(),
                true);
    }

    int getPointOfValue(double val, boolean inRange) {
        // Percent times length is rounded by adding 0.5, e.g. 0.25 of length 200 gives 50;
        // horizontally with x1 = 100 that is 150, or 250 from x2 = 300 when reversed.
        int ret = (int) ((m_scale.getPercentOfValue(val, inRange) * getLength2D())
                + 0.5);

        if (m_bVertical) {
            // Vertical positions count up from the bottom edge y2 unless the axis is reversed, in
            // which case they count down from y1.
            ret = m_bReversed ? m_segment.y1 + ret : m_segment.y2 - ret;
            // With inRange set, the point is clamped into the segment, so values outside the scale
            // land on its ends.
            if (inRange) {
                ret = NumericUtils.bound(m_segment.y1, ret, m_segment.y2);
            }
        } else {
            ret = m_bReversed ? m_segment.x2 - ret : m_segment.x1 + ret;
            if (inRange) {
                ret = NumericUtils.bound(m_segment.x1, ret, m_segment.x2);
            }
        }

        return ret;
    }

    int getPointOfValueForLabel(int index, int labelLevel_) {
        return getPointOfValueForTick(index, true);
    }

    int getPointOfValueForTick(int colNum, boolean major) {
        return getPointOfValue(major ? m_scale.getValue(0, colNum).getNumber()
                : m_scale.getMinorValues().getValue(colNum),
                true);
    }

    int getPointOfValueForAxisLine(double dVal) {
        return getPointOfValue(dVal, true);
    }
}
