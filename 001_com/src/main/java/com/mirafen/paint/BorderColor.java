package com.mirafen.paint;

/**
 * A color as a palette index, optionally with the exact RGB value (0xRRGGBB) it was chosen for,
 * such as a tinted theme color whose nearest palette entry differs slightly.
 */
public class BorderColor {
	private final int index;
	private final int rgb;
	private final boolean indexOnly;

	/** A color given only by its palette index; -1 means automatic. */
	public BorderColor(int index) {
		this.index = index;
		this.rgb = 0;
		this.indexOnly = true;
	}

	public BorderColor(int rgb, int index) {
		this.index = index;
		this.rgb = rgb & 0xFFFFFF;
		this.indexOnly = false;
	}

	public int getIndex() {
		return index;
	}

	/** Whether only the palette index is known. */
	public boolean isIndexOnly() {
		return indexOnly;
	}

	/** The exact RGB value; meaningful when isIndexOnly is false. */
	public int getRGB() {
		return rgb;
	}

	public boolean equals(Object other) {
		if (!(other instanceof BorderColor))
			return false;
		BorderColor color = (BorderColor) other;
		return color.index == index && color.indexOnly == indexOnly && color.rgb == rgb;
	}

	public int hashCode() {
		return index * 31 + rgb;
	}
}
