package com.mirafen.paint;

/**
 * A fill that its readers can set: solid in a color, a pattern in two colors, a gradient given
 * as its DrawingML text, or transparent.
 */
public interface Fill extends FillFormat
{
	void setSolid(int color);

	void setPattern(int pattern, int foreColor, int backColor);

	void setGradientString(String gradient);

	void setTransparent();
}
