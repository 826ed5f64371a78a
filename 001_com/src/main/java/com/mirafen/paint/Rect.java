package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * An int rectangle given by its edges; right and bottom are exclusive, so the width is right minus
 * left.
 */
public class Rect extends BufferBase {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect() {
	}

	public Rect(int left, int top, int right, int bottom) {
		set(left, top, right, bottom);
	}

	public Rect(Rect rect) {
		copy(rect);
	}

	public Rect(SizedRect rect) {
		set(rect);
	}

	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** Takes the edges of a rectangle given by position and size. */
	public void set(SizedRect rect) {
		set(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
	}

	public void copy(Rect rect) {
		set(rect.left, rect.top, rect.right, rect.bottom);
	}

	@Override
	public void copy(BufferKey source, CopyContext context) {
		copy((Rect) source);
	}

	@Override
	public CloneableNode newInstance(CopyContext context) {
		return new Rect();
	}

	@Override
	public void clear() {
		set(0, 0, 0, 0);
	}

	@Override
	public boolean isEmpty() {
		return right <= left || bottom <= top;
	}

	/** Takes the edges of an EMU rectangle, cut to the int range. */
	public void truncate(EmuRect rect) {
		set(clip(rect.left), clip(rect.top), clip(rect.right), clip(rect.bottom));
	}

	private static int clip(long value) {
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
	}

	public int getWidth() {
		return right - left;
	}

	public int getHeight() {
		return bottom - top;
	}

	/** Grows the rectangle by dx on the left and right and by dy on the top and bottom. */
	public void inflate(int dx, int dy) {
		left -= dx;
		right += dx;
		top -= dy;
		bottom += dy;
	}

	public boolean contains(int x, int y) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	public boolean ptInRect(int x, int y) {
		return contains(x, y);
	}

	public boolean contains(int left, int top, int right, int bottom) {
		return left >= this.left && top >= this.top && right <= this.right && bottom <= this.bottom;
	}

	public boolean contains(Rect rect) {
		return contains(rect.left, rect.top, rect.right, rect.bottom);
	}

	public boolean intersects(int left, int top, int right, int bottom) {
		return left < this.right && right > this.left && top < this.bottom && bottom > this.top;
	}

	public boolean overlaps(int left, int top, int right, int bottom) {
		return intersects(left, top, right, bottom);
	}

	/** Shrinks to the overlap with the given edges; false when nothing is left. */
	public boolean intersect(int left, int top, int right, int bottom) {
		this.left = Math.max(this.left, left);
		this.top = Math.max(this.top, top);
		this.right = Math.min(this.right, right);
		this.bottom = Math.min(this.bottom, bottom);
		return !isEmpty();
	}

	public boolean intersect(Rect rect) {
		return intersect(rect.left, rect.top, rect.right, rect.bottom);
	}

	/** Sets this rectangle to the overlap of both; false when they do not overlap. */
	public boolean intersect(Rect rect1, Rect rect2) {
		copy(rect1);
		return intersect(rect2);
	}

	@Override
	public String toString() {
		return "Rect[" + left + "," + top + "," + right + "," + bottom + "]";
	}
}
