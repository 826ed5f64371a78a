/*
 * Base for the axes of a 3D plot. layoutAxis places the axis segment on an edge of the owner's
 * bounding box chosen by tick type, projects it to the device and lets the subclass finish. Ticks,
 * grid lines, labels and titles are found by taking a 3D base point, setting its along-axis
 * coordinate to a value's world position through the subclass mappings, and projecting it through
 * the owner. getMin, getMax and the projections read the segment, so layoutAxis must run first.
 */
package chart.axis;

import app.numeric.NumericUtils;

import chart.CalloutGeometry;
import chart.AxisTitleInfo;
import chart.AxisInfo;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Line;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;

import render3d.Facet;
import render3d.LineSegment;
import render3d.Renderer;
import render3d.Vector3;

// Base class for the 3D axes
public abstract class AxisBase extends AxisInfo {
	/**
	 * The 3D plot that supplies the bounding-box corners, facet sets, tick type, projection and a
	 * shared temporary vector.
	 */
	Plot3DInfo owner;

	AxisBase(Plot3DInfo owner) {
		super(owner.m_painter);
		this.owner = owner;
	}

	/**
	 * Segments are LineSegments, which getSegment relies on when it casts m_segment.
	 */
	public Line createSegment() {
		return new LineSegment();
	}

	public AxisTitleInfo createTitleInfo() {
		return new Axis3DInfo(this);
	}

	/**
	 * Maps the value with getPointOfValueForAxisLine and then draws exactly like a grid line.
	 */
	public void getAxisLineCoordinates(IntPoint from, IntPoint to, double position, boolean isVertical) {
		drawGridLine(from, to, getPointOfValueForAxisLine(position), isVertical);
	}

	public void getGridCoordinates(
		IntPoint from,
		IntPoint to,
		int i,
		boolean isVertical,
		boolean isInner) {
		drawGridLine(from, to, getPointOfValueForTick(i, isInner), isVertical);
	}

	/**
	 * A vertical line spans the top facet and any other line spans the front facet. Both ends
	 * start from facet vertices, are moved to the same along-axis value and are projected; the
	 * owner's temporary vector is overwritten for each end.
	 */
	private void drawGridLine(IntPoint from, IntPoint to, float value, boolean isVertical) {
		Vector3 vector = owner.getTempVector();
		Facet facet = isVertical ? getTopFacetSet().getTopFacet() : getFrontFacetSet().getFrontFacet();
		vector.set(facet.getFirstVertex());
		projectAtPosition(vector, from, value);
		vector.set(getGridVertex2(facet, isVertical));
		projectAtPosition(vector, to, value);
	}

	public void getLabelCoordinates(IntPoint point, int i, int j) {
		float fPos = getPointOfValueForLabel(i, j);
		Vector3 point3d = getLabelBasePoint();
		// Label position type 1 shifts the base point to the bounding box's minimum across the
		// axis before projecting.
		if (getLabelPositionType() == 1) {
			moveToMinCorner(point3d);
		}
		projectAtPosition(point3d, point, fPos);
	}

	/**
	 * Labels sit beyond the longest visible tick plus a font-based gap.
	 */
	public int getLabelOffset(DeviceContext dc) {
		return getTickAndLabelExtent(dc) + getFontOffset(dc);
	}

	/**
	 * Sets only one coordinate: x for a vertical axis, y otherwise, leaving the other as the
	 * caller passed it. The borrowed global point is released before returning.
	 */
	public void getLabelPositionOuter(IntPoint point) {
		IntPoint tmpPoint = m_painter.getGlobalPoint();
		Vector3 point3d = getLabelBasePoint();
		moveToMinCorner(point3d);
		toDevicePoint(point3d, tmpPoint);
		if (m_bVertical) {
			point.x = tmpPoint.x;
		} else {
			point.y = tmpPoint.y;
		}
		m_painter.releaseGlobalPoint();
	}

	public void getTickCoordinates(
		IntPoint point1,
		IntPoint point2,
		int i,
		int nTotal,
		short tickPosition,
		boolean isInner) {
		// point1 is projected at the tick's value before both points are handed to
		// getTickCoordinatesCartesian.
		projectAtPosition(getLabelBasePoint(), point1, getPointOfValueForTick(i, isInner));

		getTickCoordinatesCartesian(point1, point2, i, nTotal, tickPosition);
	}

	public int getTickLength(DeviceContext dc, boolean isMajor) {
		// The tick length is a fixed 50 twips in device units, the same for major and minor ticks.
		return dc.twips2DeviceX(50);
	}

	/**
	 * For vertically laid labels, the title x lies past the right or left edge by the label offset
	 * plus that side's inset, depending on whether labels are switched, and y is the segment
	 * midpoint. Horizontal labels mirror this on y, above or below. Both borrowed rectangles are
	 * released at the end.
	 */
	public void getTitleCoordinates(DeviceContext dc, IntPoint point) {
		Rect insetRect = m_painter.getGlobalRect();
		SizedRect rect = m_painter.getGlobalRectangle();
		super.getInsets(dc, insetRect);
		owner.adjustForTitle(rect);
		int nOffset = m_titleInfo.getOffsetFromLabels(dc);
		if (m_bVerticalForTickLabels) {
			point.x =
				m_bLabelsSwitched
					? rect.right() + nOffset + insetRect.right
					: rect.x - nOffset - insetRect.left;
			point.y = (m_segment.y1 + m_segment.y2) / 2;
		} else {
			point.x = (m_segment.x1 + m_segment.x2) / 2;
			point.y =
				m_bLabelsSwitched
					? rect.y - nOffset - insetRect.top
					: rect.bottom() + nOffset + insetRect.bottom;
		}
		m_painter.releaseGlobalRect();
		m_painter.releaseGlobalRectangle();
	}

	public int getLength2D() {
		// A projected segment running backwards gives a negative length, so the sign is dropped.
		return Math.abs(super.getLength2D());
	}

	public int getNumSegmentsPerGridLine() {
		return 2;
	}

	public boolean isCrossBetweenForInit() {
		return m_scale.doCrossBetween();
	}

	public boolean isLabelsSwitchedForInit() {
		return owner.isLabelsSwitched(this);
	}

	public boolean isReverseOrderForInit() {
		return m_scale.isReverseOrder();
	}

	public boolean isTickSwitchedForInit() {
		return owner.isTickSwitched(this);
	}

	public boolean isVerticalForInit() {
		return m_axis.isVertical();
	}

	public boolean isVisibleForInit() {
		return m_axis.isVisible();
	}

	abstract void adjustParallelPosition(Vector3 point, float offset);

	abstract void afterWorldPosition(boolean checkVisibility);

	/**
	 * Pins the cross-axis coordinate of both segment ends to the Y axis element's intersection
	 * point (x for a vertical axis, y otherwise), then reprojects the segment.
	 */
	void checkIntersection(Renderer renderer) {
		float fIntersectX = owner.getYAxisElement().getPointOfIntersection();
		LineSegment segment = getSegment();
		Vector3 startp = segment.getPoint1();
		Vector3 endp = segment.getPoint2();
		if (m_bVertical) {
			endp.x = fIntersectX;
			startp.x = fIntersectX;
		} else {
			endp.y = fIntersectX;
			startp.y = fIntersectX;
		}
		segment.toDevice(renderer);
	}

	abstract Vector3 getGridVertex2(Facet facet, boolean isVertical);

	abstract float getLengthOfDivision(double position);

	/**
	 * Reads the end point along the axis direction; the result is not guaranteed to exceed getMin,
	 * which is why getExtent takes the absolute value.
	 */
	float getMax() {
		Vector3 point3d = getEndPoint();
		return m_bVertical ? point3d.y : point3d.x;
	}

	float getMin() {
		Vector3 point3d = getStartPoint();
		return m_bVertical ? point3d.y : point3d.x;
	}

	abstract float getPointOfDivision(double position);

	abstract float getPointOfIntersection();

	abstract float getPointOfValue(double position, boolean isCrossBetween);

	abstract float getPointOfValueForLabel(int i, int majorCount);

	abstract float getPointOfValueForTick(int position, boolean isInner);

	abstract float getPointOfValueForAxisLine(double position);

	boolean updateVerticalForTickLabels() {
		// The projected segment's angle is rounded to whole degrees, and the axis counts as
		// vertical for labels from 34 through 146. For example, 90.2 becomes 90 (vertical), while
		// 30 stays horizontal.
		int angle = (int) Math.abs(CalloutGeometry.getAngle(m_segment.x2, m_segment.y2, m_segment.x1, m_segment.y1) + 0.5);
		m_bVerticalForTickLabels = angle > 33 && angle < 147;
		return m_bVerticalForTickLabels;
	}

	int getOwnerValue() {
		return owner.getLevel();
	}

	/**
	 * Uses 20% of the font height for vertically laid labels and 30% otherwise, converted from
	 * twips to device units. A height of 200 gives 40 or 60 twips.
	 */
	int getFontOffset(DeviceContext dc) {
		int offset = getFontHeight();
		offset = m_bVerticalForTickLabels ? (offset * 20) / 100 : (offset * 30) / 100;
		return dc.twips2DeviceY(offset);
	}

	/**
	 * The larger of the visible major and minor tick lengths, or 0 when neither kind is shown.
	 */
	int getTickAndLabelExtent(DeviceContext dc) {
		return NumericUtils.max(
			isTicksVisible(true) ? getTickLength(dc, true) : 0,
			isTicksVisible(false) ? getTickLength(dc, false) : 0);
	}

	float getExtent() {
		return Math.abs(getMax() - getMin());
	}

	/** The offset from the start of the axis to the centre of division value. */
	float getDivisionOffset(double value) {
		// With a division length of 10, value 2 gives (2 + 0.5) * 10 = 25, the middle of the third
		// division.
		return (float) ((value + 0.5) * getLengthOfDivision(value));
	}

	Vector3 getStartPoint() {
		return getSegment().getPoint1();
	}

	Vector3 getEndPoint() {
		return getSegment().getPoint2();
	}

	FacetSet getTopFacetSet() {
		return owner.createTopFacetSet(this);
	}

	FacetSet getFrontFacetSet() {
		return owner.createFrontFacetSet(this);
	}

	short getTickType(boolean isMinor) {
		return owner.getTickType(isMinor);
	}

	LineSegment getSegment() {
		return (LineSegment) m_segment;
	}

	boolean isDrawable() {
		return owner.isDrawable();
	}

	/**
	 * Places the segment on the owner's bounding box. A special layout runs along z at min y, with
	 * x at max x only when the owner is vertical and the tick type is at most 4. Otherwise a
	 * vertical axis spans min to max y at a corner chosen by tick type: 1 or 6 gives min x and max
	 * z, 2 or 5 gives max x and min z, 3 or 8 gives max x and max z, and anything else gives min x
	 * and min z. A horizontal axis spans x at min y, with min z for tick types 3 through 6 and max
	 * z otherwise.
	 */
	void layoutAxis(Renderer renderer, boolean bInit) {
		// get cube position
		Vector3 min = owner.getMinCorner();
		Vector3 max = owner.getMaxCorner();

		// get tick type
		float x1, y1, x2, y2, z1, z2;
		short tickType = getTickType(true);

		if (owner.hasSpecialLayout(this)) {
			if (owner.m_bVertical) {
				y2 = y1 = min.y;
				x2 = x1 = (tickType <= 4) ? max.x : min.x;
			} else {
				y2 = y1 = min.y;
				x2 = x1 = min.x;
			}
			z1 = min.z;
			z2 = max.z;
		} else {
			if (m_bVertical) { // for y axis
				y2 = max.y;
				y1 = min.y;
				switch (tickType) {
					case 1 :
					case 6 :
						x2 = x1 = min.x;
						z2 = z1 = max.z;
						break;
					case 2 :
					case 5 :
						x2 = x1 = max.x;
						z2 = z1 = min.z;
						break;
					case 3 :
					case 8 :
						x2 = x1 = max.x;
						z2 = z1 = max.z;
						break;
					default :
						x2 = x1 = min.x;
						z2 = z1 = min.z;
						break;
				}
			} else {
				x2 = max.x;
				x1 = min.x;
				y2 = y1 = min.y;
				z2 = z1 = (tickType >= 3 && tickType <= 6)
					? min.z
					: max.z;
			}
		}
		LineSegment segment = getSegment();
		segment.set(x1, y1, z1, x2, y2, z2);
		segment.toDevice(renderer);
		// The subclass runs its follow-up only after the segment has its device coordinates.
		afterWorldPosition(bInit);
	}

	/**
	 * Moves the point to the box minimum across the axis: x for a vertical axis, y otherwise.
	 */
	private void moveToMinCorner(Vector3 point3d) {
		Vector3 min = owner.getMinCorner();
		if (m_bVertical) {
			point3d.x = min.x;
		} else {
			point3d.y = min.y;
		}
	}

	/**
	 * Modifies point3d in place before projecting it.
	 */
	private void projectAtPosition(Vector3 point3d, IntPoint point, float floatAxisPos) {
		adjustParallelPosition(point3d, floatAxisPos);
		toDevicePoint(point3d, point);
	}

	private Vector3 getLabelBasePoint() {
		// Every label and tick base point is derived from the segment's start point.
		return owner.getCrossBetweenVector(getStartPoint());
	}

	private void toDevicePoint(Vector3 point3d, IntPoint point) {
		owner.projectPoint(point3d, point);
	}
}
