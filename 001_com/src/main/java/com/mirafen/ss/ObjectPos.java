package com.mirafen.ss;

/**
 * The position of an object on a sheet in cell units: x is a column and y a row, the fraction
 * the part of that column or row (1.5 is the middle of column or row 1).
 */
class ObjectPos
{
	double x1, y1, x2, y2;

	void set(double x1, double y1, double x2, double y2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
