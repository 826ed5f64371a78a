package com.mirafen.paint;

/**
 * A point of a drawing, in EMUs (914400 per inch) or in the units of the call that fills it.
 */
public class EmuPoint {
	public long x;
	public long y;

	public EmuPoint(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public void set(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public void offset(long dx, long dy) {
		x += dx;
		y += dy;
	}
}
