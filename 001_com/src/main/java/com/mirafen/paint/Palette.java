package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

/**
 * The workbook's color palette: 64 entries of 0xRRGGBB. Entries 0 to 7 are the fixed colors
 * (black, white, red, green, blue, yellow, magenta, cyan); entries 8 to 63 can be changed and
 * start as the standard 56 workbook colors.
 *
 * Formats keep a color either as a palette index (0 to 0xFFFFFF) or as an RGB value marked by
 * 0xFF in the top byte; isPaletteColor tells them apart.
 */
public class Palette extends BufferBase {
	public static final int SIZE = 64;

	private static final int[] DEFAULT = {
		0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
		0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
		0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
		0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
		0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
		0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
		0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
		0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333 };

	private final int[] colors = DEFAULT.clone();

	public Palette() {
	}

	@Override
	public void copy(BufferKey source, CopyContext context) {
		System.arraycopy(((Palette) source).colors, 0, colors, 0, SIZE);
	}

	public static int getRValue(int rgb) {
		return (rgb >> 16) & 0xFF;
	}

	public static int getGValue(int rgb) {
		return (rgb >> 8) & 0xFF;
	}

	public static int getBValue(int rgb) {
		return rgb & 0xFF;
	}

	/** The RGB part of a color value, without the marker byte. */
	public static int stripAValue(int color) {
		return color & 0xFFFFFF;
	}

	/** Whether a color value is a palette index rather than a marked RGB value. */
	public static boolean isPaletteColor(int color) {
		return (color & 0xFF000000) == 0;
	}

	/** The RGB of a palette index, or of a marked RGB value; an index outside the palette gives black. */
	public int getRGB(int color) {
		if (!isPaletteColor(color))
			return stripAValue(color);
		return color < SIZE ? colors[color] : 0;
	}

	public int getRGB(byte index) {
		return getRGB(index & 0xFF);
	}

	public int getRed(int index) {
		return getRValue(getRGB(index));
	}

	public int getGreen(int index) {
		return getGValue(getRGB(index));
	}

	public int getBlue(int index) {
		return getBValue(getRGB(index));
	}

	/** Changes one of the entries 8 to 63. */
	public void setRGB(int index, int red, int green, int blue) {
		if (index >= 8 && index < SIZE)
			colors[index] = ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
	}

	/** The index of the entry, from firstIndex on, closest to the RGB value. */
	public int getNearestPaletteIndex(int rgb, int firstIndex) {
		int r = getRValue(rgb), g = getGValue(rgb), b = getBValue(rgb);
		int best = Math.max(0, firstIndex);
		long bestDistance = Long.MAX_VALUE;
		for (int i = best; i < SIZE; i++) {
			int c = colors[i];
			long dr = getRValue(c) - r, dg = getGValue(c) - g, db = getBValue(c) - b;
			long distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
				if (distance == 0)
					break;
			}
		}
		return best;
	}

	/** The changeable entry (8 to 63) closest to the RGB value. */
	public int getFixedPaletteIndex(int rgb) {
		return getNearestPaletteIndex(stripAValue(rgb), 8);
	}

	public int asPaletteIndex(int color) {
		return asPaletteIndex(color, 0);
	}

	/** A palette index stays; a marked RGB value becomes its nearest entry from firstIndex on. */
	public int asPaletteIndex(int color, int firstIndex) {
		if (isPaletteColor(color))
			return color;
		return getNearestPaletteIndex(stripAValue(color), firstIndex);
	}

	/** Brightness of an entry from 0 (black) to 255 (white). */
	public int getRelativeIntensityFromIndex(int index) {
		int rgb = getRGB(index);
		return (getRValue(rgb) * 299 + getGValue(rgb) * 587 + getBValue(rgb) * 114) / 1000;
	}
}
