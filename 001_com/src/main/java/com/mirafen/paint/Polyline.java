package com.mirafen.paint;

import app.numeric.NumericUtils;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * An open line through int points, such as the leader line of a data label: unlike its polygon
 * base no closing edge is implied, and a point hits it when it lies on one of its segments.
 */
public class Polyline extends IntPolygon {
	public Polyline() {
	}

	/**
	 * Sets the first segment, points 0 and 1, to (x1, y1) - (x2, y2); the points after them stay.
	 */
	public void setFirstSegment(int x1, int y1, int x2, int y2) {
		while (npoints < 2) {
			addPoint(0, 0);
		}
		xpoints[0] = x1;
		ypoints[0] = y1;
		xpoints[1] = x2;
		ypoints[1] = y2;
	}

	/**
	 * A copy stays a line; copy then fills its points.
	 */
	@Override
	public CloneableNode newInstance(CopyContext context) {
		return new Polyline();
	}

	/**
	 * True when the point lies within the line tolerance of one of the segments.
	 */
	@Override
	public boolean contains(int x, int y) {
		return NumericUtils.isPointOnPolygon(xpoints, ypoints, npoints, x, y, true);
	}
}
