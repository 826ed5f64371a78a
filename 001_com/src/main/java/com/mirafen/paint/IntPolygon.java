package com.mirafen.paint;

import app.numeric.NumericUtils;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * Polygon using int coordinates.
 */

public class IntPolygon extends BufferBase {
	/** number of points */
	public int npoints;
	/** array of x coordinates */
	public int xpoints[];
	/** array of y coordinates */
	public int ypoints[];

	/**
	 * Cached bounds, recomputed by every getBounds call and shifted by translate.
	 */
	private SizedRect bounds;

	/**
	 * Starts with room for four points and npoints at 0.
	 */
	public IntPolygon() {
		this.xpoints = new int[4];
		this.ypoints = new int[4];
	}

	/**
	 * Here npoints equals the capacity, so all points start at 0,0 and addPoint grows the arrays
	 * first.
	 */
	public IntPolygon(int nPoints) {
		this.npoints = nPoints;
		this.xpoints = new int[this.npoints];
		this.ypoints = new int[this.npoints];
	}

	/**
	 * Add all points from another polygon.
	 */

	public void add(IntPolygon polygon) {
		for (int i = 0; i < polygon.npoints; i++)
			addPoint(polygon.xpoints[i], polygon.ypoints[i]);
	}

	/** Add polygon at boundaries of given rectangle */
	public void add(SizedRect rect) {
		addPoint(rect.x, rect.y);
		addPoint(rect.right(), rect.y);
		addPoint(rect.right(), rect.bottom());
		addPoint(rect.x, rect.bottom());
	}

	/**
	 * add point to end of polygon.
	 * 
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coordinate
	 */
	public void addPoint(int x, int y) {
		// Full arrays double in size, e.g. 4 to 8.
		if (this.npoints == this.xpoints.length) {
			// grow at least by one so an empty array can take a point
			int newLength = Math.max(this.npoints * 2, 1);
			int[] array = new int[newLength];
			System.arraycopy(xpoints, 0, array, 0, this.npoints);
			this.xpoints = array;
			array = new int[newLength];
			System.arraycopy(ypoints, 0, array, 0, this.npoints);
			this.ypoints = array;
		}
		this.xpoints[this.npoints] = x;
		this.ypoints[this.npoints] = y;
		this.npoints++;
	}

	/**
	 * Return whether polygon contains given point.
	 */
	public boolean contains(int x2, int y2) {
		// Cheap bounding box check first; points outside it skip the polygon test.
		if (this.getBounds().contains(x2, y2))
			return NumericUtils.isPointOnPolygon(this.xpoints, this.ypoints, this.npoints, x2, y2, false);
		else
			return false;
	}

	/**
	 * Return if polygon equals given polygon.
	 */
	public boolean equals(IntPolygon pPolygon) {
		if (this.npoints != pPolygon.npoints)
			return false;
		for (int i = 0; i < npoints; i++)
			if ((pPolygon.xpoints[i] != xpoints[i]) || (pPolygon.ypoints[i] != ypoints[i]))
				return false;
		return true;
	}

	/**
	 * Returns the shared cached rectangle, rebuilt on each call; callers should not keep it across
	 * changes.
	 */
	public SizedRect getBounds() {
		return computeBounds();
	}

	@Override
	public CloneableNode newInstance(CopyContext pContext) {
		// Allocates capacity for this polygon's points but resets the count, leaving copy to fill
		// them.
		IntPolygon polygon = new IntPolygon(this.npoints);
		polygon.npoints = 0;
		return polygon;
	}

	@Override
	public void copy(BufferKey polygon, CopyContext pContext) {
		IntPolygon polygon2 = (IntPolygon) polygon;
		// Arrays are replaced only when too small, so leftover slots past npoints may hold old
		// values.
		if (this.xpoints.length < polygon2.npoints) {
			this.xpoints = new int[polygon2.npoints];
			this.ypoints = new int[polygon2.npoints];
		}
		this.npoints = polygon2.npoints;
		System.arraycopy(polygon2.xpoints, 0, xpoints, 0, this.npoints);
		System.arraycopy(polygon2.ypoints, 0, ypoints, 0, this.npoints);
		this.bounds = (polygon2.bounds != null) ? (SizedRect) polygon2.bounds.clone(pContext) : null;
	}

	/** Set polygon from points of given polygon. */
	public void set(IntPolygon pPolygon) {
		// Resets count without shrinking the arrays, then appends.
		this.npoints = 0;
		this.add(pPolygon);
	}

	/**
	 * Set polygon from boundaries of given rectangle.
	 */
	public void set(SizedRect pRect) {
		this.npoints = 0;
		this.add(pRect);
	}

	/**
	 * translate (move) polygon by given x and y distance.
	 */
	public void translate(int deltaX, int deltaY) {
		int i = this.npoints;
		while (i-- > 0) {
			this.xpoints[i] += deltaX;
			this.ypoints[i] += deltaY;
		}
		if (bounds != null)
			bounds.translate(deltaX, deltaY);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * For an empty polygon the minimums stay at MAX_VALUE and the maximums at MIN_VALUE, so the
	 * width and height overflow.
	 */
	private SizedRect computeBounds() {
		int minx = Integer.MAX_VALUE, miny = Integer.MAX_VALUE;
		int maxx = Integer.MIN_VALUE, maxy = Integer.MIN_VALUE;
		int x, y;
		for (int i = 0; i < this.npoints; i++) {
			maxx = Math.max(maxx, x = this.xpoints[i]);
			minx = Math.min(minx, x);
			maxy = Math.max(maxy, y = this.ypoints[i]);
			miny = Math.min(miny, y);
		}
		if (bounds == null)
			bounds = new SizedRect();
		bounds.setBounds(minx, miny, maxx - minx, maxy - miny);
		return bounds;
	}
}
