package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * Point with integer coordinates.
 */
public class IntPoint extends BufferBase implements Cloneable {
	/** point x coordinate. */
	public int x;
	/** point y coordinate. */
	public int y;

	/** point at 0,0. */

	public IntPoint() {
	}

	/** initialize point to given x,y */
	public IntPoint(int x, int y) {
		set(x, y);
	}

	/** Return 0 if points are equal */
	@Override
	public int compare(BufferKey point) {
		// Equal points give 0, but a nonzero result carries no ordering, since the two differences
		// are OR-ed; large differences can also overflow.
		IntPoint point2 = (IntPoint) point;
		return (point2.x - x) | (point2.y - y);
	}

	/** Copy point. */
	@Override
	public void copy(BufferKey point, CopyContext pContext) {
		copy((IntPoint) point);
	}

	/** Copy point. */
	public void copy(IntPoint point) {
		x = point.x;
		y = point.y;
	}

	@Override
	public CloneableNode newInstance(CopyContext pContext) {
		// Returns a fresh point at 0,0; copy fills it afterwards.
		return new IntPoint();
	}

	/** Return whether point equals given coordinates */
	public boolean equals(int x2, int y2) {
		return (x2 == x) && (y2 == y);
	}

	/**
	 * Return if point is (0, 0).
	 */
	@Override
	public boolean isEmpty() {
		// The origin counts as empty, so a real point at (0, 0) reads as empty.
		return (x == 0) && (y == 0);
	}

	/**
	 * Add to point coordinates.
	 * 
	 * @param dx
	 *            x offset
	 * @param dy
	 *            y offset
	 */
	public void offset(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/**
	 * Set point coordinates.
	 * 
	 * @param x
	 *            New x coordinate.
	 * @param y
	 *            New y coordinate.
	 */
	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
