package com.mirafen.paint;

/**
 * The line of a chart element as a shape format hands it out (ShapeFormat.getPen): automatic or
 * set, its color, dash style and width in EMUs, or transparent (no line).
 */
public interface LineFormat extends PenFormat
{
	public boolean isAuto();
	public int getColor();
	public int getStyle();
	public int getWidthEMUs();
	public boolean isTransparent();
}
