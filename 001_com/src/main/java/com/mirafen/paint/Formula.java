package com.mirafen.paint;

/**
 * A point with long coordinates, in the same units as EmuRect; an RTree item can be asked whether
 * it covers one.
 */
public class Formula {
	public long x;
	public long y;

	public Formula() {
	}

	public Formula(long x, long y) {
		this.x = x;
		this.y = y;
	}
}
