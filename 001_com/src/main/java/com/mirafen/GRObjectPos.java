/*
 * Holds two coordinate pairs, (x1, y1) and (x2, y2), with no setters. Only code in com.mirafen can
 * construct one, because the constructor is package-private.
 */
package com.mirafen;

public class GRObjectPos {

	private double x1, y1, x2, y2;
	
	GRObjectPos(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public final double getX1() {
		return x1;
	}

	public final double getX2() {
		return x2;
	}

	public final double getY1() {
		return y1;
	}

	public final double getY2() {
		return y2;
	}
}
