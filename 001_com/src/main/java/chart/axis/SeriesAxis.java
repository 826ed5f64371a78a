package chart.axis;

import render3d.Renderer;
import render3d.Vector3;

/**
 * The series axis of a 3-D plot, its z (depth) axis: one division per series row, each series
 * laid out at the centre of its division (see AbstractSeries3D.layoutPoints).
 */
class SeriesAxis extends CategoryAxis {

	SeriesAxis(Plot3DInfo owner) {
		super(owner);
	}

	/** The series scale (3). */
	public boolean checkType(short type) {
		return type == 3;
	}

	/** Places the point along the depth. */
	void adjustParallelPosition(Vector3 point3d, float position) {
		point3d.z = position;
	}

	/** The series axis stays on its edge of the floor; it is only projected again. */
	void checkIntersection(Renderer renderer) {
		getSegment().toDevice(renderer);
	}

	float getMax() {
		return getEndPoint().z;
	}

	float getMin() {
		return getStartPoint().z;
	}

	/** The other axes cross the series axis at its first series. */
	float getPointOfIntersection() {
		return fromStart(0);
	}
}
