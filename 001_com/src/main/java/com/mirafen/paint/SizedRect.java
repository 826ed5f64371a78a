package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * An int rectangle given by its top-left corner and size.
 */
public class SizedRect extends BufferBase {
	public int x;
	public int y;
	public int width;
	public int height;

	public SizedRect() {
	}

	public SizedRect(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	protected SizedRect(SizedRect rect, CopyContext context) {
		super(rect, context);
		setBounds(rect);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setBounds(SizedRect rect) {
		setBounds(rect.x, rect.y, rect.width, rect.height);
	}

	public void copy(SizedRect rect) {
		setBounds(rect);
	}

	@Override
	public void copy(BufferKey source, CopyContext context) {
		copy((SizedRect) source);
	}

	@Override
	public CloneableNode newInstance(CopyContext context) {
		return new SizedRect();
	}

	@Override
	public void clear() {
		setBounds(0, 0, 0, 0);
	}

	@Override
	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Moves the left edge to left, keeping the right edge. */
	public void setLeft(int left) {
		width += x - left;
		x = left;
	}

	/** Moves the top edge to top, keeping the bottom edge. */
	public void setTop(int top) {
		height += y - top;
		y = top;
	}

	/** Moves the right edge to right, keeping the left edge. */
	public void setRight(int right) {
		width = right - x;
	}

	/** Moves the bottom edge to bottom, keeping the top edge. */
	public void setBottom(int bottom) {
		height = bottom - y;
	}

	public int right() {
		return x + width;
	}

	public int bottom() {
		return y + height;
	}

	public int midX() {
		return x + width / 2;
	}

	public int midY() {
		return y + height / 2;
	}

	public int halfWidth() {
		return width / 2;
	}

	public int halfHeight() {
		return height / 2;
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/** Grows by dx on the left and right and by dy on the top and bottom. */
	public void grow(int dx, int dy) {
		x -= dx;
		y -= dy;
		width += 2 * dx;
		height += 2 * dy;
	}

	/** Shrinks by the margins held in the edges of the given rectangle. */
	public void inset(Rect insets) {
		x += insets.left;
		y += insets.top;
		width -= insets.left + insets.right;
		height -= insets.top + insets.bottom;
	}

	/** Grows to the bounding box of this and the given rectangle; an empty one takes it as is. */
	public void add(SizedRect rect) {
		if (isEmpty()) {
			copy(rect);
			return;
		}
		int r = Math.max(right(), rect.right());
		int b = Math.max(bottom(), rect.bottom());
		x = Math.min(x, rect.x);
		y = Math.min(y, rect.y);
		width = r - x;
		height = b - y;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/** Whether the two rectangles overlap (touching edges do not). */
	public boolean intersects(SizedRect rect) {
		return rect.x < x + width && x < rect.x + rect.width && rect.y < y + height && y < rect.y + rect.height;
	}

	public IntPolygon createPolygon() {
		IntPolygon polygon = new IntPolygon();
		polygon.add(this);
		return polygon;
	}

	@Override
	public String toString() {
		return "SizedRect[" + x + "," + y + "," + width + "," + height + "]";
	}
}
