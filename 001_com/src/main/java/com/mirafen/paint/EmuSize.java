package com.mirafen.paint;

/**
 * A width (cx) and height (cy) of a drawing object, in EMUs (914400 per inch) or in pixels,
 * as the call that fills it says.
 */
public class EmuSize {
	public long cx;
	public long cy;

	public EmuSize() {
	}

	public EmuSize(long cx, long cy) {
		this.cx = cx;
		this.cy = cy;
	}
}
