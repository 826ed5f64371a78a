package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * A rectangle with long coordinates, used for EMU (English metric unit) drawing bounds and for the
 * entries of an RTree. Edges are inclusive when testing for overlap, so a rectangle whose corners
 * coincide still covers its one point.
 */
public class EmuRect extends BufferBase {
	public long left;
	public long top;
	public long right;
	public long bottom;

	public EmuRect() {
	}

	public EmuRect(long left, long top, long right, long bottom) {
		set(left, top, right, bottom);
	}

	public void set(long left, long top, long right, long bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void copy(EmuRect rect) {
		set(rect.left, rect.top, rect.right, rect.bottom);
	}

	@Override
	public void copy(BufferKey source, CopyContext context) {
		copy((EmuRect) source);
	}

	@Override
	public CloneableNode newInstance(CopyContext context) {
		return new EmuRect();
	}

	@Override
	public void clear() {
		set(0, 0, 0, 0);
	}

	public long getWidth() {
		return right - left;
	}

	public long getHeight() {
		return bottom - top;
	}

	public long getArea() {
		return (right - left) * (bottom - top);
	}

	/** Moves this rectangle by dx, dy. */
	public void offset(long dx, long dy) {
		left += dx;
		top += dy;
		right += dx;
		bottom += dy;
	}

	/** Grows this rectangle to cover the other one too. */
	public void union(EmuRect rect) {
		if (rect.left < left)
			left = rect.left;
		if (rect.top < top)
			top = rect.top;
		if (rect.right > right)
			right = rect.right;
		if (rect.bottom > bottom)
			bottom = rect.bottom;
	}

	/** Shrinks this rectangle to the overlap with the other one. */
	public void intersect(EmuRect rect) {
		if (rect.left > left)
			left = rect.left;
		if (rect.top > top)
			top = rect.top;
		if (rect.right < right)
			right = rect.right;
		if (rect.bottom < bottom)
			bottom = rect.bottom;
	}

	public boolean intersects(EmuRect rect) {
		return rect.left <= right && rect.right >= left && rect.top <= bottom && rect.bottom >= top;
	}

	public boolean contains(EmuRect rect) {
		return rect.left >= left && rect.right <= right && rect.top >= top && rect.bottom <= bottom;
	}

	public boolean contains(Formula point) {
		return point.x >= left && point.x <= right && point.y >= top && point.y <= bottom;
	}

	@Override
	public String toString() {
		return "EmuRect[" + left + "," + top + "," + right + "," + bottom + "]";
	}
}
